/*
 * Shows the running service's students with their pickup point and IN/OUT state, and lets the
 * conductor open a pickup point on the map, go to QR attendance or stop the trip. onCreateView
 * reads the trip from the "StartStop" preferences and wires the buttons; onResume rebuilds the
 * list from the database each time the screen returns, so attendance taken meanwhile shows up.
 */
package com.selririo.conductor.PickupandDrop;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.selririo.conductor.Database.DatabaseHelper;
import com.selririo.conductor.MapForChildFrag;
import com.selririo.conductor.Model.InOutModel;
import com.selririo.conductor.Model.StudentModel;
import com.selririo.conductor.R;
import com.selririo.conductor.StartTripFragment;
import com.selririo.conductor.globe;

import java.util.ArrayList;

/**
 * The trip in progress: the running service's students with their pickup point and IN/OUT state,
 * the way to QR attendance, and stopping the trip.
 */
public class PickupFragment extends Fragment {
    View rootView;
    DatabaseHelper dba;
    SharedPreferences prefs;
    ListView studentList;
    ArrayList<StudentModel> students;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pickup_fragment, container, false);
        dba = new DatabaseHelper(getActivity());
        prefs = getActivity().getSharedPreferences("StartStop", Context.MODE_PRIVATE);
        // Both globe.serviceId and globe.towardsTextValue take the saved "towardsText" value, or
        // "" when none is saved; onResume queries students with it.
        globe.serviceId = globe.towardsTextValue = prefs.getString("towardsText", "");
        studentList = rootView.findViewById(R.id.studentList);
        Button qrAttendance = rootView.findViewById(R.id.qrAttendance);
        Button stopTrip = rootView.findViewById(R.id.stopTrip);

        // Position i indexes students, which onResume loaded in the same order as the rows it
        // built.
        studentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent map = new Intent(getActivity(), MapForChildFrag.class);
                map.putExtra("lat", students.get(i).getLat());
                map.putExtra("lon", students.get(i).getLon());
                map.putExtra("WayPointName", students.get(i).getWayPointName());
                startActivity(map);
            }
        });
        qrAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Added to the back stack, so Back returns here from QR attendance.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.framecontainer, new QROperated()).addToBackStack(null).commit();
            }
        });
        stopTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records out-attendance at the current time and globe.geolocation, which is ""
                // until the first fix.
                dba.setAttendanceOutData(globe.getCurrentDateTime(), globe.geolocation);
                // Queues a Stop row for the background service to upload.
                dba.addStartStopData(globe.ID, globe.towardsTextValue, StartTripFragment.startPointText, "Stop");
                globe.startStop = "Stop";
                // commit writes synchronously, so the stopped state is stored before the screen is
                // replaced.
                prefs.edit().putString("StartStop", globe.startStop).commit();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.framecontainer, new StartTripFragment()).commit();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        students = dba.getStudentData(globe.serviceId);
        ArrayList<String> rows = new ArrayList<String>();
        ArrayList<InOutModel> states = dba.getPickDropDataForShowing();
        for (StudentModel student : students) {
            String state = "";
            // The last matching record wins; an empty out value means IN, anything else OUT, and
            // no record leaves the row without a state. Example: a record with out "" gives "A -
            // W2 (06:30)  IN".
            for (InOutModel inOut : states) {
                if (student.getStudentId().equals(inOut.getStudentId())) {
                    state = inOut.getOutValue().equals("") ? "  IN" : "  OUT";
                }
            }
            rows.add(student + state);
        }
        studentList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }
}
