/*
 * Opens a registration web page in a WebView and shows a progress dialog until the page finishes
 * loading. If connections reports no connection, it shows an alert instead and loads nothing.
 */
package com.selririo.conductor.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selririo.conductor.R;
import com.selririo.conductor.connections;
import com.selririo.conductor.globe;

public class RegisterWebPageActivity extends AppCompatActivity {

	connections con;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_login_layout);

		con = new connections(this);
		dialog = new ProgressDialog(this);
		WebView browser = findViewById(R.id.webView);

		if(con.hasConnection()) {
			// The client is set before loadUrl so the first onPageFinished call closes the dialog.
			browser.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					if (dialog.isShowing())
						dialog.dismiss();
				}
			});
			dialog.setMessage("Loading..Please wait.");
			// Taps outside the dialog do not close it, so it stays up until the page finishes.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			browser.loadUrl("https://transit.example/BePartOfService.aspx?utm_source=Conductor");
			browser.getSettings().setJavaScriptEnabled(true);
		} else {
			if (dialog.isShowing())
				dialog.dismiss();
			globe.alert("Internet is not available.", RegisterWebPageActivity.this);
		}
	}
}
