/*
 * Sign-in screen: the button first checks that both fields are filled, then an AsyncTask sends the
 * name and password to the home server off the UI thread. Back on the UI thread it either marks
 * the password as wrong, or saves the customer's ID and name to the app properties and opens the
 * home screen.
 */
package com.rensavex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.rensavex.android.common.Util;
import com.rensavex.android.home.HomeAppActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Sign-in: a name and a password are checked by the home server; a known customer is stored and
 * the home screen opens.
 */
public class LoginActivity extends Activity {
	private EditText mUserName;
	private EditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		mUserName = (EditText) findViewById(R.id.username);
		mPassword = (EditText) findViewById(R.id.password);

		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = mUserName.getText().toString();
				String password = mPassword.getText().toString();
				// The name is checked before the password, so only one field shows an error at a
				// time. Only empty text is rejected; whitespace-only input still goes to the
				// server.
				if (userName.length() == 0) {
					mUserName.setError(getString(R.string.error_field_required));
					mUserName.requestFocus();
				} else if (password.length() == 0) {
					mPassword.setError(getString(R.string.error_field_required));
					mPassword.requestFocus();
				} else {
					new SignIn().execute(userName, password);
				}
			}
		});
	}

	/**
	 * Answers the customer's {CustomerID, Name}, or null when the server refuses or can't be reached.
	 */
	private class SignIn extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			Util util = new Util();
			String domain = util.GetPropertiesFile(LoginActivity.this).getProperty("Domain");
			try {
				// Both values are URL-encoded as UTF-8, so characters such as & or spaces can't
				// break the query string.
				JSONObject customer = util.GetJSON(String.format(
						"http://mobi-engine.%s.com/home/Login?UserName=%s&Password=%s&AccessKey=YOUR_ACCESS_KEY",
						domain, URLEncoder.encode(params[0], "UTF-8"), URLEncoder.encode(params[1], "UTF-8")));
				// optInt gives 0 when CustomerID is missing or not a number, so a missing field, 0
				// or a negative ID all count as a refusal, the same as no answer.
				return customer != null && customer.optInt("CustomerID") > 0 ? customer : null;
			} catch (UnsupportedEncodingException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject customer) {
			// One message covers both a refused login and an unreachable server.
			if (customer == null) {
				mPassword.setError(getString(R.string.error_incorrect_password));
				mPassword.requestFocus();
				return;
			}
			Util util = new Util();
			util.UpdateCustomerIDToProperties(LoginActivity.this, customer.optInt("CustomerID"));
			util.UpdateProperties(LoginActivity.this, "CustomerName", customer.optString("Name"));

			startActivity(new Intent(LoginActivity.this, HomeAppActivity.class));
			// Finishing removes sign-in from the back stack, so Back from the home screen does not
			// return here.
			finish();
		}
	}
}
