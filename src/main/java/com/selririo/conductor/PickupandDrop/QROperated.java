/*
 * Lets the operator open a QR scanner and then save an IN or OUT attendance entry for the scanned
 * student. QRDialogActivity writes the decoded text into the static scannedResult, and onResume
 * copies it into the text view and shows the save button. Saving needs two things: a non-empty
 * scan that the database reports as belonging to the current student list, and a checked radio
 * button. When the network is reachable it calls the server first. It then stores a local row
 * flagged "yes" if the reply is longer than one character, or "no" if it is offline or the call
 * throws. After each save the radio selection and direction are reset.
 */
package com.selririo.conductor.PickupandDrop;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selririo.conductor.Database.DatabaseHelper;
import com.selririo.conductor.QR.QRDialogActivity;
import com.selririo.conductor.R;
import com.selririo.conductor.ServerDataHelper;
import com.selririo.conductor.connections;
import com.selririo.conductor.globe;

public class QROperated extends Fragment{
    View rootView;
    DatabaseHelper dba;
    ServerDataHelper server;
    connections con;
    /**
     * Stays empty until a radio button is checked; the save handler refuses to continue while it
     * is empty, and resets it to empty after every save.
     */
    String inOutStatus = "";
    /**
     * Static so QRDialogActivity can set it directly from its decode callback without returning an
     * activity result; it is never cleared here, so a second save without rescanning reuses the
     * last scan.
     */
    public static String scannedResult = "";
    Button qrButton,saveButton;
    TextView scannedRecord;
    RadioGroup radioGroup;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.qroperated_fragment, container, false);
        dba = new DatabaseHelper(getActivity());
        server = new ServerDataHelper(getActivity());
        con = new connections(getActivity());
        qrButton = rootView.findViewById(R.id.qRReader);
        saveButton = rootView.findViewById(R.id.submitQR);
        // Hidden here, but onResume makes it visible each time the fragment resumes, including the
        // first time, so the empty check in the save handler is what actually blocks saving
        // without a scan.
        saveButton.setVisibility(View.GONE);
        scannedRecord = rootView.findViewById(R.id.studentId123);
        radioGroup = rootView.findViewById(R.id.radioGroup);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // When clearCheck runs after a save, this listener receives -1, which falls to
                // default and leaves inOutStatus unchanged; that is why the save handler also
                // resets it itself.
                switch (checkedId) {
                    case R.id.inRadio:
                        inOutStatus = "IN";
                        break;

                    case R.id.outRadio:
                        inOutStatus = "OUT";
                        break;

                    default:
                        break;
                }
            }
        });
        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Plain startActivity rather than a request for a result: the scan comes back
                // through the static field and is shown when this fragment resumes.
                Intent intentQR = new Intent(getActivity(), QRDialogActivity.class);
                getActivity().startActivity(intentQR);

            }
        });



        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions must hold, a non-empty scan and checkCurrentStudent returning
                // exactly 1; the && short-circuits, so the database is not queried for an empty
                // scan, and any other count shows the alert below.
                if (scannedResult.length() > 0 && dba.checkCurrentStudent(scannedResult) == 1){
                    if(inOutStatus.equals("")) {
                        Toast.makeText(getActivity(), "Please select one value - In/Out.", Toast.LENGTH_LONG).show();
                    }else{
                        if(inOutStatus.equals("IN")) {
                            if (con.isInternetAccessible()){
                                try {
                                    // IN layout: geolocation goes in the second argument and the
                                    // current time in the fourth, while the OUT call at 104 moves
                                    // them to the third and fifth, leaving the IN slots empty.
                                    String status = server.setAttendanceWithDetail(scannedResult, globe.geolocation, "", globe.getCurrentDateTime(),"",globe.towardsTextValue,"","1");
                                    Toast.makeText(getActivity(), "In Data Sent.", Toast.LENGTH_LONG).show();
                                    globe.attendanceReply = status;
                                    // A local row is written only for a reply longer than one
                                    // character; for example, a reply of "" or "0" stores nothing
                                    // locally, although the "In Data Sent." toast has already been
                                    // shown.
                                    if (globe.attendanceReply.length() > 1) {
                                        dba.insertAttendanceData(scannedResult, globe.geolocation, "", "yes", globe.getCurrentDateTime(),"",globe.towardsTextValue,"","yes","1","");
                                    }
                                }catch (Exception ab){
                                    // Any exception from the server call falls back to a local row
                                    // with both sync flags set to "no", the same row the offline
                                    // branch writes.
                                    Toast.makeText(getActivity(), "Data Saved.", Toast.LENGTH_LONG).show();
                                    dba.insertAttendanceData(scannedResult, globe.geolocation, "", "no", globe.getCurrentDateTime(),"",globe.towardsTextValue,"","no","1","");
                                }
                            }else{
                                Toast.makeText(getActivity(), "Data Saved.", Toast.LENGTH_LONG).show();
                                dba.insertAttendanceData(scannedResult, globe.geolocation, "", "no", globe.getCurrentDateTime(),"",globe.towardsTextValue,"","no","1","");
                            }
                        }else if(inOutStatus.equals("OUT")) {
                            if (con.isInternetAccessible()) {
                                try {
                                    String status = server.setAttendanceWithDetail(scannedResult, "", globe.geolocation, "", globe.getCurrentDateTime(),globe.towardsTextValue,"", "1");
                                    Toast.makeText(getActivity(), "Out Data Sent.", Toast.LENGTH_LONG).show();
                                    globe.attendanceReply = status;
                                    if (globe.attendanceReply.length() > 1) {
                                        // Mirrors the IN insert with the positions swapped:
                                        // location and time move to the OUT columns, and the
                                        // trailing "1" goes in the last argument instead of the
                                        // one before it.
                                        dba.insertAttendanceData(scannedResult, "", globe.geolocation, "yes", "", globe.getCurrentDateTime(), globe.towardsTextValue,"","yes","","1");
                                    }
                                }catch (Exception ab){
                                    Toast.makeText(getActivity(), "Data Saved.", Toast.LENGTH_LONG).show();
                                    dba.insertAttendanceData(scannedResult, "", globe.geolocation, "no", "", globe.getCurrentDateTime(),globe.towardsTextValue,"","no","","1");
                                }

                            }else{
                                Toast.makeText(getActivity(), "Data Saved.", Toast.LENGTH_LONG).show();
                                dba.insertAttendanceData(scannedResult, "", globe.geolocation, "no", "", globe.getCurrentDateTime(),globe.towardsTextValue,"","no","","1");
                            }
                        }
                        // Clearing the selection forces a fresh In/Out choice before the next
                        // save, even for the same scanned student.
                        radioGroup.clearCheck();
                        inOutStatus = "";
                    }
                }else{
                    // Shown both for an empty scan and for a student the database does not count
                    // as current.
                    globe.alert("This student does not belong to the current vehicle / service.", getActivity());
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after returning from the scanner, so the latest decoded text is displayed.
        scannedRecord.setText(scannedResult);
        saveButton.setVisibility(View.VISIBLE);
    }
}
