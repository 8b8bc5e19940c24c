/*
 * Shows one followed post as a near full-screen card built from intent extras: image, title and
 * description, plus a close button and a more button that opens the post's gallery. All data
 * arrives in the extras under "imgpath", "title", "desc" and "groupid", so the activity must be
 * started with them; onCreate fails when getExtras returns null.
 */
package com.rensavex.android.square;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rensavex.android.R;
import com.rensavex.android.common.ImageViewExtend;
import com.rensavex.android.readgallery.PreReadGalleryActivity;

public class MySquareFollowingDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_square_following_detail);
		
		final Bundle b = this.getIntent().getExtras();
		String url = b.getString("imgpath");
		String title = b.getString("title");
		String desc = b.getString("desc");
		final String groupID = b.getString("groupid");
		
		DisplayMetrics ds = getResources().getDisplayMetrics();
		
		// Frame Layout
		FrameLayout frm = (FrameLayout)findViewById(R.id.mysq_postdetail_frm);
		ViewGroup.LayoutParams frLay = frm.getLayoutParams();
		// The card takes 90% of each screen dimension, e.g. 972 by 1728 px on a 1080 by 1920
		// screen.
		frLay.width = (int)(ds.widthPixels*0.9f);
		frLay.height = (int)(ds.heightPixels*0.9f);
		
		// Image
		ImageViewExtend img = (ImageViewExtend)findViewById(R.id.mysq_postdetail_frm_img);
		// The image is requested at 87.5% of the screen width, 945 px on a 1080 px screen, so it
		// fits inside the 90% card; its view is given the same width.
		img.downloadImage(url,(int)(ds.widthPixels*0.875f),0f);
		ViewGroup.LayoutParams imgLay = img.getLayoutParams();
		imgLay.width = (int)(ds.widthPixels * 0.875f);
		
		// Text Title
		TextView txtTitle = (TextView)findViewById(R.id.mysq_postdetail_frm_txt_title);
		txtTitle.setText(title);
		
		// Text Description
		TextView txtDesc = (TextView)findViewById(R.id.mysq_postdetail_frm_txt_desc);
		txtDesc.setText(desc);
		
		// Button Close
		Button btClose = (Button)findViewById(R.id.mysq_postdetail_frm_close);
		btClose.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
			}
		});
		
		// Button More
		Button btMore = (Button)findViewById(R.id.mysq_postdetail_frm_bt_more);
		btMore.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// A group ID of "null", in any letter case, means the post has no gallery, and the
				// button then does nothing.
				if (!groupID.equalsIgnoreCase("null")) {
					Intent intent = new Intent(MySquareFollowingDetailActivity.this, PreReadGalleryActivity.class);
					intent.putExtra("groupid", groupID);
					startActivity(intent);
					// Finishing here means Back from the gallery skips this card.
					finish();
				}
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_square_following_detail, menu);
		// Returning true makes the inflated menu show.
		return true;
	}

}
