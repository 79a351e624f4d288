/*
 * A title-less activity that runs a QR camera view. Each decode shows the text, reveals the OK
 * button and stores the value both here and in QROperated's static field. On OK it validates the
 * student as QROperated does, then picks the direction from the local attendance rows. With no
 * rows it records IN; if the first row has no out time it records OUT; otherwise it records a new
 * IN. Each direction tries the server when reachable, stores a local row flagged by the outcome
 * and finishes the activity. The camera is started in onResume and stopped in onPause.
 */
package com.selririo.conductor.QR;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.selririo.conductor.Database.DatabaseHelper;
import com.selririo.conductor.PickupandDrop.QROperated;
import com.selririo.conductor.R;
import com.selririo.conductor.ServerDataHelper;
import com.selririo.conductor.connections;
import com.selririo.conductor.globe;

public class QRDialogActivity extends Activity implements QRCodeReaderView.OnQRCodeReadListener {

    private TextView resultTextView;
    private Button btnOkQR;
    private QRCodeReaderView mydecoderview;
    DatabaseHelper dba;
    ServerDataHelper server;
    connections con;
    /**
     * Set only by onQRCodeRead and empty until a code has been decoded.
     */
    String scannedResult="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qr_dialog);
        dba = new DatabaseHelper(this);
        con = new connections(this);
        server = new ServerDataHelper(this);
        mydecoderview = findViewById(R.id.qrdecoderview);
        resultTextView = findViewById(R.id.textQR);
        btnOkQR = findViewById(R.id.okButton);
        // INVISIBLE keeps the button's layout space while preventing a press before the first
        // decode.
        btnOkQR.setVisibility(View.INVISIBLE);

        mydecoderview.setOnQRCodeReadListener(this);
        mydecoderview.setQRDecodingEnabled(true);
        // Autofocus is retriggered every 2000 ms.
        mydecoderview.setAutofocusInterval(2000L);
        mydecoderview.setTorchEnabled(true);
        mydecoderview.setFrontCamera();
        mydecoderview.setBackCamera();
        btnOkQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scannedResult.length() > 0 && dba.checkCurrentStudent(scannedResult) == 1) {
                    // The number of existing attendance rows for this student decides the
                    // direction recorded below.
                    Cursor cur = dba.fetchAllAttendanceListForUpdate(scannedResult);
                    // No earlier rows: this scan is treated as an IN, using the same argument
                    // layout as the IN branch in QROperated.
                    if(cur.getCount() == 0){
                        cur.close();
                        if (con.isInternetAccessible()){
                            try {
                                String status = server.setAttendanceWithDetail(scannedResult, globe.geolocation, "", globe.getCurrentDateTime(), "", globe.towardsTextValue, "", "1");
                                globe.attendanceReply = status;
                                if (globe.attendanceReply.length() > 1) {
                                    dba.insertAttendanceData(scannedResult, globe.geolocation, "", "yes", globe.getCurrentDateTime(), "", globe.towardsTextValue, "", "yes", "1", "");
                                }
                            }catch (Exception ab){
                                dba.insertAttendanceData(scannedResult, globe.geolocation, "", "no", globe.getCurrentDateTime(), "", globe.towardsTextValue, "", "no", "1", "");
                            }
                        }else{
                            dba.insertAttendanceData(scannedResult, globe.geolocation, "", "no", globe.getCurrentDateTime(), "", globe.towardsTextValue, "", "no", "1", "");
                        }
                    }else{
                        // Only column 0 of the first row is used. If the cursor cannot move, rowId
                        // stays empty.
                        String rowId = "";
                        if(cur.moveToFirst()){
                            rowId = cur.getString(0);
                        }
                        cur.close();
                        // No out time on the existing record yet: record OUT, otherwise record a new IN
                        if(!dba.outHasTime(rowId)) {
                            // This outer try discards any exception from the connectivity check or
                            // the local insert, so the activity still reaches finish().
                            try {
                            if (con.isInternetAccessible()){
                                try {
                                    String status = server.setAttendanceWithDetail(scannedResult, "", globe.geolocation, "", globe.getCurrentDateTime(), globe.towardsTextValue, "", "1");
                                    globe.attendanceReply = status;
                                    if (globe.attendanceReply.length() > 1) {
                                        dba.insertAttendanceData(scannedResult, "", globe.geolocation, "yes", "", globe.getCurrentDateTime(), globe.towardsTextValue, "", "yes", "", "1");
                                    }
                                }catch (Exception ab){
                                    dba.insertAttendanceData(scannedResult, "", globe.geolocation, "no", "", globe.getCurrentDateTime(), globe.towardsTextValue, "", "no", "", "1");
                                }
                            }else{
                                dba.insertAttendanceData(scannedResult, "", globe.geolocation, "no", "", globe.getCurrentDateTime(), globe.towardsTextValue, "", "no", "", "1");
                            }
                            } catch (Exception ex) {
                            }
                        } else {
                            // The existing record already has an out time, so this scan starts a
                            // new IN record.
                            if (con.isInternetAccessible()){
                                try {
                                    String status = server.setAttendanceWithDetail(scannedResult, globe.geolocation, "", globe.getCurrentDateTime(), "", globe.towardsTextValue, "", "1");
                                    globe.attendanceReply = status;
                                    if (globe.attendanceReply.length() > 1) {
                                        dba.insertAttendanceData(scannedResult, globe.geolocation, "", "yes", globe.getCurrentDateTime(), "", globe.towardsTextValue, "", "yes", "1", "");
                                    }
                                }catch (Exception ab){
                                    dba.insertAttendanceData(scannedResult, globe.geolocation, "", "no", globe.getCurrentDateTime(), "", globe.towardsTextValue, "", "no", "1", "");
                                }
                            }else{
                                dba.insertAttendanceData(scannedResult, globe.geolocation, "", "no", globe.getCurrentDateTime(), "", globe.towardsTextValue,"","no","1","");
                            }
                        }
                    }
                    // Reached on every path for a valid student, including a short server reply
                    // that stored nothing locally; the screen underneath then resumes, and
                    // QROperated shows the scan.
                    finish();
                }else{
                    globe.alert("This student does not belong to the current vehicle / service.", QRDialogActivity.this);
                }
            }
        });
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // Decoding stays enabled, so each later code overwrites the earlier one, and OK acts on
        // the most recent scan.
        resultTextView.setText(text);
        btnOkQR.setVisibility(View.VISIBLE);
        scannedResult=text;
        // Shares the scan with the fragment, which reads it in its onResume.
        QROperated.scannedResult = text;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopCamera in onPause, so the camera runs only while this activity is in the
        // foreground.
        mydecoderview.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mydecoderview.stopCamera();
    }
}
