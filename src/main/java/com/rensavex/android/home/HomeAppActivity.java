/*
 * Builds the signed-in home screen: a side drawer with account, notification and publisher or
 * category menus, and a fragment that shows a swipeable pager of home content above a three-column
 * grid of followed categories. onCreate reads the saved properties, sends users with CustomerID 0
 * to login, sets up three image fetchers plus the BitmapManager downloader, wires every drawer and
 * footer control, and starts push registration. The fragment fills the pager from the local DB,
 * appends older items as the user nears the end, and starts CheckVersion, which reveals a
 * new-content button. The activity and fragment share newContentBt, checkVersionTask and
 * properties, and onPause and onDestroy flag that task.
 */
package com.rensavex.android.home;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.rensavex.android.LoginActivity;
import com.rensavex.android.R;
import com.rensavex.android.SearchActivity;
import com.rensavex.android.common.ConnectServer;
import com.rensavex.android.common.DB;
import com.rensavex.android.common.Util;
import com.rensavex.android.image.util.ImageCache;
import com.rensavex.android.image.util.ImageFetcher;
import com.rensavex.android.index.IndexCategoryActivity;
import com.rensavex.android.signin.CategorySelectActivity;
import com.rensavex.android.square.MySquareActivity;
import com.rensavex.android.talk.Talk;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


/**
 * Home activity; the nested PlaceholderFragment and the tasks reach its fields directly, so they
 * share one properties object and one set of fetchers.
 */
public class HomeAppActivity extends FragmentActivity {
	private static final String IMAGE_CACHE_DIR = "home";
	private static final String IMAGE_CACHE_DIR_PROFILE = "profile";
	private static final String IMAGE_CACHE_DIR_HOME_THUMB = "h_thumb";
	/**
	 * Fetcher for full-width home content images; it and the two below each have their own cache
	 * folder and are handed out through the getters near the end.
	 */
	private ImageFetcher mImageFetcher;
	private ImageFetcher mImageFetcherProfile;
	private ImageFetcher mImageFetcherHomeThumb;
	/**
	 * The drawer and its detail panel; most menu handlers close this panel before or after
	 * starting another screen.
	 */
	private DrawerLayout mDrawerLayout;
	private LinearLayout mDrawerDetail;
	/**
	 * The main and sub menu sit side by side in the drawer; animateSubMenuListView slides both to
	 * swap which one is visible.
	 */
	private LinearLayout mMainMenuLayout;
	private LinearLayout mSubMenuLayout;
	/* GCM */
	private GoogleCloudMessaging gcm;
	/**
	 * Last registration ID returned by the push service in registerInBackground.
	 */
	String regid;
	/**
	 * Application context, set before any registration so the background task never holds the
	 * activity itself.
	 */
	Context context;
	/**
	 * Cached copy of the app's properties file; it is reloaded by the notification toggle and is
	 * what CheckVersion passes to the DB.
	 */
	private Properties properties;
	private int CustomerID;
	/**
	 * Set by PlaceholderFragment when its view is built and made visible by CheckVersion once
	 * newer home content is reported.
	 */
	TextView newContentBt;
	/**
	 * Created by PlaceholderFragment; null until the fragment view exists, which is why onPause
	 * and onDestroy check it.
	 */
	CheckVersion checkVersionTask;

	// google cloud messaging
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// PlaceholderFragment is an inner class that the platform can't re-create from saved
		// state; onCreate below builds a new one every time, so no saved fragments are restored.
		super.onCreate(null);
		setContentView(R.layout.activity_home_app);

		Log.e("tle", "start render homeApp :" + new Date());

		// get CustomerID from properties file
		properties = new Util().GetPropertiesFile(this);

		// A missing or non-numeric CustomerID makes Integer.valueOf throw NumberFormatException;
		// the sign-out handler writes "0", which takes the login branch below.
		CustomerID = Integer.valueOf(properties.getProperty("CustomerID"));

		// Zero means no signed-in user: the normal header is hidden, login is started and this
		// activity is finished; otherwise the header without menu is hidden instead.
		if (CustomerID == 0) {
			findViewById(R.id.header).setVisibility(View.GONE);

			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);

			finish();

		} else {
			findViewById(R.id.header_nomenu).setVisibility(View.GONE);
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		// ImageFetcher (Home Content)
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
				IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25%
													// of mem class

		mImageFetcher = new ImageFetcher(this, metrics.widthPixels);

		// Caches are attached through the support fragment manager, while the content fragment
		// below uses the platform one.
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);

		// ImageFetcher (Profile user)
		ImageCache.ImageCacheParams cacheParamsProfile = new ImageCache.ImageCacheParams(this,
				IMAGE_CACHE_DIR_PROFILE);
		cacheParamsProfile.setMemCacheSizePercent(0.25f); // Set memory cache to 25%
													// of mem class

		mImageFetcherProfile = new ImageFetcher(this,
				(int) (metrics.widthPixels * 0.2f));

		mImageFetcherProfile.addImageCache(getSupportFragmentManager(),
				cacheParamsProfile);
		mImageFetcherProfile.setImageFadeIn(false);

		// ImageFetcher (Home thumbnails)
		ImageCache.ImageCacheParams cacheParamsProfileHThumb = new ImageCache.ImageCacheParams(this,
				IMAGE_CACHE_DIR_HOME_THUMB);
		cacheParamsProfileHThumb.setMemCacheSizePercent(0.25f); // Set memory cache to 25%
													// of mem class

		int thumWidth;
		// Thumbnails are half the screen width below 1080 px and fixed at 360 px above; a 720 px
		// screen gives 360, a 1000 px screen gives 500.
		if (metrics.widthPixels < 1080) {
			thumWidth = metrics.widthPixels / 2;
		} else {
			thumWidth = 360;
		}

		mImageFetcherHomeThumb = new ImageFetcher(this, thumWidth);

		mImageFetcherHomeThumb.addImageCache(getSupportFragmentManager(),
				cacheParamsProfileHThumb);
		mImageFetcherHomeThumb.setImageFadeIn(false);

		ImageView userimage = (ImageView) findViewById(R.id.userimage);

		// The user's own picture goes through BitmapManager, not the fetchers, scaled to the
		// ImageView's layout width and height; its URL combines Util.RandomImageID and the
		// customer ID.
		BitmapManager.INSTANCE.loadBitmap(
				"http://image-"
						+ new Util().RandomImageID()
						+ ".cdn.example/profile/"
						+ CustomerID + ".png",
				userimage, userimage.getLayoutParams().width,
				userimage.getLayoutParams().height);

		TextView username = (TextView) findViewById(R.id.username);
		username.setText(properties.getProperty("CustomerName"));

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerDetail = (LinearLayout) findViewById(R.id.drawer_detail_layout);

		ImageView config = (ImageView) findViewById(R.id.config);
		config.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerLayout.openDrawer(mDrawerDetail);
			}
		});

		// A new fragment is placed on each create, which goes with the null passed to
		// super.onCreate.
		Fragment fragment = new PlaceholderFragment();
		getFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();

		mMainMenuLayout = (LinearLayout) findViewById(R.id.mainmenu);
		mSubMenuLayout = (LinearLayout) findViewById(R.id.submenu);

		RelativeLayout navTohome = (RelativeLayout) findViewById(R.id.home);
		navTohome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(mDrawerDetail);
			}
		});

		RelativeLayout navTomysquare = (RelativeLayout) findViewById(R.id.mysquare);
		navTomysquare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(mDrawerDetail);
				Intent intent = new Intent(HomeAppActivity.this,
						MySquareActivity.class);
				startActivity(intent);

			}
		});

		RelativeLayout navTotalk = (RelativeLayout) findViewById(R.id.talk);
		navTotalk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(mDrawerDetail);
				Intent intent = new Intent(HomeAppActivity.this, Talk.class);
				startActivity(intent);

			}
		});

		TextView mMagazineButton = (TextView) findViewById(R.id.magazines);
		mMagazineButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				((TextView) findViewById(R.id.submenutitle)).setText("นิตยสาร");

				ListView magazinelistview = (ListView) findViewById(R.id.submenulist);

				DB db = new DB(HomeAppActivity.this);

				// Final so the item click below can map the clicked position back to the row it
				// was built from.
				final ArrayList<Bundle> publisherdata = db.GetPublisher();

				magazinelistview.setAdapter(new MagazineAdapter(
						HomeAppActivity.this, publisherdata));

				magazinelistview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent = new Intent(HomeAppActivity.this,
										MySquareActivity.class);
								// Passes the publisher's ID under "customerid", so
								// MySquareActivity opens that publisher rather than the current
								// user.
								intent.putExtra("customerid", publisherdata
										.get(position).getString("PublisherID"));
								startActivity(intent);
								mDrawerLayout.closeDrawer(mDrawerDetail);
							}
						});

				// Slides the main menu out and this freshly filled sub menu in; the back icon
				// reverses it.
				animateSubMenuListView(true);
			}

		});

		TextView mLifestyleButton = (TextView) findViewById(R.id.lifestyles);
		mLifestyleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((TextView) findViewById(R.id.submenutitle))
						.setText("ไลฟ์สไตล์");

				ListView lifestylelistview = (ListView) findViewById(R.id.submenulist);

				DB db = new DB(HomeAppActivity.this);

				// Same flow as the magazine menu, with lifestyle rows from the DB and the same
				// MySquareActivity target.
				final ArrayList<Bundle> lifestyledata = db.GetLifeStyle();

				lifestylelistview.setAdapter(new MagazineAdapter(
						HomeAppActivity.this, lifestyledata));

				lifestylelistview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent = new Intent(HomeAppActivity.this,
										MySquareActivity.class);
								intent.putExtra("customerid", lifestyledata
										.get(position).getString("PublisherID"));
								startActivity(intent);
								mDrawerLayout.closeDrawer(mDrawerDetail);
							}
						});

				animateSubMenuListView(true);
			}

		});

		TextView mCategory = (TextView) findViewById(R.id.categories);
		mCategory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((TextView) findViewById(R.id.submenutitle))
						.setText("เนื้อหาที่คุณสนใจ");

				ListView listview = (ListView) findViewById(R.id.submenulist);

				DB db = new DB(HomeAppActivity.this);

				// Category rows reuse MagazineAdapter, so they need the same PublisherID,
				// PublisherName and IsUserFollow keys; a tap only closes the drawer.
				ArrayList<Bundle> lifestyledata = db.GetCategory();

				listview.setAdapter(new MagazineAdapter(HomeAppActivity.this,
						lifestyledata));
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mDrawerLayout.closeDrawer(mDrawerDetail);
					}
				});
				animateSubMenuListView(true);
			}

		});

		context = getApplicationContext();
		// Check device for Play Services APK. If check succeeds, proceed with
		// GCM registration.
		try {
			context = getApplicationContext();
			// Registration runs only when Play Services is usable; checkPlayServices may show a
			// dialog or finish the activity when it returns false.
			if (checkPlayServices()) {
				gcm = GoogleCloudMessaging.getInstance(this);
				registerInBackground();
			} else {
				Log.i("tle", "No valid Google Play Services APK found.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//notifcation button
		final ToggleButton notifBt = (ToggleButton) findViewById(R.id.notif_bt);
		// The toggle starts on and is turned off only when the stored DeviceToken is the word
		// "close", which is how the off state is kept across launches.
		notifBt.setChecked(true);
		 
		if(properties.getProperty("DeviceToken").equalsIgnoreCase("close")){
			notifBt.setChecked(false);
			
		}
		notifBt.setTextColor(getResources().getColor(R.color.white));
		
		notifBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Properties are re-read so customerID and the token state match the file rather
				// than the copy loaded at start.
				properties = 	new Util().GetPropertiesFile(HomeAppActivity.this);
				boolean on = ((ToggleButton) v).isChecked();
				String customerID = properties.getProperty("CustomerID");
				
				context = getApplicationContext();
				if (on) {
					try{
						Util util = new Util();
						// Storing "open" means registerInBackground no longer sees "close" and, as
						// "open" never equals a real ID, it stores the new registration ID and
						// sends it to the server.
						util.UpdateProperties(context, "DeviceToken",
								"open");
						properties = util.GetPropertiesFile(context);
					
						context = getApplicationContext();
						if (checkPlayServices()) {
							gcm = GoogleCloudMessaging.getInstance(context);
							registerInBackground();
						} else {
							Log.i("tle", "No valid Google Play Services APK found.");
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}  
					else {
						Util util = new Util();
						// Turning off stores "close", which makes later registerInBackground calls
						// skip registration, and sends "changed" to the server as the customer's
						// token.
						util.UpdateProperties(context, "DeviceToken",
								"close");
						
						ConnectServer con = new ConnectServer(context);
						con.UpdateDeviceToken(customerID, "changed");
						Log.e("tle", "update token off close");

					}

				}
		});
		
		TextView signout = (TextView) findViewById(R.id.signout);
		signout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util util = new Util();
				// Resetting CustomerID to "0" is what sends the next start of this activity to
				// login; the local DB is also emptied.
				util.UpdateProperties(HomeAppActivity.this, "CustomerID",
						"0");
				util.UpdateProperties(HomeAppActivity.this, "CustomerName", "0");
				
				util.UpdateProperties(HomeAppActivity.this, "HomeVersion", "0");
				
				DB db = new DB(HomeAppActivity.this);
				db.ClearData();

				Intent intent = new Intent(HomeAppActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();
			}
		});

		ImageView backicon = (ImageView) findViewById(R.id.backicon);
		backicon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animateSubMenuListView(false);
			}
		});

		findViewById(R.id.footer_home_bt).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Restarting this activity and finishing the current one rebuilds the home
						// screen from scratch.
						Intent intent = new Intent(HomeAppActivity.this,
								HomeAppActivity.class);
						startActivity(intent);

						finish();

					}
				});
		// Unlike the drawer entries, the footer buttons finish this activity after starting the
		// target.
		findViewById(R.id.footer_sq_bt).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(HomeAppActivity.this,
								MySquareActivity.class);
						startActivity(intent);

						finish();

					}
				});
		findViewById(R.id.footer_talk_bt).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(HomeAppActivity.this,
								Talk.class);
						startActivity(intent);

						finish();

					}
				});
		findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Search is opened on top; this activity stays in the back stack.
				Intent intent = new Intent(HomeAppActivity.this, SearchActivity.class);
				startActivity(intent);

			}
		});

	}

	/**
	 * Returns true only when Play Services reports SUCCESS; a recoverable problem shows the
	 * platform's error dialog with request code 9000, and anything else finishes the activity.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i("tle", "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets a push registration ID on a background thread and, only when it differs from the stored
	 * DeviceToken, saves it and sends it to the server; nothing runs while the stored token is
	 * "close".
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					// The field properties is checked first so a switched-off state skips the
					// network call entirely.
					if(!properties.getProperty("DeviceToken").equalsIgnoreCase("close")){
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					// register blocks on the network, which is why this runs in doInBackground.
					regid = gcm
							.register("YOUR_GCM_SENDER_ID");
					msg = "Device registered, registration ID=" + regid;
					Log.e("tle", "Device registered");

					Util util = new Util();
					// This local copy shadows the field and is read fresh from the file so the
					// comparison uses the latest stored token.
					Properties properties = util.GetPropertiesFile(context);

					
					String customerID = properties.getProperty("CustomerID");
		

					// Comparison ignores case; a matching ID means nothing is written or sent, so
					// repeated starts don't resend the same token.
					if (!properties.getProperty("DeviceToken").equalsIgnoreCase(
							regid)) {
						util.UpdateProperties(context, "DeviceToken", regid);

						ConnectServer con = new ConnectServer(context);
						con.UpdateDeviceToken(customerID, regid);
						Log.e("tle", "update token");
					}
				}
				else{
					Log.e("tle", "close notification");
				}

			} catch (IOException ex) {
					// Only IOException is caught; the message is returned but onPostExecute
					// ignores it.
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {

			}
		}.execute(null, null, null);
	}

	/**
	 * Slides both menus together by one of their own widths in 150 ms: left (-1.0) when opening
	 * the sub menu, right (+1.0) when closing.
	 */
	public void animateSubMenuListView(Boolean IsOpen) {
		TranslateAnimation menuAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

		if (!IsOpen) {
			menuAnim = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		}
		menuAnim.setDuration(150);
		menuAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Cast assumes mMainMenuLayout sits in a LinearLayout; the margin is the negated
				// layout width, so it needs a fixed pixel width.
				LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) mMainMenuLayout
						.getLayoutParams();
				// After the animation is cleared the view would jump back, so the left margin
				// keeps the main menu pushed out by its width while open and resets it to 0 on
				// close.
				ll.leftMargin = -ll.width;
				if (!IsOpen) {
					ll.leftMargin = 0;
				}
				mMainMenuLayout.clearAnimation();
				mMainMenuLayout.setLayoutParams(ll);
			}

		});
		mMainMenuLayout.startAnimation(menuAnim);
		// The same animation object drives both layouts so they move in step.
		mSubMenuLayout.startAnimation(menuAnim);
	}

	/**
	 * Drawer list adapter for publisher-like rows, recycling item views through a holder stored in
	 * each view's tag.
	 */
	private class MagazineAdapter extends ArrayAdapter<Bundle> {
		private Context mContext;
		private ArrayList<Bundle> MagazineData;

		public MagazineAdapter(Context context, ArrayList<Bundle> Magazines) {
			super(context, R.layout.magazine_drawer_item, Magazines);
			this.mContext = context;
			this.MagazineData = Magazines;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderMagazineDrawerItem holder;
			if (convertView == null) {
				holder = new ViewHolderMagazineDrawerItem();
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.magazine_drawer_item,
						null);
				holder.publisherImg = (ImageView) convertView
						.findViewById(R.id.publisherimage);
				holder.publisherName = (TextView) convertView
						.findViewById(R.id.publishername);
				holder.followAct = (TextView) convertView
						.findViewById(R.id.follow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderMagazineDrawerItem) convertView.getTag();
			}

			// The image is requested at the ImageView's layout-param size, so the layout must give
			// it fixed pixel dimensions.
			int imageWidth = holder.publisherImg.getLayoutParams().width;
			int imageHeight = holder.publisherImg.getLayoutParams().height;

			BitmapManager.INSTANCE.loadBitmap(
					"http://image-"
							+ new Util().RandomImageID()
							+ ".cdn.example/profile/"
							+ MagazineData.get(position)
									.getString("PublisherID") + ".png",
					holder.publisherImg, imageWidth, imageHeight);

			holder.publisherName.setText(MagazineData.get(position).getString(
					"PublisherName"));

			// IsUserFollow "1" shows the Following state; any other value shows Follow.
			if (MagazineData.get(position).getString("IsUserFollow")
					.equals("1")) {
				holder.followAct.setText("Following");
				holder.followAct
						.setBackgroundResource(R.drawable.following_btn);
				// Follow state and publisher ID live in the button's own tags so the shared click
				// handler works on whichever row a recycled view now shows.
				holder.followAct.setTag(R.id.TAG_ISFOLLOW, "true");
			} else {
				holder.followAct.setText("Follow");
				holder.followAct.setBackgroundResource(R.drawable.follow_btn);
				holder.followAct.setTag(R.id.TAG_ISFOLLOW, "false");
			}
			holder.followAct.setTag(R.id.TAG_PUBLISHERID,
					MagazineData.get(position).getString("PublisherID"));
			holder.followAct
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							// The tag holds the string "true" or "false", which Boolean.valueOf
							// turns back into the current state before flipping it.
							Boolean isfollow = Boolean.valueOf(v.getTag(R.id.TAG_ISFOLLOW).toString());
							String publisherID = v.getTag(R.id.TAG_PUBLISHERID).toString();

							DB db = new DB(mContext);

							if (isfollow) {
								v.setTag(R.id.TAG_ISFOLLOW, "false");

								((TextView) v).setText("Follow");
								v.setBackgroundResource(R.drawable.follow_btn);

								// Each tap writes the new state to the DB: 0 for unfollow, 1 for
								// follow.
								db.UpdateFollow(publisherID, 0);

							} else {
								v.setTag(R.id.TAG_ISFOLLOW, "true");

								((TextView) v).setText("Following");
								v.setBackgroundResource(R.drawable.following_btn);
								db.UpdateFollow(publisherID, 1);
							}

						}
					});
			return convertView;

		}

		/**
		 * Holds the three child views of one inflated row so getView skips findViewById on
		 * recycled rows.
		 */
		private class ViewHolderMagazineDrawerItem {
			public ImageView publisherImg;
			public TextView publisherName;
			public TextView followAct;

		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without doing anything else.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		Util u = new Util();
		// Image work is re-enabled only when Util.CheckNetwork passes; otherwise the fetchers keep
		// the exit-early flag set in onPause.
		if (u.CheckNetwork(this)) {
			mImageFetcher.setExitTasksEarly(false);
			mImageFetcherProfile.setExitTasksEarly(false);
			mImageFetcherHomeThumb.setExitTasksEarly(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each fetcher is told to stop pending work and write its cache out before the activity
		// leaves the foreground.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();

		mImageFetcherProfile.setExitTasksEarly(true);
		mImageFetcherProfile.flushCache();
		
		mImageFetcherHomeThumb.setExitTasksEarly(true);
		mImageFetcherHomeThumb.flushCache();
		
		// the task only exists once the home fragment has built its view
		if (checkVersionTask != null) {
			// Only sets a flag; the background check keeps running but its result no longer
			// touches the UI.
			checkVersionTask.SetIsCancel();
		}
		Log.e("tle", "Pause task cancel");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Caches are closed here, after the flushes in onPause.
		mImageFetcher.closeCache();
		mImageFetcherProfile.closeCache();
		mImageFetcherHomeThumb.closeCache();
		if (checkVersionTask != null) {
			checkVersionTask.SetIsCancel();
		}
		Log.e("tle", " Destroytask cancel");

	}

	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}

	public ImageFetcher getImageFetcherProfile() {
		return mImageFetcherProfile;
	}
	
	public ImageFetcher getImageFetcherHomeThumb() {
		return mImageFetcherHomeThumb;
	}

	/**
	 * Enum singleton that downloads, scales and caches bitmaps on a five-thread pool and posts
	 * each result to the waiting ImageView.
	 */
	public enum BitmapManager {
		INSTANCE;

		/**
		 * Shown while a download is pending or when it fails; stays null unless setPlaceholder is
		 * called.
		 */
		Bitmap placeholder;
		/**
		 * Maps each view to the last URL asked for it, with weak keys so dropped views fall out; a
		 * reused view therefore shows only its newest request.
		 */
		Map<ImageView, String> imageViews = Collections
				.synchronizedMap(new WeakHashMap<ImageView, String>());
		/**
		 * Soft references let the system reclaim bitmaps under memory pressure; the map is
		 * synchronized because pool threads write it while the UI thread reads it.
		 */
		private final Map<String, SoftReference<Bitmap>> cache = Collections
				.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		private final ExecutorService pool = Executors.newFixedThreadPool(5);

		public void setPlaceholder(Bitmap bmp) {
			placeholder = bmp;
		}

		public Bitmap getBitmapFromCache(String url) {
			// A cleared soft reference yields null here, which loadBitmap treats the same as a
			// miss and downloads again.
			return cache.containsKey(url) ? cache.get(url).get() : null;
		}

		public void queueJob(final String url, final ImageView imageView,
				final int width, final int height) {
			/* Create handler in UI thread. */
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String tag = imageViews.get(imageView);
					// A result is applied only if the view still expects this URL; if the view was
					// rebound meanwhile, the stale bitmap is dropped.
					if (tag != null && tag.equals(url)) {
						if (msg.obj != null) {
							imageView.setImageBitmap((Bitmap) msg.obj);
						} else {
							imageView.setImageBitmap(placeholder);
							Log.d(null, "fail " + url);
						}
					}
				}
			};

			pool.submit(new Runnable() {
				@Override
				public void run() {
					// Runs on a pool thread; a null result means the download failed and the
					// handler falls back to the placeholder.
					final Bitmap bmp = downloadBitmap(url, width, height);
					Message message = Message.obtain();
					message.obj = bmp;
					Log.d(null, "Magazine item downloaded: " + url);

					handler.sendMessage(message);
				}
			});
		}

		public void loadBitmap(final String url, final ImageView imageView,
				final int width, final int height) {
			// The view's expected URL is recorded before anything else so any older download still
			// in flight for it is ignored on arrival.
			imageViews.put(imageView, url);
			Bitmap bitmap = getBitmapFromCache(url);

			if (bitmap != null) {
				Log.d(null, "Magazine item loaded from cache: " + url);
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageBitmap(placeholder);
				queueJob(url, imageView, width, height);
			}
		}

		/**
		 * Fetches the URL, scales to exactly width by height without keeping the aspect ratio, and
		 * caches the result under the URL; on a malformed URL or IO error it returns null.
		 */
		final Bitmap downloadBitmap(final String url, final int width,
				final int height) {
			try {
				InputStream in = (InputStream) new URL(url).getContent();
				Bitmap bitmap = Bitmap.createScaledBitmap(
						BitmapFactory.decodeStream(in), width, height, false);
				in.close();
				cache.put(url, new SoftReference<Bitmap>(bitmap));
				return bitmap;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Home page content: builds the pager and category grid from the local DB and owns the tasks
	 * that refresh or extend the pager data.
	 */
	public class PlaceholderFragment extends Fragment {
		public PagerAdapter mPagerAdapter;
		private ViewPager mPager;
		private TableLayout tableGrid;
		/**
		 * Page count used to decide whether the next button is shown; updated whenever dataPager
		 * is replaced or extended.
		 */
		private int NUM_PAGES;
		ProgressDialog progDailog;
		View rootView;
		/**
		 * Pager items; first filled in the ScreenSlidePagerAdapter constructor, then replaced by
		 * reloads or appended to by LoadData.
		 */
		public ArrayList<Bundle> dataPager;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			rootView = inflater.inflate(R.layout.fragment_home_app, container,
					false);
			mPager = (ViewPager) rootView.findViewById(R.id.slideBox_pager);
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// Reference length 1.087 times the screen width, equal to the pager height set below;
			// on a 1080 px screen it is 1173, and controls are placed as fractions of it.
			int screen_const = (int) (metrics.widthPixels * 1.087f);
			
			
			newContentBt = (TextView) rootView.findViewById(R.id.new_content);
			// For 1173 this places the button at about x 381, y 17.
			newContentBt.setX(screen_const * 0.325f);
			newContentBt.setY(screen_const * 0.015f);
			newContentBt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					progDailog = ProgressDialog.show(getActivity(), "",
							"Loading new content", true);
					// The dialog shown here is dismissed in ReloadNewContent.onPostExecute once
					// the DB update finishes.
					new ReloadNewContent().execute();
					
					
				}
			});

			ViewGroup.LayoutParams pagerLayout = mPager.getLayoutParams();
			pagerLayout.height = (int) (metrics.widthPixels * 1.087f);
			final ImageView prevBt = (ImageView) rootView
					.findViewById(R.id.prev_home);

			// Both arrow buttons are 13% of the reference length, 152 px for 1173, and sit at 45%
			// of its height.
			int prevBtSize = (int) (screen_const * 0.13f);

			ViewGroup.LayoutParams prv = prevBt.getLayoutParams();
			prv.width = prevBtSize;
			prv.height = prevBtSize;

			prevBt.setX(screen_const * 0.01f);
			prevBt.setY(screen_const * 0.45f);
			// Hidden at start because the pager opens on page 0; onPageSelected shows it again on
			// any later page.
			prevBt.setAlpha(0);

			prevBt.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// ACTION_DOWN sets up to false and falls through into the ACTION_UP case,
					// which then does nothing; only a real ACTION_UP moves the pager back.
					// Returning true consumes every event, including moves.
					Boolean up = true;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						up = false;
					case MotionEvent.ACTION_UP:
						if (up) {
							mPager.setCurrentItem(mPager.getCurrentItem() - 1);
						}
						break;
					}
					
					return true;
				}
			});

			final ImageView nextBt = (ImageView) rootView
					.findViewById(R.id.next_home);
			ViewGroup.LayoutParams nxt = nextBt.getLayoutParams();
			nxt.width = prevBtSize;
			nxt.height = prevBtSize;

			nextBt.setX(screen_const * 0.775f);
			nextBt.setY(screen_const * 0.45f);
			nextBt.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Same fall-through as the previous button: only ACTION_UP advances the pager
					// by one.
					Boolean up = true;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						up = false;
					case MotionEvent.ACTION_UP:
						if (up) {
							mPager.setCurrentItem(mPager.getCurrentItem() + 1);
						}
						break;
					}
					return true;
				}
			});

			// Built with the fragment manager this fragment belongs to; the constructor also fills
			// dataPager and NUM_PAGES, which the page listener relies on.
			mPagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
			mPager.setAdapter(mPagerAdapter);
			mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Both arrows are hidden first, then each is made fully opaque (255) only when
					// it leads to a page.
					prevBt.setAlpha(0);
					nextBt.setAlpha(0);
					if (mPager.getCurrentItem() != 0) {
						prevBt.setAlpha(255);
					}

					// near the end of the loaded pages: fetch the next batch
					if (dataPager.size() - 3 == position) {

						// With 20 loaded pages this fires when position 17 is selected. NUM_PAGES
						// is read right after execute(); onPostExecute updates it once the batch
						// is appended.
						LoadData loadData = new LoadData(
								(new DB(getActivity().getBaseContext())
										.GetMinMBIDOfHomeContent()));
						loadData.execute();
						NUM_PAGES = mPagerAdapter.getCount();
					}

					if (mPager.getCurrentItem() != (NUM_PAGES - 1)) {
						nextBt.setAlpha(255);
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
					// Stops the enclosing views from taking the horizontal swipe and keeps the
					// home ScrollView at its top while the pager moves.
					mPager.getParent().requestDisallowInterceptTouchEvent(true);
					ScrollView sv = (ScrollView) rootView
							.findViewById(R.id.home_scroll);
					sv.scrollTo(0, 0);
				}
			});

			tableGrid = (TableLayout) rootView.findViewById(R.id.table_grid);
			List<Bundle> imageCategoryBundle;

			// Only categories the user follows, checked by their NameTH, go into the grid.
			List<Bundle> _imageCategoryBundle = new DB(getActivity()
					.getBaseContext()).GetHomeCategory();
			imageCategoryBundle = new ArrayList<Bundle>();
			for (int i = 0; i < _imageCategoryBundle.size(); i++) {
				Bundle b = _imageCategoryBundle.get(i);

				DB db = new DB(HomeAppActivity.this);

				if (db.CheckFollowingCate(b.getString("NameTH"))) {
					imageCategoryBundle.add(b);
				}
			}

			// With no followed categories the user is sent to pick some and this activity is
			// finished.
			if (imageCategoryBundle.size() == 0) {
				Intent intent = new Intent(HomeAppActivity.this,
						CategorySelectActivity.class);
				startActivity(intent);

				finish();
			}

			int cateItem = 0;
			int i = 0;
			// Each cell is a third of the screen width and square; a 1080 px screen gives 360 px
			// cells, and seven categories make rows of 3, 3 and 1.
			int reqWidth = metrics.widthPixels / 3;
			ViewGroup.LayoutParams imgLay = new ViewGroup.LayoutParams(reqWidth, reqWidth);

			while (cateItem < imageCategoryBundle.size()) {
				// ----------- Create row for table ---------
				TableRow tr = new TableRow(getActivity().getBaseContext());
				tr.setLayoutParams(new ViewGroup.LayoutParams(metrics.widthPixels,
						reqWidth));
				tr.setPadding(0, 10, 0, 0);
				// Fills up to three cells per row while cateItem walks the list; the outer loop
				// starts a new row until every category is placed.
				for (i = 0; i < 3 && cateItem < imageCategoryBundle.size(); cateItem++, i++) {
					final Bundle b = imageCategoryBundle.get(cateItem);

					// ----------- ImageView -----------
					FrameLayout lay = new FrameLayout(getActivity());
					lay.setMinimumHeight(reqWidth);
					lay.setMinimumWidth(reqWidth);
					lay.setPadding(0, 0, 3, 0);

					ImageView imgV = new ImageView(getActivity());
					imgV.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imgV.setLayoutParams(imgLay);

					// Spaces in the image URL are encoded as %20 before the download.
					BitmapManager.INSTANCE.loadBitmap(
							b.getString("ImageUrl").replace(" ", "%20"), imgV,
							reqWidth, reqWidth);

					TextView txv = new TextView(getActivity());
					txv.setText(b.getString("NameTH"));
					txv.setGravity(Gravity.CENTER_HORIZONTAL);
					txv.setPadding(0, 10, 0, 0);
					txv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					txv.setShadowLayer(10, 0, 0, Color.BLACK);
					txv.setTextColor(Color.WHITE);
					txv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

					lay.addView(imgV);
					lay.addView(txv);

					// Same ACTION_DOWN fall-through as the pager arrows, so a category opens only
					// on ACTION_UP.
					lay.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							Boolean up = true;
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								up = false;
							case MotionEvent.ACTION_UP:
								if (up) {
									Util u = new Util();
									// Nothing opens without a network; otherwise CategoryID, which
									// must parse as an int or parseInt throws
									// NumberFormatException, and the name are passed on and this
									// activity is finished.
									if (u.CheckNetwork(HomeAppActivity.this)) {
										Intent intent = new Intent(
												getActivity().getBaseContext(),
												IndexCategoryActivity.class);
										intent.putExtra(
												"categoryid",
												Integer.parseInt(b
														.getString("CategoryID")));
										intent.putExtra("categoryname",
												b.getString("NameTH"));
										startActivity(intent);

										finish();
									}
								}
								break;
							}
							return true;
						}

					});
					tr.addView(lay);
				}
				tableGrid.addView(tr);
			}

			// Started each time the view is built and stored in the activity field so onPause and
			// onDestroy can flag it.
			checkVersionTask = new CheckVersion();
			checkVersionTask.execute();

			return rootView;
		}

		/**
		 * Updates home content in the DB off the UI thread, then reloads the pager and restarts
		 * the activity so the whole screen is rebuilt.
		 */
		private class ReloadNewContent extends AsyncTask<Void, Void, Boolean>{


			@Override
			protected Boolean doInBackground(Void... params) {
				DB db = new DB(getActivity());
				Boolean result = false;
				result = db.UpdateHomeContent();
				
				return result;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				
				dataPager = GetPagerData();
				NUM_PAGES = dataPager.size();

				mPagerAdapter.notifyDataSetChanged();
				mPager.setCurrentItem(0);
				// Assumes progDailog was shown by the new-content button before this task started.
				progDailog.dismiss();
				
				Intent intent = new Intent(HomeAppActivity.this, HomeAppActivity.class);
				
				
				startActivity(intent);
				
				finish();
				
			}
		}
		
		/**
		 * Reads the stored home timeline that backs the pager.
		 */
		private ArrayList<Bundle> GetPagerData() {
			DB db = new DB(getActivity().getBaseContext());
			ArrayList<Bundle> _data = db.GetHomeContentTimline();
			return _data;
		}

		/**
		 * Returns an empty list when the DB call throws, as it does when the server can't be
		 * reached or answers without topics.
		 */
		private ArrayList<Bundle> GetFetchData(int mbID) {
			ArrayList<Bundle> _data = new ArrayList<Bundle>();
			DB db = new DB(getActivity().getBaseContext());
			try {
				_data = db.GetNextTopicFromMbID(mbID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return _data;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		/**
		 * Fetches home items after the given MBID and appends them to dataPager; an empty result
		 * leaves the pager unchanged.
		 */
		private class LoadData extends AsyncTask<Void, Void, List<Bundle>> {
			private final int mbid;

			public LoadData(int mbid) {
				this.mbid = mbid;
			}

			@Override
			protected List<Bundle> doInBackground(Void... params) {
				List<Bundle> bOutput = GetFetchData(mbid);
				return bOutput;
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute(List<Bundle> data) {
				super.onPostExecute(data);
				for (Bundle f : data) {
					dataPager.add(f);
				}
				// NUM_PAGES is corrected here, after the append, and the adapter is told to pick
				// up the new count.
				NUM_PAGES = dataPager.size();
				mPagerAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * Refreshes home data through the DB, then resets the pager to its first page; a failure
		 * leaves result false but the pager is still reloaded.
		 */
		private class ReloadHome extends AsyncTask<Void, Void, Boolean> {

			@Override
			protected Boolean doInBackground(Void... params) {
				DB db = new DB(getActivity());
				Boolean result = false;
				try {
					result = db.RefreshHomeData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				dataPager = GetPagerData();
				NUM_PAGES = dataPager.size();

				mPagerAdapter.notifyDataSetChanged();
				mPager.setCurrentItem(0);
				// Like ReloadNewContent, it expects progDailog to be showing already.
				progDailog.dismiss();
			}

		}

		/**
		 * Creates one HomeSlideBoxFragment per dataPager entry; getCount reads the live list size,
		 * so appends show up after notifyDataSetChanged.
		 */
		private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

			public ScreenSlidePagerAdapter(FragmentManager fragmentManager) {
				super(fragmentManager);
				dataPager = GetPagerData();
				NUM_PAGES = dataPager.size();
			}

			@Override
			public Fragment getItem(int position) {
				return HomeSlideBoxFragment.create(dataPager
						.get(position));
			}

			@Override
			public int getCount() {
				return dataPager.size();
			}
		}

	}

	/**
	 * Asks the DB, with the current properties, whether newer home content exists, and shows
	 * newContentBt when it does.
	 */
	private class CheckVersion extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Set on the UI thread by onPause or onDestroy and read in onPostExecute, also on the UI
		 * thread.
		 */
		boolean isCancel = false;
		@Override
		protected Boolean doInBackground(Void... params) {
			DB db = new DB(HomeAppActivity.this);
			Boolean result = false;
			result = db.CheckHomeVersion(properties);
			return result;
		}
		
		protected void SetIsCancel(){
			isCancel = true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The button is shown only for a true result on an activity that hasn't been paused or
			// destroyed since the task began.
			if (result && !isCancel) {
				newContentBt.setVisibility(View.VISIBLE);
			} else {
				Log.e("tle", "not set ui");
			}
		}
	}

}
