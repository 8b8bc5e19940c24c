/*
 * Shows a magazine column: onCreate fetches a JSON array for the content detail ID in the
 * launching intent, fills the header views from the first entry, then calls renderMagazineColumn
 * once per entry to append a page block to the column layout. Each block holds a page label, an
 * image sized to the screen width and a TEXT button. Tapping an image copies its bitmap into a
 * zoom overlay driven by the shared ZoomPinch instance, and tapping TEXT opens a full-screen
 * dialog with that page's title and description and a font-size toggle.
 */
package com.rensavex.android.readmagazine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensavex.android.R;
import com.rensavex.android.common.Util;
import com.rensavex.android.common.ZoomPinch;
import com.rensavex.android.home.HomeAppActivity;
import com.rensavex.android.square.MySquareActivity;
import com.rensavex.android.talk.Talk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadMagazineActivity extends Activity {

	private String contentDetailID;
	/**
	 * Static, but replaced with a new Util on every onCreate; renderMagazineColumn uses it for
	 * every page image fetch.
	 */
	private static Util mUtil;
	/**
	 * Entry count of the fetched array, stored before the render loop because each page label
	 * reads it, e.g. the second of five entries shows "page 2/5".
	 */
	private int contentLength;

	/**
	 * One instance serves every page image's click listener; it is created after the render loop,
	 * but those listeners only read it when a click runs, after onCreate returns.
	 */
	private ZoomPinch _zoom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_magazine);

		ImageView coverImage = (ImageView) findViewById(R.id.coverImage);
		TextView title = (TextView) findViewById(R.id.columnTitle);
		TextView datetime = (TextView) findViewById(R.id.columnDate);
		ImageView publisherImage = (ImageView) findViewById(R.id.publisherImage);
		TextView publisherName = (TextView) findViewById(R.id.publisherName);

		mUtil = new Util();

		// Requires the intent to carry extras; without them getExtras() returns null and this call
		// throws.
		contentDetailID = getIntent().getExtras().getString("contentdetailid");

		LinearLayout linearlayout = (LinearLayout) findViewById(R.id.magazine_column);

		String url = "http://mobi-engine.reader.example/"
				+ "read/GetBookWithColumn?contentdetailid="
				+ contentDetailID
				+ "&part=0&accesskey=YOUR_ACCESS_KEY";

		// A null result skips both the header and the render loop, leaving the column empty while
		// the zoom setup and footer buttons below still run.
		JSONArray jsonObj = mUtil.GetJSON(url, true);

		if (jsonObj != null) {
			try {
				// All header values come from entry 0; on an empty array getJSONObject(0) throws
				// JSONException, which the catch below absorbs, so nothing is filled or rendered.
				coverImage
						.setImageBitmap(mUtil
								.FetchImage(new StringBuilder()
										.append("http://image-1.reader.example/book-magazine/magazine-")
										.append(jsonObj.getJSONObject(0)
												.optString("sellerID"))
										.append("/")
										.append("volume-")
										.append(jsonObj.getJSONObject(0)
												.optInt("Volume"))
										.append("/").append("page1-tb.jpg")
										.toString()));
				title.setText(jsonObj.getJSONObject(0).optString("title"));
				// optString yields an empty string for a missing key, so absent fields show as
				// blanks instead of throwing; the label prefix is fixed text.
				datetime.setText("โพสเมื่อ "
						+ jsonObj.getJSONObject(0).optString("dateTime") + " "
						+ jsonObj.getJSONObject(0).optString("dateDay"));
				publisherImage
						.setImageBitmap(mUtil.FetchImage(jsonObj
								.getJSONObject(0)
								.optString("sellerImagePath")));
				publisherName.setText(jsonObj.getJSONObject(0).optString(
						"head"));

				// Assigned before the loop so every page label sees the final total.
				this.contentLength = jsonObj.length();
				for (int i = 0; i < jsonObj.length(); i++) {
					JSONObject value = jsonObj.getJSONObject(i);
					// Render one column page per entry
					this.renderMagazineColumn(value, linearlayout, i);
				}

			} catch (JSONException e1) {
				// A JSONException ends the loop at the failing entry; pages already appended stay
				// on screen.
				Log.i(getApplicationContext().getPackageName(), "error");
				e1.printStackTrace();
			}
		}

		this._zoom = new ZoomPinch();
		this._zoom._increseScale = 4f;

		RelativeLayout readgallerywrapper = (RelativeLayout) findViewById(R.id.read_magazine_activity);
		this._zoom.GetScreenSize(readgallerywrapper);

		Button zoomClose = (Button) findViewById(R.id.ZoomClose);
		zoomClose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The cast needs the close button's parent to be a RelativeLayout; hiding that
				// parent removes the zoom overlay the image listener made visible.
				RelativeLayout parentLayout = (RelativeLayout) v.getParent();
				parentLayout.setVisibility(View.GONE);
			}
		});

		/*
		 * Footer navigation
		 */

		// HOME button
		findViewById(R.id.footer_home_bt)
				.setOnClickListener(new View.OnClickListener() {

					// Each footer button starts its target and finishes this activity, so back
					// navigation does not return to this column.
					public void onClick(View v) {
						Intent intent = new Intent(ReadMagazineActivity.this,
								HomeAppActivity.class);
						startActivity(intent);
						ReadMagazineActivity.this.finish();

					}

				});

		// SQUARE
		findViewById(R.id.footer_sq_bt)
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent(ReadMagazineActivity.this,
								MySquareActivity.class);
						startActivity(intent);
						ReadMagazineActivity.this.finish();

					}

				});

		// TALK

		findViewById(R.id.footer_talk_bt)
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent(ReadMagazineActivity.this,
								Talk.class);
						startActivity(intent);
						ReadMagazineActivity.this.finish();

					}

				});

	}

	/**
	 * Appends one vertical block to rootView: a right-aligned page label row, then an image row
	 * with the TEXT button laid over its left edge; currentPage is zero-based and shown one-based.
	 */
	private void renderMagazineColumn(JSONObject jsonObj, LinearLayout rootView, int currentPage) {

		int pageNumber = currentPage + 1;
		
		// optJSONObject returns null for a missing or non-object value; it is final because the
		// TEXT listener reads it later.
		final JSONObject contentDetail = jsonObj.optJSONObject("contentDetailRow");		

		LinearLayout linearRoot = new LinearLayout(this);
		LinearLayout.LayoutParams linearRootParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Fixed 50-pixel gap between consecutive page blocks.
		linearRootParams.bottomMargin = 50;
		linearRoot.setLayoutParams(linearRootParams);
		linearRoot.setOrientation(LinearLayout.VERTICAL);
		
		rootView.addView(linearRoot);		
		
		RelativeLayout relativePageView = new RelativeLayout(this);
		RelativeLayout.LayoutParams relativePageViewParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT);
		relativePageView.setLayoutParams(relativePageViewParams);
		
		TextView pageView = new TextView(this);
		RelativeLayout.LayoutParams pageViewLP = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
		pageViewLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		pageView.setLayoutParams(pageViewLP);
		pageView.setText("page " + pageNumber + "/" + this.contentLength);
		relativePageView.addView(pageView);
		linearRoot.addView(relativePageView);

		RelativeLayout ImgViewLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams ImgViewLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ImgViewLayout.setLayoutParams(ImgViewLP);	
		linearRoot.addView(ImgViewLayout);			
		
		ImageView imageView = new ImageView(this);

		// Maps the page number into 1..7 to pick the numbered image host in the URL: page 1 gives
		// 2, page 6 gives 7, page 7 gives 1, page 8 gives 2 again.
		int domain = (pageNumber%7) + 1;
		
		// Fetched while the page is built, one image per entry, all within onCreate.
		Bitmap imgMag = mUtil.FetchImage(new StringBuilder()
		.append("http://image-")
		.append(domain)
		.append(".reader.example/book-magazine/magazine-")
		.append(contentDetail.optString("MagazineID"))
		.append("/")
		.append("volume-")
		.append(contentDetail.optString("Volume"))
		.append("/")
		.append(contentDetail.optString("PageID"))
		.append("-zoom.jpg").toString());
		
		/*
		 * Change image to fit device dynamically
		 * */
		int realHeight = imgMag.getHeight();
		// The image is shown width-fitted, so only the aspect ratio of these dimensions matters.
		int realWidth = imgMag.getWidth();			
		
		/*
		 * Calculate Height of image to be fit in device
		 */
		DisplayMetrics display = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);
		
		int width = display.widthPixels;
		
		// Keeps the bitmap's aspect ratio for a display width less 20 pixels, with integer
		// division truncating; e.g. a 720-pixel screen and an 800x1200 image give 700*1200/800 =
		// 1050.
		int imageHeight = ((width - 20) * realHeight) / realWidth;
		
		RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
		imageView.setImageBitmap(imgMag);
		imageView.setLayoutParams(imageLayout);

		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	
				// Reads the bitmap back from the tapped view, so each listener works without
				// capturing its own page's bitmap.
				ImageView mImg = (ImageView)v;				
				BitmapDrawable drawable = (BitmapDrawable) mImg.getDrawable();
				
				Bitmap bitmap = drawable.getBitmap();
				int imageWidth = bitmap.getWidth();
				int imageHeight = bitmap.getHeight();
				
				ImageView zoomImg = (ImageView) findViewById(R.id.ZoomImg);
				
				// The matrix from ZoomPinch places the bitmap in the overlay using the bitmap's
				// own width and height.
				Matrix matrix = _zoom.GetCenterScreenMatrix(imageWidth, imageHeight);
				
				zoomImg.setImageBitmap(((BitmapDrawable)mImg.getDrawable()).getBitmap());
				zoomImg.setImageMatrix(matrix);

				// A fresh touch listener is attached on every open; returning true consumes every
				// event so pinch and drag reach _zoom and not the views behind.
				zoomImg.setOnTouchListener(new View.OnTouchListener() {
					
					public boolean onTouch(View v, MotionEvent event) {
						_zoom.onTouch(v, event);
						return true;
					}
				});
				
				RelativeLayout zoomWrapper = (RelativeLayout) findViewById(R.id.ZoomWrapper);
				zoomWrapper.setVisibility(View.VISIBLE);
				// Raises the overlay above the column blocks appended after the layout was
				// inflated.
				zoomWrapper.bringToFront();
			}
		});
		
		ImgViewLayout.addView(imageView);
		
		/*
		 * Text icon, to read text
		 */
		TextView text = new TextView(this);
		// A fixed 30-pixel-wide strip, vertically centred; with no horizontal rule it sits at the
		// layout's left edge.
		RelativeLayout.LayoutParams txtLayoutParams = new RelativeLayout.LayoutParams(30, ViewGroup.LayoutParams.WRAP_CONTENT);
		txtLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		text.setLayoutParams(txtLayoutParams);
		text.setText("TEXT");
		text.setTextSize(20);
		text.setTextColor(Color.WHITE);
		text.setBackgroundResource(R.drawable.textbg);
		text.setGravity(Gravity.CENTER);
		text.setPadding(5, 20, 5, 20);
		text.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Title and description are read only when the button is tapped; missing keys give
				// empty strings.
				String title = contentDetail.optString("Title");
				String Desc = contentDetail.optString("Description");
				createMagazineTextRead(title, Desc);
				
			}
		});
		ImgViewLayout.addView(text);
		
	}
	
	/**
	 * Opens a dialog sized to the full display with the given title and description, a back button
	 * that dismisses it and a toggle between small and large text.
	 */
	private void createMagazineTextRead(String title, String desc) {
		
		final Dialog magazineText = new Dialog(this,R.style.FullHeightDialog);
		magazineText.setContentView(R.layout.read_magazine_text);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int windowWidth = metrics.widthPixels;
		int windowHeight = metrics.heightPixels;
		
		// The percentage term is always zero, so the dialog takes the whole width and height, e.g.
		// 720 - (720*0/100) = 720.
		int dialogwidth = windowWidth - (windowWidth * 0/100);
		int dialogHeight = windowHeight - (windowHeight * 0/100);
		
		magazineText.getWindow().setLayout(dialogwidth, dialogHeight);
		magazineText.getWindow().getAttributes().windowAnimations = android.R.anim.slide_in_left;
		
		magazineText.show();
		
		ImageView backImage = (ImageView) magazineText.findViewById(R.id.backbtn);
		backImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				magazineText.dismiss();
			}
		});
		
		final ImageView fontscale = (ImageView)magazineText.findViewById(R.id.fontscale);
		final TextView textDesc = (TextView)magazineText.findViewById(R.id.desc);
		TextView textTitle = (TextView)magazineText.findViewById(R.id.title);
		
		textDesc.setText(desc);
		textTitle.setText(title);
		
		/*
		 * Font Scale toggle
		 */
		fontscale.setTag(R.drawable.changesmall);
		
		// The tag records which drawable is shown, starting at the small one; each tap flips
		// image, tag and description appearance together, so the first tap switches to large text.
		fontscale.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				if (fontscale.getTag().equals(R.drawable.changesmall)) {
					fontscale.setImageResource(R.drawable.changebig);
					fontscale.setTag(R.drawable.changebig);
					textDesc.setTextAppearance(ReadMagazineActivity.this, android.R.style.TextAppearance_DeviceDefault_Large);
					
				} else {
					fontscale.setImageResource(R.drawable.changesmall);
					fontscale.setTag(R.drawable.changesmall);
					textDesc.setTextAppearance(ReadMagazineActivity.this, android.R.style.TextAppearance_DeviceDefault_Small);
				}
				
			}
		});
	}
}
