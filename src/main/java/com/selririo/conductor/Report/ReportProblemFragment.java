/*
 * Shows a form for reporting a bus problem (bus number, a reason picked from a spinner, and free
 * text) and saves each valid submission to the local database through DatabaseHelper. On creation
 * it copies the "towardsText" value from the "StartStop" preferences into globe.serviceId, and
 * that value is stored with every report. When connections reports internet access, a background
 * task fetches the conductor's live location record from ServerDataHelper and prefills the bus
 * number field with it.
 */
package com.selririo.conductor.Report;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.selririo.conductor.Database.DatabaseHelper;
import com.selririo.conductor.R;
import com.selririo.conductor.ServerDataHelper;
import com.selririo.conductor.connections;
import com.selririo.conductor.globe;

public class ReportProblemFragment extends Fragment {

	EditText problemValue, busNumber;
	Button btnSubmitProblem;
	connections con;
	Spinner reason;

	ServerDataHelper server;
	View rootView;

	SharedPreferences prefs;
	DatabaseHelper dba;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The listeners below capture rootView and these helpers, so all of them are set up before
		// the click handler can run.
		rootView = inflater.inflate(R.layout.report_problem_fragment, container, false);
		prefs = getActivity().getSharedPreferences("StartStop", Context.MODE_PRIVATE);
		server = new ServerDataHelper(getActivity());
		globe.serviceId = prefs.getString("towardsText", "");
		con = new connections(getActivity());
		dba=new DatabaseHelper(getActivity());
		// This starts before busNumber is looked up below. It still works because onPostExecute
		// runs on the main thread, and that happens only after onCreateView has returned and
		// assigned the field.
		if(con.isInternetAccessible())
		loadBusNumberData();




		busNumber = rootView.findViewById(R.id.busNo);

		problemValue = rootView.findViewById(R.id.problemText);
		reason = rootView.findViewById(R.id.reasonBreakdown);
		btnSubmitProblem = rootView.findViewById(R.id.submitProblem);

		btnSubmitProblem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				String busNumberText = busNumber.getText().toString();
				String problemText = problemValue.getText().toString();
				String reasonType=reason.getSelectedItem().toString();

				// The checks run in order, so only the first missing field is reported; the reason
				// comes from the spinner and is not checked.
				if(busNumberText.length()<1) {
					Toast.makeText(getActivity(), "Please enter Bus Number.", Toast.LENGTH_SHORT).show();
				}
				else if(problemText.length()<1) {
					Toast.makeText(getActivity(), "Please enter Problem.", Toast.LENGTH_SHORT).show();
				} else {
					try {
						// The report is stored with whatever globe.serviceId held when the view
						// was created; "Data Saved." is shown only if the insert does not throw.
						dba.addReportData(busNumberText, reasonType, problemText,globe.serviceId);
						Toast.makeText(getActivity(), "Data Saved.", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {}

				}
			}
		});

		return rootView;
	}



	public void loadBusNumberData() {

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			String data = "";

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					String result = server.getConductorLiveLocation("Self");
					String Ids[] = { "ServiceID", "ConductorName", "ConductorMobile", "ConductorEmail", "VehicleNo", "DriverName", "DriverMobile", "DriverEmail", "Latitude", "Longitude", "LastUpdateTime", "ErrorMessage" };
					// Each occurrence of this marker in the reply starts one record for parseSoap.
					String splitSOAP1 = "LiveLocationData=anyType";
					String splitSOAP2 = "";
					String[][] items = server.parseSoap(result, Ids, splitSOAP1, splitSOAP2);
					// Index 4 is "VehicleNo" in Ids. If the reply holds no record, row 0 does not
					// exist, the exception is caught, and data stays empty.
					data = items[0][4];

				} catch (Exception e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// An empty result leaves the field as it is, so a failed lookup does not clear
				// what the user typed.
				if (!data.equals(""))
					busNumber.setText(data);
			}
		};
		task.execute((Void[]) null);
	}
}
