/*
 * Builds the terms text from a heading string plus six condition strings, shows it in one
 * TextView, and on confirm starts sign-in and closes itself.
 */
package com.rensavex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The terms of use; accepting them leads to sign-in.
 */
public class PolicyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_policy);

		// Each condition follows the heading after a blank line, so the text reads heading, blank
		// line, condition 1, blank line, condition 2, and so on, in this array's order.
		int[] conditions = { R.string.Policy_Condition, R.string.Policy_Condition2, R.string.Policy_Condition3,
				R.string.Policy_Condition4, R.string.Policy_Condition5, R.string.Policy_Condition6 };
		StringBuilder text = new StringBuilder(getString(R.string.Policy));
		for (int condition : conditions) {
			text.append("\n\n").append(getString(condition));
		}
		((TextView) findViewById(R.id.PolicyDetail)).setText(text);

		findViewById(R.id.ConfirmPolicy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PolicyActivity.this, LoginActivity.class));
				// Finishing here means Back from sign-in leaves the app instead of showing the
				// terms again.
				finish();
			}
		});
	}
}
