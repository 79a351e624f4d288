/*
 * Shows a map of bus routes, service stops, school locations and live bus positions, with a
 * sliding panel that lists transport managers. onCreateView sets up the map and panel, then draws
 * routes and services from the local database. It first downloads them when the local tables are
 * empty and the device is online. Each download runs in an AsyncTask that parses the XML reply,
 * stores the rows through DatabaseHelper and then redraws from the database, so route and service
 * drawing only ever reads stored rows. A background thread redraws bus markers every ten seconds
 * from the shared globe lists, and the lifecycle methods forward to the MapView and switch
 * globe.CallForHelp on and off.
 */
package com.selririo.conductor;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.selririo.conductor.Adapter.TransportAdapter;
import com.selririo.conductor.Database.DatabaseHelper;
import com.selririo.conductor.Model.RouteModel;
import com.selririo.conductor.Model.ServiceModel;
import com.selririo.conductor.Model.ServiceWaypointModel;
import com.selririo.conductor.Model.StudentModel;
import com.selririo.conductor.Model.TransportManagerModel;
import com.selririo.conductor.Model.WayPointModel;
import com.selririo.conductor.Parser.XMLDOMParser;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CallForHelpFragment extends Fragment
{
	/**
	 * Used only by the sliding panel's log calls.
	 */
	private static final String TAG = "DemoActivity";

	View rootView;
	private SlidingUpPanelLayout mLayout;

	/**
	 * Assigned once in onCreateView, and every draw method dereferences it, so none of them may
	 * run before that assignment.
	 */
	private GoogleMap googleMap;

	ListView transportList;
	ArrayList<RouteModel> routes;
	ArrayList<ServiceModel> services;
	ArrayList<WayPointModel> waypoints;
	ArrayList<ServiceWaypointModel> serviceWaypoints;
	ArrayList<TransportManagerModel> transportManagers;

	MapView mMapView;
	DatabaseHelper dba;
	TransportAdapter transportAdapter;
	connections con;
	/**
	 * Camera target when the screen opens; the user's own marker is placed from globe.lat and
	 * globe.lon, not from this point.
	 */
	static final LatLng Lucknow = new LatLng(28.5655181,  77.3516276);

	ServerDataHelper server;
	/**
	 * Started at the end of onCreateView and interrupted in onDestroyView, so each created view
	 * owns exactly one refresh thread.
	 */
	Thread busRefreshThread;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.break_down, container, false);
		StrictMode.ThreadPolicy old = StrictMode.getThreadPolicy(); // store current policy
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder(old).permitDiskWrites().build(); // update the old policy to allow disk writes
		StrictMode.setThreadPolicy(policy);
		StrictMode.setThreadPolicy(old);

		mMapView = rootView.findViewById(R.id.mapView);

		try
		{
			// MapView needs the fragment lifecycle calls forwarded to it; if this one throws, the
			// error is printed and setup goes on.
			mMapView.onCreate(savedInstanceState);
		}
		catch(Throwable t) {
			t.printStackTrace();
		}


		server=new ServerDataHelper(getActivity());
		con=new connections(getActivity());
		dba = new DatabaseHelper(getActivity());

		mMapView.onResume();
		try
		{
			// Initialises the Maps API so that the bitmap descriptors and camera updates used
			// below can be built.
			MapsInitializer.initialize(getActivity().getApplicationContext());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The map is fetched synchronously here, and all later drawing in onCreateView assumes it
		// is already available.
		googleMap = mMapView.getMap();

		// Set Animation and zoom function to google map
		CameraPosition cameraPosition = new CameraPosition.Builder().target(Lucknow).zoom(15.0F).build();
		googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

		MarkerOptions markerOptions = new MarkerOptions();
		// Read once at creation; the refresh thread never moves this marker.
		markerOptions.position(new LatLng(globe.lat, globe.lon));
		markerOptions.title("Your location");
		googleMap.addMarker(markerOptions);

		// Declared final so the refresh runnable can set its adapter from inside the anonymous
		// class.
		final ListView busList = rootView.findViewById(R.id.list);

		transportList = rootView.findViewById(R.id.listTransport);

		mLayout = rootView.findViewById(R.id.sliding_layout);
		mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset)
			{
				Log.i(TAG, "onPanelSlide, offset " + slideOffset);
			}
			@Override
			public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
				Log.i(TAG, "onPanelStateChanged " + newState);
			}
		});
		// A tap on the faded area outside the panel collapses the panel.
		mLayout.setFadeOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			}
		});

		TextView t = rootView.findViewById(R.id.name);
		t.setText(Html.fromHtml("Buses Info"));

		googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				// Returning null keeps the default window frame and makes the map call
				// getInfoContents for the body.
				return null;
			}

			@Override
			public View getInfoContents(Marker marker)
			{
				// Built fresh for each marker; as TextViews, the title and snippet show the "\n"
				// breaks in the snippets below as separate lines.
				LinearLayout info = new LinearLayout(getActivity());
				info.setOrientation(LinearLayout.VERTICAL);

				TextView title = new TextView(getActivity());
				title.setTextColor(Color.BLACK);
				title.setGravity(Gravity.CENTER);
				title.setTypeface(null, Typeface.BOLD);
				title.setText(marker.getTitle());

				TextView snippet = new TextView(getActivity());
				snippet.setTextColor(Color.GRAY);
				snippet.setText(marker.getSnippet());

				info.addView(title);
				info.addView(snippet);

				return info;
			}
		});

		// Downloads services only when the local table is empty and the network is reachable. When
		// it is empty and offline, no service markers are drawn.
		if (dba.getServicecount() < 1)
		{
			if (con.isInternetAccessible())
			{
				loadServiceData();
			}
		}
		else {
			LoadServiceDataFromLocal();
		}

		// School markers come only from stored student data and do not depend on the network.
		LoadLocalData();

		// Connectivity is checked once and reused for both the route download and the manager
		// download.
		boolean online = con.isInternetAccessible();
		if (dba.getRoutecount() < 1) {
			if (online) {
				loadRouteData();
			}
		} else {
			LoadDataFromLocal();
		}
		if (online) {
			// Managers are not cached, so offline the panel list stays empty.
			loadTransportManagers();
		}

		// Moving Bus on Map
		busRefreshThread = new Thread()
		{
			public void run()
			{
				try
				{
					// The loop ends when the thread is interrupted, since sleep then throws and
					// the catch below exits run, or when the fragment has no activity any more.
					while (!isInterrupted())
					{
						Thread.sleep(10000);
						// Without an activity there is no UI thread to post to, so the thread
						// stops instead of throwing.
						if (getActivity() == null)
						{
							break;
						}
						getActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run() {
								// Removes every marker recorded in tempLocations before the fresh
								// set is drawn.
								if (globe.tempLocations.size() != 0)
								{
									for (int i = 0; i < globe.tempLocations.size(); i++) {
										globe.tempLocations.get(i).remove();
									}
								}
								Log.d("Marker Removed", "");

								// When liveLocations is empty, the old markers are removed, no new
								// ones are added and the bus list keeps its previous adapter.
								if (globe.liveLocations.size() > 0) {
									BusListAdapter adapter = new BusListAdapter(getActivity(), globe.liveLocations);
									busList.setAdapter(adapter);
									for (int j = 0; j < globe.liveLocations.size(); j++) {
										BitmapDescriptor busIcon = BitmapDescriptorFactory.fromResource(R.drawable.pushpingreenbus);
										MarkerOptions markerOptions = new MarkerOptions();
										markerOptions.position(new LatLng(globe.liveLocations.get(j).getLatitude(), globe.liveLocations.get(j).getLongitude()));
										markerOptions.title("Service : " + globe.liveLocations.get(j).getServiceId());
										markerOptions.snippet("Vehicle Number : " + globe.liveLocations.get(j).getVehicleNo() + "\nConductor's Name : " + globe.liveLocations.get(j).getConductorName() + "\nConductor's Mobile : " + globe.liveLocations.get(j).getConductorMobile() + "\n Driver's Name : " + globe.liveLocations.get(j).getDriverName() + "\nDriver's Mobile : " + globe.liveLocations.get(j).getDriverMobile());
										markerOptions.icon(busIcon);
										Marker marker = googleMap.addMarker(markerOptions);
										Log.d("Marker Added", "");
										// Recorded so that the next pass can remove this marker.
										globe.tempLocations.add(marker);
									}
								}
							}
						});
					}
				}
				catch (InterruptedException e) {}
			}
		};
		busRefreshThread.start();

		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mMapView.onResume();

		// The flag is true only while this screen is resumed; onPause, onDestroy and onLowMemory
		// set it back to false.
		globe.CallForHelp = true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mMapView.onPause();

		globe.CallForHelp = false;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The bus refresh belongs to this view
		busRefreshThread.interrupt();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mMapView.onDestroy();

		globe.CallForHelp = false;
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		mMapView.onLowMemory();

		globe.CallForHelp = false;
	}

	public void drawPolyLineOnMap(List<LatLng> list)
	{
		// Draws the whole list as one connected red line, unlike drawPolyWithTwoPoints, which adds
		// one polyline per segment.
		PolylineOptions polyOptions = new PolylineOptions();
		polyOptions.color(Color.RED);
		polyOptions.width(5);
		polyOptions.addAll(list);

		googleMap.addPolyline(polyOptions);
	}

	public void LoadLocalData()
	{
		// Looks up the students for globe.serviceId and draws a school marker for each student
		// whose school location is known.
		ArrayList<StudentModel> studentsList = dba.getStudentData(globe.serviceId);
		DrawPickDrop(studentsList);
	}

	public void loadRouteData()
	{
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
			private ProgressDialog pd;

			@Override
			protected void onPreExecute()
			{
				pd = new ProgressDialog(getActivity());
				pd.setMessage("Loading...");
				// The dialog cannot be cancelled, so the screen is blocked until onPostExecute
				// dismisses it.
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params)
			{
				XMLDOMParser parser = new XMLDOMParser();
				try
				{
					String data = server.getRouteDataFromServer();

					Document doc = null;

					try
					{
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						DocumentBuilder db = dbf.newDocumentBuilder();
						// getBytes uses the platform default charset to turn the reply back into
						// bytes for the DOM parser.
						doc = db.parse(new ByteArrayInputStream(data.getBytes()));
					}
					catch (ParserConfigurationException e)
					{
					}
					catch (SAXException e)
					{
						e.printStackTrace();
					}

					// A failed parse leaves doc null, so this call throws and the
					// NullPointerException handler below ends the task.
					NodeList nodeList = doc.getElementsByTagName("RouteData");

					// nodeList is not iterable, so we are using for loop
					for (int i = 0; i < nodeList.getLength(); i++) {
						Node node = nodeList.item(i);
						Element e = (Element) node;
						String RouteId = parser.getValue(e, "route_id");
						String RouteNo = parser.getValue(e, "route_no");
						String RouteName = parser.getValue(e, "route_name");
						String distanceKM = parser.getValue(e, "kmdistance");

						// The route row is stored before its waypoints, each RouteData element
						// giving one route and zero or more waypoints.
						dba.addRouteMaster(RouteId, RouteNo, RouteName, distanceKM);

						NodeList childNodeList = e.getElementsByTagName("WaypointData");
						for (int j = 0; j < (childNodeList.getLength()); j++) {
							Node node1 = childNodeList.item(j);
							Element e1 = (Element) node1;
							String routeId = parser.getValue(e, "route_id");
							String WayPointID = parser.getValue(e1, "waypoint_id");
							String WayPointType = parser.getValue(e1, "waypoint_type");
							String lat = parser.getValue(e1, "waypoint_lat");
							String lon = parser.getValue(e1, "waypoint_lng");
							String sno = parser.getValue(e1, "sequenceno");

							// Each waypoint is stored with both the route id and the route number
							// of its parent RouteData.
							dba.addWayPoints(routeId, RouteNo, WayPointID, lat, lon, WayPointType, sno);
						}

					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (NullPointerException e)
				{
					// No readable reply: no routes are stored
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				// The stored routes are redrawn only if the dialog is still showing, so the redraw
				// happens once, right after it is dismissed.
				if (pd != null)
				{
					if (pd.isShowing())
					{
						pd.dismiss();
						LoadDataFromLocal();
					}
				}
			}
		};
		task.execute((Void[]) null);
	}

	public void loadTransportManagers()
	{
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				// The list is created before the request, so a failed download still hands the
				// adapter an empty list and never null.
				transportManagers = new ArrayList<>();
				try
				{
					String result = server.getTransportManagers();
					String[] fields = { "PersonName", "MobileNumber", "Email" };
					// The first three entries of each row are read in the same order as the names
					// in fields: person name, mobile number and email.
					for (String[] m : server.parseSoap(result, fields, "TransportManager=anyType", ""))
					{
						transportManagers.add(new TransportManagerModel(m[0], m[1], m[2]));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				// The screen may have been left while the managers were downloading
				if (getActivity() == null)
					return;
				transportAdapter = new TransportAdapter(getActivity(), transportManagers);
				transportList.setAdapter(transportAdapter);
			}
		};
		task.execute((Void[]) null);
	}

	public void loadServiceData()
	{
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
			private ProgressDialog pd;

			@Override
			protected void onPreExecute()
			{
				pd = new ProgressDialog(getActivity());
				pd.setMessage("Loading...");
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params)
			{
				XMLDOMParser parser = new XMLDOMParser();
				try
				{
					String data = server.getTransportServiceDetails();

					Document doc = null;

					try
					{
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						DocumentBuilder db = dbf.newDocumentBuilder();
						doc = db.parse(new ByteArrayInputStream(data.getBytes()));
					} catch (ParserConfigurationException e)
					{
					} catch (SAXException e)
					{
						e.printStackTrace();
					}
					// As with routes, a failed parse leaves doc null, and the NullPointerException
					// catch below ends the task with nothing stored.
					NodeList nodeList = doc.getElementsByTagName("ServiceData");

					// nodeList is not iterable, so we are using for loop
					for (int i = 0; i < nodeList.getLength(); i++)
					{
						Node node = nodeList.item(i);
						Element e = (Element) node;
						String serviceid = parser.getValue(e, "serviceId");
						String servicename = parser.getValue(e, "serviceName");
						String towards = parser.getValue(e, "towards");
						String arrival = parser.getValue(e, "arrival");
						String departure = parser.getValue(e, "departure");
						String serviceStart = parser.getValue(e, "servicedisplaystart");
						String serviceEnd = parser.getValue(e, "servicedisplayend");
						String routeId = parser.getValue(e, "routeid");

						// Each ServiceData element gives one service row, followed by one waypoint
						// row per WaypointData child, keyed by the same service id.
						dba.insertServiceData(serviceid, servicename, towards, arrival, departure, routeId, serviceStart, serviceEnd);
						NodeList childNodeList = e.getElementsByTagName("WaypointData");
						for (int j = 0; j < (childNodeList.getLength()); j++) {
							Node node1 = childNodeList.item(j);
							Element e1 = (Element) node1;
							String WayPointID = parser.getValue(e1, "waypoint_id");
							String WayPointname = parser.getValue(e1, "waypoint_name");
							String lat = parser.getValue(e1, "waypoint_lat");
							String lon = parser.getValue(e1, "waypoint_lng");
							String WayPointType = parser.getValue(e1, "waypoint_type");
							String arrival1 = parser.getValue(e1, "arrival");
							String departure1 = parser.getValue(e1, "departure");
							String sno = parser.getValue(e1, "sequenceno");

							dba.insertServiceWaypoints(serviceid, WayPointID, WayPointname, lat, lon, WayPointType, arrival1, departure1, sno);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				catch (NullPointerException e)
				{
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				if (pd != null)
				{
					if (pd.isShowing())
					{
						pd.dismiss();
						// Redraws from the database, so the newly stored services appear as
						// markers.
						LoadServiceDataFromLocal();
					}
				}
			}
		};
		task.execute((Void[]) null);
	}

	private void LoadDataFromLocal()
	{
		// Draws every stored route, not only the one for globe.serviceId.
		routes = dba.getRouteData();

		for (int i = 0; i < routes.size(); i++)
		{
			String id = routes.get(i).getRouteId();
			try
			{
				// The try sits inside the loop, so a failure on one route skips only that route
				// and the others are still drawn.
				waypoints = dba.getRouteWayPointData(id);

				if (waypoints.size() != 0)
				{
					drawMarkers(waypoints);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	private void drawMarkers(ArrayList<WayPointModel> points)
	{
		drawPolyWithTwoPoints(points);
	}

	public void drawPolyWithTwoPoints(ArrayList<WayPointModel> points)
	{
		// Joins neighbouring waypoints in the order the database returned them. Four points give
		// three segments, one point gives none, and an empty list gives none because the bound is
		// then -1.
		for(int i = 0; i < points.size() - 1; i++)
		{
			PolylineOptions line =
					new PolylineOptions().add(new LatLng(points.get(i).getLat(), points.get(i).getLon()), new LatLng(points.get(i + 1).getLat(), points.get(i + 1).getLon())).width(5).color(Color.RED);

			googleMap.addPolyline(line);
		}
	}

	private void LoadServiceDataFromLocal()
	{
		// Loads every stored service, then draws each service's waypoints as stop markers.
		services = dba.getServiceData("");

		if (services.size() != 0)
		{
			// This try wraps the whole loop, so an exception on one service silently stops the
			// drawing of all services after it.
			try {
				for (int i = 0; i < services.size(); i++)
				{
					String id = services.get(i).getServiceId();
					serviceWaypoints = dba.getServiceWayPointData(id, "");

					if (serviceWaypoints.size() != 0)
					{
						drawServiceMarkers(serviceWaypoints);
					}
				}
			}
			catch (Exception ex)
			{
			}
		}
	}

	private void drawServiceMarkers(ArrayList<ServiceWaypointModel> points)
	{
		// One descriptor is created and shared by all markers in this call.
		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_waypoints);

		// adding markers
		for (int i = 0; i < points.size(); i++)
		{
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(new LatLng(points.get(i).getLat(), points.get(i).getLon()));
			markerOptions.title("Service : " + points.get(i).getServiceId());
			// The snippet has two parts split by a blank line: the place name, then arrival and
			// departure times with "Hrs" appended.
			markerOptions.snippet("PickUp/Drop Place : " + points.get(i).getWaypointName() + "\n\nArrv. : " + points.get(i).getArrival() + "Hrs \nDept. : " + points.get(i).getDeparture() + "Hrs");
			markerOptions.icon(icon);
			googleMap.addMarker(markerOptions);
			Log.d("Marker", "Marker Added.");
		}
	}

	private void drawSchoolMarker(LatLng point)
	{
		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.school_image_parent);

		// adding marker
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(point);
		markerOptions.icon(icon);
		// The marker has no title, so the custom info window shows an empty title line.
		googleMap.addMarker(markerOptions);
	}

	public void DrawPickDrop(ArrayList<StudentModel> students)
	{
		// Queries the database once per student, so students who share a school produce stacked
		// markers at the same point.
		for (int j = 0; j < students.size(); j++)
		{
			String stId = students.get(j).getStudentId();
			LatLng school=dba.getSchoolLocationForStudent(stId);
			if(school!=null)
			{
				drawSchoolMarker(school);
			}

		}
	}
}
