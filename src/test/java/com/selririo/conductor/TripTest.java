/*
 * Robolectric tests for a trip: the start screen, the compliance form, the pickup list, QR
 * attendance and the waypoint map. MainActivity runs against the OfficeService, with the session
 * of conductor 101 saved and a back camera registered in setUp. Helpers choose service S1 and its
 * first stop, answer every question, and seed one student of S1 in the local database. Results are
 * checked in the fragment shown in framecontainer, in DatabaseHelper rows and in the service's
 * log. StartTripFragment keeps its choices in static fields, so tests that pass through the start
 * screen call resetTrip first.
 */
package com.selririo.conductor;

import static com.selririo.conductor.TestSupport.app;
import static com.selririo.conductor.TestSupport.latestAlert;
import static com.selririo.conductor.TestSupport.logged;
import static com.selririo.conductor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selririo.conductor.Database.DatabaseHelper;
import com.selririo.conductor.PickupandDrop.PickupFragment;
import com.selririo.conductor.PickupandDrop.QROperated;
import com.selririo.conductor.QR.QRDialogActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Start a trip, the compliance form, the trip in progress, QR attendance and the pickup point map. */
@RunWith(RobolectricTestRunner.class)
public class TripTest {
    /**
     * Opened on the application context. Tests insert rows through it directly and read back what
     * the app stored.
     */
    DatabaseHelper dba;

    @Before
    public void setUp() throws Exception {
        TestSupport.service();
        // Order matters: service() clears the globe user values, so the session is saved after
        // that reset.
        TestSupport.loggedIn();
        dba = new DatabaseHelper(app());
        PackageManager pm = app().getPackageManager();
        // The device reports back, front and any-camera features, and camera 0 is registered as
        // back-facing, so the QR screens find a camera.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    private MainActivity main() {
        // Each call builds a new MainActivity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Fragment shown(MainActivity main) {
        // The fragment now in framecontainer; its type tells which screen is showing.
        return main.getSupportFragmentManager().findFragmentById(R.id.framecontainer);
    }

    /** Chooses S1 and its first stop on the start screen and presses Start. */
    private AlertDialog startS1(MainActivity main) throws Exception {
        Spinner towards = main.findViewById(R.id.towards);
        // The service list arrives in the background: the placeholder plus S1.
        waitFor(() -> towards.getCount() == 2);
        towards.setSelection(1);
        Spinner startPoint = main.findViewById(R.id.startPoint);
        // Choosing S1 loads its stops: the placeholder plus four.
        waitFor(() -> startPoint.getCount() == 5);
        startPoint.setSelection(1);
        // The selection is handled through the looper, so this waits until the static start point
        // reflects stop 1.
        waitFor(() -> StartTripFragment.startPointText.equals("Sector 18 Gate"));
        main.findViewById(R.id.startTrip).performClick();
        // Start opens a confirmation dialog. Its positive button leads to the compliance form and
        // its negative button goes straight to the pickup list.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void resetTrip() {
        // These static fields outlive any activity, so without this a previous test's choice would
        // already be set.
        StartTripFragment.towardsText = StartTripFragment.startPointText = "";
    }

    @Test
    public void startThenSkipSavesStartRowAndShowsTheServiceStudents() throws Exception {
        resetTrip();
        MainActivity main = main();
        Spinner towards = main.findViewById(R.id.towards);
        waitFor(() -> towards.getCount() == 2);
        assertEquals("--Select Service--", towards.getItemAtPosition(0).toString());
        assertEquals("Morning Pickup 12A", towards.getItemAtPosition(1).toString());

        main.findViewById(R.id.startTrip).performClick();
        // Start with nothing chosen is refused by a toast, first for the service and then, below,
        // for the start point.
        assertEquals("Please Select Towards", ShadowToast.getTextOfLatestToast());
        towards.setSelection(1);
        Spinner startPoint = main.findViewById(R.id.startPoint);
        waitFor(() -> startPoint.getCount() == 5);
        main.findViewById(R.id.startTrip).performClick();
        assertEquals("Please Select Start Point", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("--Please Select Start Point--", "Sector 18 Gate", "Botanical Garden",
                "Sector 27 Market", "Greenfield School"), Arrays.asList(startPoint.getItemAtPosition(0).toString(),
                startPoint.getItemAtPosition(1).toString(), startPoint.getItemAtPosition(2).toString(),
                startPoint.getItemAtPosition(3).toString(), startPoint.getItemAtPosition(4).toString()));

        // The negative button skips the form.
        startS1(main).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shown(main) instanceof PickupFragment);
        Cursor start = dba.getStartStopDataForUpload();
        assertTrue(start.moveToFirst());
        // Column 5 of a start/stop row holds the action and column 6 the service id.
        assertEquals("Start", start.getString(5));
        assertEquals("S1", start.getString(6));
        // This preference marks a trip in progress; pickupPointOpensTheMapWithItsMarkerAndRoute
        // shows that MainActivity then opens the pickup list directly.
        assertEquals("Start", main.getSharedPreferences("StartStop", Context.MODE_PRIVATE).getString("StartStop", ""));
        ListView students = main.findViewById(R.id.studentList);
        assertEquals(2, students.getCount());
        // Each student entry reads "name - waypoint (time)".
        assertEquals("Riya Sharma - Botanical Garden (06:50)", students.getItemAtPosition(0));
        assertEquals("Kabir Singh - Sector 27 Market (07:10)", students.getItemAtPosition(1));
    }

    private ListView openComplianceForm(MainActivity main) throws Exception {
        startS1(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown(main) instanceof ComplianceActivity);
        ListView questions = main.findViewById(R.id.listCompliances);
        // The adapter is only set once the questions have been fetched; the seed holds four.
        waitFor(() -> questions.getAdapter() != null);
        assertEquals(4, questions.getCount());
        return questions;
    }

    private static void answerAll(ListView questions) {
        for (int i = 0; i < questions.getCount(); i++) {
            // A null convertView makes the adapter build a new row bound to position i. Checking a
            // button in it records the answer for that question.
            View row = questions.getAdapter().getView(i, null, questions);
            ((RadioButton) row.findViewById(i % 2 == 0 ? R.id.yes : R.id.no)).setChecked(true);
        }
    }

    @Test
    public void complianceFormIsSubmittedThenTheTripShows() throws Exception {
        resetTrip();
        MainActivity main = main();
        ListView questions = openComplianceForm(main);
        EditText busNo = main.findViewById(R.id.BusNo);
        busNo.setText("DL1PC4521");
        main.findViewById(R.id.submitCompliance).performClick();
        // A submit with no answers is refused before the bus number is looked at.
        assertEquals("Please fill all compliances.", latestAlert());
        answerAll(questions);
        busNo.setText("DL1");
        main.findViewById(R.id.submitCompliance).performClick();
        // "DL1" is refused as a bus number even with every question answered, and nothing reaches
        // the service.
        assertEquals("Please Enter Bus Number.", latestAlert());
        assertEquals(0, logged("SetComplianceData "));

        busNo.setText("DL1PC4521");
        main.findViewById(R.id.submitCompliance).performClick();
        assertEquals("Compliances submitted successfully.", latestAlert());
        // AppDateTime changes with every run, so the record is matched by its start here and by
        // its end in the next assertion.
        assertEquals(1, logged("SetComplianceData transportmanagerid=101 compliancejson={\"BusNo\":\"DL1PC4521\",\"AppDateTime\":\""));
        assertEquals(1, TestSupport.newLog().stream().filter(line -> line.endsWith("\"Answers\":[{\"ComplianceId\":\"1\",\"answer\":\"1\"},"
                + "{\"ComplianceId\":\"2\",\"answer\":\"2\"},{\"ComplianceId\":\"3\",\"answer\":\"1\"},{\"ComplianceId\":\"4\",\"answer\":\"2\"}]}")).count());
        waitFor(() -> shown(main) instanceof PickupFragment);
        // Once uploaded, no compliance rows wait to sync, but the start row is still pending
        // upload.
        assertEquals(0, dba.getComplianceDatatoSync().getCount());
        assertEquals(1, dba.getStartStopDataForUpload().getCount());
    }

    @Test
    public void complianceAnswersAreKeptForLaterWhenOffline() throws Exception {
        resetTrip();
        MainActivity main = main();
        answerAll(openComplianceForm(main));
        ((EditText) main.findViewById(R.id.BusNo)).setText("DL1PC4521");
        // Offline, the answers are kept in a local row to sync later and the alert says saved
        // instead of submitted.
        TestSupport.networkOff();
        main.findViewById(R.id.submitCompliance).performClick();
        assertEquals("Compliances saved successfully.", latestAlert());
        waitFor(() -> shown(main) instanceof PickupFragment);
        assertEquals(1, dba.getComplianceDatatoSync().getCount());
        assertEquals(0, logged("SetComplianceData "));
    }

    @Test
    public void complianceFormLeftOnceCanBeSubmittedWhenOpenedAgain() throws Exception {
        resetTrip();
        MainActivity main = main();
        openComplianceForm(main);
        // Menu.FIRST returns to the start screen from the form. The form then opens and submits a
        // second time as usual.
        shadowOf(main).clickMenuItem(Menu.FIRST);
        waitFor(() -> shown(main) instanceof StartTripFragment);
        answerAll(openComplianceForm(main));
        ((EditText) main.findViewById(R.id.BusNo)).setText("DL1PC4521");
        main.findViewById(R.id.submitCompliance).performClick();
        assertEquals("Compliances submitted successfully.", latestAlert());
        waitFor(() -> shown(main) instanceof PickupFragment);
    }

    @Test
    public void aRecycledQuestionRowShowsItsOwnAnswer() throws Exception {
        resetTrip();
        ListView questions = openComplianceForm(main());
        View row = questions.getAdapter().getView(0, null, questions);
        ((RadioButton) row.findViewById(R.id.yes)).setChecked(true);
        // Passing row 0's view as convertView makes the adapter reuse it for question 1. The radio
        // group must show question 1's own state, none (-1), and not the yes left from row 0.
        row = questions.getAdapter().getView(1, row, questions);
        assertEquals(-1, ((RadioGroup) row.findViewById(R.id.myRadioGroup)).getCheckedRadioButtonId());
        ((RadioButton) row.findViewById(R.id.yes)).setChecked(true);
        // The answer goes into globe.QueAnsList at the row's position, with yes stored as "1".
        assertEquals("1", globe.QueAnsList.get(1).getAnswer());
        // Rebinding the same view to position 0 restores that question's yes.
        row = questions.getAdapter().getView(0, row, questions);
        assertEquals(R.id.yes, ((RadioGroup) row.findViewById(R.id.myRadioGroup)).getCheckedRadioButtonId());
    }

    @Test
    public void complianceFormWithNoQuestionsToGetOpensEmpty() throws Exception {
        resetTrip();
        MainActivity main = main();
        AlertDialog start = startS1(main);
        // Broken after the start screen has loaded, so only the question download meets the
        // failing service.
        TestSupport.serviceFails();
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown(main) instanceof ComplianceActivity);
        ListView questions = main.findViewById(R.id.listCompliances);
        waitFor(() -> questions.getAdapter() != null);
        // Lays out the list's children; zero children means no question rows.
        shadowOf(questions).populateItems();
        assertEquals(0, questions.getChildCount());
        assertEquals("Please connect to Internet and try again.", latestAlert());
    }

    @Test
    public void failedDownloadsKeepWhatWasStored() throws Exception {
        resetTrip();
        // One student is stored locally, so the list can be compared with the two the service
        // would give.
        tripWithStudents();
        MainActivity main = main();
        openComplianceForm(main);
        TestSupport.serviceFails();
        shadowOf(main).clickMenuItem(Menu.FIRST);
        // Leaving the form while the service is unreachable takes the app to the start screen and
        // shows the connection alert.
        waitFor(() -> shown(main) instanceof StartTripFragment && "Please check your internet connection and try again.".equals(latestAlert()));
        ListView questions = openComplianceForm(main);
        answerAll(questions);
        ((EditText) main.findViewById(R.id.BusNo)).setText("DL1PC4521");
        main.findViewById(R.id.submitCompliance).performClick();
        waitFor(() -> shown(main) instanceof PickupFragment);
        assertEquals("Please check your internet connection and try again.", latestAlert());
        // The failed download left the single stored student in place.
        assertEquals(1, ((ListView) main.findViewById(R.id.studentList)).getCount());
    }

    @Test
    public void skipWithStudentsUnreachableKeepsTheStoredOnes() throws Exception {
        resetTrip();
        tripWithStudents();
        MainActivity main = main();
        AlertDialog start = startS1(main);
        TestSupport.serviceFails();
        start.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shown(main) instanceof PickupFragment);
        assertEquals("Please check your internet connection and try again.", latestAlert());
        assertEquals(1, ((ListView) main.findViewById(R.id.studentList)).getCount());
    }

    @Test
    public void startScreenLeftWhileStudentsDownloadStaysLeft() throws Exception {
        resetTrip();
        MainActivity main = main();
        AlertDialog start = startS1(main);
        // The service answers one call at a time: holding it keeps the download going until the screen is left.
        synchronized (TestSupport.service) {
            start.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Lets the click's download begin before the screen changes.
            shadowOf(Looper.getMainLooper()).idle();
            // Menu.FIRST + 4 opens the feedback screen, as asserted below.
            shadowOf(main).clickMenuItem(Menu.FIRST + 4);
            // The screen switch is applied while the service is still held.
            main.getSupportFragmentManager().executePendingTransactions();
        }
        // Once the lock is released, the download finishes, storing three students, and its dialog
        // closes. The feedback screen must still be the one shown.
        waitFor(() -> dba.getStudentData("").size() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown(main) instanceof FeedbackFragment);
    }

    /** The student ST1 of S1 known locally, as after starting the trip. */
    private void tripWithStudents() {
        // Student ST1 is linked to S1 at waypoint W2. globe then names S1 as the current service.
        dba.addStudentData("ST1", "Riya Sharma", "5", "Greenfield School", "10", "Female", "", "", "", "", "", "", "", "Mother");
        dba.addStudentServiceData("ST1", "S1", "W2", "28.5600", "77.3500");
        dba.insertServiceWaypoints("S1", "W2", "Botanical Garden", "28.5640", "77.3340", "Pickup", "06:50", "06:52", "2");
        globe.towardsTextValue = globe.serviceId = "S1";
    }

    private static String[] attendance(DatabaseHelper dba, String student) {
        // Only the first row of the cursor is copied, as strings by column index. With no row,
        // every entry stays null.
        Cursor c = dba.fetchAllAttendanceListForUpdate(student);
        String[] row = new String[c.getColumnCount()];
        if (c.moveToFirst()) {
            for (int i = 0; i < row.length; i++) {
                row[i] = c.getString(i);
            }
        }
        c.close();
        return row;
    }

    @Test
    public void scannedStudentIsRecordedInThenOut() throws Exception {
        tripWithStudents();
        ActivityController<QRDialogActivity> controller = Robolectric.buildActivity(QRDialogActivity.class).setup();
        QRDialogActivity dialog = controller.get();
        QRCodeReaderView view = dialog.findViewById(R.id.qrdecoderview);
        // Robolectric's holder has no Surface, so it is wrapped in one that has a real Surface.
        SurfaceHolder holder = new HolderWithSurface(view.getHolder());
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, PixelFormat.OPAQUE, 480, 640);
        // The frame is built at the preview size the view chose, read from its private fields, so
        // decoding runs on real pixels of that size.
        view.onPreviewFrame(frameWithQr("ST1", (Integer) ReflectionHelpers.getField(view, "mPreviewWidth"),
                (Integer) ReflectionHelpers.getField(view, "mPreviewHeight")), null);
        TextView text = dialog.findViewById(R.id.textQR);
        // Decoding runs off the main thread and its result is posted, hence the wait.
        waitFor(() -> text.getText().toString().equals("ST1"));
        assertEquals("ST1", QROperated.scannedResult);
        dialog.findViewById(R.id.okButton).performClick();
        assertTrue(dialog.isFinishing());
        controller.pause().stop().destroy();
        // The surface is released after the activity is destroyed, once the view no longer draws
        // into it.
        holder.getSurface().release();
        String[] row = attendance(dba, "ST1");
        // The first scan records an in time (column 5), no out time (column 6) and yes in column
        // 4.
        assertFalse(row[5].isEmpty());
        assertEquals("", row[6]);
        assertEquals("yes", row[4]);

        QRDialogActivity again = Robolectric.buildActivity(QRDialogActivity.class).setup().get();
        // A second read is fed straight to onQRCodeRead, skipping the camera. For the same student
        // it records the out time and sets column 11 to yes.
        again.onQRCodeRead("ST1", null);
        again.findViewById(R.id.okButton).performClick();
        row = attendance(dba, "ST1");
        assertFalse(row[6].isEmpty());
        assertEquals("yes", row[11]);
        // One record for each scan.
        assertEquals(2, logged("SetAttendanceWithDetail ID=101 studentid=ST1 serviceid=S1 "));
    }

    @Test
    public void scanOfflineIsKeptAndStrangerIsRefused() {
        tripWithStudents();
        QRDialogActivity dialog = Robolectric.buildActivity(QRDialogActivity.class).setup().get();
        dialog.onQRCodeRead("ST9", null);
        dialog.findViewById(R.id.okButton).performClick();
        // ST9 has no link to S1, so the scan is refused and the dialog stays open.
        assertEquals("This student does not belong to the current vehicle / service.", latestAlert());
        assertFalse(dialog.isFinishing());

        TestSupport.networkOff();
        dialog.onQRCodeRead("ST1", null);
        dialog.findViewById(R.id.okButton).performClick();
        // Offline the scan is still accepted and stored. Column 4 stays no and nothing is logged.
        assertTrue(dialog.isFinishing());
        assertEquals("no", attendance(dba, "ST1")[4]);
        assertEquals(0, logged("SetAttendanceWithDetail ID=101 studentid=ST1 "));
    }

    @Test
    public void qrScreenSavesTheScannedStudentInAndOut() throws Exception {
        tripWithStudents();
        MainActivity main = main();
        // Menu.FIRST + 1 opens the QR attendance screen.
        shadowOf(main).clickMenuItem(Menu.FIRST + 1);
        waitFor(() -> shown(main) instanceof QROperated);
        main.findViewById(R.id.qRReader).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(QRDialogActivity.class.getName(), scan.getComponent().getClassName());
        // The read is left in QROperated.scannedResult. Calling the fragment's onResume by hand
        // makes it show that value, since no activity result comes back here.
        Robolectric.buildActivity(QRDialogActivity.class, scan).setup().get().onQRCodeRead("ST1", null);
        shown(main).onResume();
        assertEquals("ST1", ((TextView) main.findViewById(R.id.studentId123)).getText().toString());

        main.findViewById(R.id.submitQR).performClick();
        // Submit needs a choice of In or Out first.
        assertEquals("Please select one value - In/Out.", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.inRadio).performClick();
        main.findViewById(R.id.submitQR).performClick();
        assertEquals("In Data Sent.", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.outRadio).performClick();
        main.findViewById(R.id.submitQR).performClick();
        assertEquals("Out Data Sent.", ShadowToast.getTextOfLatestToast());
        String[] row = attendance(dba, "ST1");
        assertEquals("yes", row[4]);
        assertEquals("yes", row[11]);
        assertEquals(2, logged("SetAttendanceWithDetail ID=101 studentid=ST1 "));
    }

    @Test
    public void pickupPointOpensTheMapWithItsMarkerAndRoute() throws Exception {
        // The saved state of a started trip on S1 makes MainActivity open the pickup list
        // directly.
        app().getSharedPreferences("StartStop", Context.MODE_PRIVATE).edit()
                .putString("StartStop", "Start").putString("towardsText", "S1").commit();
        tripWithStudents();
        // Adds a first waypoint W1 to S1, which has only W2 so far.
        dba.insertServiceWaypoints("S1", "W1", "Sector 18 Gate", "28.5700", "77.3210", "Pickup", "06:30", "06:32", "1");
        MainActivity main = main();
        waitFor(() -> shown(main) instanceof PickupFragment);
        ListView students = main.findViewById(R.id.studentList);
        // Tapping the student starts the map with that student's waypoint in the extras.
        shadowOf(students).performItemClick(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("Botanical Garden", intent.getStringExtra("WayPointName"));

        ActivityController<MapForChildFrag> controller = Robolectric.buildActivity(MapForChildFrag.class, intent).setup();
        MapForChildFrag mapScreen = controller.get();
        GoogleMap map = ((SupportMapFragment) mapScreen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals("Botanical Garden", map.getMarkers().get(0).getTitle());
        // The marker's latitude is parsed from the waypoint's "28.5640" string.
        assertEquals(28.564, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        // The route arrives in the background and is drawn as one polyline. The routes it stored
        // are counted after that.
        waitFor(() -> map.getPolylines().size() == 1);
        assertEquals(3, dba.getRoutecount());
        controller.pause().stop().destroy();
        // After destroy, the activity's thread t is joined for up to two seconds and must have
        // ended.
        mapScreen.t.join(2000);
        assertFalse(mapScreen.t.isAlive());
    }

    @Test
    public void mapWithRoutesUnreachableStillOpens() throws Exception {
        // With the route download failing, the only check is that the loading dialog closes and
        // the activity tears down.
        TestSupport.serviceFails();
        Intent intent = new Intent(app(), MapForChildFrag.class).putExtra("lat", "28.5640").putExtra("lon", "77.3340")
                .putExtra("WayPointName", "Botanical Garden");
        ActivityController<MapForChildFrag> controller = Robolectric.buildActivity(MapForChildFrag.class, intent).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        controller.pause().stop().destroy();
    }

    @Test
    public void stopTripClosesOpenAttendanceAndReturnsToStart() throws Exception {
        app().getSharedPreferences("StartStop", Context.MODE_PRIVATE).edit()
                .putString("StartStop", "Start").putString("towardsText", "S1").commit();
        tripWithStudents();
        // An attendance row with an in time and an empty out time, so the list marks the student
        // IN.
        dba.insertAttendanceData("ST1", "28.56,77.33", "", "yes", "2026-12-17 07:00:00", "", "S1", "", "yes", "1", "");
        MainActivity main = main();
        waitFor(() -> shown(main) instanceof PickupFragment);
        assertEquals("Riya Sharma - Botanical Garden (06:50)  IN", ((ListView) main.findViewById(R.id.studentList)).getItemAtPosition(0));
        main.findViewById(R.id.stopTrip).performClick();
        waitFor(() -> shown(main) instanceof StartTripFragment);
        String[] row = attendance(dba, "ST1");
        // Stopping the trip fills the open row's out time, sets column 11 to no, adds a Stop row
        // last and saves Stop in the preference.
        assertFalse(row[6].isEmpty());
        assertEquals("no", row[11]);
        Cursor stop = dba.getStartStopDataForUpload();
        assertTrue(stop.moveToLast());
        assertEquals("Stop", stop.getString(5));
        assertEquals("Stop", main.getSharedPreferences("StartStop", Context.MODE_PRIVATE).getString("StartStop", ""));
    }

    /** Robolectric's SurfaceHolder has no Surface; QRCodeReaderView.surfaceChanged needs one. */
    static final class HolderWithSurface implements SurfaceHolder {
        private final SurfaceHolder d;
        /**
         * Built on a SurfaceTexture in non-single-buffer mode; the scan test releases it when
         * done.
         */
        private final Surface surface = new Surface(new SurfaceTexture(false));

        HolderWithSurface(SurfaceHolder d) {
            this.d = d;
        }

        /**
         * Only getSurface is replaced; every other call goes to the wrapped holder.
         */
        @Override public Surface getSurface() { return surface; }
        @Override public void addCallback(Callback c) { d.addCallback(c); }
        @Override public void removeCallback(Callback c) { d.removeCallback(c); }
        @Override public boolean isCreating() { return d.isCreating(); }
        @Override public void setType(int t) { d.setType(t); }
        @Override public void setFixedSize(int w, int h) { d.setFixedSize(w, h); }
        @Override public void setSizeFromLayout() { d.setSizeFromLayout(); }
        @Override public void setFormat(int f) { d.setFormat(f); }
        @Override public void setKeepScreenOn(boolean b) { d.setKeepScreenOn(b); }
        @Override public Canvas lockCanvas() { return d.lockCanvas(); }
        @Override public Canvas lockCanvas(Rect r) { return d.lockCanvas(r); }
        @Override public void unlockCanvasAndPost(Canvas c) { d.unlockCanvasAndPost(c); }
        @Override public Rect getSurfaceFrame() { return d.getSurfaceFrame(); }
    }

    /** A camera preview frame (NV21) showing the QR code of text. */
    static byte[] frameWithQr(String text, int width, int height) throws Exception {
        // The code's side is three quarters of the shorter dimension, e.g. 480x640 gives 360.
        int size = Math.min(width, height) * 3 / 4;
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // NV21 holds width*height luma bytes followed by half that many chroma bytes, e.g. 480x640
        // gives 307200 + 153600 = 460800.
        byte[] out = new byte[width * height * 3 / 2];
        // Luma 255 makes the whole frame white.
        Arrays.fill(out, 0, width * height, (byte) 255);
        // Chroma 128 is neutral, so the frame has no colour.
        Arrays.fill(out, width * height, out.length, (byte) 128);
        // Centring offsets use the matrix's actual size, e.g. (480 - 360) / 2 = 60 and (640 - 360)
        // / 2 = 140.
        int ox = (width - m.getWidth()) / 2, oy = (height - m.getHeight()) / 2;
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                if (m.get(x, y)) {
                    // Each dark module becomes a black luma pixel; the chroma is left untouched.
                    out[(oy + y) * width + ox + x] = 0;
                }
            }
        }
        return out;
    }
}
