package com.selririo.conductor;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.Marker;
import com.selririo.conductor.Model.ComplianceAnswerModel;
import com.selririo.conductor.Model.LiveLocationModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide values shared by the screens and services, and small helpers.
 */
public class globe {
    // The office's SOAP service; the system property "conductor.url" points it elsewhere.
    public static String URL = System.getProperty("conductor.url", "http://transit.example/ConductorService.asmx");
    // Ends with the separator the SOAPAction values use: ServerDataHelper appends the method name.
    public static String NAMESPACE = "http://transit.example/";
    public static String USERNAME = "QDUU6uPQeAni3jmYRzr+BzLJ1F47BIKvEsxvvw/h4Ts=";
    public static String PASSWORD = "qU6iPa9nseSeB8um21Nx9xokv4KHUzfMrlSug0Tp1p0=";

    // The logged-in user
    public static String ID = "";
    public static String UserID = "";
    public static String LOGIN_IDENTITY = "";
    public static String username = "";
    public static String mobile = "";
    public static String licenceId = "";
    public static String GCMID = "";

    // The trip
    public static String startStop = "";
    public static String towardsTextValue = "";
    public static String serviceId = "";
    public static String attendanceReply = "";

    // Locations: the device's own ("lat,lon" in geolocation, "" until the first fix) and the buses'
    public static double lat;
    public static double lon;
    public static String geolocation = "";
    public static Marker lastMarker;
    public static ArrayList<Marker> tempLocations = new ArrayList<Marker>();
    public static ArrayList<LiveLocationModel> liveLocations = new ArrayList<LiveLocationModel>();
    public static boolean CallForHelp = false;

    // Answers of the compliance form
    public static ArrayList<ComplianceAnswerModel> QueAnsList = new ArrayList<ComplianceAnswerModel>();

    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getHourMinuteSecond() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    public static void alert(String message, Context context) {
        new AlertDialog.Builder(context).setTitle("SelriRio").setMessage(message)
                .setPositiveButton("OK", null).show();
    }

    public static void showCustomAlert(Context context, String message, LayoutInflater inflater) {
        View layout = inflater.inflate(R.layout.custom_toast, null);
        ((TextView) layout.findViewById(R.id.toastText)).setText(message);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
