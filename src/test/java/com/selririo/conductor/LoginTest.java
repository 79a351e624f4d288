/*
 * Robolectric tests that drive LoginActivity, RegisterWebPageActivity and MainActivity against the
 * OfficeService set up by TestSupport. They check the started intents, toasts, alerts, session
 * state and the records the service logged. setUp resets the shared globe values before each test,
 * so the tests do not depend on their order. Background work is awaited with waitFor, which idles
 * the main looper and polls every 20 ms until a condition holds, failing after twenty seconds.
 */
package com.selririo.conductor;

import static com.selririo.conductor.TestSupport.app;
import static com.selririo.conductor.TestSupport.latestAlert;
import static com.selririo.conductor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selririo.conductor.Database.DatabaseHelper;
import com.selririo.conductor.login.LoginActivity;
import com.selririo.conductor.login.RegisterWebPageActivity;
import com.selririo.conductor.login.UserSessionManager;

import office.OfficeService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log in, the register page, the main screen and log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    OfficeService service;

    @Before
    public void setUp() throws Exception {
        // The service is started only on the first call, but every call repoints globe.URL, marks
        // where this test's log records begin and clears the user and trip values.
        service = TestSupport.service();
    }

    private LoginActivity open() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Setup alone does not fill globe.GCMID, so this waits until it is non-empty; only then is
        // the form submitted.
        waitFor(() -> !globe.GCMID.equals(""));
        return activity;
    }

    private void submit(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.input_email)).setText(email);
        ((EditText) activity.findViewById(R.id.input_password)).setText(password);
        // The click runs the activity's own checks first, and the request only when they pass.
        // Results arrive through the looper, which is why callers follow a submit with waitFor.
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void conductorLogsInAndStartsOnStartTripWithOwnServices() throws Exception {
        LoginActivity login = open();
        submit(login, "asha.conductor@transit.example", "bus101");
        // peek leaves the intent in place, so the getNextStartedActivity call below still returns
        // it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new UserSessionManager(app()).isUserLoggedIn());
        // The seed data gives this conductor the id 101, which the login response leaves in
        // globe.ID.
        assertEquals("101", globe.ID);

        // Building MainActivity from the intent that login started gives it the same extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Spinner towards = main.findViewById(R.id.towards);
        // Position 0 is the "--Select Service--" placeholder, so a count of 2 means the one
        // service of this conductor has arrived.
        waitFor(() -> towards.getCount() == 2);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.framecontainer) instanceof StartTripFragment);
        assertEquals("Morning Pickup 12A", towards.getItemAtPosition(1).toString());
        assertEquals("LI-101-A7", globe.LOGIN_IDENTITY);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity login = open();
        submit(login, "asha.conductor@transit.example", "wrong");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // This toast uses a custom view, so its text is read from R.id.toastText instead of
        // getTextOfLatestToast.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toastText);
        assertEquals("Username and/or Password Invalid !", text.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(new UserSessionManager(app()).isUserLoggedIn());
    }

    @Test
    public void badEmailAndNoNetworkAreCaughtBeforeSending() throws Exception {
        LoginActivity login = open();
        submit(login, "not-an-email", "bus101");
        // The email check runs locally, so the error and toast are there right after the click
        // with no waiting.
        assertEquals("enter a valid email address", ((EditText) login.findViewById(R.id.input_email)).getError());
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());

        // With no active network the request is never sent; the refusal is an alert rather than a
        // toast.
        TestSupport.networkOff();
        submit(login, "asha.conductor@transit.example", "bus101");
        assertEquals("Network not available.", latestAlert());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unreachableServiceIsSaid() throws Exception {
        LoginActivity login = open();
        // The host still answers but the path serves nothing. The app then reports the same
        // message as with no network, only later, hence the waitFor.
        TestSupport.serviceFails();
        submit(login, "asha.conductor@transit.example", "bus101");
        waitFor(() -> "Network not available.".equals(latestAlert()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loggedInUserGoesStraightToMain() {
        TestSupport.loggedIn();
        // A saved session makes LoginActivity forward to MainActivity and finish during setup,
        // without the GCMID wait used by open().
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void deniedPermissionSaysDenied() throws Exception {
        LoginActivity login = open();
        // The activity's permission callback is invoked directly with request code 200 and a
        // denied result.
        login.onRequestPermissionsResult(200, new String[]{"android.permission.CAMERA"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerButtonOpensTheRegisterPage() throws Exception {
        LoginActivity login = open();
        login.findViewById(R.id.register).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        RegisterWebPageActivity page = Robolectric.buildActivity(RegisterWebPageActivity.class, next).setup().get();
        WebView web = page.findViewById(R.id.webView);
        assertEquals("https://transit.example/BePartOfService.aspx?utm_source=Conductor", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void registerPageWithoutConnectionSaysSo() {
        TestSupport.networkOff();
        RegisterWebPageActivity page = Robolectric.buildActivity(RegisterWebPageActivity.class).setup().get();
        // With no connection nothing is loaded into the WebView and an alert is shown instead.
        assertNull(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Internet is not available.", latestAlert());
    }

    @Test
    public void logoutSendsLogOutEmptiesDataAndReturnsToLogin() throws Exception {
        TestSupport.loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DatabaseHelper dba = new DatabaseHelper(main);
        dba.addFeedbackData("Seat broken", "Bus Condition");
        // Menu.FIRST + 5 is the log-out entry, as the assertions below show.
        shadowOf(main).clickMenuItem(Menu.FIRST + 5);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new UserSessionManager(app()).isUserLoggedIn());
        // Logging out also empties the feedback table, so the row added above is gone.
        assertEquals(0, dba.getFeedbackDataForUpload().getCount());
        // Exactly one LogOut record, carrying the login identity and user id from the saved
        // session.
        assertEquals(1, TestSupport.logged("LogOut LoginIdentity=LI-101-A7 userId=101 "));
        assertEquals(BackgroundLocationService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void logoutIsRefusedWhileTripDataIsUnsent() {
        TestSupport.loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An unsent start row in the local database is enough to make log-out refuse and keep the
        // session.
        new DatabaseHelper(main).addStartStopData("101", "S1", "Sector 18 Gate", "Start");
        shadowOf(main).clickMenuItem(Menu.FIRST + 5);
        assertEquals("Trip data is not sent yet. Please connect to Internet and try again.", latestAlert());
        assertTrue(new UserSessionManager(app()).isUserLoggedIn());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
