/*
 * Shows a compliance checklist, checks the answers and bus number, stores and submits them, then
 * refreshes student data and moves on to the pickup screen. On opening, compliances come from the
 * server through loadComplianceData when online, or from the local database when offline, and
 * either way the list is built from database rows. Answers are read from the shared
 * globe.QueAnsList rather than from the list views. The click handler turns the answers into JSON,
 * sends it, and stores a local copy flagged by whether the server accepted it. After submitting,
 * loadData downloads students into the database and then opens PickupFragment; when offline,
 * PickupFragment opens at once.
 */
package com.selririo.conductor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.selririo.conductor.Adapter.ListAdapter;
import com.selririo.conductor.Database.DatabaseHelper;
import com.selririo.conductor.Model.ComplianceAnswerModel;
import com.selririo.conductor.Model.ComplianceDataSyncModel;
import com.selririo.conductor.Model.ComplianceModel;
import com.selririo.conductor.Parser.XMLDOMParser;
import com.selririo.conductor.PickupandDrop.PickupFragment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ComplianceActivity extends Fragment {
	View rootView;
	connections con;
	DatabaseHelper dba;
	ServerDataHelper server;
	SharedPreferences prefs;
	ArrayList<ComplianceModel> compliancesValues;
	ListAdapter adapter;

	ListView listView;
	Button btnSubmitCompliance;
	EditText busNumber;

	/**
	 * Count of compliances last read from the database; a submission needs exactly this many
	 * entries in globe.QueAnsList.
	 */
	int NoOfCompliance;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.compliance_form, container, false);
		con = new connections(getActivity());
		dba = new DatabaseHelper(getActivity());
		server = new ServerDataHelper(getActivity());
		// The same preferences file is written on submit with the trip's start/stop state and
		// direction text.
		prefs = getActivity().getSharedPreferences("StartStop", Context.MODE_PRIVATE);
		compliancesValues = new ArrayList<ComplianceModel>();

		listView = rootView.findViewById(R.id.listCompliances);
		btnSubmitCompliance = rootView.findViewById(R.id.submitCompliance);
		busNumber = rootView.findViewById(R.id.BusNo);

		// Online, the list is filled only after the background download finishes; offline, cached
		// rows are used if there are any.
		if (con.isInternetAccessible()) {
			loadComplianceData();
		} else {
			if (dba.getCompliancecount() > 0) {
				NoOfCompliance = dba.getCompliancecount();
				compliancesValues = dba.getComplianceData();
				adapter = new ListAdapter(getActivity(), compliancesValues);
				listView.setAdapter(adapter);
			} else {
				// With nothing cached and no connection the list stays empty and NoOfCompliance
				// stays 0.
				globe.alert("Please connect to Internet and try again.", getActivity());
			}
		}


		btnSubmitCompliance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Gson gson = null;
				String complianceData = "";

				try {
					// Every question starts as "0" (unanswered) in globe.QueAnsList
					boolean unanswered = false;
					// One "0" anywhere makes unanswered true; an empty list leaves it false, so
					// the size check below is what catches missing entries.
					for (ComplianceAnswerModel answer : globe.QueAnsList) {
						unanswered = unanswered || answer.getAnswer().equals("0");
					}

					// Only the length is checked: "AB12" (four characters) is rejected and "AB123"
					// passes.
					if (busNumber.getText().toString().length() < 5) {
						globe.alert("Please Enter Bus Number.", getActivity());
						return;
					} else if (globe.QueAnsList.size() != NoOfCompliance || unanswered) {
						globe.alert("Please fill all compliances.", getActivity());
						return;
					} else {

						ArrayList<ComplianceAnswerModel> answersValues = new ArrayList<ComplianceAnswerModel>();
						ComplianceDataSyncModel model = new ComplianceDataSyncModel();
						model.setBusNo(busNumber.getText().toString());
						model.setDateTime(globe.getCurrentDateTime());

						// Only the id and answer of each entry are copied into new models, so the
						// JSON carries those plus the bus number and time.
						for (int i = 0; i < globe.QueAnsList.size(); i++) {
							ComplianceAnswerModel answer = new ComplianceAnswerModel();
							answer.setId(globe.QueAnsList.get(i).getId());
							answer.setAnswer(globe.QueAnsList.get(i).getAnswer());
							answersValues.add(answer);
						}

						model.setAnswers(answersValues);
						gson = new Gson();
						complianceData = gson.toJson(model);
					}

				} catch ( Exception e) {
					e.printStackTrace();
				}

				String result = "";

				try {
					// The JSON is stored locally in every outcome; the second argument is "yes"
					// only when the server replied "Submitted" (case ignored), and "no" for any
					// other reply, no connection, or an exception.
					if (con.isInternetAccessible()) {

						result = server.setComplianceData(complianceData);
						if (result.equalsIgnoreCase("Submitted")) {
							dba.addComplianceAnswerData(complianceData, "yes");
							globe.alert("Compliances submitted successfully.", getActivity());
						} else {
							dba.addComplianceAnswerData(complianceData, "no");
							globe.alert("Compliances saved successfully.", getActivity());
						}
					} else {
						dba.addComplianceAnswerData(complianceData, "no");
						globe.alert("Compliances saved successfully.", getActivity());
					}
				} catch ( Exception e ) {
					e.printStackTrace();
					dba.addComplianceAnswerData(complianceData, "no");
				}

				// Clearing the shared answers and re-setting the adapter redraws the list so the
				// next submission cannot reuse these answers.
				globe.QueAnsList.clear();
				listView.setAdapter(adapter);

				// commit writes synchronously, so the trip state is saved before the trip start
				// row is added and the screen changes.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("StartStop", globe.startStop);
				editor.putString("towardsText", globe.towardsTextValue);
				editor.commit();

				try {
					// Records the trip start using globe.ID and StartTripFragment's static
					// direction and start point; any failure here is ignored.
					dba.addStartStopData(globe.ID, StartTripFragment.towardsText, StartTripFragment.startPointText, "Start");
				} catch ( Exception e ) {

				}

				// loadData opens PickupFragment itself once the download ends, so both branches
				// land on the same screen.
				if (con.isInternetAccessible()) {
					try {
						loadData();
					} catch (Exception e) {
					}
				} else {
					FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
					mFragmentTransaction.replace(R.id.framecontainer, new PickupFragment()).commit();
				}
			}
		});

		return rootView;
	}

	public void loadComplianceData() {
		// pd and failed belong to this one task, so each call gets its own dialog and failure
		// flag.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			ProgressDialog pd;
			boolean failed;
			protected void onPreExecute() {
				pd = new ProgressDialog(getActivity());
				pd.setMessage("Loading Compliances...");
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					String result = server.getComplianceData();
					String[] getParams = new String[] { "ComplianceId", "ComplianceName" };
					String main = "ComplianceList=anyType";
					// Each row is read as a [ComplianceId, ComplianceName] pair, in the order
					// given by getParams.
					String[][] data = server.parseSoap(result, getParams, main, "");
					// The stored compliances are replaced only once a reply has been read
					try {
						// Deletion is retried once; if the retry also throws, the outer catch
						// marks the task failed and no rows are inserted.
						dba.deleteCompliances();
					} catch (Exception e) {
						dba.deleteCompliances();
					}

					// An empty reply leaves the compliance table empty.
					for ( int i = 0; i < data.length; i++ ) {
						dba.addComplianceData(data[i][0], data[i][1]);
					}

				} catch ( Exception ex ) {
					failed = true;
					ex.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// The UI is updated only while the dialog is still showing. The list is rebuilt
				// from the database even after a failure, so it shows whatever rows are stored.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					if (failed)
						globe.alert("Please connect to Internet and try again.", getActivity());

					// Refreshing the count here keeps the submit check in step with the newly
					// stored list.
					NoOfCompliance = dba.getCompliancecount();
					compliancesValues = dba.getComplianceData();

					adapter = new ListAdapter(getActivity(), compliancesValues);
					listView.setAdapter(adapter);
				}
			}
		};
		task.execute();
	}

	public void loadData() {

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			ProgressDialog pd;
			boolean failed;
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

					// If parsing fails, doc stays null, the getElementsByTagName call throws, and
					// the outer catch marks the task failed before any student is deleted.
					Document doc = null;
					try {
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						DocumentBuilder db = dbf.newDocumentBuilder();
						ByteArrayInputStream input = new ByteArrayInputStream(
								data.getBytes());
						doc = db.parse(input);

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
					// Each StudentData element becomes one student row.
					for (int j = 0; j < nodeList.getLength(); j++){
						Element e = (Element) nodeList.item(j);

						String st_id = parser.getValue(e, "st_id");
						String st_name = parser.getValue(e, "st_name");
						String st_class = parser.getValue(e, "st_class");
						String st_school = parser.getValue(e, "st_school");
						String st_age = parser.getValue(e, "st_age");
						String st_gender = parser.getValue(e, "st_gender");
						String st_primaryparent = parser.getValue(e, "st_primaryparent");
						String st_secondaryparent = parser.getValue(e, "st_secondaryparent");
						String st_primaryparentphone = parser.getValue(e, "st_primaryparentphone");
						String st_secondaryparentphone = parser.getValue(e, "st_secondaryparentphone");
						String st_photo = parser.getValue(e, "st_photo");
						String primaryparent_photo = parser.getValue(e, "primaryparent_photo");
						String secondaryparent_photo = parser.getValue(e, "secondaryparent_photo");
						String relation = parser.getValue(e, "relation");

						dba.addStudentData(st_id, st_name, st_class, st_school, st_age, st_gender,
								st_primaryparent, st_secondaryparent, st_primaryparentphone, st_secondaryparentphone,
								st_photo, primaryparent_photo, secondaryparent_photo, relation);

						// The ServicePickUp entries nested under a student are stored against that
						// student's st_id.
						NodeList childNodeList = e.getElementsByTagName("ServicePickUp");
						for (int k = 0; k < childNodeList.getLength(); k++){
							Element e1 = (Element) childNodeList.item(k);

							String serviceid = parser.getValue(e1, "serviceid");
							String pick_drop_id = parser.getValue(e1, "pick_drop_id");
							String schoollat = parser.getValue(e1, "schoollat");
							String schoollng = parser.getValue(e1, "schoollng");

							dba.addStudentServiceData(st_id, serviceid, pick_drop_id, schoollat, schoollng);
						}

					}
				} catch ( Exception ex ) {
					failed = true;
					ex.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					// The screen may have been left while the students were downloading
					if (getActivity() == null)
						return;
					if (failed)
						globe.alert("Please check your internet connection and try again.", getActivity());

					// The pickup screen opens whether or not the download succeeded.
					FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
					mFragmentTransaction.replace(R.id.framecontainer, new PickupFragment()).commit();
				}
			}
		};
		task.execute();
	}

}
