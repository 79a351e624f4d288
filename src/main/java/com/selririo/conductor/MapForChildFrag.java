/*
 * Shows a full-screen map over a transparent, untitled window, with a marker at the coordinates
 * and name passed in the starting intent, and draws the current service's route as red line
 * segments. Waypoints come from the local database when it holds any route. Otherwise, when
 * online, a background task downloads the route XML, stores routes and waypoints through
 * DatabaseHelper, and then draws from the database. A background thread re-adds a "My Location"
 * marker from globe's shared position every 20 seconds until onDestroy interrupts it. The OK
 * button only closes the screen.
 */
package com.selririo.conductor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.selririo.conductor.Database.DatabaseHelper;
import com.selririo.conductor.Model.WayPointModel;
import com.selririo.conductor.Parser.XMLDOMParser;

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

public class MapForChildFrag extends FragmentActivity {

    DatabaseHelper dba;
    ServerDataHelper server;
    connections con;
    /**
     * Raw coordinate text from the intent extras "lat" and "lon"; onCreate parses it into latitude
     * and longitude.
     */
    String lat1, lon1, wayPointName;
    Button btnOk;
    GoogleMap map;
    /**
     * Shared by onCreate and the refresh runnable, which builds a new one on the UI thread for
     * each location update.
     */
    MarkerOptions markerOptions;
    double latitude, longitude;
    private View rootView;
    /**
     * Refresh thread, started at the end of onCreate and interrupted in onDestroy.
     */
    Thread t;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.child_map_fragment);

        Intent intent = getIntent();
        lat1 = intent.getStringExtra("lat");
        lon1 = intent.getStringExtra("lon");
        wayPointName = intent.getStringExtra("WayPointName");
        // Double.parseDouble throws when an extra is missing or not numeric, so the caller must
        // pass both values as decimal text.
        latitude = Double.parseDouble(lat1);
        longitude = Double.parseDouble(lon1);

        btnOk = findViewById(R.id.okMap);
        rootView = findViewById(R.id.map_view);

        dba = new DatabaseHelper(this);
        con = new connections(this);
        server = new ServerDataHelper(this);

        FragmentManager myFragmentManager = getSupportFragmentManager();
        SupportMapFragment myMapFragment = (SupportMapFragment) myFragmentManager.findFragmentById(R.id.map);
        // The map is taken straight from the fragment declared in the layout; every marker, line
        // and camera move below goes through this one instance.
        map = myMapFragment.getMap();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Lines come from the database when at least one route is stored. With none stored and no
        // internet, no route is drawn and only the markers appear.
        if (dba.getRoutecount() < 1) {
            if (con.isInternetAccessible()) {
                loadRouteData();
            }
        } else {
            LoadDataFromLocal();
        }
        //Add Our Location Marker
        markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(latitude, longitude));
        markerOptions.title(wayPointName);

        // adding marker
        Marker marker = map.addMarker(markerOptions);
        // The bounds hold a single point, so the camera centers on the waypoint; the width, height
        // and padding below then decide the zoom.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        builder.include(marker.getPosition());

        LatLngBounds bounds = builder.build();

        //Get Device Display
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // The camera area is the screen less 300 pixels in each dimension, with 5 pixels of
        // padding. On a 1080 x 1920 display that is 780 x 1620. Passing an explicit size lets the
        // update be built before the map view has been laid out.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width - 300, height - 300, 5);
        map.animateCamera(cu);
        // Refreshes the current-location marker every 20 seconds
        t = new Thread() {
            @Override
            public void run() {
                try {
                    // The loop sleeps first, so the first refresh comes 20 seconds after the
                    // screen opens. An interrupt during the sleep throws InterruptedException,
                    // which leaves the loop through the empty catch.
                    while (!isInterrupted()) {
                        Thread.sleep(20000);
                        // Map objects must be changed on the UI thread, so each refresh is posted
                        // there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                markerOptions = new MarkerOptions();
                                String Location = globe.geolocation;
                                // The location counts as known only when globe.geolocation has
                                // more than one character. The previous marker is removed first,
                                // so only one "My Location" marker stays on the map.
                                if (Location.length() > 1) {
                                    if (globe.lastMarker != null)
                                        globe.lastMarker.remove();
                                    markerOptions.position(new LatLng(globe.lat, globe.lon));
                                    markerOptions.title("My Location");
                                    globe.lastMarker = map.addMarker(markerOptions);
                                }
                            }
                        });
                    }
                } catch (InterruptedException ex) {
                }
            }
        };
        t.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location marker refresh ends with the screen
        t.interrupt();
    }

    /**
     * Draws the route for globe.serviceId from the stored waypoints. An empty list draws nothing,
     * and any drawing error is dropped.
     */
    private void LoadDataFromLocal() {
        ArrayList<WayPointModel> items = dba.getWayPointData(globe.serviceId);
        if (items.size() != 0) {
            try {
                drawPolyWithTwoPoints(items);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Joins consecutive waypoints with separate two-point red polylines of width 5, in the order
     * the database returns them. n points give n - 1 segments: 4 waypoints make 3 lines, and a
     * single waypoint makes none.
     */
    public void drawPolyWithTwoPoints(ArrayList<WayPointModel> item) {
        for (int i = 0; i < item.size() - 1; i++) {
            PolylineOptions line =
                    new PolylineOptions().add(new LatLng(item.get(i).getLat(), item.get(i).getLon()),
                            new LatLng(item.get(i + 1).getLat(), item.get(i + 1).getLon())).width(5).color(Color.RED);
            map.addPolyline(line);
        }
    }

    /**
     * Downloads all route data in the background, stores it, then draws from the database; a
     * progress dialog that cannot be cancelled covers the screen meanwhile.
     */
    public void loadRouteData() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                pd = new ProgressDialog(MapForChildFrag.this);
                pd.setMessage("Loading...");
                pd.setCancelable(false);
                pd.setIndeterminate(true);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                XMLDOMParser parser = new XMLDOMParser();
                try {
                    String data = server.getRouteDataFromServer();
                    Document doc = null;
                    try {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbFactory.newDocumentBuilder();
                        // The reply text is turned into bytes with the platform default charset
                        // before parsing; a parse error leaves doc null.
                        doc = db.parse(new ByteArrayInputStream(data.getBytes()));

                    } catch (ParserConfigurationException e) {
                    } catch (SAXException e) {
                        e.printStackTrace();
                    }
                    NodeList nodeList = doc.getElementsByTagName("RouteData");

                    // Each RouteData element adds one route row, then one waypoint row for each
                    // WaypointData element nested under it.
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element e = (Element) nodeList.item(i);
                        String routeId = parser.getValue(e, "route_id");
                        String routeNo = parser.getValue(e, "route_no");
                        String routeName = parser.getValue(e, "route_name");
                        String distanceKM = parser.getValue(e, "kmdistance");
                        dba.addRouteMaster(routeId, routeNo, routeName, distanceKM);
                        NodeList childNodeList = e.getElementsByTagName("WaypointData");
                        for (int j = 0; j < childNodeList.getLength(); j++) {
                            Element e1 = (Element) childNodeList.item(j);
                            // The route id comes from the enclosing RouteData element, so each
                            // waypoint is stored under the route that contains it, together with
                            // that route's number.
                            String routeId1 = parser.getValue(e, "route_id");
                            String waypointId = parser.getValue(e1, "waypoint_id");
                            String waypointType = parser.getValue(e1, "waypoint_type");
                            String lat = parser.getValue(e1, "waypoint_lat");
                            String lon = parser.getValue(e1, "waypoint_lng");
                            String sequence = parser.getValue(e1, "sequenceno");
                            dba.addWayPoints(routeId1, routeNo, waypointId, lat, lon, waypointType, sequence);
                        }
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (NullPointerException npe) {
                    // No readable reply: no routes are stored
                    npe.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The database is read only after the dialog is dismissed, once storing has
                // finished; if the dialog is no longer showing, no route is drawn.
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                        LoadDataFromLocal();
                    }
                }
            }
        };
        task.execute((Void[]) null);
    }
}
