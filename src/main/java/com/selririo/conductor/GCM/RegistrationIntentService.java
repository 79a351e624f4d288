/*
 * Runs on the IntentService worker thread to fetch a GCM token for the app's default sender id,
 * then publishes it in globe.GCMID. Any failure is caught silently, so globe.GCMID keeps its
 * earlier value and readers cannot tell a failure from a token that has not arrived yet.
 */
package com.selririo.conductor.GCM;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.selririo.conductor.R;
import com.selririo.conductor.globe;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    String token="";
    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try{

            InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
            token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM",
                    null);
            globe.GCMID=token;
            Log.d(TAG, "GCM Registration Token received");
        }
        catch(Exception ex){
        }
    }
}
