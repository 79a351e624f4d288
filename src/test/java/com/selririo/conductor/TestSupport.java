package com.selririo.conductor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.selririo.conductor.login.UserSessionManager;

import java.util.List;
import java.util.concurrent.Callable;

import office.OfficeService;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared by the tests: the stand-in office service and waiting for the app's background work. */
final class TestSupport {
    static final String SEED = "stubs/server/office/seed.xml";
    static OfficeService service;
    static int logStart;

    /** Starts the stand-in service once and points globe.URL at it; clears the user and trip values. */
    static OfficeService service() throws Exception {
        if (service == null) {
            service = OfficeService.start(0, SEED, null);
        }
        globe.URL = service.url();
        logStart = service.log().size();
        globe.ID = globe.UserID = globe.serviceId = globe.towardsTextValue = globe.geolocation = "";
        globe.USERNAME = "QDUU6uPQeAni3jmYRzr+BzLJ1F47BIKvEsxvvw/h4Ts=";
        globe.QueAnsList.clear();
        globe.CallForHelp = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return service;
    }

    /** Points the app at a path on the service's host that serves nothing: it is reached, but every call fails. */
    static void serviceFails() {
        globe.URL = service.url().replace("ConductorService", "Nothing");
    }

    /** The records the service logged during this test. */
    static List<String> newLog() {
        List<String> all = service.log();
        return all.subList(logStart, all.size());
    }

    /** How many records the service logged during this test that start with this text. */
    static long logged(String start) {
        return newLog().stream().filter(line -> line.startsWith(start)).count();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Saves a logged-in session for the seed's first conductor, as LoginActivity does. */
    static void loggedIn() {
        UserSessionManager session = new UserSessionManager(app());
        session.createUserLoginSession("asha.conductor@transit.example", "bus101",
                "Conductor", "Bus Conductor", "101", "Asha Verma", "34", "Female", "9810000101",
                "asha.conductor@transit.example", "photos/conductor101.jpg", "LI-101-A7");
        session.loadUserDetails();
    }

    /** Takes the device's network away; gives back the network it had. */
    static NetworkInfo networkOff() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        return network;
    }

    static void networkOn(NetworkInfo network) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network);
    }

    /** The message of the latest alert shown, passing over progress dialogs. */
    static String latestAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return shadowOf((AlertDialog) shown.get(i)).getMessage().toString();
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, letting background threads finish. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }
}
