/*
 * Robolectric tests of the Call for help, report and feedback screens, the background upload
 * service and GCM registration, each starting from TestSupport's service and a logged-in user.
 * Screens are reached through MainActivity's menu after the start screen has loaded its services.
 * Service tests queue one row of each uploaded kind, run sync rounds, and compare the rows still
 * pending in the database with how often the service log shows each upload.
 */
package com.selririo.conductor;

import static com.selririo.conductor.TestSupport.app;
import static com.selririo.conductor.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.selririo.conductor.Adapter.TransportAdapter;
import com.selririo.conductor.Database.DatabaseHelper;
import com.selririo.conductor.GCM.RegistrationIntentService;
import com.selririo.conductor.Model.TransportManagerModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Call for help, report a problem, feedback, the background location and sync service, GCM. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.service();
        TestSupport.loggedIn();
    }

    /** The logged-in main screen once StartTripFragment has downloaded the conductor's services. */
    private static ActivityController<MainActivity> openMain() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Spinner towards = main.get().findViewById(R.id.towards);
        // Two entries in the towards spinner mean the start screen's download has finished, so
        // later screens see its data.
        waitFor(() -> towards.getCount() == 2);
        return main;
    }

    private static Fragment show(MainActivity main, int item) {
        // Menu.FIRST plus the item index matches MainActivity's ids: 2 is Call For Help, 3 Report
        // Problem, 4 Feedback.
        shadowOf(main).clickMenuItem(Menu.FIRST + item);
        // Idling the main looper runs the committed fragment transaction before the container is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.framecontainer);
    }

    /** Starts the service and waits until its worker has finished its first round. */
    private static ServiceController<BackgroundLocationService> startService() throws Exception {
        ServiceController<BackgroundLocationService> sc =
                Robolectric.buildService(BackgroundLocationService.class).create().startCommand(0, 1);
        Thread worker = sc.get().worker;
        // TIMED_WAITING alone is not enough, since other timed waits share it; requiring sleep at
        // the top of the worker's stack shows the first round has returned.
        waitFor(() -> worker.getState() == Thread.State.TIMED_WAITING && worker.getStackTrace().length > 0
                && worker.getStackTrace()[0].getMethodName().startsWith("sleep"));
        return sc;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static long markers(GoogleMap map, String title, int icon) {
        // Objects.equals lets a null title match markers without one; a marker also needs the
        // given icon resource.
        return map.getMarkers().stream().filter(m -> Objects.equals(title, m.getTitle())
                && m.getIcon() != null && m.getIcon().resourceId == icon).count();
    }

    @Test
    public void callForHelpShowsMapManagersAndLiveBuses() throws Exception {
        ActivityController<MainActivity> controller = openMain();
        MainActivity main = controller.get();
        DatabaseHelper dba = new DatabaseHelper(main);
        // Two students on service S1 at waypoints W2 and W3, sharing one drop position.
        for (String[] st : new String[][]{{"ST1", "W2"}, {"ST2", "W3"}}) {
            dba.addStudentData(st[0], "Student " + st[0], "5", "Greenfield School", "10", "Female", "P", "S",
                    "9811100001", "9811100002", "", "", "", "Mother");
            dba.addStudentServiceData(st[0], "S1", st[1], "28.5600", "77.3500");
        }
        globe.serviceId = "S1";
        // The device's own position, expected back as the "Your location" marker.
        globe.lat = 28.5655;
        globe.lon = 77.3516;
        globe.liveLocations = new ArrayList<>();
        View help = show(main, 2).getView();
        GoogleMap map = ((MapView) help.findViewById(R.id.mapView)).getMap();
        ListView managers = help.findViewById(R.id.listTransport);
        // Waits on seven polylines and the managers adapter, both filled asynchronously by the
        // screen.
        waitFor(() -> map.getPolylines().size() == 7 && managers.getAdapter() != null);

        Marker me = map.getMarkers().get(0);
        assertEquals("Your location", me.getTitle());
        assertEquals("lat/lng: (28.5655,77.3516)", me.getPosition().toString());
        // Waypoint markers per service: four for S1 and three for S2; two untitled school markers
        // follow.
        assertEquals(4, markers(map, "Service : S1", R.drawable.map_marker_waypoints));
        assertEquals(3, markers(map, "Service : S2", R.drawable.map_marker_waypoints));
        assertTrue(map.getMarkers().stream().anyMatch(m -> m.getSnippet() != null
                && m.getSnippet().startsWith("PickUp/Drop Place : Sector 18 Gate\n\nArrv. : 06:30Hrs")));
        assertEquals(2, markers(map, null, R.drawable.school_image_parent));
        assertEquals("[lat/lng: (28.57,77.321), lat/lng: (28.564,77.334)]", map.getPolylines().get(0).getPoints().toString());

        assertEquals(2, managers.getAdapter().getCount());
        View vikram = managers.getAdapter().getView(0, null, managers);
        View sunita = managers.getAdapter().getView(1, null, managers);
        assertEquals("Vikram Mehta", ((TextView) vikram.findViewById(R.id.nameTrans)).getText().toString());
        Button sunitaMobile = sunita.findViewById(R.id.transMobile);
        assertEquals("9899000002", sunitaMobile.getText().toString());
        // A click texts the manager's number with the conductor's name and mobile; the long click
        // below places a call instead.
        sunitaMobile.performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("9899000002", sms.getDestinationAddress());
        assertEquals("Asha Verma(9810000101) - Need Immediate Attention.", sms.getText());
        vikram.findViewById(R.id.transMobile).performLongClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9899000001", call.getDataString());

        // The running service fetches the buses while the screen is open; the screen shows them on its 10 s refresh.
        assertTrue(globe.CallForHelp);
        // With globe.CallForHelp set, the worker's first round fetches the live buses into
        // globe.liveLocations.
        ServiceController<BackgroundLocationService> sc = startService();
        ListView buses = help.findViewById(R.id.list);
        // Two buses appear once the screen's refresh reads that list.
        waitFor(() -> buses.getAdapter() != null && buses.getAdapter().getCount() == 2);
        assertEquals(1, markers(map, "Service : S1", R.drawable.pushpingreenbus));
        assertEquals(1, markers(map, "Service : S3", R.drawable.pushpingreenbus));
        Marker s3 = map.getMarkers().stream().filter(m -> "Service : S3".equals(m.getTitle())).findFirst().get();
        assertEquals("lat/lng: (28.545,77.33)", s3.getPosition().toString());
        assertTrue(s3.getSnippet().startsWith("Vehicle Number : UP16AT7788\nConductor's Name : Ravi Kumar"));
        // The row text has the service, vehicle and conductor lines in that order.
        TextView first = (TextView) buses.getAdapter().getView(0, null, buses);
        assertTrue(first.getText().toString().startsWith("Service : S1\nVehicle Number : DL1PC4521\nConductor : Asha Verma (9810000101)"));
        // Destroying the service stops its worker before the activity is torn down.
        sc.destroy();
        controller.pause().stop().destroy();
    }

    @Test
    public void callForHelpWithRoutesUnreachableStillOpens() throws Exception {
        MainActivity main = openMain().get();
        // The service fails only after the start screen has loaded, so only Call for help's
        // downloads fail.
        TestSupport.serviceFails();
        ListView managers = show(main, 2).getView().findViewById(R.id.listTransport);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog still closes and the managers list is still set after the failure.
        waitFor(() -> !loading.isShowing() && managers.getAdapter() != null);

        ArrayList<TransportManagerModel> noNumber = new ArrayList<>();
        noNumber.add(new TransportManagerModel("Vikram Mehta", "", ""));
        // A manager with an empty mobile number gets the "Message not sent." toast on click.
        new TransportAdapter(main, noNumber).getView(0, null, null).findViewById(R.id.transMobile).performClick();
        assertEquals("Message not sent.", toast());
    }

    @Test
    public void screensLeftWhileTheyLoadStayLeft() throws Exception {
        MainActivity main = openMain().get();
        CallForHelpFragment help;
        // The service answers one call at a time: held, each screen's download still runs when it is left.
        synchronized (TestSupport.service) {
            help = (CallForHelpFragment) show(main, 2);
            // Feedback and then Report Problem replace Call for help while its download waits.
            show(main, 4);
            show(main, 3);
        }
        AtomicBoolean downloaded = new AtomicBoolean();
        // A marker task on AsyncTask's serial executor: once it runs, tasks queued before it on
        // that executor have finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> downloaded.set(true));
        waitFor(downloaded::get);
        // Delivers the finished downloads' results on the main thread to the screens already left.
        shadowOf(Looper.getMainLooper()).idle();
        // Call for help's bus refresh thread must stop once its screen is gone; two seconds are
        // allowed.
        help.busRefreshThread.join(2000);
        assertFalse(help.busRefreshThread.isAlive());
    }

    @Test
    public void aFieldTheRecordLacksIsReadAsNull() {
        // The record lacks Email, so its slot comes back null rather than "".
        String[][] rows = new ServerDataHelper(app()).parseSoap("anyType{TransportManager=anyType{PersonName=Vikram Mehta; "
                + "MobileNumber=9899000001; }; }", new String[]{"PersonName", "MobileNumber", "Email"}, "TransportManager=anyType", "");
        assertArrayEquals(new String[]{"Vikram Mehta", "9899000001", null}, rows[0]);
    }

    @Test
    public void reportProblemPrefillsOwnBusChecksInputAndQueuesTheReport() throws Exception {
        MainActivity main = openMain().get();
        show(main, 3);
        EditText bus = main.findViewById(R.id.busNo);
        EditText problem = main.findViewById(R.id.problemText);
        View submit = main.findViewById(R.id.submitProblem);
        // The bus field fills with the conductor's own bus number once loaded.
        waitFor(() -> bus.getText().toString().equals("DL1PC4521"));
        bus.setText("");
        // Checks run in order: empty bus number first, then empty problem, then the row is saved.
        submit.performClick();
        assertEquals("Please enter Bus Number.", toast());
        bus.setText("DL1PC4521");
        submit.performClick();
        assertEquals("Please enter Problem.", toast());
        problem.setText("Engine overheating");
        submit.performClick();
        assertEquals("Data Saved.", toast());
        Cursor c = new DatabaseHelper(main).getReportDataForUpload();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // Columns 1 to 3 hold the bus number, the kind "Breakdown" and the problem text.
        assertEquals("DL1PC4521|Breakdown|Engine overheating", c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
        c.close();
    }

    @Test
    public void feedbackListsRelationsChecksInputQueuesAndGoesHome() throws Exception {
        MainActivity main = openMain().get();
        show(main, 4);
        Spinner related = main.findViewById(R.id.feedback_relation);
        EditText text = main.findViewById(R.id.feedback);
        View submit = main.findViewById(R.id.feedback_submit);
        // Four entries: the placeholder and the three downloaded relations.
        waitFor(() -> related.getCount() == 4);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < related.getCount(); i++) {
            items.add(related.getItemAtPosition(i).toString());
        }
        assertEquals("[--Related To--, Bus Condition, Driver Behaviour, Route and Timing]", items.toString());
        submit.performClick();
        assertEquals("Please Provide Feedback", toast());
        text.setText("Seat broken");
        submit.performClick();
        // Text alone is not enough while the placeholder is selected.
        assertEquals("Provide feedback relation", toast());
        // Index 2 is "Driver Behaviour".
        related.setSelection(2);
        submit.performClick();
        assertEquals("Feedback Saved.", toast());
        Cursor c = new DatabaseHelper(main).getFeedbackDataForUpload();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Seat broken|Driver Behaviour", c.getString(1) + "|" + c.getString(2));
        c.close();

        // The home item returns the container to the start screen.
        shadowOf(main).clickMenuItem(R.id.home_item);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.framecontainer) instanceof StartTripFragment);
    }

    @Test
    public void feedbackOfflineSaysNotConnectedOrUsesStoredRelations() throws Exception {
        MainActivity main = openMain().get();
        // Offline, the screen warns and has no relations to offer, so a submit with text asks for
        // a relation.
        TestSupport.networkOff();
        show(main, 4);
        assertEquals("Internet Not Connected.", toast());
        ((EditText) main.findViewById(R.id.feedback)).setText("Late again");
        main.findViewById(R.id.feedback_submit).performClick();
        assertEquals("Provide feedback relation", toast());

        // A relation stored locally is offered offline: the spinner then holds the placeholder and
        // that one entry.
        new DatabaseHelper(main).addRelatedToData("Route and Timing");
        show(main, 4);
        Spinner related = main.findViewById(R.id.feedback_relation);
        assertEquals(2, related.getCount());
        ((EditText) main.findViewById(R.id.feedback)).setText("Late again");
        related.setSelection(1);
        main.findViewById(R.id.feedback_submit).performClick();
        assertEquals("Feedback Saved.", toast());
        assertEquals(1, new DatabaseHelper(main).getFeedbackDataForUpload().getCount());
    }

    /** One row of each kind the service sends, marked with tag. */
    private static void queueOneOfEach(DatabaseHelper dba, String tag) {
        // Each row carries tag in a text field, so one test's uploads can be told apart from
        // another's in the service log.
        dba.addLocationData("28.5700", "77.3210", "2024-01-15 06:30:00", "5.0", "gps", "1705300200000", "8.5", "S1", tag);
        // An in row with the in location and time filled, and below it the matching out row with
        // the out side filled.
        dba.insertAttendanceData("ST" + tag, "28.5640,77.3340", "", "no", "2024-01-15 06:51:00", "", "S1", "", "no", "1", "");
        dba.insertAttendanceData("ST" + tag, "", "28.5600,77.3500", "no", "", "2024-01-15 07:41:00", "S1", "", "no", "", "1");
        dba.addStartStopData("101", "S1", "Sector 18 Gate " + tag, "Start");
        dba.addFeedbackData("Seat broken " + tag, "Bus Condition");
        dba.addReportData("DL1PC4521", "Breakdown", "Engine overheating " + tag, "S1");
        dba.addComplianceAnswerData("{\"busNo\":\"DL1PC4521\",\"answers\":[{\"id\":\"1\",\"answer\":\"Yes\"}],\"tag\":\"" + tag + "\"}", "no");
    }

    /** How many service log lines match the line given, where * stands for any text. */
    private static long logged(String line) {
        // Each *-separated piece is quoted and the pieces are joined with ".*", so "a*b" becomes
        // "\Qa\E.*\Qb\E"; the limit -1 keeps an empty last piece, so a trailing * still matches
        // any text.
        String regex = Arrays.stream(line.split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining(".*"));
        return TestSupport.newLog().stream().filter(l -> l.matches(regex)).count();
    }

    /** How often the service logged each of the rows queueOneOfEach made, in pending's order. */
    private static long[] sent(String tag) {
        String json = "{\"busNo\":\"DL1PC4521\",\"answers\":[{\"id\":\"1\",\"answer\":\"Yes\"}],\"tag\":\"" + tag + "\"}";
        // Shared start of the in and out attendance lines.
        String attendance = "SetAttendanceWithDetail ID=101 studentid=ST" + tag + " serviceid=S1 geolocationIn=";
        // Counts come in the order pending returns them.
        return new long[]{
                logged("SetLocationDetailwithJson ID=101 Latitude=28.5700 longitude=77.3210 appdatetime=2024-01-15 06:30:00"
                        + " accuracy=5.0 provider=gps time=1705300200000 speed=8.5 serviceid=S1 specification=" + tag),
                logged(attendance + "28.5640,77.3340 geolocationOut= inTime=2024-01-15 06:51:00 outTime= towards= recipientPhoto= AttendaceType=1"),
                logged(attendance + " geolocationOut=28.5600,77.3500 inTime= outTime=2024-01-15 07:41:00 towards= recipientPhoto= AttendaceType=1"),
                logged("setStartStopTripData ID=101 appdateTime=* geoLocation= startStopStatus=Start towards=S1 startPoint=Sector 18 Gate " + tag),
                logged("SetFeedbackDataWithID ID=101 MobileNumber=9810000101 feedback=Seat broken " + tag + " relatedto=Bus Condition"),
                logged("ReportBreakdownWithReason ID=101 busno=DL1PC4521 geolocation= datetime=* reason=Engine overheating " + tag
                        + " Serviceid=S1 ReasonTo=Breakdown"),
                logged("SetComplianceData transportmanagerid=101 compliancejson=" + json)};
    }

    /** Rows still waiting: location, attendance in, out, start/stop, feedback, report, compliance. */
    private static long[] pending(DatabaseHelper dba) {
        // The same seven queries syncData drains, in the same order.
        Cursor[] cursors = {dba.getLocationDataForUpload(), dba.getInPickDropDataForUpload(), dba.getOutPickDropDataForUpload(),
                dba.getStartStopDataForUpload(), dba.getFeedbackDataForUpload(), dba.getReportDataForUpload(), dba.getComplianceDatatoSync()};
        long[] counts = new long[cursors.length];
        for (int i = 0; i < cursors.length; i++) {
            counts[i] = cursors[i].getCount();
            cursors[i].close();
        }
        return counts;
    }

    @Test
    public void aRoundSendsEachQueuedRowOnceAndMarksItSent() throws Exception {
        DatabaseHelper dba = new DatabaseHelper(app());
        queueOneOfEach(dba, "A");
        ServiceController<BackgroundLocationService> sc = startService();
        // The worker's immediate first round has already sent every row.
        assertArrayEquals(new long[7], pending(dba));
        // A second round finds nothing queued, so each line is logged exactly once; syncData's
        // lock keeps this call from overlapping the worker's round.
        sc.get().syncData();
        assertArrayEquals(new long[]{1, 1, 1, 1, 1, 1, 1}, sent("A"));
        sc.destroy();
    }

    @Test
    public void rowsNotTakenStayQueuedForTheNextRound() throws Exception {
        DatabaseHelper dba = new DatabaseHelper(app());
        String user = globe.USERNAME;
        queueOneOfEach(dba, "B");
        // Offline, the first round returns at the connectivity check, so all seven rows stay
        // queued and nothing is logged.
        NetworkInfo network = TestSupport.networkOff();
        ServiceController<BackgroundLocationService> sc = startService();
        assertArrayEquals(new long[]{1, 1, 1, 1, 1, 1, 1}, pending(dba));
        assertArrayEquals(new long[7], sent("B"));

        TestSupport.networkOn(network);
        // With the wrong user, the assertions expect only the feedback and compliance rows to be
        // taken.
        globe.USERNAME = "wrong";
        sc.get().syncData();
        assertArrayEquals(new long[]{1, 1, 1, 1, 0, 1, 0}, pending(dba));
        assertArrayEquals(new long[]{0, 0, 0, 0, 1, 0, 1}, sent("B"));

        // With the user restored, the five remaining rows go out, and the log then shows each kind
        // once.
        globe.USERNAME = user;
        sc.get().syncData();
        assertArrayEquals(new long[7], pending(dba));
        assertArrayEquals(new long[]{1, 1, 1, 1, 1, 1, 1}, sent("B"));
        sc.destroy();
    }

    @Test
    public void locationFixIsKeptAndSentByTheNextRound() throws Exception {
        globe.serviceId = "S1";
        ServiceController<BackgroundLocationService> sc = startService();
        // Opened before the fix and checked afterwards: recording the fix must leave the service's
        // database open.
        SQLiteDatabase round = sc.get().dba.getReadableDatabase();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.5655);
        fix.setLongitude(77.3516);
        fix.setAccuracy(4f);
        fix.setSpeed(6.5f);
        fix.setTime(1705300800000L);
        // Delivers the fix to the service's registered listener; idling the main looper runs
        // onLocationChanged.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("28.5655,77.3516", globe.geolocation);
        assertEquals(28.5655, globe.lat, 0);
        assertEquals(77.3516, globe.lon, 0);
        assertTrue(round.isOpen());
        DatabaseHelper dba = new DatabaseHelper(app());
        // The worker's first round ran before the fix, so its row is still queued.
        assertEquals(1, pending(dba)[0]);
        sc.get().syncData();
        assertEquals(0, pending(dba)[0]);
        // specification is empty because onLocationChanged passes "".
        assertEquals(1, logged("SetLocationDetailwithJson ID=101 Latitude=28.5655 longitude=77.3516 appdatetime=*"
                + " accuracy=4.0 provider=gps time=1705300800000 speed=6.5 serviceid=S1 specification="));
        sc.destroy();
    }

    @Test
    public void gcmRegistrationSetsTheSameTokenEachRun() {
        // Clearing globe.GCMID before each run shows that the run itself sets it.
        globe.GCMID = "";
        Robolectric.buildIntentService(RegistrationIntentService.class).create().handleIntent();
        String token = globe.GCMID;
        assertFalse(token.isEmpty());
        globe.GCMID = "";
        Robolectric.buildIntentService(RegistrationIntentService.class).create().handleIntent();
        assertEquals(token, globe.GCMID);
    }
}
