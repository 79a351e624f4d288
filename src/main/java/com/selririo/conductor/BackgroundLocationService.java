/*
 * Records each location fix into globe and a queued location row, and runs a worker thread that
 * uploads queued rows from seven tables, marking a row sent only after its own call is accepted.
 * onStartCommand sets up once and starts the worker, whose first round runs at once and later
 * rounds after a 10 s sleep. syncData is synchronized, so a direct call does not overlap a worker
 * round. While globe.CallForHelp is set, each round also replaces globe.liveLocations.
 */
package com.selririo.conductor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.selririo.conductor.Database.DatabaseHelper;
import com.selririo.conductor.Model.LiveLocationModel;

import java.util.ArrayList;

/**
 * Takes the device's location into globe and the location table, and on a worker thread sends the
 * rows queued with "no" to the office's service, marking each "yes" once the service took it.
 * While Call for help is open it also fetches every bus's live location.
 */
public class BackgroundLocationService extends Service implements LocationListener {
    static final long SYNC_INTERVAL = 10000;
    LocationManager locationManager;
    DatabaseHelper dba;
    ServerDataHelper server;
    connections con;
    /**
     * Non-null once setup has run; it stops a second listener registration and a second upload
     * loop when onStartCommand is delivered again.
     */
    Thread worker;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (worker == null) {
            dba = new DatabaseHelper(this);
            server = new ServerDataHelper(this);
            con = new connections(this);
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Each provider gets its own try, so one that is absent or not permitted
            // (requestLocationUpdates then throws) leaves the other registered.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    // At least 10 s and 10 m between fixes; with no looper given, callbacks arrive
                    // on this thread's looper, the main thread.
                    locationManager.requestLocationUpdates(provider, 10000, 10, this);
                } catch (Exception e) {
                    Log.e("Location", "No " + provider + " updates: " + e.getMessage());
                }
            }
            worker = new Thread() {
                @Override
                public void run() {
                    try {
                        // Runs until interrupted; an interrupt during the sleep throws
                        // InterruptedException, which ends run through the empty catch.
                        while (!isInterrupted()) {
                            // The first round runs immediately, before any sleep.
                            syncData();
                            Thread.sleep(SYNC_INTERVAL);
                        }
                    } catch (InterruptedException e) {
                    }
                }
            };
            worker.start();
        }
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        globe.lat = location.getLatitude();
        globe.lon = location.getLongitude();
        globe.geolocation = globe.lat + "," + globe.lon;
        // Each fix becomes one unsent row tagged with the current globe.serviceId and an empty
        // last field; accuracy 4f is stored as "4.0" and time as epoch milliseconds.
        dba.addLocationData(String.valueOf(globe.lat), String.valueOf(globe.lon), globe.getCurrentDateTime(),
                String.valueOf(location.getAccuracy()), location.getProvider(), String.valueOf(location.getTime()),
                String.valueOf(location.getSpeed()), globe.serviceId, "");
    }

    /**
     * A null reply, an empty one or a single character counts as not taken, leaving the row
     * queued.
     */
    private static boolean good(String reply) {
        return reply != null && reply.length() > 1;
    }

    /**
     * One round: each queued row goes with the call made for it; a good reply marks it sent.
     */
    synchronized void syncData() {
        // With the host unreachable the whole round is skipped, live-location refresh included;
        // rows wait for the next round.
        if (!con.isInternetAccessible()) {
            return;
        }
        // Column 0 identifies the row to mark; columns 1 to 9 go to sendLocation in order.
        Cursor c = dba.getLocationDataForUpload();
        // A rejected row stays queued and is retried every round without holding up the rows after
        // it.
        while (c.moveToNext()) {
            if (good(server.sendLocation(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5),
                    c.getString(6), c.getString(7), c.getString(8), c.getString(9)))) {
                dba.updateLocationTable(c.getString(0));
            }
        }
        c.close();
        c = dba.getInPickDropDataForUpload();
        while (c.moveToNext()) {
            // In rows fill the second and fourth arguments from columns 2 and 5 and leave the
            // third and fifth empty; out rows below do the reverse with columns 3 and 6.
            if (good(server.setAttendanceWithDetail(c.getString(1), c.getString(2), "", c.getString(5), "",
                    c.getString(7), c.getString(8), c.getString(12)))) {
                dba.updateAttendanceInStatus(c.getString(0), "yes");
            }
        }
        c.close();
        c = dba.getOutPickDropDataForUpload();
        while (c.moveToNext()) {
            if (good(server.setAttendanceWithDetail(c.getString(1), "", c.getString(3), "", c.getString(6),
                    c.getString(7), c.getString(8), c.getString(13)))) {
                dba.updateAttendanceOutStatus(c.getString(0), "yes");
            }
        }
        c.close();
        c = dba.getStartStopDataForUpload();
        while (c.moveToNext()) {
            if (good(server.setStartStopTripData(c.getString(2), c.getString(3), c.getString(5), c.getString(6), c.getString(7)))) {
                dba.updateStartStopTable(c.getString(0));
            }
        }
        c.close();
        c = dba.getFeedbackDataForUpload();
        while (c.moveToNext()) {
            if (good(server.setFeedbackData(c.getString(1), c.getString(2)))) {
                dba.updateFeedbackTable(c.getString(0));
            }
        }
        c.close();
        c = dba.getReportDataForUpload();
        while (c.moveToNext()) {
            // Columns go in the order 1, 4, 5, 3, 6, 2, not column order.
            if (good(server.reportBreakdownService(c.getString(1), c.getString(4), c.getString(5), c.getString(3),
                    c.getString(6), c.getString(2)))) {
                dba.updateReportTable(c.getString(0));
            }
        }
        c.close();
        c = dba.getComplianceDatatoSync();
        while (c.moveToNext()) {
            // Compliance rows count as taken only on the reply "Submitted", in any letter case,
            // not by the length check.
            if ("Submitted".equalsIgnoreCase(server.setComplianceData(c.getString(1)))) {
                dba.updateComplianceAnswerTable(c.getString(0));
            }
        }
        c.close();
        if (globe.CallForHelp) {
            loadLiveLocations();
        }
    }

    void loadLiveLocations() {
        String result = server.getConductorLiveLocation("All");
        if (result == null) {
            return;
        }
        String[] ids = {"ServiceID", "ConductorName", "ConductorMobile", "ConductorEmail", "VehicleNo", "DriverName",
                "DriverMobile", "DriverEmail", "Latitude", "Longitude", "LastUpdateTime", "ErrorMessage"};
        ArrayList<LiveLocationModel> buses = new ArrayList<LiveLocationModel>();
        // parseSoap leaves a field the record lacks as null, so parseDouble throws for a missing
        // or non-numeric position and the catch drops only that bus.
        for (String[] b : server.parseSoap(result, ids, "LiveLocationData=anyType", "")) {
            try {
                buses.add(new LiveLocationModel(b[0], b[1], b[2], b[3], b[4], b[5], b[6], b[7],
                        Double.parseDouble(b[8]), Double.parseDouble(b[9]), b[10], b[11]));
            } catch (Exception e) {
                Log.d("Live location", "Bus without position skipped.");
            }
        }
        // The list is built fully first, then published in one assignment rather than filled in
        // place.
        globe.liveLocations = buses;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only when setup ran; the interrupt ends the worker loop and removeUpdates drops this
        // listener from both providers.
        if (worker != null) {
            worker.interrupt();
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
