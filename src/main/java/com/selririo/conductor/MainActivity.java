/*
 * Hosts every screen in one container: onCreate restores the saved user into globe and shows the
 * start screen on first creation, and the options menu swaps screens by item position. Logout runs
 * only when nothing is left to upload; it calls the server off the main thread, then stops the
 * location service and wipes the database, session and trip preferences before returning to login.
 */
package com.selririo.conductor;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.selririo.conductor.Database.DatabaseHelper;
import com.selririo.conductor.PickupandDrop.QROperated;
import com.selririo.conductor.Report.ReportProblemFragment;
import com.selririo.conductor.login.LoginActivity;
import com.selririo.conductor.login.UserSessionManager;

/**
 * Hosts the screens in R.id.framecontainer, starting with StartTripFragment; its menu reaches the
 * others and logs out.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Item ids are Menu.FIRST plus the index here and onOptionsItemSelected switches on that
     * index, so reordering this array requires matching the cases.
     */
    private static final String[] MENU = {"Start Trip", "QR Attendance", "Call For Help", "Report Problem", "Feedback", "Log out"};
    UserSessionManager session;
    DatabaseHelper dba;
    ServerDataHelper server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        session = new UserSessionManager(this);
        // Must run before any fragment reads globe.ID or the user's name.
        session.loadUserDetails();
        dba = new DatabaseHelper(this);
        server = new ServerDataHelper(this);
        // After recreation the fragment manager restores the shown screen itself; replacing it
        // here would discard it.
        if (savedInstanceState == null) {
            show(new StartTripFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < MENU.length; i++) {
            menu.add(Menu.NONE, Menu.FIRST + i, i, MENU[i]);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId() - Menu.FIRST) {
            case 0: show(new StartTripFragment()); return true;
            case 1: show(new QROperated()); return true;
            case 2: show(new CallForHelpFragment()); return true;
            case 3: show(new ReportProblemFragment()); return true;
            case 4: show(new FeedbackFragment()); return true;
            case 5: logout(); return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

    void show(Fragment fragment) {
        // No back stack is kept, so Back does not return to the previous screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.framecontainer, fragment).commit();
    }

    void logout() {
        // A positive count blocks logout before deleteCompleteData below can run.
        if (dba.checkDataSynced() > 0) {
            globe.alert("Trip data is not sent yet. Please connect to Internet and try again.", this);
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The reply is ignored; local logout proceeds whatever the server answers.
                server.logOut();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                stopService(new Intent(MainActivity.this, BackgroundLocationService.class));
                dba.deleteCompleteData();
                session.logoutUser();
                // Clears the trip state that PickupFragment reads.
                getSharedPreferences("StartStop", Context.MODE_PRIVATE).edit().clear().commit();
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                finish();
            }
        }.execute();
    }
}
