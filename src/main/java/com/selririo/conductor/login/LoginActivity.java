/*
 * Signs a user in with email and password and hands over to MainActivity. On creation it requests
 * any missing runtime permissions and goes straight to MainActivity if UserSessionManager already
 * holds a session. It also starts a thread that stores a GCM token in globe.GCMID. Pressing login
 * runs validate, which also needs network access and that token. loadData then calls
 * ServerDataHelper.authenticateUser on a background task and splits the reply with parseSoap into
 * the user fields below. It copies name, mobile and ID into globe, and on success saves a session
 * and opens MainActivity.
 */
package com.selririo.conductor.login;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.iid.InstanceID;
import com.selririo.conductor.MainActivity;
import com.selririo.conductor.R;
import com.selririo.conductor.ServerDataHelper;
import com.selririo.conductor.connections;
import com.selririo.conductor.globe;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends AppCompatActivity {
	private static final String TAG = "LoginActivity";
	ServerDataHelper server;
	Button _loginButton, mWebviewLogin;
	EditText _emailText, _passwordText;

	// Session Manager Class
	UserSessionManager user;
	/**
	 * Rows parsed from the last authentication reply; only row 0 is read.
	 */
	String data[][];
	connections con;

	/**
	 * These are written on the background thread in doInBackground and read in onPostExecute, in
	 * the same order as the Ids array.
	 */
	String roleTypeName, roleSubTypeName, ID, Name, Age, Gender, PrimaryMobile, PrimaryEmail, photoPath, LoginIdentity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.login_layout);
		// checkSelfPermission and requestPermissions exist only from API 23, hence the version
		// guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkAndGrantPermissions();
		}

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.center_toolbar);
		// SessionManager
		user = new UserSessionManager(LoginActivity.this);
		// Check if they're already logged in
		if (user.isUserLoggedIn())
			nextActivity();

		// Fetching the token takes time, so it starts here; until it arrives, validate refuses to
		// log in.
		GetGCM();
		con = new connections(this);
		server = new ServerDataHelper(LoginActivity.this);
		_emailText = findViewById(R.id.input_email);
		_passwordText = findViewById(R.id.input_password);
		mWebviewLogin = findViewById(R.id.register);
		_loginButton = findViewById(R.id.btn_login);

		_loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		mWebviewLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent webLogin = new Intent(LoginActivity.this, RegisterWebPageActivity.class);
				startActivity(webLogin);
			}
		});
	}

	/**
	 * Nothing is sent when validation fails; otherwise the typed credentials go to the background
	 * request.
	 */
	public void login() {
		Log.d(TAG, "Login");
		if (!validate()) {
			onLoginFailed();
			return;
		}
		String userid = _emailText.getText().toString();
		String pass = _passwordText.getText().toString();
		loadData(userid, pass);
	}

	@Override
	public void onBackPressed() {
		// disable going back; move the task to the background instead
		moveTaskToBack(true);
	}

	/**
	 * The button is re-enabled so the user can try again.
	 */
	public void onLoginFailed() {
		Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();
		_loginButton.setEnabled(true);
	}

	/**
	 * Every check runs even after one fails, so each bad field gets its error. A password of 1 to
	 * 10 characters passes: "abc" is accepted and an 11-character password is rejected.
	 */
	public boolean validate() {
		boolean valid = true;
		String email = _emailText.getText().toString();
		String password = _passwordText.getText().toString();
		if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			_emailText.setError("enter a valid email address");
			valid = false;
		} else {
			_emailText.setError(null);
		}
		if (password.isEmpty() || password.length() < 1 || password.length() > 10) {
			_passwordText.setError("between 4 and 10 alphanumeric characters");
			valid = false;
		} else {
			_passwordText.setError(null);
		}
		if (!con.isInternetAccessible()) {
			globe.alert("Network not available.", LoginActivity.this);
			valid = false;
		}
		// An empty token means GetGCM's thread has not finished or failed, and that case shows the
		// same network alert.
		if (globe.GCMID.equals("")) {
			globe.alert("Network not available.", LoginActivity.this);
			valid = false;
		}
		return valid;
	}

	/**
	 * The parameters are final so the anonymous task can use them; the session later stores them
	 * as entered.
	 */
	private void loadData(final String emailAddress, final String password) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			private ProgressDialog pDialog;

			@Override
			protected void onPreExecute() {
				pDialog = new ProgressDialog(LoginActivity.this);
				pDialog.setMessage("Authenticating...");
				pDialog.setIndeterminate(true);
				// A non-cancelable dialog keeps the user from starting a second request while one
				// is in flight.
				pDialog.setCancelable(false);
				pDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					String result = server.authenticateUser(emailAddress, password);
					// The column positions fix the data[0][i] indices used below; for example
					// "StuName" at index 3 becomes Name.
					String Ids[] = { "roleTypeName", "rolesubtypename", "ID", "StuName", "Age", "Gender", "PrimaryMobile", "PrimaryEmail", "photoPath", "LoginIdentity" };
					String splitSOAP1 = "UserDetail=anyType";
					String splitSOAP2 = "";
					data = parseSoap(result, Ids, splitSOAP1, splitSOAP2);
					roleTypeName = data[0][0];
					roleSubTypeName = data[0][1];
					ID = data[0][2];
					Name = data[0][3];
					Age = data[0][4];
					Gender = data[0][5];
					PrimaryMobile = data[0][6];
					PrimaryEmail = data[0][7];
					photoPath = data[0][8];
					LoginIdentity = data[0][9];
					globe.username = Name;
					globe.mobile = PrimaryMobile;
					globe.ID = globe.UserID = ID;
				} catch (Exception e) {
					Log.e("", "Error authenticate User.");
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				try {
					// A null role means no record was parsed. The server signals bad credentials
					// with the role text "none", which is compared ignoring case.
					if (roleTypeName == null) {
						globe.alert("Network not available.", LoginActivity.this);
					} else if (roleTypeName.equalsIgnoreCase("none")) {
						showToast("Username and/or Password Invalid !");
					} else {
						// Saving the session lets the next onCreate skip straight to MainActivity
						// through isUserLoggedIn.
						user.createUserLoginSession(emailAddress, password, roleTypeName, roleSubTypeName, ID, Name, Age, Gender, PrimaryMobile, PrimaryEmail, photoPath, LoginIdentity);
						nextActivity();
					}
				} catch (Exception ex) {}
			}
		};
		task.execute((Void[]) null);
	}

	/**
	 * InstanceID.getToken does network I/O and must not run on the main thread, so it runs on a
	 * plain thread and publishes the token through globe.GCMID.
	 */
	private void GetGCM() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
					String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
					globe.GCMID = token;
					Log.d("GCM", "GCM Registration Token received");
				} catch(Exception exception){ exception.printStackTrace(); }
			}
		});
		t.start();
	}

	/**
	 * finish() takes the login screen off the back stack, so Back from MainActivity does not
	 * return here.
	 */
	private void nextActivity() {
		// Starting MainActivity
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Splits the reply on splitSOAP1 and drops piece 0, the text before the first marker. Each
	 * later piece becomes one row, so a reply with no marker gives zero rows. For each column it
	 * finds "Name=" and takes the text up to the next ";". For example, the piece
	 * "{roleTypeName=Admin; ID=7; }" gives row[0] = "Admin" and row[2] = "7". Columns not found
	 * stay null.
	 */
	public String[][] parseSoap(String SOAPdata, String[] ColumnName, String splitSOAP1, String splitSOAP2) {
		String[] soap = SOAPdata.split(splitSOAP1);
		String[][] recordCollection = new String[soap.length - 1][ColumnName.length];
		for (int j = 1; j < soap.length; j++) {
			String temp = soap[j];
			for (int i = 0; i < ColumnName.length; i++) {
				String searchField = ColumnName[i] + "=";
				if (!temp.contains(searchField))
					continue;
				int startIndex = temp.indexOf(searchField) + searchField.length();
				// The ";" search starts at the field's own position, so the value ends at its own
				// terminator and not at an earlier field's.
				String strval = temp.substring(startIndex, temp.indexOf(";", temp.indexOf(searchField)));
				recordCollection[j - 1][i] = strval;
			}
		}
		return recordCollection;
	}

	protected void showToast(String msg) {
		globe.showCustomAlert(getApplicationContext(), msg, getLayoutInflater());
	}

	/**
	 * Collects only the denied permissions and asks for them in a single dialog, using request
	 * code 200, which onRequestPermissionsResult matches.
	 */
	private void checkAndGrantPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int camera = checkSelfPermission(Manifest.permission.CAMERA);
			int call_phone = checkSelfPermission(Manifest.permission.CALL_PHONE);
			int location = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
			int write_external_storage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int read_external_storage = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
			List<String> permissions = new ArrayList<String>();
			if (camera == PackageManager.PERMISSION_DENIED) {
				permissions.add(Manifest.permission.CAMERA);
			}
			if (call_phone == PackageManager.PERMISSION_DENIED) {
				permissions.add(Manifest.permission.CALL_PHONE);
			}
			if (location == PackageManager.PERMISSION_DENIED) {
				permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
			if (write_external_storage == PackageManager.PERMISSION_DENIED) {
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (read_external_storage == PackageManager.PERMISSION_DENIED) {
				permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			if (!permissions.isEmpty()) {
				requestPermissions(permissions.toArray(new String[permissions.size()]), 200);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 200 is the request made in checkAndGrantPermissions; it shows one toast per
		// permission, in the order returned. Other codes go to the superclass.
		switch (requestCode) {
			case 200:
				for (int i = 0; i < permissions.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
}
