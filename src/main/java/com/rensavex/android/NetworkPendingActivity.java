/*
 * Screen with a single retry button that checks the system's active network and closes itself only
 * when one is connected or connecting.
 */
package com.rensavex.android;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

/**
 * Shown while there is no network; retry closes it once a network is there again.
 */
public class NetworkPendingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network_pending);

		findViewById(R.id.reload_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				// getActiveNetworkInfo gives null when there is no network at all; in that case,
				// or while disconnected, the tap does nothing and the screen stays.
				if (netInfo != null && netInfo.isConnectedOrConnecting()) {
					finish();
				}
			}
		});
	}
}
