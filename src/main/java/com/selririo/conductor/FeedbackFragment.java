/*
 * Lets the user write feedback, pick what it relates to from a spinner, and save it to the local
 * database. The relation choices are cached in the database; they are downloaded through
 * loadRelatedToData only when none are stored and a connection exists, and the spinner is always
 * filled from the database rows. The options menu's home item returns to StartTripFragment.
 */
package com.selririo.conductor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.selririo.conductor.Database.DatabaseHelper;
import com.selririo.conductor.Model.RelatedToModel;

import java.util.ArrayList;

public class FeedbackFragment extends Fragment {

	connections con;
	DatabaseHelper dba;
	ServerDataHelper server;

	Spinner related;
	Button submit;
	EditText feedback;

	ArrayList<RelatedToModel> relatedToValues;

	View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.feedback_layout, container, false);
		dba = new DatabaseHelper(getActivity());
		con = new connections(getActivity());
		server = new ServerDataHelper(getActivity());

		feedback = rootView.findViewById(R.id.feedback);
		related = rootView.findViewById(R.id.feedback_relation);
		submit = rootView.findViewById(R.id.feedback_submit);

		// Relations are downloaded only once, when the table is empty; after that the stored rows
		// are reused.
		if ( dba.getRelatedToCount() < 1 ) {
			if (con.isInternetAccessible()) {
				loadRelatedToData();
			} else {
				Toast.makeText(getActivity(), "Internet Not Connected.", Toast.LENGTH_LONG).show();
			}
		} else {
			relatedToValues = dba.getRelatedToData();
			// ArrayAdapter shows each RelatedToModel using its toString, and the submit handler
			// compares that same text.
			ArrayAdapter<RelatedToModel> mAdapter =
					new ArrayAdapter<RelatedToModel>(getActivity(), android.R.layout.simple_spinner_item, relatedToValues);
			mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			related.setAdapter(mAdapter);
		}

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String feedb = feedback.getText().toString();
				// No relation list was loaded (first use offline): the spinner has no item to give.
				String relatedTo = related.getSelectedItem() == null ? "" : related.getSelectedItem().toString();
				if ( feedb.equals("") ) {
					Toast.makeText(getActivity(), "Please Provide Feedback", Toast.LENGTH_LONG).show();
				} else if ( relatedTo.equals("") || relatedTo.equals("--Related To--") ) {
					Toast.makeText(getActivity(), "Provide feedback relation", Toast.LENGTH_LONG).show();
				} else {
					// The feedback is only written to the database here; nothing is sent to the
					// server from this screen.
					dba.addFeedbackData(feedb, relatedTo);
					Toast.makeText(getActivity(), "Feedback Saved.", Toast.LENGTH_LONG).show();
					feedback.getText().clear();
					// Returns the spinner to its first item, ready for the next entry.
					related.setSelection(0);
				}
			}
		});

		return rootView;
	}

	public void loadRelatedToData() {

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					String result = server.getRelatedToData();
					String[] getParams = new String[] {"RelatedToId", "RelatedToName"};
					String main = "RelatedTo=anyType";
					String[][] data = server.parseSoap(result, getParams, main, "");

					for ( int i = 0; i < data.length; i++ ) {
						// Only the name column (data[i][1]) is stored; the id is dropped.
						dba.addRelatedToData(data[i][1]);
					}

				} catch ( Exception ex ) {
					ex.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The screen may have been left while the relations were downloading
				if (getActivity() == null)
					return;

				// The spinner is rebuilt from the database even if the download failed, in which
				// case it may have no items.
				relatedToValues = dba.getRelatedToData();
				ArrayAdapter<RelatedToModel> mAdapter =
						new ArrayAdapter<RelatedToModel>(getActivity(), android.R.layout.simple_spinner_item, relatedToValues);
				mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				related.setAdapter(mAdapter);

			}
		};
		task.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cast requires the host activity to be an AppCompatActivity.
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		activity.getSupportActionBar().setTitle("");
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar actions click
		switch (item.getItemId()) {
			case R.id.home_item:
				FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
				// Home replaces this screen with StartTripFragment in the shared frame container.
				mFragmentTransaction.replace(R.id.framecontainer, new StartTripFragment()).commit();
				return true;
			default:
				// Every other item is also reported as handled, so it is not passed on.
				return true;
		}
	}

}
