/*
 * Runs as a Robolectric test only so the app can be launched by hand. The app's address is passed
 * through the system property conductor.url instead of globe.URL. The output is the login screen
 * as text: its action bar view first, then its content.
 */
package com.selririo.conductor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selririo.conductor.login.LoginActivity;

import java.io.File;

import office.OfficeService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start command (README), not part of the test run: starts the stand-in office service
 * with its seed data, points the app at it and opens the launcher activity, printing its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // An absolute path, so the printed location is usable from any working directory.
        String log = new File("target/office-service.log").getAbsolutePath();
        OfficeService service = OfficeService.start(0, TestSupport.SEED, log);
        // Set before the activity is built, so the address is in place when LoginActivity starts.
        System.setProperty("conductor.url", service.url());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getSupportActionBar().getCustomView());
        print(activity.findViewById(android.R.id.content));
        System.out.println("Office service at " + service.url() + ", its log: " + log);
        service.stop();
    }

    /**
     * Walks the view tree depth-first and prints only leaf views. EditText and Button are both
     * TextView subclasses, so they are tested first; the other way round, every field and button
     * would print as a title. Views of any other type print nothing.
     */
    private static void print(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof EditText) {
            System.out.println("field  : " + ((EditText) view).getHint());
        } else if (view instanceof Button) {
            System.out.println("button : " + ((Button) view).getText());
        } else if (view instanceof TextView) {
            System.out.println("title  : " + ((TextView) view).getText());
        }
    }
}
