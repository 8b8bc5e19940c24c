package com.rensavex.android.readgallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.rensavex.android.R;
import com.rensavex.android.common.DB;
import com.rensavex.android.common.Util;

import java.util.ArrayList;

public class PreReadGalleryActivity extends Activity {
	
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_read_gallery);
		
		Util util = new Util();
		boolean isNetworkAvailable = util.CheckNetwork(this);		
		// Only with a network does this start the dialog and the load task. Otherwise the activity
		// just shows its layout and onPostExecute never runs, so progressDialog is never used
		// while null.
		if (isNetworkAvailable) {
			//loading progress dialog
			progressDialog =  ProgressDialog.show(PreReadGalleryActivity.this, "", "Preparing data");
			//executing async for loading data
			new LoadData().execute();
		}
	}


	private class LoadData extends AsyncTask<Void, Void, Boolean> {

		ArrayList<Bundle> bookGalleryData = new ArrayList<Bundle>();
		ArrayList<Bundle> lastIssue = new ArrayList<Bundle>();
		DB db = new DB(PreReadGalleryActivity.this);

		@Override
		protected Boolean doInBackground(Void... arg0) {
			String groupID = PreReadGalleryActivity.this.getIntent().getStringExtra("groupid");
			bookGalleryData = db.GetBookGallery(groupID);
			// The first entry's SellerID selects the last-issue list; a group without entries has
			// no gallery to open.
			if (bookGalleryData.isEmpty()) {
				return false;
			}
			lastIssue = db.GetLastIssueGallery(bookGalleryData.get(0).getString("SellerID"));
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// With gallery entries this hands off to the gallery screen; without, only the dialog
			// closes.
			if (result) {
				//passing data to ui
				Intent nextIntent = new Intent(PreReadGalleryActivity.this, ReadGalleryV2Activity.class);
				nextIntent.putExtra("groupid", PreReadGalleryActivity.this.getIntent().getStringExtra("groupid"));
				nextIntent.putParcelableArrayListExtra("bookdata", bookGalleryData);
				nextIntent.putParcelableArrayListExtra("lastissuedata", lastIssue);
				
				PreReadGalleryActivity.this.startActivity(nextIntent);
				// Finishing after the start keeps this loading screen off the back stack.
				PreReadGalleryActivity.this.finish();
				
			}
			progressDialog.dismiss();
		}
		
	}
}
