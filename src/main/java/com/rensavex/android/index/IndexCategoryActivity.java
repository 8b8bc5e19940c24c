/*
 * Shows one category's entries as an endlessly scrolling list, with love, keep, share and follow
 * actions on each row. LoadData reads a page from the local DB on a background thread and adds
 * love, latest-lover and follow fields to each row. It then hands the rows to ListDataAdapter,
 * whose getView starts the next LoadData when the row whose MBID equals lastFetch is bound. Row
 * images go through the BitmapManager singleton, which downloads and scales them on a five-thread
 * pool and posts results back to the UI thread. Facebook photo sharing stores a PendingAction and
 * runs it through handlePendingAction once the session holds publish permission, with every
 * lifecycle call forwarded to UiLifecycleHelper.
 */
package com.rensavex.android.index;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.facebook.AppEventsLogger;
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
import com.rensavex.android.home.HomeAppActivity;
import com.rensavex.android.readgallery.PreReadGalleryActivity;
import com.rensavex.android.square.MySquareActivity;
import com.rensavex.android.talk.Talk;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class IndexCategoryActivity extends ListActivity {
	
	/**
	 * Graph permission that hasPublishPermission checks for and that performPublish requests when
	 * it opens or extends the session.
	 */
	private static final String PERMISSION = "publish_actions";

    /**
     * Chooses, in postStatusUpdate, between presenting the native share dialog and sending a
     * status request directly.
     */
    private boolean canPresentShareDialog = true;
	private UiLifecycleHelper uiHelper;
	/**
	 * Action waiting on publish permission; only POST_PHOTO and POST_STATUS_UPDATE make
	 * handlePendingAction do anything.
	 */
	private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }
	/**
	 * Set before a permission request and read after the session callback, so an action can resume
	 * once permission arrives. It is reset to NONE by handlePendingAction and by a cancelled or
	 * refused request.
	 */
	private PendingAction pendingAction = PendingAction.NONE;
	
	/**
	 * The row Bundle chosen for Facebook sharing. It is stored before performPublish because
	 * postPhoto may run later, from the session callback, and reads Title, BoardDetailID and
	 * FullImage from it.
	 */
	private Bundle _shareData;

    /**
     * Tags, place and user feed postStatusUpdate's status request; user must be non-null for that
     * request to be sent.
     */
    private List<GraphUser> tags;
    private GraphPlace place;
    private GraphUser user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_category);

		// The helper is created before anything else touches the session, so it can restore
		// session state from savedInstanceState and route status changes to SessionStatusCallback.
		uiHelper = new UiLifecycleHelper(this, new SessionStatusCallback());
		uiHelper.onCreate(savedInstanceState);
		
		// Starts empty and becomes the adapter's backing list, filled by LoadData.onPostExecute
		// and edited in place by the love and follow handlers.
		List<Bundle> data = new ArrayList<Bundle>();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);        
        
        ListView lv = (ListView) findViewById(android.R.id.list);
        // The footer holds the progress bar and loading text; both go to the adapter so
        // notifyNoMoreItems can hide the spinner and show the end-of-data text.
        RelativeLayout footerLayout = (RelativeLayout) inflater.inflate(R.layout.list_footer, null);
        ProgressBar progess = (ProgressBar) footerLayout.findViewById(R.id.marker_progress);
        TextView txtLoading = (TextView) footerLayout.findViewById(R.id.footer);
        
        lv.addFooterView(footerLayout);
        
        // Without extras the category falls back to 1; with extras that lack "categoryid",
        // Bundle.getInt yields 0.
        Bundle b = getIntent().getExtras();
        int categoryID = 1;
        if(b != null){
        	categoryID = b.getInt("categoryid");
        }
        
        // 223 is passed as the customer ID to both the adapter and the first LoadData.
        ListDataAdapter la = new ListDataAdapter(IndexCategoryActivity.this, 
        		R.layout.index_cate_listrow, data, progess, txtLoading, categoryID, 223);
        
        lv.setAdapter(la);
        // The first page starts at index 0; later pages start from the last MBID seen, carried in
        // the adapter's lastFetch.
        LoadData load = new LoadData(IndexCategoryActivity.this,
        		0, categoryID, 223, la);
        load.execute();
        
        // Each footer bar button starts one other screen and leaves this one on the back stack.
        findViewById(R.id.footer_home_bt).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IndexCategoryActivity.this, HomeAppActivity.class);

				startActivity(intent);
			}
		});
        
        findViewById(R.id.footer_sq_bt).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(IndexCategoryActivity.this, MySquareActivity.class);

				startActivity(intent);
			}
		});
        
        findViewById(R.id.footer_talk_bt).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(IndexCategoryActivity.this, Talk.class);

				startActivity(intent);
			}
		});
		
		
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
        // Reports app activation to Facebook event logging each time the activity comes to the
        // foreground.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);

        // Saves the pending action's enum name so it is kept alongside the helper's session state
        // when the activity is recreated.
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Forwarding lets the helper finish login or permission flows, and passes native share
	    // dialog results to dialogCallback.
	    uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    uiHelper.onPause();
	}
			
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    uiHelper.onDestroy();
	}
	
    private final String PENDING_ACTION_BUNDLE_KEY = "com.example.test:PendingAction";
    
    /**
     * Only logs the outcome of a native share dialog; nothing in the list changes on success or
     * failure.
     */
    private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            Log.d("Facebook", String.format("Error: %s", error.toString()));
        }

        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            Log.d("Facebook", "Success!");
        }
    };
    
    /**
     * A cancel or authorization failure while an action is pending shows an alert and drops the
     * action. An OPENED_TOKEN_UPDATED state, reached after new permissions are granted, runs the
     * pending action. Other states do nothing here.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (pendingAction != PendingAction.NONE &&
                (exception instanceof FacebookOperationCanceledException ||
                exception instanceof FacebookAuthorizationException)) {
                new AlertDialog.Builder(IndexCategoryActivity.this)
                    .setTitle("cancelled")
                    .setMessage("permission not grant")
                    .setPositiveButton("ok", null)
                    .show();
            pendingAction = PendingAction.NONE;
        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
            handlePendingAction();
        }
    }
    
    @SuppressWarnings("incomplete-switch")
	private void handlePendingAction() {
        // Copied before the reset so the action runs once; postPhoto or postStatusUpdate may set
        // pendingAction again if they still lack permission.
        PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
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
	 * True only when an active session exists and its granted permissions include publish_actions.
	 */
	private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        return session != null && session.getPermissions().contains(PERMISSION);
    }
	
	/**
	 * On success the result is cast to read its id and a fixed success text is shown; on failure
	 * the alert shows the Graph error's message.
	 */
	private void showPublishResult(String message, GraphObject result, FacebookRequestError error) {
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

        new AlertDialog.Builder(IndexCategoryActivity.this)
                .setTitle(title)
                .setMessage(alertMessage)
                .setPositiveButton("ok", null)
                .show();
    }

    /**
     * Typed view of a Graph response that exposes its "id" property.
     */
    private interface GraphObjectWithId extends GraphObject {
        String getId();
    }
    
    /**
     * Builds the native share dialog with a fixed name, description and link, whatever the
     * selected list row.
     */
    private FacebookDialog.ShareDialogBuilder createShareDialogBuilder() {
        return new FacebookDialog.ShareDialogBuilder(this)
                .setName("Hello Facebook")
                .setDescription("The 'Hello Facebook' sample application showcases simple Facebook integration")
                .setLink("http://developers.facebook.com/android");
    }
	
	/**
	 * Opens a compose dialog prefilled with the shared row's title and detail link. Tapping Share
	 * posts the photo with the edited text as its message.
	 */
	private void postPhoto() {
		
		final Dialog postFB = new Dialog(this, R.style.FullHeightDialog);
		postFB.setContentView(R.layout.postphotofb);
		postFB.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		final EditText desc = (EditText) postFB.findViewById(R.id.fbdesc);
		desc.setText(_shareData.getString("Title")+" \n\n http://www.publisher.example/seedetail/1/"+
		    			_shareData.getString("BoardDetailID"));
		// Spaces in the stored image path are encoded as %20 before fetching. The picture loads in
		// the background; sharing posts whatever it holds by then.
		final ImageView imgShare = (ImageView) postFB.findViewById(R.id.imagePublish);
		new Util.LoadImageFromUrlAsync(imgShare).execute(
				_shareData.getString("FullImage").replace(" ", "%20"));
		final Button shareBtn = ((Button) postFB.findViewById(R.id.sharephoto));
		shareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The loading overlay is shown and the text and Share button are disabled before
				// the upload, so the request cannot be sent twice; they stay that way until the
				// dialog is dismissed.
				RelativeLayout loadingLayout = (RelativeLayout) postFB.findViewById(R.id.loading);
				loadingLayout.setVisibility(View.VISIBLE);
				desc.setFocusable(false);
				shareBtn.setEnabled(false);
				if (hasPublishPermission()) {
		            // We can do the action right away.
		            Bitmap image = imgShare.getDrawable() instanceof BitmapDrawable
		            		? ((BitmapDrawable) imgShare.getDrawable()).getBitmap() : null;
		            Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), 
	            			image, new Request.Callback() {
		                @Override
		                public void onCompleted(Response response) {
		                    // The compose dialog closes before the result alert appears, whether
		                    // the upload succeeded or failed.
		                    postFB.dismiss();
		                    showPublishResult("post success", response.getGraphObject(),
		                            response.getError());
		                }
		            });
		            // The caption goes in the request's "message" parameter, added to the
		            // parameters the upload request already carries.
		            Bundle parameters = request.getParameters();
	            	parameters.putString("message", desc.getText().toString());
		            request.setParameters(parameters);
		            request.executeAsync();
		        } else {
		            // We need to get new permissions, then complete the action when we get called back.
		            pendingAction = PendingAction.POST_PHOTO;
		        }
			}
		});
		
		Button cancel = ((Button) postFB.findViewById(R.id.cancelshare));
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postFB.dismiss();
			}
		});
			    
		postFB.show();
    }
	 
	 private void postStatusUpdate() {
	        // The share dialog path needs no session or permission. The direct status request
	        // needs a known user and publish permission, and any other case leaves the update
	        // pending.
	        if (canPresentShareDialog) {
	            FacebookDialog shareDialog = createShareDialogBuilder().build();
	            // Tracking the pending call lets the helper match the dialog's result in
	            // onActivityResult and pass it to dialogCallback.
	            uiHelper.trackPendingDialogCall(shareDialog.present());
	        } else if (user != null && hasPublishPermission()) {
	            // The posted status text is this fixed string, which is also passed to
	            // showPublishResult.
	            final String message = "update complete";
	            Request request = Request.newStatusUpdateRequest(
	                    Session.getActiveSession(), message, place, tags, new Request.Callback() {
	                @Override
	                public void onCompleted(Response response) {
	                    showPublishResult(message, response.getGraphObject(), response.getError());
	                }
	            });
	            request.executeAsync();
	        } else {
	            pendingAction = PendingAction.POST_STATUS_UPDATE;
	        }
	    }
	 
	 /**
	  * onSessionStateChange runs first so that a cancelled or refused permission request resets
	  * pendingAction to NONE. The handlePendingAction call that follows, made only once the session
	  * is open, is then a no-op in that case.
	  */
	 private class SessionStatusCallback implements Session.StatusCallback {
		    @Override
		    public void call(Session session, SessionState state, Exception exception) {
		        
		        onSessionStateChange(session, state, exception);
		        if (session.isOpened()) {
		        	handlePendingAction();
		        }
		    }
		}
	
    /**
     * Binds each row Bundle to the row layout, wires its love, keep, share and follow actions, and
     * triggers loading of the next page as the list scrolls.
     */
    private class ListDataAdapter extends ArrayAdapter<Bundle> {
		
		private List<Bundle> data;
	    private final LayoutInflater inflator;
	    private final Context context; 
	    private final ProgressBar progessBar;
	    private final TextView txtLoading;
	    /**
	     * Cleared once LoadData reports the last page; after that, binding the lastFetch row
	     * starts no further load.
	     */
	    private Boolean mHasMoreItems = true;
	    private final DisplayMetrics ds;
	    private int imgWH = 0;
	    /**
	     * MBID of the last row delivered so far; 0 means no next-page load is armed.
	     */
	    private int lastFetch = 0;
	    private int categoryID;
		private final int customerID;
		/**
		 * Boards read once at construction; boardName holds just their names for the keep dialog's
		 * list.
		 */
		ArrayList<Bundle> boardData;
		List<String> boardName;
		
		public ListDataAdapter(Context context, int textViewResourceId, List<Bundle> data,
				ProgressBar progress, TextView txtLoading, int categoryID , int customerID){
				
				super(context, textViewResourceId, data);
				this.data = data;
				inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Sets the placeholder on the shared BitmapManager, so each new adapter replaces
				// it for every ImageView the manager serves.
				BitmapManager.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder));
				this.context = context; 
				this.txtLoading = txtLoading;
				this.progessBar = progress;
				this.categoryID = categoryID;
				this.customerID = customerID;
				ds = getResources().getDisplayMetrics();
				// A fifth of the screen width, e.g. 216 px on a 1080 px wide screen.
				imgWH = (int)(ds.widthPixels * 0.2F);
				boardData = new DB(context).GetBoardName();
				boardName = new ArrayList<String>();
				for (int i = 0; i < boardData.size(); i++) {
					boardName.add(boardData.get(i).getString("BoardName"));
				}
		}
		
		public void updateLastFetch(int lastFetch) {
		    this.lastFetch = lastFetch;
		}

		/**
		 * Stops paging and turns the list footer into an end-of-data marker.
		 */
		public void notifyNoMoreItems() {
		    mHasMoreItems = false;
		    txtLoading.setText("No more data");
		    progessBar.setVisibility(View.GONE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;

		    // Row views are inflated once and their children looked up once. Recycled views bring
		    // their ViewHolder back through the tag, so every field below must be reset on each
		    // bind.
		    if(convertView == null){
				convertView = inflator.inflate(R.layout.index_cate_listrow,null);
				
				holder = new ViewHolder();
				
				holder.layout = (RelativeLayout)convertView.findViewById(R.id.index_cate_layout);
				
				holder.txtTitle = (TextView)convertView.findViewById(R.id.index_cate_titles);
				
				holder.imgBoardDetail = (ImageView)convertView.findViewById(R.id.index_cate_image_board);
	            
				holder.txtDesc = (TextView)convertView.findViewById(R.id.index_cate_desc);
				
				holder.imgPublisher = (ImageView)convertView.findViewById(R.id.index_cate_maginfo_profileimg);
				
				holder.txtPublisherName = (TextView)convertView.findViewById(R.id.index_cate_maginfo_magName);
				
				holder.txtIssue = (TextView)convertView.findViewById(R.id.index_cate_maginfo_issueno);
				holder.txtScoreView = (TextView)convertView.findViewById(R.id.index_cate_maginfo_viewno);
				holder.txtPostDate = (TextView)convertView.findViewById(R.id.index_cate_maginfo_datestr);
				holder.txtPostTime = (TextView)convertView.findViewById(R.id.index_cate_maginfo_timestr);
				
				holder.layoutUserLove = (RelativeLayout)convertView.findViewById(R.id.index_cate_userinfo);
				holder.imgUserLove = (ImageView)convertView.findViewById(R.id.index_cate_userinfo_profileimg);
				holder.txtUserName = (TextView)convertView.findViewById(R.id.index_cate_userinfo_username);
				holder.txtLoveDate = (TextView)convertView.findViewById(R.id.index_cate_userinfo_datestr);
				holder.txtLoveTime = (TextView)convertView.findViewById(R.id.index_cate_userinfo_timestr);
				
				holder.layoutLoveBt = (RelativeLayout)convertView.findViewById(R.id.index_cate_bt_love);
				holder.txtLoveScoreBt = (TextView)convertView.findViewById(R.id.index_cate_textLove);
				holder.imgLoveBt = (ImageView)convertView.findViewById(R.id.index_cate_imageLove);
				
				holder.layoutKeepBt = (RelativeLayout)convertView.findViewById(R.id.index_cate_bt_keep);
				holder.txtKeepScoreBt = (TextView)convertView.findViewById(R.id.index_cate_textKept);
				
				holder.layoutShareBt = (RelativeLayout)convertView.findViewById(R.id.index_cate_bt_share);
				
				holder.followBt = (Button)convertView.findViewById(R.id.index_cate_maginfo_follwbt);
				
				convertView.setTag(holder);
			} else {
	            holder = (ViewHolder) convertView.getTag();
	        }
			
			// The listeners below capture this Bundle. updateScoreLove and UpdateFollowing edit
			// the same object through data, which is how later taps see the new state.
			final Bundle b = data.get(position);
			final int boardDetailID = Integer.parseInt(b.getString("BoardDetailID"));
			
			//Load data next page
			if (b.getString("MBID").contentEquals(Integer.toString(lastFetch)) && mHasMoreItems) {
		        // The next page starts after lastFetch; e.g. if the last batch ended at MBID 57,
		        // binding the row whose MBID is "57" loads from 57.
		        LoadData load = new LoadData(context, lastFetch,categoryID, customerID, this);
		        load.execute();
		        // cleared until the page arrives, so binding this row again starts no second load
		        lastFetch = 0;
		    }
		    
			holder.txtTitle.setText(b.getString("Title"));
			// Full images use fixRatio 1.26, so they are scaled to screen width and cropped to at
			// most width/1.26 high; the width and height of 0 are ignored on that path.
			BitmapManager.INSTANCE.loadBitmap(
					b.getString("FullImage").replace(" ", "%20"), holder.imgBoardDetail, 0, 0, 1.26F, ds);
            
	        holder.imgBoardDetail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getBaseContext(), PreReadGalleryActivity.class);

					intent.putExtra("groupid", b.getString("GroupID"));
					startActivity(intent);
				}
			});
	        
			holder.txtDesc.setText(b.getString("Description"));
			
			// Profile pictures take the fixRatio 0 path and are scaled to exactly 100 x 100 px.
			BitmapManager.INSTANCE.loadBitmap(
					"http://image-"+new Util().RandomImageID()+".publisher.example/profile/"+
					b.getString("PublisherID")+".png", holder.imgPublisher, 100, 100, 0F, ds);
		    
			holder.imgPublisher.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(IndexCategoryActivity.this, MySquareActivity.class);
					intent.putExtra("customerid", b.getString("PublisherID"));
					startActivity(intent);
				}
			});
	        
			holder.txtPublisherName.setText(b.getString("PublisherName"));
	        
			holder.txtIssue.setText("Issue No: "+b.getString("Volume"));
			
			holder.txtScoreView.setText("Viewed: "+b.getString("Score"));
			
			holder.txtPostDate.setText(b.getString("datestr"));
			holder.txtPostTime.setText(b.getString("timestr"));
			
			// The heart icon is set on every bind, since a recycled view may still show the
			// previous row's state.
			if(b.getInt("IsLoved") == 1)
				holder.imgLoveBt.setImageResource(R.drawable.loved);
			else 
				holder.imgLoveBt.setImageResource(R.drawable.love);
			
			// "0" is the value LoadData writes when the entry has no love yet, so the latest-lover
			// block is hidden.
			if(b.getString("LoveUserID").contentEquals("0")){
				holder.layoutUserLove.setVisibility(View.GONE);
			} else {
                holder.layoutUserLove.setVisibility(View.VISIBLE);
				
                BitmapManager.INSTANCE.loadBitmap(
                		"http://image-"+new Util().RandomImageID()+".publisher.example/profile/"
                		+b.getString("LoveUserID")+".png", holder.imgUserLove, 100, 100, 0F, ds);
                
				holder.imgUserLove.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					Intent intent = new Intent(IndexCategoryActivity.this, MySquareActivity.class);
    					intent.putExtra("customerid", b.getString("LoveUserID"));
    					startActivity(intent);
    				}
    			});
	        
				holder.txtUserName.setText(b.getString("LoveUserName"));
				holder.txtLoveDate.setText(b.getString("LoveDateStr"));
				holder.txtLoveTime.setText(b.getString("LoveTimeStr"));
			}
			
			final int loveScore = b.getInt("LoveScore");
			holder.txtLoveScoreBt.setText(Integer.toString(loveScore));
			
			final TextView txtLove = holder.txtLoveScoreBt;
			final ImageView imgLoveBt = holder.imgLoveBt;
			// Final copy of the position for the click listeners, which use it to find this row's
			// Bundle in data.
			final int mirrorPosition = position;
			
			holder.layoutLoveBt.setOnClickListener(new View.OnClickListener() {
								
				@Override
				public void onClick(View v) {
					// The check reads the Bundle's IsLoved, which updateScoreLove sets to 1, so a
					// second tap on the same row adds nothing; e.g. a score of 4 shows 5 once and
					// stays 5.
					if(b.getInt("IsLoved") == 0){
						txtLove.setText(Integer.toString(loveScore+1));
						updateScoreLove(mirrorPosition, loveScore);
						imgLoveBt.setImageResource(R.drawable.loved);
					}
				}
			});
			
			// The keep count is read from the DB each time the row is bound, and the same list
			// fills the keep dialog.
			final ArrayList<Bundle> keepUser = new DB(IndexCategoryActivity.this).
					GetKeepUser(b.getString("BoardDetailID"));
			holder.txtKeepScoreBt.setText(Integer.toString(keepUser.size()));
			holder.layoutKeepBt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					final Dialog magazineText = new Dialog(IndexCategoryActivity.this,R.style.FullHeightDialog);
					magazineText.setContentView(R.layout.keepdialog);
					
					// The dialog takes the full screen width and the height less 40 px, e.g. 1080
					// x 1880 on a 1080 x 1920 screen.
					DisplayMetrics window = new DisplayMetrics ();
					getWindowManager().getDefaultDisplay().getMetrics(window);
					int dialogwidth = window.widthPixels;
					int dialogHeight= window.heightPixels-40;
					
					magazineText.getWindow().setLayout(dialogwidth, dialogHeight);
					magazineText.getWindow().getAttributes().windowAnimations = android.R.anim.slide_in_left;
					
					magazineText.show();
					
					LinearLayout keepLayout = (LinearLayout)magazineText.findViewById(R.id.layoutkeep);
		        	
				    // One 100 x 100 profile image per keeping user, added in order with 10 px
				    // right padding.
				    for(int i=0 ; i< keepUser.size() ; i++){
				    	
				    	ImageView img = new ImageView(IndexCategoryActivity.this);
				    	
				    	BitmapManager.INSTANCE.loadBitmap(
		                		"http://image-"+new Util().RandomImageID()+".publisher.example/profile/"
		                		+keepUser.get(i).getString("UserID")+".png", img, 100, 100, 0F, ds);
				    	img.setPadding(0, 0, 10, 0);
				    	keepLayout.addView(img);
				    }
				    
			    	TextView txtKeepCount = (TextView) magazineText.findViewById(R.id.keepcount);
			    	txtKeepCount.setText(keepUser.size()+" KEEP");
		    	    
				    ImageView backBt = (ImageView) magazineText.findViewById(R.id.backbtn);
				    backBt.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							magazineText.dismiss();
						}
					});
				    
				    ArrayAdapter<String> adapter = new ArrayAdapter<String>(IndexCategoryActivity.this
							,android.R.layout.simple_list_item_1 ,boardName);
					ListView listv = (ListView) magazineText.findViewById(R.id.listView1);
					listv.setAdapter(adapter);
					listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// Tapping an existing board keeps the entry under that board name,
							// passing -1 as the first argument; the create button below passes 0
							// with a new name instead.
							String value = (String) arg0.getItemAtPosition(arg2);
							Boolean status = new DB(context).KeepBoard(-1, value, boardDetailID,b.getString("GroupID"));
							
							// On success, both alert buttons only close the keep dialog; on
							// failure a toast asks the user to retry.
							if(status){
								AlertDialog.Builder altDialog = new AlertDialog.Builder(
										IndexCategoryActivity.this);
								
					            altDialog.setTitle("Information");
					            altDialog.setMessage("คุณทำการ Keep เรียบร้อย  คุณต้องการดูสิ่งที่คุณ Keep หรือไม่");
					            altDialog.setNegativeButton("กลับสู่เนื้อหา", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										magazineText.dismiss();
									}
								});
					            altDialog.setPositiveButton("ดู", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										magazineText.dismiss();
									}
								});
					            altDialog.show();
							} else {
								Toast.makeText(getApplicationContext(),
										"บันทึกไม่สำเร็จลองใหม่อีกครั้ง", Toast.LENGTH_SHORT).show();
							}
						}
					});
					
					Button createBt = (Button) magazineText.findViewById(R.id.creatboardBtn);
					createBt.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							EditText text = (EditText) magazineText.findViewById(R.id.createboard);
							// An empty name is refused with a toast and nothing is written.
							if(text.getText().toString().length() > 0){
								
									Boolean status = new DB(context).KeepBoard(0,text.getText().toString(), boardDetailID,b.getString("GroupID"));
									
									if(status){
										AlertDialog.Builder altDialog = new AlertDialog.Builder(
												IndexCategoryActivity.this);
										
							            altDialog.setTitle("Information");
							            altDialog.setMessage("คุณทำการ Keep เรียบร้อย  คุณต้องการดูสิ่งที่คุณ Keep หรือไม่");
							            altDialog.setNegativeButton("กลับสู่เนื้อหา", new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												magazineText.dismiss();
											}
										});
							            altDialog.setPositiveButton("ดู", new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												magazineText.dismiss();
											}
										});
							            altDialog.show();
									} else {
										Toast.makeText(getApplicationContext(),
												"บันทึกไม่สำเร็จลองใหม่อีกครั้ง", Toast.LENGTH_SHORT).show();
									}
							    
							    
							} else {
								Toast.makeText(getApplicationContext(),
										"กรุณาใส่ชื่อ board", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
			
			holder.layoutShareBt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					final Dialog optionShare = new Dialog(IndexCategoryActivity.this, R.style.FullHeightDialog);
			    	optionShare.setContentView(R.layout.optionshare);
			    	
			    	DisplayMetrics window = new DisplayMetrics ();
			    	getWindowManager().getDefaultDisplay().getMetrics(window);
					int windowWidth = window.widthPixels;
					int windowHeight= window.heightPixels;
					
					optionShare.getWindow().setLayout(windowWidth, windowHeight);
					optionShare.getWindow().setBackgroundDrawable(
							new ColorDrawable(android.graphics.Color.TRANSPARENT));
					optionShare.getWindow().getAttributes().windowAnimations = 
							android.R.anim.fade_in;

					optionShare.show();
					
					optionShare.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							optionShare.dismiss();
						}
					});
					
					optionShare.findViewById(R.id.shareFB).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							optionShare.dismiss();
							// The row is stored before publishing because postPhoto can run later
							// from the session callback and needs the row's data then.
							_shareData = b;
							onClickPostPhoto();
						}
					});
					
					optionShare.findViewById(R.id.shareLine).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							optionShare.dismiss();
							String inURL;
							try{
								inURL = "line://msg/text/"+"http://m.publisher.example/seedetail/1/"+
										b.getString("BoardDetailID");
								Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( inURL ) );
								startActivity( browse );
							}catch (ActivityNotFoundException e){
								inURL = "https://play.google.com/store";
								Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( inURL ) );
								startActivity( browse );
						    }
						}
					});
				}
			});
			
			// isFollow is one field shared by every row, so it is reloaded from the Bundle here
			// and again in the click handler rather than trusted between calls.
			isFollow = b.getInt("IsFollowing");
			
			if(isFollow == 1){
				holder.followBt.setText("Following");
				holder.followBt.setTextColor(Color.WHITE);
        		holder.followBt.setBackgroundResource(R.drawable.orangebutton);
			} else {
				holder.followBt.setText("Follow");
				holder.followBt.setTextColor(Color.GRAY);
        		holder.followBt.setBackgroundResource(R.drawable.socialbtnbg);
			}
			
			final Button followBT = holder.followBt;
		    holder.followBt.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
				 	// Reading from the Bundle on each tap makes the button toggle: UpdateFollowing
				 	// writes the new value back, so 0 becomes 1 on the first tap and 1 returns to
				 	// 0 on the second.
				 	isFollow = b.getInt("IsFollowing");
				 	
				 	if(isFollow == 0){
				 		followBT.setText("Following");
				 		followBT.setTextColor(Color.WHITE);
				 		followBT.setBackgroundResource(R.drawable.orangebutton);	
				 		UpdateFollowing(mirrorPosition,1);	
				 	} else {
				 		followBT.setText("Follow");
				 		followBT.setTextColor(Color.GRAY);
				 		followBT.setBackgroundResource(R.drawable.socialbtnbg);	
				 		UpdateFollowing(mirrorPosition,0);	
				 	}
				} 
			});
		    
			return convertView;
		}
		
		private int isFollow = 0;
		
		/**
		 * Sharing from the list passes allowNoSession false, so nothing is published without a
		 * session.
		 */
		private void onClickPostPhoto() {
	        performPublish(PendingAction.POST_PHOTO, false);
	    }
		 
		/**
		 * With a session, the action is stored first. It then runs now if permission is held, or
		 * permission is requested if the session is open, or else the session is opened for
		 * publishing with SessionStatusCallback resuming the action. Without a session and with
		 * allowNoSession false, nothing happens.
		 */
		private void performPublish(PendingAction action, boolean allowNoSession) {
	        Session session = Session.getActiveSession();
	        if (session != null) {
	            pendingAction = action;
	            if (hasPublishPermission()) {
	                
	                handlePendingAction();
	                return;
	            } else if (session.isOpened()) {
	                
	                session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
	                        IndexCategoryActivity.this, PERMISSION));
	                return;
	            }

	            Session.StatusCallback statusCallback = new SessionStatusCallback();

	            // A session that was created but never opened is opened with publish permission;
	            // otherwise openActiveSession is called with login UI allowed.
	            if(!session.isOpened() && !session.isClosed()) {
	            	Log.i("performPublish" , "set new session");
	                session.openForPublish(new Session.OpenRequest(IndexCategoryActivity.this)
	                        .setPermissions(Arrays.asList(PERMISSION))
	                        .setCallback(statusCallback));
	            } else {
	            	Log.i("performPublish" , "open session");
	                Session.openActiveSession(IndexCategoryActivity.this, true, statusCallback);
	            }
	        }

	        // With true, the action is tried even without a session, and postPhoto or
	        // postStatusUpdate decide from the permission check.
	        if (allowNoSession) {
	            pendingAction = action;
	            handlePendingAction();
	        }
	    }
		
		/**
		 * Writes the incremented score and the loved flag into the row Bundle, then records the
		 * love in the DB for the entry and its group. score is the value before the tap, so 4 is
		 * stored as 5.
		 */
		private void updateScoreLove(int position,int score){
			Bundle b = data.get(position);
			b.remove("LoveScore");
			b.putInt("LoveScore", score+1);
			b.remove("IsLoved");
			b.putInt("IsLoved", 1);
			// Removing and re-adding the same Bundle at the same index leaves the list order
			// unchanged.
			data.remove(position);
			data.add(position, b);
			
			DB db = new DB(context);

            db.UpdateLoveBoardDetail(b.getString("BoardDetailID"), b.getString("GroupID"));
		}
		
		/**
		 * Stores the new follow flag in the row Bundle and in the DB for the row's publisher.
		 */
		private void UpdateFollowing(int position,int isFollowing){
			Bundle b = data.get(position);
			b.remove("IsFollowing");
			b.putInt("IsFollowing", isFollowing);
			data.remove(position);
			data.add(position, b);
			
			DB db = new DB(context);
			db.UpdateFollow(b.getString("PublisherID"), isFollowing);
		}
		
		/**
		 * Holds a row's child views so getView avoids repeated findViewById on recycled views.
		 */
		private class ViewHolder{
			public RelativeLayout layout;
			public TextView txtTitle;
			public ImageView imgBoardDetail;
			public TextView txtDesc;
			public ImageView imgPublisher;
			public TextView txtPublisherName;
			public TextView txtIssue;
			public TextView txtScoreView;
			public TextView txtPostDate;
			public TextView txtPostTime;
			public RelativeLayout layoutUserLove;
			public ImageView imgUserLove;
			public TextView txtUserName;
			public TextView txtLoveDate;
			public TextView txtLoveTime;
			public RelativeLayout layoutLoveBt;
			public TextView txtLoveScoreBt;
			public ImageView imgLoveBt;
			public RelativeLayout layoutKeepBt;
			public TextView txtKeepScoreBt;
			public RelativeLayout layoutShareBt;
			
			public Button followBt;
		}
	}
	
		
	/**
	 * Loads one page of entries in the background and appends it to the adapter on the UI thread.
	 */
	private class LoadData extends AsyncTask<Void, Void, List<Bundle>> {
		 
		private final int startIndex;
		private int categoryID;
		private final ListDataAdapter dataAdapter;
		/**
		 * Set in doInBackground and read in onPostExecute; true only for a non-first page that
		 * ends with fewer than 10 rows.
		 */
		private boolean mReachedLastPage;
		private final Context context;
		private final int customerID;
		
		public LoadData(Context context, int startIndex,int categoryID
				, int customerID, ListDataAdapter dataAdapter){
			
			this.startIndex = startIndex;
			this.categoryID = categoryID;
			this.customerID = customerID;
			this.dataAdapter = dataAdapter;
			this.mReachedLastPage = false;
			this.context = context;
		}
		
		@Override
		protected List<Bundle> doInBackground(Void... params) {
			
			DB db = new DB(context);

            // startIndex 0 fetches the first page; later calls pass the MBID of the last row
            // shown.
            List<Bundle> bOutput = db.GetIndexContentByCategory(categoryID,startIndex);
			
        	try{

            	// A short non-first page is topped up with the next topic after its last MBID, or
            	// after startIndex if the page was empty. For example, 4 rows ending at MBID 61
            	// gain whatever GetNextTopicFromMbID returns for 61.
            	if (bOutput.size() < 10 && startIndex != 0) {
                    List<Bundle> tempbOutput = db.GetNextTopicFromMbID(
                    		bOutput.size() > 0 ? 
                    		Integer.parseInt(
                    		bOutput.get(bOutput.size()-1).getString("MBID")): startIndex	,categoryID);
                    bOutput.addAll(bOutput.size(), tempbOutput);
        		}

                // Each row gains LoveScore, IsLoved, the latest lover's ID, name, date and time,
                // and IsFollowing, which are the keys getView reads.
                for (int i = 0; i < bOutput.size(); i++) {
					
					final String boardDetailID = bOutput.get(i).getString("BoardDetailID");

                    List<Bundle> b = db.GetLatestLoveByBoardDetailID(boardDetailID);
					int loveScore = db.GetLoveScoreByBoardDetailID(boardDetailID);
					
					bOutput.get(i).putInt("LoveScore", loveScore);
					int isLoved = db.CheckIsLoved(boardDetailID);
					
					bOutput.get(i).putInt("IsLoved", isLoved);
					
					if(b.size() != 0){
						
						bOutput.get(i).putString("LoveUserID", b.get(0).getString("UserID"));
						bOutput.get(i).putString("LoveUserName", b.get(0).getString("LoveUserName"));

                        // A LoveDate that does not match this pattern leaves dateStr null, and the
                        // love date and time stay empty.
                        String date = b.get(0).getString("LoveDate");
						Date dateStr = null;
						try {
							// Parsing uses the device's default locale and time zone; the output
							// formats use US day names.
							dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
						} catch (ParseException e) {
							e.printStackTrace();
						}	
						
						bOutput.get(i).putString("LoveDateStr", dateStr == null ? "" :
								new SimpleDateFormat( "EEE dd.MM.yy", Locale.US ).
								format(dateStr));
						bOutput.get(i).putString("LoveTimeStr", dateStr == null ? "" :
								new SimpleDateFormat( "HH:mm", Locale.US ).
								format(dateStr));
						
					} else {
						// "0" marks the absence of a lover; getView hides the lover block on this
						// value.
						bOutput.get(i).putString("LoveUserID", "0");
						bOutput.get(i).putString("LoveUserName", "");
						bOutput.get(i).putString("LoveDateStr", "");
						bOutput.get(i).putString("LoveTimeStr", "");
						
					}
					
					boolean isFollowing = db.CheckFollow(bOutput.get(i).getString("PublisherID"));
					
					if(isFollowing){
						bOutput.get(i).putInt("IsFollowing", 1);
					} else {
						bOutput.get(i).putInt("IsFollowing", 0);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch(Exception e) {
				Log.e("com.android.publisher", e.toString());
			}
        	
        	// Checked after the top-up, so the last page is one that still has fewer than 10 rows;
        	// the first page is never marked last.
        	if(bOutput.size() < 10 && startIndex != 0){
        		mReachedLastPage = true;
            }
        	
			return bOutput;
		}
		
		 @Override
		 protected void onPreExecute() {
			 
	     }
		
		@Override
		protected void onPostExecute(List<Bundle> data) {
			super.onPostExecute(data);
			
			 // Each row is appended through the adapter, then one notify refreshes the list.
			 for (Bundle f : data) {
				 dataAdapter.add(f);
			 }
			 
			 dataAdapter.notifyDataSetChanged();
			 
	         if (data.size() > 0) {
	        	 Bundle b = data.get(data.size() - 1);
	             // lastFetch becomes the MBID of this batch's last row. An empty batch leaves it
	             // cleared.
	             dataAdapter.updateLastFetch(Integer.parseInt(b.getString("MBID")));
	         }
	
	         // Runs after lastFetch is updated; once it has run, getView starts no more loads.
	         if (mReachedLastPage) {
	        	 
	             dataAdapter.notifyNoMoreItems();
	         }
		}
	}

	/**
	 * Process-wide image loader shared by all adapters. It keeps a memory cache, the latest
	 * request per view, and a fixed pool of five download threads.
	 */
	enum BitmapManager {
        INSTANCE;
		
	    Bitmap placeholder;
	    /**
	     * Weak keys let discarded ImageViews drop out. The value is the URL last requested for
	     * that view, used to ignore late results for recycled rows.
	     */
	    Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	    /**
	     * Values are SoftReferences, so the system may clear bitmaps under memory pressure and the
	     * entry then reads as a miss.
	     */
	    private final Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	    private final ExecutorService pool = Executors.newFixedThreadPool(5);
	    
	    public void setPlaceholder(Bitmap bmp) {
	    	placeholder = bmp;
	    }
	    
	    public Bitmap getBitmapFromCache(String url) {
	    	// Returns null when the URL was never cached or its bitmap has been cleared.
	    	return cache.containsKey(url) ? cache.get(url).get() : null;
	    }

	    public void queueJob(final String url,final ImageView imageView,final int width, final int height,final float fixRatio,final DisplayMetrics ds) {
	        /* Create handler in UI thread. */
	        final Handler handler = new Handler() {
	        	@Override
	        	public void handleMessage(Message msg) {
	        		// A result is applied only if this view still wants this URL; a null bitmap
	        		// from a failed download shows the placeholder.
	        		String tag = imageViews.get(imageView);
	        		if (tag != null && tag.equals(url)) {
	        			if (msg.obj != null) {
	        				imageView.setImageBitmap((Bitmap) msg .obj);
	        			}
	        			else {
	        				imageView.setImageBitmap(placeholder);
	        				Log.d(null, "fail " + url);
	        			}
	        		}
	        	}
	        };

	    	pool.submit(new Runnable() {
	        	@Override 
	        	public void run() {
	        		final Bitmap bmp = downloadBitmap(url,width,height ,fixRatio,ds);
	        		Message message = Message.obtain();
	        		message.obj = bmp;

	        		handler.sendMessage(message);
	        	}
	        });
	    }

	    public void loadBitmap(String url, ImageView imageView,int width,
				 	int height, float fitRatio,DisplayMetrics ds) {
	    	// Recording the URL first makes any earlier pending download for this view stale.
	    	imageViews.put(imageView, url);
	        Bitmap bitmap = getBitmapFromCache(url);

	        // check in UI thread, so no concurrency issues
	        if (bitmap != null) {
	        	imageView.setImageBitmap(bitmap);
	        } else {
	        	imageView.setImageBitmap(placeholder);
	            queueJob(url, imageView,width,height,fitRatio,ds);
	        }
	    }
		 
	    final Bitmap downloadBitmap(String url,int width, int height,float fixRatio, DisplayMetrics ds) {	 
			
			// A positive fixRatio scales to screen width, keeping the aspect ratio, then crops to
			// width/fixRatio high. On a 1080 px screen with ratio 1.26, an 800 x 1000 image
			// becomes 1080 x 1350 and is cropped to 1080 x 857.
			if(fixRatio > 0){
		        try {
	
		            InputStream in = (InputStream) new URL(url).getContent();
		            Bitmap bm = BitmapFactory.decodeStream(in);
		            in.close();
		            
		            float oldWidth = (float) bm.getWidth();
		            float oldHeight = (float) bm.getHeight();
		            
		            int maxHight = (int) (ds.widthPixels / fixRatio);
		            
		            int newWidth =  ds.widthPixels ;
		            int newHeight = (int)(ds.widthPixels * (oldHeight/oldWidth));
		            
		            Bitmap scaled = Bitmap.createScaledBitmap(bm,
		            		newWidth, newHeight,
		            		true);
		            
		            // crop images taller than the fixed ratio allows
		            if(newHeight > maxHight){
		            	// The crop keeps the top rows, starting at (0,0).
		            	scaled = Bitmap.createBitmap(scaled,0,0,newWidth,maxHight);
		            }
		            
		            // The scaled bitmap is cached under its URL, so the next loadBitmap for it
		            // skips the download.
		            cache.put(url, new SoftReference<Bitmap>(scaled));
		            
		            return scaled;
	
		        } catch (MalformedURLException e) {
					// Returning null makes handleMessage show the placeholder.
					e.printStackTrace();
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			} else {
				// Any other ratio scales to exactly width x height, without filtering and without
				// keeping the aspect ratio.
				try {
		            InputStream in = (InputStream) new URL(url).getContent();
		            Bitmap bm = BitmapFactory.decodeStream(in);
		            in.close();
		            Bitmap scaled = Bitmap.createScaledBitmap(bm,width, height,false);
					
		            cache.put(url, new SoftReference<Bitmap>(scaled));
		            return scaled;
		    	} catch (MalformedURLException e) {
					e.printStackTrace();
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
	    }
	}
}
