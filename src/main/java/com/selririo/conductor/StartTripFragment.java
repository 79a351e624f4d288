/*
 * Lets the conductor choose a service ("towards") and its start waypoint, then start a trip.
 * Services and their waypoints are downloaded as XML when online, written through DatabaseHelper
 * and read back into the two spinners, so the spinners show database contents. The "StartStop"
 * value in the "StartStop" preferences decides whether the screen is used at all: "Start" goes
 * straight to PickupFragment. In the start dialog, Skip saves the choice and records a start row,
 * then moves to PickupFragment, first replacing the stored students when online; Yes goes to
 * ComplianceActivity instead. Selections are kept in static fields and in globe, where other
 * screens read them.
 */
package com.selririo.conductor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.selririo.conductor.Database.DatabaseHelper;
import com.selririo.conductor.Model.ServiceModel;
import com.selririo.conductor.Model.ServiceWaypointModel;
import com.selririo.conductor.Parser.XMLDOMParser;
import com.selririo.conductor.PickupandDrop.PickupFragment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class StartTripFragment extends Fragment {
    View rootView;
    Spinner towards;
    Spinner startPoint;
    Button btnStart;
    /**
     * Static, so the current selections are shared by all instances and outlive a recreated
     * fragment. The empty string means nothing is chosen and blocks the start button.
     */
    public static String towardsText = "";
    public static String startPointText = "";
    ServerDataHelper server;
    ArrayAdapter<ServiceModel> mServiceAdapter;
    ArrayAdapter<ServiceWaypointModel> mStartPointAdapter;
    ArrayList<ServiceModel> services;
    ArrayList<ServiceWaypointModel> serviceWaypoints;
    connections con;
    DatabaseHelper dba;
    /**
     * Preferences file "StartStop", holding the keys "StartStop" and "towardsText" that are
     * written when a trip is started with Skip.
     */
    SharedPreferences prefs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.start_trip, container, false);
        con = new connections(getActivity());
        dba = new DatabaseHelper(getActivity());
        server = new ServerDataHelper(getActivity());
        prefs = getActivity().getSharedPreferences("StartStop",
                Context.MODE_PRIVATE);
        towards = rootView.findViewById(R.id.towards);
        startPoint = rootView.findViewById(R.id.startPoint);
        btnStart = rootView.findViewById(R.id.startTrip);
        // A missing key yields "", which leads into the normal selection flow below.
        try {
            globe.startStop = prefs.getString("StartStop", "");
        } catch (Exception e) {
            Log.e("Error :", "Error initializing.");
        }

        // Only the exact value "Start" counts as a running trip.
        if (globe.startStop.equals("Start")) {
            FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.framecontainer, new PickupFragment()).commit();
            // A trip is running: reloading the services here would empty the trip's stops under PickupFragment
            return rootView;
        } else {
            // The value is set to "Start" in memory now, but it reaches the preferences only when
            // a trip is started with Skip.
            globe.startStop = "Start";
        }
        // When online, the list is refreshed from the server first; loadServiceData refills the
        // spinner from the database when it finishes, even after a failed download.
        if (con.isInternetAccessible()) {
            loadServiceData();
        } else {
            LoadServicesFromLocal();
        }
        towards.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 counts as no choice; only positions 1 and up select a service.
                if (i >= 1) {
                    towardsText = towards.getSelectedItem().toString();
                    globe.towardsTextValue = towardsText;
                    ServiceModel stm = (ServiceModel) towards.getSelectedItem();
                    String serviceId = stm.getServiceId();
                    // The chained assignment replaces the display text. Afterwards towardsText,
                    // globe.towardsTextValue and globe.serviceId all hold the service id, which
                    // the start record and the preferences then store. For example, choosing an
                    // item with id "7" leaves all three as "7".
                    globe.serviceId = globe.towardsTextValue = stm.getServiceId();
                    towardsText = globe.towardsTextValue;
                    // Refills the start point spinner with this service's waypoints, so the start
                    // point must be chosen again.
                    LoadServiceDataFromLocal(serviceId);
                } else {
                    towardsText = "";
                    globe.towardsTextValue = "";
                    // Removing the adapter empties the start point list while no service is
                    // chosen.
                    startPoint.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        startPoint.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // As with the service spinner, position 0 is not a choice; the chosen start point
                // is kept as the item's text.
                if (i >= 1) {
                    startPointText = startPoint.getSelectedItem().toString();
                } else {
                    startPointText = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order, so a missing service is reported before a missing start
                // point.
                if (towardsText.equals("")) {
                    Toast.makeText(getActivity(), "Please Select Towards", Toast.LENGTH_LONG).show();
                } else if (startPointText.equals("")) {
                    Toast.makeText(getActivity(), "Please Select Start Point", Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("SelriRio");
                    builder.setMessage("Please fill compliances?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                            // ComplianceActivity is placed into the fragment container, so here it
                            // serves as a fragment.
                            mFragmentTransaction.replace(R.id.framecontainer, new ComplianceActivity()).commit();
                        }
                    });
                    builder.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The button stays disabled so the trip cannot be started twice while
                            // the students load; it is re-enabled only if starting the download
                            // throws.
                            btnStart.setEnabled(false);
                            SharedPreferences.Editor editor = prefs.edit();
                            // commit writes synchronously, so the running-trip flag is saved
                            // before the screen moves on.
                            editor.putString("StartStop", globe.startStop);
                            editor.putString("towardsText", globe.towardsTextValue);
                            editor.commit();
                            try {
                                // Database errors are ignored, so the trip still starts even
                                // without its start record.
                                dba.addStartStopData(globe.ID, towardsText, startPointText, "Start");
                            } catch (Exception e) {
                            }
                            if (con.isInternetAccessible()) {
                                try {
                                    // The task handles download errors itself, so this catch only
                                    // sees errors thrown while the task is being set up.
                                    loadData();
                                } catch (Exception e) {
                                    btnStart.setEnabled(true);
                                }
                            } else {
                                // Offline, the students already stored are used unchanged.
                                FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                                mFragmentTransaction.replace(R.id.framecontainer, new PickupFragment()).commit();
                            }
                        }
                    });
                    Dialog alertDialog = builder.create();
                    // Touching outside the dialog does not close it; the trip starts only through
                    // Yes or Skip.
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host activity to be an AppCompatActivity that has an action bar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle("");
        // The service is started on every resume; starting a service that is already running
        // delivers another start request, not a second instance.
        getActivity().startService(new Intent(getActivity(), BackgroundLocationService.class));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Downloads the services in the background and replaces the stored ones; failed tells
     * onPostExecute to warn the user.
     */
    public void loadServiceData() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            ProgressDialog pd;
            boolean failed;

            @Override
            protected void onPreExecute() {
                pd = new ProgressDialog(getActivity());
                pd.setMessage("Loading...");
                pd.setCancelable(false);
                pd.setIndeterminate(true);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                XMLDOMParser parser = new XMLDOMParser();
                try {
                    String data = server.getTransportServiceDetails();
                    Document doc = null;
                    try {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbFactory.newDocumentBuilder();
                        // A parse error leaves doc null, so the next call throws
                        // NullPointerException, which marks the task failed before anything is
                        // deleted.
                        doc = db.parse(new ByteArrayInputStream(data.getBytes()));

                    } catch (ParserConfigurationException e) {
                    } catch (SAXException e) {
                        e.printStackTrace();
                    }

                    NodeList nodeList = doc.getElementsByTagName("ServiceData");
                    // The stored services are replaced only once a reply has been read
                    try {
                        dba.deleteService();
                    } catch (Exception e) {
                        // The delete is tried a second time when the first attempt throws.
                        dba.deleteService();
                    }
                    // Each ServiceData element adds one service row, then one waypoint row for
                    // each nested WaypointData, all keyed by that service's serviceId.
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element e = (Element) nodeList.item(i);
                        String serviceid = parser.getValue(e, "serviceId");
                        String servicename = parser.getValue(e, "serviceName");
                        String towards = parser.getValue(e, "towards");
                        String arrival = parser.getValue(e, "arrival");
                        String departure = parser.getValue(e, "departure");
                        String serviceStart = parser.getValue(e, "servicedisplaystart");
                        String serviceEnd = parser.getValue(e, "servicedisplayend");
                        String routeId = parser.getValue(e, "routeid");
                        dba.insertServiceData(serviceid, servicename, towards, arrival, departure, routeId, serviceStart, serviceEnd);
                        NodeList childNodeList = e.getElementsByTagName("WaypointData");
                        for (int j = 0; j < childNodeList.getLength(); j++) {
                            // e is reused for each waypoint; childNodeList and serviceid were read
                            // beforehand, so the loop is not affected.
                            e = (Element) childNodeList.item(j);
                            String waypointId = parser.getValue(e, "waypoint_id");
                            String waypointName = parser.getValue(e, "waypoint_name");
                            String lat = parser.getValue(e, "waypoint_lat");
                            String lon = parser.getValue(e, "waypoint_lng");
                            String type = parser.getValue(e, "waypoint_type");
                            String arrival1 = parser.getValue(e, "arrival");
                            String departure1 = parser.getValue(e, "departure");
                            String sequence = parser.getValue(e, "sequenceno");
                            dba.insertServiceWaypoints(serviceid, waypointId, waypointName, lat, lon, type, arrival1, departure1, sequence);
                        }
                    }
                } catch (IOException e1) {
                    failed = true;
                    e1.printStackTrace();
                } catch (NullPointerException npe) {
                    failed = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                        try {
                            // The spinner is refilled from the database even when the download
                            // failed, so the last stored services remain usable offline.
                            LoadServicesFromLocal();
                            if (failed)
                                globe.alert("Please check your internet connection and try again.", getActivity());
                        } catch (Exception e) {
                        }
                    }
                }
            }
        };
        task.execute((Void[]) null);
    }

    /**
     * Reads the service's waypoints with the "Start" argument; each spinner entry shows its item's
     * toString.
     */
    private void LoadServiceDataFromLocal(String idValue) {
        serviceWaypoints = dba.getServiceWayPointData(idValue, "Start");
        mStartPointAdapter = new ArrayAdapter<ServiceWaypointModel>(getActivity(), android.R.layout.simple_spinner_item, serviceWaypoints);
        mStartPointAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        startPoint.setAdapter(mStartPointAdapter);

    }

    /**
     * Refills the service spinner from the database. An empty result leaves the current adapter in
     * place; a detached fragment clears the spinner and shows the connection alert.
     */
    private void LoadServicesFromLocal() {
        services = new ArrayList<ServiceModel>();
        try {
            services = dba.getServiceDataForStartTrip("Start");
            if (getActivity() != null) {
                if (services.size() > 0) {
                    mServiceAdapter = new ArrayAdapter<ServiceModel>(getActivity(), android.R.layout.simple_spinner_item, services);
                    mServiceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    towards.setAdapter(mServiceAdapter);
                }

            } else {
                towards.setAdapter(null);
                globe.alert("Please check your internet connection and try again.", getActivity());
            }
        } catch (Exception e) {
            globe.alert("Please check your internet connection and try again.", getActivity());
        }
    }

    /**
     * Downloads the students and their pick-up services, replaces the stored students, then moves
     * on to PickupFragment.
     */
    public void loadData() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            ProgressDialog pd;
            boolean failed;

            @Override
            protected void onPreExecute() {
                pd = new ProgressDialog(getActivity());
                pd.setMessage("Loading...");
                pd.setCancelable(false);
                pd.setIndeterminate(true);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                XMLDOMParser parser = new XMLDOMParser();
                try {
                    String data = server.getStudentDataFromServer();
                    Document doc = null;
                    try {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbFactory.newDocumentBuilder();
                        doc = db.parse(new ByteArrayInputStream(data.getBytes()));

                    } catch (ParserConfigurationException e) {
                    } catch (SAXException e) {
                        e.printStackTrace();
                    }
                    NodeList nodeList = doc.getElementsByTagName("StudentData");
                    // The stored students are replaced only once a reply has been read
                    try {
                        dba.deleteStudent();
                    } catch (Exception e) {
                        dba.deleteStudent();
                    }

                    // Each StudentData element adds one student row, then one service row for each
                    // nested ServicePickUp element, stored under that student's st_id.
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element e = (Element) nodeList.item(i);
                        String stId = parser.getValue(e, "st_id");
                        String stName = parser.getValue(e, "st_name");
                        String stClass = parser.getValue(e, "st_class");
                        String stSchool = parser.getValue(e, "st_school");
                        String stAge = parser.getValue(e, "st_age");
                        String stGender = parser.getValue(e, "st_gender");
                        String stPrimaryParent = parser.getValue(e, "st_primaryparent");
                        String stSecondaryParent = parser.getValue(e, "st_secondaryparent");
                        String stPrimaryParentPhone = parser.getValue(e, "st_primaryparentphone");
                        String stSecondaryParentPhone = parser.getValue(e, "st_secondaryparentphone");
                        String stPhoto = parser.getValue(e, "st_photo");
                        String stPrimaryParentPhoto = parser.getValue(e, "primaryparent_photo");
                        String stSecondaryParentPhoto = parser.getValue(e, "secondaryparent_photo");
                        String stRelation = parser.getValue(e, "relation");
                        dba.addStudentData(stId, stName, stClass, stSchool, stAge, stGender, stPrimaryParent, stSecondaryParent, stPrimaryParentPhone, stSecondaryParentPhone, stPhoto, stPrimaryParentPhoto, stSecondaryParentPhoto, stRelation);
                        NodeList childNodeList = e.getElementsByTagName("ServicePickUp");
                        for (int j = 0; j < childNodeList.getLength(); j++) {
                            e = (Element) childNodeList.item(j);
                            String serviceId = parser.getValue(e, "serviceid");
                            String picDropId = parser.getValue(e, "pick_drop_id");
                            String lat1 = parser.getValue(e, "schoollat");
                            String lon1 = parser.getValue(e, "schoollng");
                            dba.addStudentServiceData(stId, serviceId, picDropId, lat1, lon1);
                        }
                    }
                } catch (Exception ex) {
                    // Any exception, including one from a null document, marks the task failed;
                    // student rows written before the failure stay stored.
                    failed = true;
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                        // The screen may have been left while the students were downloading
                        if (getActivity() == null)
                            return;
                        // After the alert, the screen still moves to PickupFragment with whatever
                        // students are stored.
                        if (failed)
                            globe.alert("Please check your internet connection and try again.", getActivity());
                        FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                        mFragmentTransaction.replace(R.id.framecontainer, new PickupFragment()).commit();
                    }
                }
            }
        };
        task.execute((Void[]) null);
    }
}
