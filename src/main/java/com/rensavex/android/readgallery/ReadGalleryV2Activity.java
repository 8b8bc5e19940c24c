/*
 * Shows a gallery passed in through the launching Intent as a scrolling list with one row per
 * page, each with love, keep and share actions, and adds a who-loved/who-kept panel and a
 * latest-issue panel to the last page. onCreate reads the customer settings, sets up the Facebook
 * lifecycle helper and an ImageFetcher backed by a memory and disk cache, then adds a
 * PlaceholderFragment whose ListDataAdapter builds every row. Page pictures load through
 * ImageFetcher, while profile pictures and covers go through the BitmapManager singleton. Facebook
 * sharing runs through performPublish, which records a PendingAction that handlePendingAction
 * carries out once the session holds publish permission.
 */
package com.rensavex.android.readgallery;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.rensavex.android.R;
import com.rensavex.android.common.DB;
import com.rensavex.android.common.Util;
import com.rensavex.android.common.ZoomPinch;
import com.rensavex.android.home.HomeAppActivity;
import com.rensavex.android.image.util.ImageCache;
import com.rensavex.android.image.util.ImageFetcher;
import com.rensavex.android.image.util.ImageWorker;
import com.rensavex.android.readmagazine.ReadMagazineActivity;
import com.rensavex.android.square.MySquareActivity;
import com.rensavex.android.square.SeeAllAlbumActivity;
import com.rensavex.android.talk.Talk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lifecycle overrides keep the ImageFetcher and the UiLifecycleHelper in step with the
 * activity: onPause stops image work and flushes the cache, onResume restarts work only when the
 * network check passes, and onDestroy closes the cache.
 */
public class ReadGalleryV2Activity extends FragmentActivity {
	/**
	 * Created in onCreate with a target size of twice the screen width; each row's page picture is
	 * loaded through it.
	 */
	private ImageFetcher mImageFetcher;
	/**
	 * Subdirectory name handed to ImageCacheParams for the on-disk part of the image cache.
	 */
	private static final String IMAGE_CACHE_DIR = "gallery";
	/**
	 * The "bookdata" list from the Intent; the fragment reads the same extra again for itself
	 * rather than using this field.
	 */
	ArrayList<Bundle> bookGalleryData;
	/**
	 * The "lastissuedata" list from the Intent; the last-page row shows only element 0 and hides
	 * the latest-issue panel when the list is empty.
	 */
	ArrayList<Bundle> lastIssue;
	/**
	 * Parsed from the "CustomerID" property with Integer.valueOf, so a missing or non-numeric
	 * value throws NumberFormatException inside onCreate.
	 */
	private int _customerID;
	/**
	 * Shown as the author name on a reply row the user posts.
	 */
	private String _name;
	/**
	 * Sized to the container in onCreate; supplies the centring matrix and handles touch gestures
	 * for the full-screen zoom overlay.
	 */
	private ZoomPinch _zoom;
	/**
	 * The "groupid" extra; it keys the love and keep lookups that fill the last-page panel.
	 */
	private String groupID;
	
	/**
	 * The Facebook permission performPublish asks for; hasPublishPermission checks for the same
	 * literal.
	 */
	private static final String PERMISSION = "publish_actions";

	/**
	 * Key under which onSaveInstanceState stores the name of pendingAction.
	 */
	private final String PENDING_ACTION_BUNDLE_KEY = "com.example.test:PendingAction";

	/**
	 * Forwards lifecycle calls and activity results to the Facebook SDK; it is created in
	 * onCreate, so onSaveInstanceState, onPause and onDestroy depend on onCreate having run.
	 */
	private UiLifecycleHelper uiHelper;

	// Facebook user and other fields used by the status update
	private GraphUser user;
	/**
	 * tags and place go straight into newStatusUpdateRequest, and postStatusUpdate posts directly
	 * only when user is non-null.
	 */
	private List<GraphUser> tags;
	private GraphPlace place;

	/**
	 * What to publish once a session with publish permission exists; NONE means nothing is
	 * waiting.
	 */
	protected enum PendingAction {
		NONE, POST_PHOTO, POST_STATUS_UPDATE
	}

	/**
	 * Set by performPublish, postPhoto and postStatusUpdate, cleared by handlePendingAction before
	 * it dispatches, and cleared when the user cancels or is refused authorisation.
	 */
	private PendingAction pendingAction = PendingAction.NONE;

	/**
	 * Starts true, which sends postStatusUpdate down its share-dialog branch.
	 */
	private boolean canPresentShareDialog = true;

	/**
	 * Typed view over the response GraphObject so showPublishResult can read the id of the posted
	 * object.
	 */
	protected interface GraphObjectWithId extends GraphObject {
		String getId();
	}
	
	/**
	 * The row Bundle chosen in the share popup; postPhoto reads Title, BoardDetailID and
	 * BookImagePath from it, so it has to be set before onClickPostPhoto runs.
	 */
	private Bundle _shareData;

	/**
	 * Called through SessionStatusCallback on every session change. When a publish is waiting and
	 * the user cancelled or authorisation failed, it tells the user and drops the action; when the
	 * token is updated, such as after new permissions are granted, it runs the waiting action.
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		if (pendingAction != PendingAction.NONE
				&& (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException)) {
			new AlertDialog.Builder(this).setTitle("cancelled")
					.setMessage("permission not grant")
					.setPositiveButton("ok", null).show();
			pendingAction = PendingAction.NONE;
		} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
			handlePendingAction();
		}
	}

	/**
	 * Reads and clears pendingAction before dispatching, so a second call arriving for the same
	 * session change finds NONE and posts nothing; NONE has no case in the switch, which is why
	 * the incomplete-switch warning is suppressed.
	 */
	@SuppressWarnings("incomplete-switch")
	private void handlePendingAction() {
		PendingAction previouslyPendingAction = pendingAction;
		// These actions may re-set pendingAction if they are still pending, but
		// we assume they
		// will succeed.
		pendingAction = PendingAction.NONE;

		switch (previouslyPendingAction) {
		case POST_PHOTO:
			postPhoto();
			break;
		case POST_STATUS_UPDATE:
			postStatusUpdate();
			break;
		}
	}

	/**
	 * True only when there is an active session whose permission list contains the publish
	 * permission; with no active session it returns false.
	 */
	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return session != null
				&& session.getPermissions().contains("publish_actions");
	}

	/**
	 * Runs onSessionStateChange and then handlePendingAction whenever the session is open. On
	 * OPENED_TOKEN_UPDATED both paths reach handlePendingAction, but the first one resets
	 * pendingAction to NONE, so the second does nothing and the post goes out once.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
			if (session.isOpened()) {
				handlePendingAction();
			}
		}
	}

	/**
	 * Picks the dialog title and text from whether the SDK reported an error: a fixed success text
	 * when error is null, otherwise the SDK's error message.
	 */
	private void showPublishResult(String message, GraphObject result,
			FacebookRequestError error) {
		String title = null;
		String alertMessage = null;
		if (error == null) {
			title = "success";
			result.cast(GraphObjectWithId.class).getId();
			alertMessage = "post success";

		} else {
			title = "error";
			alertMessage = error.getErrorMessage();
		}

		new AlertDialog.Builder(this).setTitle(title).setMessage(alertMessage)
				.setPositiveButton("ok", null).show();
	}

	/**
	 * Builds the native Facebook share dialog with a fixed name, description and link;
	 * postStatusUpdate is its only caller.
	 */
	private FacebookDialog.ShareDialogBuilder createShareDialogBuilder() {
		return new FacebookDialog.ShareDialogBuilder(this)
				.setName("Hello Facebook")
				.setDescription(
						"The 'Hello Facebook' sample application showcases simple Facebook integration")
				.setLink("http://developers.facebook.com/android");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// PlaceholderFragment is an inner class that the platform can't re-create from saved
		// state, so no saved fragments are restored and the fragment is added below every time.
		super.onCreate(null);
		setContentView(R.layout.activity_read_gallery_v2);
		Util u = new Util();
		// Customer id and name are read once from the properties file through Util and kept for
		// the life of the activity.
		Properties props = u.GetPropertiesFile(this);
		_customerID = Integer.valueOf(props.getProperty("CustomerID"));
		_name = props.getProperty("CustomerName");

		// The helper gets the SessionStatusCallback here and the saved state on the next line, so
		// the SDK can restore its session.
		uiHelper = new UiLifecycleHelper(this, new SessionStatusCallback());
		uiHelper.onCreate(savedInstanceState);

		// These parameters only take effect through addImageCache below, which attaches the memory
		// and disk cache to the fetcher.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, IMAGE_CACHE_DIR);

		// Set memory cache to 25% of mem class
		cacheParams.setMemCacheSizePercent(0.25f);

		DisplayMetrics ds = getResources().getDisplayMetrics();

		// Target size for fetched page images; for example a 720-pixel-wide screen gives 1440.
		mImageFetcher = new ImageFetcher(this, ds.widthPixels * 2);
		// The cache is attached through the support FragmentManager that addImageCache is given.
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		// Fade-in is off, so a loaded page picture appears at once.
		mImageFetcher.setImageFadeIn(false);

		Intent i = getIntent();

		groupID = i.getStringExtra("groupid");
		// Both lists are read once from the Intent; the adapter and the last-page panel use them
		// as they are.
		bookGalleryData = getIntent().getParcelableArrayListExtra("bookdata");
		lastIssue = getIntent().getParcelableArrayListExtra("lastissuedata");

		if (getFragmentManager().findFragmentById(R.id.fragment_layout) == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.fragment_layout, new PlaceholderFragment())
					.commit();
		} 

		// The ZoomPinch must be sized to the container before a page picture is tapped, because
		// GetCenterScreenMatrix works from the screen size read here.
		_zoom = new ZoomPinch();

		LinearLayout readgallerywrapper = (LinearLayout) findViewById(R.id.container);
		_zoom.GetScreenSize(readgallerywrapper);
		
		Button zoomClose = (Button)findViewById(R.id.ZoomClose);
		// Hides the zoom overlay by climbing two parents from the button, which relies on the
		// layout nesting the button in a RelativeLayout inside the overlay's LinearLayout.
		zoomClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RelativeLayout parent = (RelativeLayout)v.getParent();
				LinearLayout popup = (LinearLayout)parent.getParent();
				popup.setVisibility(View.INVISIBLE);
			}
		});
		 
		// Each footer button starts its screen with FLAG_ACTIVITY_CLEAR_TOP, which reuses that
		// screen if it is already in the task and drops everything above it, then finishes this
		// activity.
		findViewById(R.id.footer_home_bt).setOnClickListener(new View.OnClickListener() {
			@Override		
			public void onClick(View v) {
				Intent myIntent = new Intent(ReadGalleryV2Activity.this, HomeAppActivity.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ReadGalleryV2Activity.this.startActivity(myIntent);
				ReadGalleryV2Activity.this.finish();
			}
		});
		findViewById(R.id.footer_sq_bt).setOnClickListener(new View.OnClickListener() {
			@Override		
			public void onClick(View v) {
				Intent myIntent = new Intent(ReadGalleryV2Activity.this, MySquareActivity.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ReadGalleryV2Activity.this.startActivity(myIntent);
				ReadGalleryV2Activity.this.finish();
			}
		});
		findViewById(R.id.footer_talk_bt).setOnClickListener(new View.OnClickListener() {
			@Override		
			public void onClick(View v) {
				Intent myIntent = new Intent(ReadGalleryV2Activity.this, Talk.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ReadGalleryV2Activity.this.startActivity(myIntent);
				ReadGalleryV2Activity.this.finish();
			}
		});
	}

	/**
	 * Saves the SDK session state and the name of the waiting publish action along with the normal
	 * state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
		outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the SDK can finish login and permission flows and report share-dialog
		// outcomes to dialogCallback.
		uiHelper.onActivityResult(requestCode, resultCode, data,
				dialogCallback);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Util u = new Util();
		// Image work restarts only when the network check passes; otherwise the fetcher stays in
		// the exit-early state onPause put it in.
		if (u.CheckNetwork(this)) {
			mImageFetcher.setExitTasksEarly(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
		// Outstanding image loads are told to stop and the cache is written out before the
		// activity leaves the foreground.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		// After closeCache the fetcher has no cache left, so this must stay the last use of
		// mImageFetcher.
		mImageFetcher.closeCache();
	}

	/**
	 * Inflates the list, attaches a footer holding a progress bar and a label, and binds a
	 * ListDataAdapter over the "bookdata" list; it also holds the network and layout helpers the
	 * rows use.
	 */
	public class PlaceholderFragment extends Fragment {
		/**
		 * getView overwrites this with the picture view of the row it bound most recently, so
		 * onDestroy cancels only that view's load.
		 */
		ImageView imgBoardDetail;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_read_gallery_v2, container, false);

			ListView lv = (ListView) rootView.findViewById(android.R.id.list);
			// The footer is inflated without a parent and added to the list as a footer view.
			RelativeLayout footerLayout = (RelativeLayout)inflater.inflate(R.layout.list_footer, null);
			ProgressBar progess = (ProgressBar)footerLayout.findViewById(R.id.marker_progress);
			TextView txtLoading = (TextView)footerLayout.findViewById(R.id.footer);
			lv.addFooterView(footerLayout);
			
			// The same list the activity keeps in bookGalleryData, read again from the activity's
			// Intent.
			List<Bundle> data = getActivity().getIntent().getParcelableArrayListExtra(
							"bookdata");
			ListDataAdapter la = new ListDataAdapter(getActivity(),
					R.layout.index_cate_listrow, data, progess, txtLoading);
			lv.setAdapter(la);

			return rootView;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if (imgBoardDetail != null) {
				ImageWorker.cancelWork(imgBoardDetail);
				imgBoardDetail.setImageDrawable(null);
			}
		}

		/**
		 * android.app.Fragment has no findViewById, so the call resolves to the enclosing activity
		 * and finds the loading overlay in the activity layout; bringToFront places it above the
		 * list while shown.
		 */
		private void LoadingSpinner(Boolean isShow) {
			RelativeLayout loading = (RelativeLayout) findViewById(R.id.loading);
			if (isShow) {
				loading.bringToFront();
				loading.setVisibility(View.VISIBLE);
			} else {
				loading.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Sends params as a JSON body, reads the reply as UTF-8 lines joined without separators
		 * and parses the result as one JSONObject. The connect timeout is 10 seconds, and any
		 * exception or a null response gives null, so callers must check for null.
		 */
		private JSONObject PostJsonRequest(String urlRequest, JSONObject params) {
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); // Timeout
			HttpResponse response;
			JSONObject jObj = null;
			try {
				HttpPost post = new HttpPost(urlRequest);
				StringEntity se = new StringEntity(params.toString());
				se.setContentType(new BasicHeader("Content-Type",
						"application/json"));
				post.setEntity(se);
				response = client.execute(post);
				if (response != null) {
					InputStream in = response.getEntity().getContent();
					BufferedReader bf = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
					StringBuilder sd = new StringBuilder();
					String inputStr;
					while ((inputStr = bf.readLine()) != null) {
						sd.append(inputStr);
					}
					jObj = new JSONObject(sd.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jObj;
		}

		/**
		 * Scales the real height to a width equal to the screen width, multiplying before dividing
		 * so integer division loses little. Example: a 1080-pixel screen and an 800 by 600 image
		 * give 1080 * 600 / 800 = 810; a realWidth of zero throws ArithmeticException.
		 */
		public int CalculateHeightLayout(DisplayMetrics ds, int realWidth,
				int realHeight) {
			int imageWidth = ds.widthPixels;
			int imageHeight = imageWidth * realHeight / realWidth;
			return imageHeight;
		}

		/**
		 * Builds one row per page Bundle and reuses recycled rows through ViewHolder; it also
		 * loads the board names offered in the keep popup once, when it is created.
		 */
		private class ListDataAdapter extends ArrayAdapter<Bundle> {
			/**
			 * The same list handed to the superclass, so the love click's edits to these Bundles
			 * are what later getView calls show.
			 */
			private List<Bundle> data;
			private final LayoutInflater inflator;
			private final Context context;
			private final TextView txtLoading;
			private final ProgressBar progessBar;

			private final DisplayMetrics ds;
			/**
			 * Screen width divided by 1.26 and truncated; for example 1080 gives 857.
			 */
			private int imageBoardDetailHeight;

			/**
			 * Boards are read from the local DB once; boardName is the matching list of names
			 * shown in the keep popup, and boards created from the popup are not added to it.
			 */
			private ArrayList<Bundle> boardData;
			private List<String> boardName;

			private LinearLayout talkWrapper;
			private boolean isRenderTopic = false;

			public ListDataAdapter(Context context, int textViewResourceId,
					List<Bundle> objects, ProgressBar progessBar,
					TextView txtLoading) {
				super(context, textViewResourceId, objects);
				this.data = objects;
				this.inflator = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				this.context = context;
				this.txtLoading = txtLoading;
				this.progessBar = progessBar;
				ds = getResources().getDisplayMetrics();

				imageBoardDetailHeight = (int) (ds.widthPixels / 1.26f);

				// for keep popup
				DB db = new DB(context);
				boardData = db.GetBoardName();
				boardName = new ArrayList<String>();
				for (int i = 0; i < boardData.size(); i++) {
					boardName.add(boardData.get(i).getString("BoardName"));
				}

				// The footer's spinner and label are hidden as soon as the adapter exists; nothing
				// in the adapter shows them again.
				progessBar.setVisibility(View.GONE);
				txtLoading.setVisibility(View.GONE);
			}

			/**
			 * Holds lookups for every view in the row layout. All rows use one layout, and getView
			 * switches the first-page header, the plain title and the last-page footer on or off,
			 * so a recycled row always carries all of them.
			 */
			class ViewHolder {
				public TextView galleryPage;
				public TextView galleryTitle;
				public ImageView galleryImage;
				public TextView galleryDesc;
				public RelativeLayout layoutLoveBt;
				public TextView txtLoveScoreBt;
				public ImageView imgLoveBt;
				public RelativeLayout layoutKeepBt;
				public TextView txtKeepScoreBt;
				public RelativeLayout layoutShareBt;

				// for first page
				public LinearLayout readgalleryview;
				public ImageView PuplisherImage;
				public TextView publisherName;
				public TextView galleryTitleHead;
				public TextView galleryPostTime;
				public TextView galleryPostDate;

				// for last page
				public LinearLayout readgalleryviewchild;
				public LinearLayout footer_magazine;
				public TextView readcolumn;
				public RelativeLayout lastedIssue;
				public ImageView coverImage;
				public TextView MagazineName1;
				public TextView MagazineVolume;
				public TextView MagazinePrice;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row;
				ViewHolder holder;
				// A new row is inflated only when there is nothing to recycle; the holder is
				// stored as the row's tag so later calls skip the lookups.
				if (convertView == null) {
					row = inflator.inflate(R.layout.read_gallery_fragment, null);
					holder = new ViewHolder();

					holder.galleryPage = (TextView) row
							.findViewById(R.id.galleryPage);
					holder.galleryTitle = (TextView) row
							.findViewById(R.id.galleryTitle);
					holder.galleryImage = (ImageView) row
							.findViewById(R.id.galleryImage);
					holder.galleryDesc = (TextView) row.findViewById(R.id.desc);
					holder.layoutLoveBt = (RelativeLayout) row
							.findViewById(R.id.socialLove);
					holder.txtLoveScoreBt = (TextView) row
							.findViewById(R.id.textLove);
					holder.imgLoveBt = (ImageView) row
							.findViewById(R.id.imageLove);
					holder.layoutKeepBt = (RelativeLayout) row
							.findViewById(R.id.socialKeep);
					holder.txtKeepScoreBt = (TextView) row
							.findViewById(R.id.textKept);
					holder.layoutShareBt = (RelativeLayout) row
							.findViewById(R.id.socialShare);
					holder.readgalleryview = (LinearLayout) row
							.findViewById(R.id.readgalleryview);
					holder.PuplisherImage = (ImageView) row
							.findViewById(R.id.PuplisherImage);
					holder.publisherName = (TextView) row
							.findViewById(R.id.publisherName);
					holder.galleryTitleHead = (TextView) row
							.findViewById(R.id.galleryTitleHead);
					holder.galleryPostTime = (TextView) row
							.findViewById(R.id.galleryPostTime);
					holder.galleryPostDate = (TextView) row
							.findViewById(R.id.galleryPostDate);
					holder.footer_magazine = (LinearLayout) row
							.findViewById(R.id.footer_magazine);
					holder.readgalleryviewchild = (LinearLayout) row
							.findViewById(R.id.readgalleryviewchild);
					holder.readcolumn = (TextView) row
							.findViewById(R.id.readcolumn);
					holder.lastedIssue = (RelativeLayout) row
							.findViewById(R.id.lastedIssue);
					holder.coverImage = (ImageView) row
							.findViewById(R.id.coverImage);
					holder.MagazineName1 = (TextView) row
							.findViewById(R.id.MagazineName1);
					holder.MagazineVolume = (TextView) row
							.findViewById(R.id.MagazineVolume);
					holder.MagazinePrice = (TextView) row
							.findViewById(R.id.MagazinePrice);
					row.setTag(holder);
				} else {
					row = convertView;
					holder = (ViewHolder) convertView.getTag();
				}

				// The row's Bundle; the click listeners below capture it, so each listener acts on
				// the page its row was last bound to.
				final Bundle b = data.get(position);

				final TextView keepTextBt;
				final TextView loveTextBt;
				final ImageView loveImageBt;
				final int mirrorPosition;

				// BoardDetailID is stored as a string and parsed here, so a non-numeric value
				// throws NumberFormatException.
				final int boardDetailID = Integer.parseInt(b
						.getString("BoardDetailID"));

				// picture board detail
				imgBoardDetail = holder.galleryImage;
				// The picture fills the screen width, and its height keeps the page's FullWidth to
				// FullHeight ratio through CalculateHeightLayout.
				ViewGroup.LayoutParams layoutBoard = imgBoardDetail.getLayoutParams();
				layoutBoard.width = ds.widthPixels;

				layoutBoard.height = CalculateHeightLayout(ds,
						Integer.parseInt(b.getString("FullWidth")),
						Integer.parseInt(b.getString("FullHeight")));

				// Only spaces in the path are percent-encoded before the fetch; other characters
				// are passed through unchanged.
				mImageFetcher.loadImage(b.getString("BookImagePath").replace(
						" ", "%20"), imgBoardDetail);
				// pageNo is one-based. The first page shows the publisher header and hides the
				// plain title, and every other page does the reverse; because rows are recycled,
				// both branches must set both views.
				int pageNo = position + 1;
				if (pageNo == 1) {
					holder.readgalleryview.setVisibility(View.VISIBLE);
					holder.galleryTitle.setVisibility(View.GONE);

					final String publisherID = b.getString("SellerID");
					// The profile picture URL is built from a host number given by
					// Util.RandomImageID and the seller id.
					String urlImgPub = "http://image-" + new Util().RandomImageID()
							+ ".zinehub.example/profile/" + publisherID + ".png";

					// With fixRatio 0, BitmapManager scales the downloaded picture to exactly 100
					// by 100.
					BitmapManager.INSTANCE.loadBitmap(urlImgPub,
							holder.PuplisherImage, 100, 100, 0.0f, ds);

					// Opens the seller's MySquareActivity, passing the seller id as the string
					// extra "customerid".
					holder.PuplisherImage.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											ReadGalleryV2Activity.this,
											MySquareActivity.class);
									intent.putExtra("customerid", publisherID);
									startActivity(intent);
								}
							});

					holder.publisherName.setText(b.getString("Head"));
					holder.galleryTitleHead.setText(b.getString("Title"));
					holder.galleryPostTime.setText(b.getString("DateTime"));
					holder.galleryPostDate.setText(b.getString("DateDay"));
				} else {
					holder.readgalleryview.setVisibility(View.GONE);
					holder.galleryTitle.setVisibility(View.VISIBLE);
					holder.galleryTitle.setText(b.getString("Title"));
				}

				// Example: the third row of five shows "Page 3 / 5".
				holder.galleryPage.setText("Page " + pageNo + " / "
						+ data.size());
				holder.galleryDesc.setText(b.getString("Description"));

				// A tap on a page whose IsStreaming flag is "false", compared without case, shows
				// the displayed bitmap in the zoom overlay; any other value opens PlayVDOActivity
				// with the page's VideoLink.
				holder.galleryImage
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (b.getString("IsStreaming").equalsIgnoreCase(
										"false")) {
									ImageView view = (ImageView) v;
									BitmapDrawable drawable = (BitmapDrawable) view
											.getDrawable();
									// you get bitmap from bitmapdrawable
									Bitmap bitmap = drawable.getBitmap();

									// A null bitmap means the picture has not arrived yet, so a
									// toast is shown instead of the overlay.
									if (bitmap != null) {
										int imageWidth = bitmap.getWidth();
										int imageHeight = bitmap.getHeight();

										ImageView zoomImg = (ImageView) findViewById(R.id.ZoomImg);
										// The matrix centres the bitmap in the overlay; the touch
										// listener passes every event to ZoomPinch and returns
										// true so the view keeps receiving the whole gesture.
										Matrix m = _zoom.GetCenterScreenMatrix(
												imageWidth, imageHeight);
										zoomImg.setImageBitmap(bitmap);
										zoomImg.setImageMatrix(m);
										zoomImg.setOnTouchListener(new View.OnTouchListener() {
													@Override
													public boolean onTouch(
															View v,
															MotionEvent event) {
														_zoom.onTouch(v, event);
														return true;
													}
												});

										LinearLayout zoomWrapper = (LinearLayout) findViewById(R.id.ZoomWrapper);
										zoomWrapper.setVisibility(View.VISIBLE);
										// bringToFront puts the overlay above the list; the
										// ZoomClose button hides it again.
										zoomWrapper.bringToFront();
									} else {
										Toast.makeText(ReadGalleryV2Activity.this,
												"กำลังดาวโหลดภาพ",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Intent newIntent = new Intent(
											getActivity(), PlayVDOActivity.class);
									newIntent.putExtra("videolink",
											b.getString("VideoLink"));
									startActivity(newIntent);
								}
							}
						});

				// IsLoved 1 shows the filled icon and any other value the outline icon; both
				// branches run because rows are recycled.
				if (b.getInt("IsLoved") == 1) {
					holder.imgLoveBt.setImageResource(R.drawable.loved);
				} else {
					holder.imgLoveBt.setImageResource(R.drawable.love);
				}

				final int loveScore = b.getInt("LoveScore");
				holder.txtLoveScoreBt.setText(Integer.toString(loveScore));

				loveTextBt = holder.txtLoveScoreBt;
				loveImageBt = holder.imgLoveBt;

				// mirrorPosition and p both hold this row's position so the click listener and its
				// background thread can reach the same Bundle.
				mirrorPosition = position;
				final int p = position;
				// Acts only while IsLoved is 0. It updates the label, the Bundle and the icon at
				// once and writes to the DB on a background thread. Example: LoveScore 4 makes the
				// label show 5, sets LoveScore 5 and IsLoved 1, and updateScoreLove(position, 4)
				// writes 5 again; a second tap then finds IsLoved 1 and does nothing.
				holder.layoutLoveBt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (b.getInt("IsLoved") == 0) {
							Toast.makeText(ReadGalleryV2Activity.this, "Loved",
									Toast.LENGTH_SHORT).show();
							loveTextBt.setText(Integer.toString(loveScore + 1));
							data.get(p).putInt("LoveScore", loveScore + 1);
							data.get(p).putInt("IsLoved", 1);
							// The DB update runs on a new Thread so the click returns without
							// waiting for it.
							Thread background = new Thread(new Runnable() {
								public void run() {
									updateScoreLove(mirrorPosition, loveScore);
								}
							});
							background.start();
							loveImageBt.setImageResource(R.drawable.loved);
						}
					}
				});

				// The keep count is the number of keep users the local DB holds for this
				// BoardDetailID, queried again every time the row is bound.
				DB myDB = new DB(ReadGalleryV2Activity.this);
				ArrayList<Bundle> keepUser = myDB.GetKeepUser(b.getString("BoardDetailID"));
				holder.txtKeepScoreBt.setText(Integer.toString(keepUser.size()));
				keepTextBt = holder.txtKeepScoreBt;

				// Opens a dialog as wide as the screen and 40 pixels shorter than it, listing the
				// people who kept this page with their pictures, the keep count, the boards the
				// user can keep into and a field to create a new board.
				holder.layoutKeepBt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Dialog magazineText = new Dialog(ReadGalleryV2Activity.this,
								R.style.FullHeightDialog);
						magazineText.setContentView(R.layout.keepdialog);
						DisplayMetrics ds = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(ds);
						int dialogwidth = ds.widthPixels;
						int dialogHeight = ds.heightPixels - 40;
						magazineText.getWindow().setLayout(dialogwidth, dialogHeight);
						magazineText.getWindow().getAttributes().windowAnimations = android.R.anim.slide_in_left;
						magazineText.show();

						LinearLayout keepLayout = (LinearLayout) magazineText
								.findViewById(R.id.layoutkeep);

						final DB myDB = new DB(ReadGalleryV2Activity.this);

						ArrayList<Bundle> keepUser = myDB.GetKeepUser(b
								.getString("BoardDetailID"));
						// One 100 by 100 picture per keeper, each with a host number from
						// Util.RandomImageID, with 10 pixels of right padding between pictures.
						for (int i = 0; i < keepUser.size(); i++) {
							ImageView img = new ImageView(ReadGalleryV2Activity.this);
							String urlImgUser = "http://image-"
									+ new Util().RandomImageID()
									+ ".zinehub.example/profile/"
									+ keepUser.get(i).getString("UserID") + ".png";
							BitmapManager.INSTANCE.loadBitmap(urlImgUser, img,
									100, 100, 0.0f, ListDataAdapter.this.ds);
							img.setPadding(0, 0, 10, 0);
							keepLayout.addView(img);
						}

						TextView txtKeepCount = (TextView) magazineText
								.findViewById(R.id.keepcount);
						txtKeepCount.setText(keepUser.size() + " KEEP");

						ImageView back = (ImageView) magazineText
								.findViewById(R.id.backbtn);
						back.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								magazineText.dismiss();
							}
						});

						// keep by popup
						ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
								ReadGalleryV2Activity.this,
								android.R.layout.simple_list_item_1, boardName);
						ListView listView = (ListView) magazineText
								.findViewById(R.id.listView1);
						listView.setAdapter(arrayAdapter);

						// Keeping into an existing board calls KeepBoard with -1 and the chosen
						// name. On success the row's keep label goes up by one and a dialog offers
						// either returning to the page or opening SeeAllAlbumActivity with the
						// board id looked up by name and the current customer id; on failure a
						// toast is shown.
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, final int arg2, long arg3) {
								final String value = (String) arg0
										.getItemAtPosition(arg2);

								DB myDB = new DB(context);
								Boolean status = myDB.KeepBoard(-1, value,
										boardDetailID, b.getString("GroupID"));
								if (status) {
									// The new count is taken from the label's current text, which
									// getView set to a plain integer, so two keeps in a row show 2
									// then 3 without another DB read.
									int count = Integer.parseInt(keepTextBt
											.getText().toString());
									keepTextBt.setText(Integer.toString(++count));
									AlertDialog.Builder altDialog = new AlertDialog.Builder(
											ReadGalleryV2Activity.this);
									altDialog.setTitle("Information");
									altDialog
											.setMessage("คุณทำการ Keep เรียบร้อย  คุณต้องการดูสิ่งที่คุณ Keep หรือไม่");
									altDialog.setNegativeButton(
											"กลับสู่เนื้อหา",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													magazineText.dismiss();
												}
											});
									altDialog
											.setPositiveButton(
													"ดู",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															magazineText.dismiss();
															DB myDB = new DB(
																	ReadGalleryV2Activity.this);
															String boardID = myDB
																	.GetBoardID(value);
															Intent myIntent = new Intent(
																	getActivity(),
																	SeeAllAlbumActivity.class);
															myIntent.putExtra(
																	"BoardID",
																	boardID);
															myIntent.putExtra(
																	"UserID",
																	Integer.toString(_customerID));
															startActivity(myIntent);
														}
													});
									altDialog.show();
								} else {
									Toast.makeText(
											getApplicationContext(),
											"บันทึกไม่สำเร็จลองใหม่อีกครั้ง",
											Toast.LENGTH_SHORT).show();
								}
							}
						});

						Button createBt = (Button) magazineText
								.findViewById(R.id.creatboardBtn);
						// An empty name gives a toast and stops. Otherwise KeepBoard is called
						// with 0 and the typed name, and success follows the same path as the
						// board list, looking the board up by the typed name.
						createBt.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								EditText text = (EditText) magazineText
										.findViewById(R.id.createboard);

								if (text.getText().toString().length() > 0) {
									DB myDB = new DB(context);
									Boolean status = myDB.KeepBoard(0, text
											.getText().toString(),
											boardDetailID,
											b.getString("GroupID"));

									// This local boardName hides the adapter's list of the same
									// name; the dialog button below captures it to look up the new
									// board.
									final String boardName = text.getText()
											.toString();
									if (status) {

										int count = Integer
												.parseInt(keepTextBt.getText()
														.toString());
										keepTextBt.setText(Integer
												.toString(++count));
										AlertDialog.Builder altDialog = new AlertDialog.Builder(
												ReadGalleryV2Activity.this);
										altDialog.setTitle("Information");
										altDialog
												.setMessage("คุณทำการ Keep เรียบร้อย  คุณต้องการดูสิ่งที่คุณ Keep หรือไม่");
										altDialog
												.setNegativeButton(
														"กลับสู่เนื้อหา",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																magazineText
																		.dismiss();
															}
														});
										altDialog
												.setPositiveButton(
														"ดู",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																magazineText
																		.dismiss();
																DB myDB = new DB(
																		ReadGalleryV2Activity.this);
																String boardID = myDB
																		.GetBoardID(boardName);
																Intent myIntent = new Intent(
																		getActivity(),
																		SeeAllAlbumActivity.class);
																myIntent.putExtra(
																		"BoardID",
																		boardID);
																myIntent.putExtra(
																		"UserID",
																		Integer.toString(_customerID));
																startActivity(myIntent);
															}
														});
										altDialog.show();
									} else {
										Toast.makeText(
												getApplicationContext(),
												"บันทึกไม่สำเร็จลองใหม่อีกครั้ง",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(getApplicationContext(),
											"กรุณาใส่ชื่อ board",
											Toast.LENGTH_SHORT).show();
								}

							}
						});
					}
				});

				// Opens a full-screen dialog with a transparent background offering cancel,
				// Facebook and a messaging-app share.
				holder.layoutShareBt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Dialog optionShare = new Dialog(ReadGalleryV2Activity.this,
								R.style.FullHeightDialog);
						optionShare.setContentView(R.layout.optionshare);
						DisplayMetrics ds = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(ds);
						int dialogwidth = ds.widthPixels;
						int dialogHeight = ds.heightPixels;
						optionShare.getWindow().setLayout(dialogwidth, dialogHeight);
						optionShare.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						optionShare.getWindow().getAttributes().windowAnimations = android.R.anim.fade_in;
						optionShare.show();
						
						optionShare.findViewById(R.id.cancel)
						.setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										optionShare.dismiss();
									}
								});
						optionShare.findViewById(R.id.shareFB)
						.setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										optionShare.dismiss();
										// postPhoto reads the page from _shareData, possibly after
										// a login round trip, so the field is filled before the
										// publish starts.
										_shareData = b;
										onClickPostPhoto();
									}
								});
						optionShare.findViewById(R.id.shareLine)
						.setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										String inURL;
										Intent browse;
										optionShare.dismiss();
										// Tries the messaging app's URI scheme with the page's
										// detail link; when no installed app handles it,
										// startActivity throws ActivityNotFoundException and the
										// app store page opens instead.
										try {
											inURL = "line://msg/text/http://m.zinehub.example/seedetail/1/" + b.getString("BoardDetailID");
											browse = new Intent(Intent.ACTION_VIEW, Uri.parse(inURL));
											startActivity(browse);
										} catch (ActivityNotFoundException ex) {
											inURL = "https://play.google.com/store";
											browse = new Intent(Intent.ACTION_VIEW, Uri.parse(inURL));
											startActivity(browse);
										}
									}
								});
					}
				});

				// The last-page footer is shown only on the final row. A recycled row that already
				// holds the love and keep panel keeps those children, so the panel is neither
				// rebuilt nor refreshed when such a row is bound again.
				if (pageNo == data.size()) {
					holder.footer_magazine.setVisibility(View.VISIBLE);

					// built once into each row view that shows the last page
					if (holder.readgalleryviewchild.getChildCount() == 0) {
						DB db = new DB(ReadGalleryV2Activity.this);
						ArrayList<Bundle> loveList = db.GetLoveUser(groupID);

						LinearLayout socialroot = holder.readgalleryviewchild;

						LinearLayout socialGroup = new LinearLayout(
								ReadGalleryV2Activity.this);
						LinearLayout.LayoutParams socialGroupparams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						socialGroup.setLayoutParams(socialGroupparams);
						socialGroup.setBackgroundResource(R.drawable.border1);
						socialGroup.setOrientation(LinearLayout.VERTICAL);
						socialroot.addView(socialGroup);

						// Refreshes the adapter's shared DisplayMetrics with the current display,
						// which every later use of ds in this adapter sees.
						ReadGalleryV2Activity.this.getWindowManager()
								.getDefaultDisplay().getMetrics(ds);

						// Each avatar is 50 pixels wide after a 40-pixel allowance; for example a
						// 720-pixel-wide screen gives (720 - 40) / 50 = 13 avatars per line.
						int maxImgPerLine = (ds.widthPixels - 40) / 50;

						ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						if (loveList.size() > 0) {
							TextView lovetitle = new TextView(
									ReadGalleryV2Activity.this);
							lovetitle.setLayoutParams(lp);
							SpannableString spanString = new SpannableString(
									"Loved By");
							spanString.setSpan(new StyleSpan(Typeface.BOLD), 0,
									spanString.length(), 0);
							lovetitle.setText(spanString);
							lovetitle
									.setTextAppearance(
											ReadGalleryV2Activity.this,
											android.R.style.TextAppearance_DeviceDefault_Medium);
							socialGroup.addView(lovetitle);

							LinearLayout whoLoveLayout = new LinearLayout(
									ReadGalleryV2Activity.this);
							LinearLayout.LayoutParams whoLovelayoutparams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							whoLoveLayout.setLayoutParams(whoLovelayoutparams);
							whoLoveLayout
									.setOrientation(LinearLayout.VERTICAL);
							socialGroup.addView(whoLoveLayout);

							LinearLayout LayoutLineLove = new LinearLayout(
									ReadGalleryV2Activity.this);
							LayoutLineLove
									.setLayoutParams(new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT));
							LayoutLineLove
									.setOrientation(LinearLayout.HORIZONTAL);
							whoLoveLayout.addView(LayoutLineLove);

							int loveCount = 0;
							for (int i = 0; i < loveList.size(); i++) {
								ImageView wholike = new ImageView(
										ReadGalleryV2Activity.this);
								wholike.setLayoutParams(new ViewGroup.LayoutParams(50, 50));
								// Cycles the picture host number through 1 to 7 by list index:
								// index 0 gives 1, index 6 gives 7 and index 7 gives 1 again.
								int domainlove = (i % 7) + 1;
								BitmapManager.INSTANCE.loadBitmap(
										"http://image-" + domainlove
												+ ".zinehub.example/profile/"
												+ loveList.get(i).getString("UserID") + ".png",
										wholike, 50, 50, 0.0f, ds);

								// A new horizontal line starts whenever the count is a non-zero
								// multiple of maxImgPerLine; with 13 per line, the fourteenth
								// avatar (count 13) opens the second line.
								if (loveCount != 0 && loveCount % maxImgPerLine == 0) {
									LayoutLineLove = new LinearLayout(ReadGalleryV2Activity.this);
									LinearLayout.LayoutParams newLineLP = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									LayoutLineLove.setLayoutParams(newLineLP);
									LayoutLineLove
											.setOrientation(LinearLayout.HORIZONTAL);
									whoLoveLayout.addView(LayoutLineLove);
									LayoutLineLove.addView(wholike);
								} else {
									LayoutLineLove.addView(wholike);
								}

								loveCount++;
							}
						}

						ArrayList<Bundle> keepList = db
								.GetKeepUserByGroupID(groupID);
						if (keepList.size() > 0) {
							// The divider, a one-pixel grey line with 10-pixel margins above and
							// below, appears only when both the love and the keep sections are
							// shown.
							if (loveList.size() > 0) {
								// split view
								View v = new View(ReadGalleryV2Activity.this);
								LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										1);
								ll.bottomMargin = 10;
								ll.topMargin = 10;
								v.setLayoutParams(ll);
								v.setBackgroundColor(Color.parseColor("#999999"));
								socialGroup.addView(v);
							}
							TextView keeptitle = new TextView(ReadGalleryV2Activity.this);
							keeptitle.setLayoutParams(lp);
							SpannableString spanStringKeep = new SpannableString("Keep By");
							spanStringKeep.setSpan(new StyleSpan(Typeface.BOLD), 0, spanStringKeep.length(), 0);
							keeptitle.setText(spanStringKeep);
							keeptitle.setTextAppearance(ReadGalleryV2Activity.this,
											android.R.style.TextAppearance_DeviceDefault_Medium);
							socialGroup.addView(keeptitle);

							LinearLayout whokeepLayout = new LinearLayout(ReadGalleryV2Activity.this);
							LinearLayout.LayoutParams whokeepLayoutparams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							whokeepLayout.setLayoutParams(whokeepLayoutparams);
							whokeepLayout.setOrientation(LinearLayout.VERTICAL);
							socialGroup.addView(whokeepLayout);

							LinearLayout LayoutLineKeep = new LinearLayout(
									ReadGalleryV2Activity.this);
							LayoutLineKeep
									.setLayoutParams(new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT));
							LayoutLineKeep
									.setOrientation(LinearLayout.HORIZONTAL);
							whokeepLayout.addView(LayoutLineKeep);

							
							int keepCount = 0;
							for (int i = 0; i < keepList.size(); i++) {
								ImageView whokeep = new ImageView(ReadGalleryV2Activity.this);
								whokeep.setLayoutParams(new ViewGroup.LayoutParams(50, 50));
								int domain = (i % 7) + 1;

								BitmapManager.INSTANCE
										.loadBitmap(
												"http://image-" + domain + ".zinehub.example/profile/"
														+ keepList.get(i).getString("UserID") + ".png", whokeep,
												50, 50, 0.0f, ds);

								if (keepCount != 0 && keepCount % maxImgPerLine == 0) {
									LayoutLineKeep = new LinearLayout(ReadGalleryV2Activity.this);
									LinearLayout.LayoutParams newLineLP = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									LayoutLineKeep.setLayoutParams(newLineLP);
									LayoutLineKeep.setOrientation(LinearLayout.HORIZONTAL);
									whokeepLayout.addView(LayoutLineKeep);
									LayoutLineKeep.addView(whokeep);
								} else {
									LayoutLineKeep.addView(whokeep);
								}

								keepCount++;
							}
						}
					}

					// The latest-issue panel appears only when lastIssue has an entry. Tapping the
					// column link opens ReadMagazineActivity with this page's ContentDetailID, and
					// only while the network check passes.
					if (lastIssue.size() > 0) {
						holder.readcolumn.setVisibility(View.VISIBLE);
						holder.readcolumn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Util u = new Util();
								if (u.CheckNetwork(ReadGalleryV2Activity.this)) {
									Intent intent = new Intent(
											ReadGalleryV2Activity.this,
											ReadMagazineActivity.class);
									intent.putExtra("contentdetailid",
											b.getString("ContentDetailID"));
									startActivity(intent);
								}
							}
						});
						holder.lastedIssue.setVisibility(View.VISIBLE);
						ImageView coverImage = holder.coverImage;
						BitmapManager.INSTANCE.loadBitmap(lastIssue.get(0)
								.getString("CoverPath"), coverImage, 190, 234,
								0.0f, ds);
						TextView ownername = holder.MagazineName1;
						ownername.setText(lastIssue.get(0).getString(
								"PublisherName"));

						TextView volume = holder.MagazineVolume;
						volume.setText("ฉบับ : "
								+ lastIssue.get(0).getString("Title"));
						TextView price = holder.MagazinePrice;
						// An empty Price string shows a fixed text; any other value is shown after
						// a price prefix.
						price.setText(lastIssue.get(0).getString("Price")
								.equals("") ? "ไม่ระบุราคา" : "ราคา : "
								+ lastIssue.get(0).getString("Price"));
					} else {
						holder.readcolumn.setVisibility(View.GONE);
						holder.lastedIssue.setVisibility(View.GONE);
					}

				} else {
					// Every row but the last hides the footer and the issue panel, which also
					// clears them from recycled rows that showed the last page before.
					holder.footer_magazine.setVisibility(View.GONE);
					holder.lastedIssue.setVisibility(View.GONE);
				}

				return row;
			}

			/**
			 * Runs on the love click's background thread. It writes score + 1 and IsLoved 1 into
			 * the Bundle the click already updated, sets it back at the same position and records
			 * the love for the page and group in the local DB.
			 */
			private void updateScoreLove(int position, int score) {
				Bundle b = data.get(position);
				b.remove("LoveScore");
				b.putInt("LoveScore", score + 1);
				b.remove("IsLoved");
				b.putInt("IsLoved", 1);
				data.set(position, b);

				DB db = new DB(context);
				db.UpdateLoveBoardDetail(b.getString("BoardDetailID"),
						b.getString("GroupID"));
			}

			/**
			 * Fetches a topic's JSON in the background through Util.GetJSON. On the UI thread it
			 * inflates a comment row for each entry of the "Message" array and inserts it just
			 * before the wrapper's last two children, then shows the message input and the submit
			 * button.
			 */
			private class GetTalkJsonAsync extends
					AsyncTask<String, Void, JSONObject> {
				LinearLayout talkWrapper;

				public GetTalkJsonAsync(LinearLayout ll) {
					talkWrapper = ll;
				}

				@Override
				protected JSONObject doInBackground(String... url) {
					Util u = new Util();
					JSONObject output = u.GetJSON(url[0]);

					return output;
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					JSONArray messageRow;
					messageRow = result.optJSONArray("Message");
					LayoutInflater inflater = (LayoutInflater) getApplicationContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					for (int i = 0; i < messageRow.length(); i++) {
						try {
							String username, messageDetial;
							JSONObject value = messageRow.getJSONObject(i);
							username = value.optString("LinkName");
							messageDetial = value.optString("MessageDetail");
							RelativeLayout commentRow = (RelativeLayout) inflater
									.inflate(R.layout.commentrow, null);
							TextView txtUname = (TextView) commentRow
									.findViewById(R.id.UserName);
							txtUname.setText(username);

							TextView txtMdetail = (TextView) commentRow
									.findViewById(R.id.MessageDetail);
							txtMdetail.setText(messageDetial);

							LoadImageFromUrlAsync imgLoad = new LoadImageFromUrlAsync(
									(ImageView) commentRow
											.findViewById(R.id.ViewUserImage));
							imgLoad.execute(value.optString("UserImagePath"));

							final ImageView loveBtn = (ImageView) commentRow
									.findViewById(R.id.loveBtn);
							// The MessageID kept in the tag is what the love click sends to
							// ClickLoveTalkAsync.
							loveBtn.setTag(value.optString("MessageID"));
							loveBtn.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											RelativeLayout wrapperImage = (RelativeLayout) v.getParent();
											TextView loveCount = (TextView) wrapperImage.findViewById(R.id.loveCount);
											loveBtn.setImageResource(R.drawable.loved);
											new ClickLoveTalkAsync(loveCount).execute(v.getTag().toString());
										}
									});

							TextView txtLcount = (TextView) commentRow
									.findViewById(R.id.loveCount);
							txtLcount
									.setText("(" + value.optInt("LoveCount") + ")");

							// Inserting at getChildCount() - 2 keeps the last two children below
							// the comments; for example with five children the new row goes in at
							// index 3. The wrapper needs at least two children, or the index is
							// negative.
							talkWrapper
									.addView(commentRow, talkWrapper.getChildCount() - 2);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// show talk form
					EditText MessageInput = (EditText) findViewById(R.id.MessageInput);
					MessageInput.setVisibility(View.VISIBLE);

					Button SubmitMessage = (Button) findViewById(R.id.SubmitMessage);
					SubmitMessage.setVisibility(View.VISIBLE);
					// The TopicID on the button's tag is what the reply click sends as TopicID.
					SubmitMessage.setTag(result.optInt("TopicID"));
					SubmitMessage.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Util u = new Util();
							if (u.CheckNetwork(ReadGalleryV2Activity.this)) {
								EditText MessageInput = (EditText) findViewById(R.id.MessageInput);
								String topicid = v.getTag().toString();
								String username = _name;
								String messageDetail = MessageInput.getText()
										.toString();
								int customerid = _customerID;
								// The user's own picture host number is customerid % 7 + 1; for
								// example customer 23 uses host 3.
								String userimagepath = "http://image-"
										+ (customerid % 7 + 1)
										+ ".zinehub.example/profile/" + customerid
										+ ".png";

								LayoutInflater inflater = (LayoutInflater) getApplicationContext()
										.getSystemService(
												Context.LAYOUT_INFLATER_SERVICE);
								RelativeLayout commentRow = (RelativeLayout) inflater
										.inflate(R.layout.commentrow, null);
								TextView txtUname = (TextView) commentRow
										.findViewById(R.id.UserName);
								txtUname.setText(username);

								TextView txtMdetail = (TextView) commentRow
										.findViewById(R.id.MessageDetail);
								txtMdetail.setText(messageDetail);

								LoadImageFromUrlAsync imgLoad = new LoadImageFromUrlAsync(
										(ImageView) commentRow
												.findViewById(R.id.ViewUserImage));
								imgLoad.execute(userimagepath);

								ImageView loveBtn = (ImageView) commentRow
										.findViewById(R.id.loveBtn);
								loveBtn.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												RelativeLayout wrapperImage = (RelativeLayout) v
														.getParent();
												TextView loveCount = (TextView) wrapperImage
														.findViewById(R.id.loveCount);
												((ImageView) v)
														.setImageResource(R.drawable.loved);
												new ClickLoveTalkAsync(
														loveCount)
														.execute(v.getTag()
																.toString());
											}
										});

								// Newlines become HTML line breaks before URL encoding; the plus
								// signs for spaces are then turned into %20, and the escapes for !
								// ' ( ) ~ are turned back into those characters. Example: "a b"
								// followed by a newline and "c" becomes "a%20b%3Cbr%20%2F%3Ec".
								messageDetail = messageDetail.replaceAll("\n",
										"<br />");
								try {
									messageDetail = URLEncoder.encode(
											messageDetail, "UTF-8");
									messageDetail = messageDetail.replaceAll(
											"\\+", "%20");
									messageDetail = messageDetail.replaceAll(
											"\\%21", "!");
									messageDetail = messageDetail.replaceAll(
											"\\%27", "'");
									messageDetail = messageDetail.replaceAll(
											"\\%28", "(");
									messageDetail = messageDetail.replaceAll(
											"\\%29", ")");
									messageDetail = messageDetail.replaceAll(
											"\\%7E", "~");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								// call webservice api replytopic
								String urlRequest = "http://forum.zinehub.example/Mobi/ReplyTopic";
								// The button and input are disabled and the spinner shown while
								// PostJsonRequest runs inside this click handler, then all three
								// are restored and the input cleared whatever the outcome.
								v.setEnabled(false);
								MessageInput.setEnabled(false);
								LoadingSpinner(true);

								JSONObject param = new JSONObject();
								try {
									param.put("CustomerID", customerid);
									param.put("TopicID", topicid);
									param.put("MessageBody", messageDetail);
									param.put("AccessKey", "YOUR_ACCESS_KEY");
								} catch (JSONException e) {
									e.printStackTrace();
								}

								JSONObject jObj = PostJsonRequest(urlRequest,
										param);
								v.setEnabled(true);
								MessageInput.setEnabled(true);
								MessageInput.setText("");
								LoadingSpinner(false);

								// A null reply shows a connection alert and drops the new row.
								// Otherwise the row's love button is tagged with the server's
								// MessageID and the row is inserted before the wrapper's last two
								// children, so a reply appears only after the server accepts it.
								if (jObj == null) {
									new AlertDialog.Builder(
											getApplicationContext())
											.setMessage("Cannot connect to server!")
											.setPositiveButton(
													android.R.string.yes,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													}).show();
								} else {
									String messageID = jObj
											.optString("MessageID");

									ImageView loveBtnId = (ImageView) commentRow
											.findViewById(R.id.loveBtn);
									loveBtnId.setTag(messageID);
									talkWrapper
											.addView(
													commentRow,
													talkWrapper
															.getChildCount() - 2);
								}
							}
						}
					});
				}
			}

			/**
			 * Sends a love for one talk message with the current customer id in the query string.
			 * On completion it shows element 1 of the "Result" array in parentheses as the new
			 * count; a missing array leaves the label as it was.
			 */
			private class ClickLoveTalkAsync extends
					AsyncTask<String, Void, JSONObject> {
				TextView loveCount;

				public ClickLoveTalkAsync(TextView tv) {
					loveCount = tv;
				}

				@Override
				protected JSONObject doInBackground(String... messageID) {
					Util u = new Util();
					JSONObject output = u
							.GetJSON("http://forum.zinehub.example/Mobi/LoveContent?ContentTypeID=6&ContentID="
									+ messageID[0]
									+ "&CustomerID="
									+ _customerID + "&AccessKey=YOUR_ACCESS_KEY");
					return output;
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					JSONArray value = result.optJSONArray("Result");
					if (value != null) {
						try {
							loveCount.setText("(" + value.getInt(1) + ")");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			/**
			 * Downloads a profile picture through Util.FetchImage off the UI thread and sets it on
			 * the view in onPostExecute; a null result clears the view's image.
			 */
			private class LoadImageFromUrlAsync extends
					AsyncTask<String, Void, Bitmap> {
				ImageView profileImage;

				public LoadImageFromUrlAsync(ImageView imV) {
					profileImage = imV;
				}

				@Override
				protected Bitmap doInBackground(String... url) {
					Util u = new Util();
					Bitmap img = u.FetchImage(url[0]);
					return img;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					profileImage.setImageBitmap(result);
				}
			}
		}

	}

	/**
	 * Enum singleton, so one cache, one pool of five download threads and one view-to-URL map
	 * serve every row and the keep popup. loadBitmap records the URL each ImageView currently
	 * wants, and queueJob's handler applies a result only if the view still wants that URL, so a
	 * recycled view never shows an older picture.
	 */
	protected enum BitmapManager {
		INSTANCE;

		/**
		 * Weak keys let discarded ImageViews be collected without removing them by hand; the
		 * wrapper synchronises each single call on the map.
		 */
		Map<ImageView, String> imageViews = Collections
				.synchronizedMap(new WeakHashMap<ImageView, String>());
		/**
		 * Stays null unless setPlaceholder is called, in which case views show nothing while their
		 * picture loads or after a failed load.
		 */
		Bitmap placeholder;
		/**
		 * Soft references let the runtime reclaim cached bitmaps under memory pressure; the
		 * reference then yields null, getBitmapFromCache returns null and loadBitmap downloads the
		 * picture again.
		 */
		private final Map<String, SoftReference<Bitmap>> cache = Collections
				.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		/**
		 * At most five downloads run at once; further jobs wait in the pool's queue.
		 */
		private final ExecutorService pool = Executors
				.newFixedThreadPool(5);

		public void setPlaceholder(Bitmap bmp) {
			placeholder = bmp;
		}

		public Bitmap getBitmapFromCache(String url) {
			if (cache.containsKey(url)) {
				return cache.get(url).get();
			}

			return null;
		}

		/**
		 * The no-argument Handler binds to the calling thread's Looper, so queueJob must be called
		 * from the UI thread for handleMessage to touch the ImageView there; the download itself
		 * runs on the pool.
		 */
		public void queueJob(final String url, final ImageView imageView,
				final int width, final int height, final float fixRatio,
				final DisplayMetrics ds) {
			/* Create handler in UI thread. */
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String tag = imageViews.get(imageView);
					if (tag != null && tag.equals(url)) {
						// A failed download delivers a null bitmap, which shows the placeholder
						// and logs the URL.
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
					Bitmap bmp = downloadBitmap(url, width, height,
							fixRatio, ds);
					Message message = Message.obtain();
					message.obj = bmp;

					handler.sendMessage(message);
				}
			});
		}

		public void loadBitmap(final String url, final ImageView imageView,
				final int width, final int height, final float fixRatio,
				final DisplayMetrics ds) {
			// The URL is recorded before the cache check, so a newer request on the same view
			// replaces any earlier pending one.
			imageViews.put(imageView, url);
			Bitmap bitmap = getBitmapFromCache(url);

			// check in UI thread, so no concurrency issues
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageBitmap(placeholder);
				queueJob(url, imageView, width, height, fixRatio, ds);
			}
		}

		/**
		 * With fixRatio above 0 the picture is scaled to the screen width keeping its aspect
		 * ratio, then cropped from the top to width / fixRatio: a 1080-pixel screen, fixRatio 1.5
		 * and an 800 by 1200 image give 1080 by 1620, cropped to 1080 by 720. With fixRatio 0, as
		 * every caller here passes, it is scaled to exactly width by height without filtering.
		 * Either result is cached under its URL; a malformed URL or an I/O error returns null.
		 */
		final Bitmap downloadBitmap(String url, int width, int height,
				float fixRatio, DisplayMetrics ds) {

			if (fixRatio > 0) {
				try {
					InputStream in = (InputStream) new URL(url).getContent();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();

					float oldWidth = bitmap.getWidth();
					float oldHeight = bitmap.getHeight();

					int newWidth = bitmap.getWidth();
					int newHeight = bitmap.getHeight();

					int maxHight = (int) (ds.widthPixels / fixRatio);
					newWidth = ds.widthPixels;
					newHeight = (int) (ds.widthPixels * (oldHeight / oldWidth));

					Bitmap resizedBitmap = Bitmap.createScaledBitmap(
							bitmap, newWidth, newHeight, true);
					// crop from the top when taller than the fixed ratio allows
					if (newHeight > maxHight) {
						resizedBitmap = Bitmap.createBitmap(resizedBitmap,
								0, 0, newWidth, maxHight);
					}
					bitmap = resizedBitmap;
					cache.put(url, new SoftReference<Bitmap>(bitmap));

					return bitmap;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				try {
					InputStream in = (InputStream) new URL(url).getContent();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					bitmap = Bitmap.createScaledBitmap(bitmap, width,
							height, false);
					cache.put(url, new SoftReference<Bitmap>(bitmap));

					return bitmap;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	/**
	 * Only logs the outcome of the share dialog; uiHelper.onActivityResult hands the outcome to
	 * it.
	 */
	private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error,
				Bundle data) {
			Log.d("Facebook", String.format("Error: %s", error.toString()));
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			Log.d("Facebook", "Success!");
		}
	};

	/**
	 * Builds a dialog whose text is prefilled with the page title and its detail link, while the
	 * picture loads in the background. Sharing shows the spinner and locks the text and the
	 * button; with publish permission it uploads the image with the text as the message and, on
	 * completion, dismisses the dialog and shows the result, and without permission it only
	 * records POST_PHOTO.
	 */
	private void postPhoto() {

		final Dialog postFB = new Dialog(this, R.style.FullHeightDialog);
		postFB.setContentView(R.layout.postphotofb);
		postFB.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			final Button shareBtn = (Button) postFB.findViewById(R.id.sharephoto);
			
			final EditText desc = (EditText) postFB.findViewById(R.id.fbdesc);
			desc.setText(_shareData.getString("Title") + " \n\n"+" http://www.zinehub.example/seedetail/1/"+ _shareData.getString("BoardDetailID"));
			// the picture loads in the background; sharing posts whatever it holds by then
			final ImageView imgShare = (ImageView) postFB.findViewById(R.id.imagePublish);
			new Util.LoadImageFromUrlAsync(imgShare).execute(_shareData.getString("BookImagePath").replace(" ", "%20"));

			shareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RelativeLayout loadingLayout = (RelativeLayout) postFB.findViewById(R.id.loading);
					loadingLayout.setVisibility(View.VISIBLE);
					desc.setFocusable(false);
					shareBtn.setEnabled(false);
					
					if (hasPublishPermission()) {
						// The image is null when the view does not hold a BitmapDrawable.
						Bitmap image = imgShare.getDrawable() instanceof BitmapDrawable
								? ((BitmapDrawable) imgShare.getDrawable()).getBitmap() : null;
						Request request = Request.newUploadPhotoRequest(
								Session.getActiveSession(), image,
								new Request.Callback() {
									@Override
									public void onCompleted(Response response) {
										postFB.dismiss();
										
										showPublishResult("post success",
												response.getGraphObject(),
												response.getError());
									}
								});

						// The message is added to the request's own parameters after the upload
						// request is built, then the request runs asynchronously.
						Bundle parameters = request.getParameters();
						parameters.putString("message", desc.getText().toString());
						request.setParameters(parameters);
						request.executeAsync();

					} else {
						pendingAction = PendingAction.POST_PHOTO;
					}
				}
			});

			Button cancel = (Button) postFB.findViewById(R.id.cancelshare);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					postFB.dismiss();
				}
			});

			postFB.show();
	}

	/**
	 * Presents the native share dialog when allowed and tracks it through the helper; otherwise it
	 * posts a status directly when a user and publish permission exist, and failing both it
	 * records POST_STATUS_UPDATE to retry later.
	 */
	private void postStatusUpdate() {
		if (canPresentShareDialog) {
			FacebookDialog shareDialog = createShareDialogBuilder().build();
			uiHelper.trackPendingDialogCall(shareDialog.present());

		} else if (user != null && hasPublishPermission()) {
			final String message = "update complete";
			Request request = Request.newStatusUpdateRequest(
					Session.getActiveSession(), message, place, tags,
					new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							showPublishResult(message, response.getGraphObject(),
									response.getError());
						}
					});
			request.executeAsync();
		} else {
			pendingAction = PendingAction.POST_STATUS_UPDATE;
		}
	}

	/**
	 * Passes allowNoSession false, so without an active session nothing is posted.
	 */
	private void onClickPostPhoto() {
		performPublish(PendingAction.POST_PHOTO, false);
	}

	/**
	 * With publish permission the action runs at once. With an open session lacking it, new
	 * permissions are requested and the action completes through OPENED_TOKEN_UPDATED in
	 * onSessionStateChange. A session neither open nor closed is opened for publishing, and
	 * otherwise openActiveSession starts a login with UI allowed; both use SessionStatusCallback.
	 */
	private void performPublish(PendingAction action, boolean allowNoSession) {
		Session session = Session.getActiveSession();
		if (session != null) {
			pendingAction = action;
			if (hasPublishPermission()) {
				// We can do the action right away.
				handlePendingAction();
				return;
			} else if (session.isOpened()) {
				// We need to get new permissions, then complete the action when
				// we get called back.
				session.requestNewPublishPermissions(
						new Session.NewPermissionsRequest(ReadGalleryV2Activity.this,
								PERMISSION));
				return;
			}

			Session.StatusCallback statusCallback = new SessionStatusCallback();
			if (!session.isOpened() && !session.isClosed()) {
				Log.i("performPublish", "set new session");
				session.openForPublish(new Session.OpenRequest(ReadGalleryV2Activity.this).setPermissions(
						Arrays.asList(PERMISSION)).setCallback(statusCallback));
			} else {
				Log.i("performPublish", "open session");
				Session.openActiveSession(ReadGalleryV2Activity.this, true,
						statusCallback);
			}
		}

		// Runs the action even when there is no session; postPhoto and postStatusUpdate then check
		// permission themselves and may record the action again.
		if (allowNoSession) {
			pendingAction = action;
			handlePendingAction();
		}
	}
}
