/*
 * Runs a keyword search screen that shows typed-ahead suggestions and a paged list of matching
 * posts with thumbnails. Each text change starts a GetSuggest task that fills the drop-down. A
 * chosen suggestion or the search button starts a DownLoadContent task for page 1.
 * ListArrayAdapter then asks FatchContent for the next page as the user nears the end of the list.
 * The activity fields loadingMore, lastContent and stopTask are shared between the UI thread and
 * these tasks, and they gate when loads and suggestions are applied. Row images come from a shared
 * enum singleton that downloads, crops, rounds and caches bitmaps on a small thread pool.
 */
package com.rensavex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rensavex.android.common.Util;
import com.rensavex.android.home.HomeAppActivity;
import com.rensavex.android.square.FollowingPostData;
import com.rensavex.android.square.MySquareActivity;
import com.rensavex.android.square.MySquareFollowingDetailActivity;
import com.rensavex.android.talk.Talk;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.NodeList;

public class SearchActivity extends Activity {

	/**
	 * startIndex is set to 0 in onCreate; _customerID comes from the app properties and is sent
	 * with every search request.
	 */
	public int startIndex, _customerID;
	public List<FollowingPostData> content;
	public List<String> suggest;
	public AutoCompleteTextView inputSearch;
	public ListView listResult = null;
	/**
	 * stopTask makes a pending suggestion response apply an empty list. lastContent turns true
	 * after a load returns no rows, which stops further page fetches. loadingMore is true while a
	 * page download is running, so only one runs at a time.
	 */
	public boolean stopTask = false, lastContent = false, loadingMore = false;
	public ArrayAdapter<String> aAdapter;
	/**
	 * data holds the raw suggestion response. It is written from GetSuggest's background thread.
	 */
	public String data, resultSearch;
	public ListArrayAdapter listContentAdapter;
	public Context context;
	ListView listView;
	ProgressBar progess;
	TextView txtLoading;
	/**
	 * The footer row below the list shows either a loading indicator, a no-result message or
	 * nothing.
	 */
	View  footer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Integer.valueOf throws NumberFormatException if the CustomerID property is missing or
		// not numeric, so the screen cannot start without it.
		_customerID = Integer.valueOf(new Util().GetPropertiesFile(this).getProperty("CustomerID"));
		context = this;
		startIndex = 0;
		listResult = (ListView) findViewById(R.id.ListSearch);
		ArrayList<FollowingPostData> output = new ArrayList<FollowingPostData>();
		listContentAdapter = new ListArrayAdapter(SearchActivity.this,R.layout.my_square_following_listrow, output);
		suggest = new ArrayList<String>();
		inputSearch = (AutoCompleteTextView) findViewById(R.id.txtsearch);
		// A threshold of 1 lets the suggestion drop-down open after a single typed character.
		inputSearch.setThreshold(1);
		// Touching the result list hides the keyboard. Returning false leaves the touch
		// unconsumed, so scrolling and row clicks still work.
		listResult.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0); 
				return false;
		    }
		});
		inputSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0); 				
			String resultKey = inputSearch.getText().toString();							
				// The flag is set before the task starts so that getView, redrawing the list,
				// cannot start a parallel page fetch.
				loadingMore = true;
				listContentAdapter.clear();
				// newData true clears the list again on the UI thread before the page-1 rows are
				// added.
				DownLoadContent load = new DownLoadContent(1,resultKey,listContentAdapter,true);						
				// currentFetch is moved to 2 before page 1 arrives, so the next load-more request
				// asks for page 2.
				listContentAdapter.updateCurrentFetch(2);
				load.execute();	
				SetFooterLoad();
			}
		});
		inputSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			// Every edit clears stopTask and starts a fresh suggestion request for the whole
			// current text. Overlapping requests each replace the drop-down adapter when they
			// finish.
			public void afterTextChanged(Editable s) {
				String inputKeySuggest = s.toString();
				stopTask = false;
				new GetSuggest().execute(inputKeySuggest);
			}
		});
		
		footer = getLayoutInflater().inflate(R.layout.list_footer, null);
		progess = (ProgressBar)footer.findViewById(R.id.marker_progress);
		txtLoading = (TextView)footer.findViewById(R.id.footer);
		// The footer starts hidden until a search is made.
		SetFooterNoMore();
		// The footer is added before setAdapter because older Android releases reject
		// addFooterView after an adapter is set.
		listResult.addFooterView(footer);
		listResult.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// totalItemCount counts the footer too, so lastInScreen equals it only when the footer
			// row is visible.
			int lastInScreen = firstVisibleItem + visibleItemCount;
			Log.e("lastInScreen ", "lastInScreen " + lastInScreen + " firstVisibleItem" + firstVisibleItem + " visibleItemCount " + visibleItemCount + " totalItemCount " + totalItemCount);
				if((lastInScreen == totalItemCount) && !(loadingMore)){
					Log.e("loadMoreListItems totalItemCount", "loadMoreListItems totalItemCount");
					if(inputSearch.getText().equals("")){						
					}else{						
					}
				}
			}
		});
		
		ImageView btnSearch = (ImageView) findViewById(R.id.searchbt);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0); 				
				// Setting stopTask makes any suggestion request still in flight apply an empty
				// list, so the drop-down does not reopen over the results.
				stopTask = true;
				// Empty text starts no request and only clears the current results.
				if(!inputSearch.getText().toString().equals("")){										
					String resultKey = inputSearch.getText().toString();
					Log.e("btnSearch","btnSearch");					
					loadingMore = true;
					listContentAdapter.clear();
					DownLoadContent load = new DownLoadContent(1,resultKey,listContentAdapter,true);						
					listContentAdapter.updateCurrentFetch(2);
					load.execute();	
					SetFooterLoad();
				} else {
					// The footer and lastContent are left as they were.
					listContentAdapter.clear();
				}
			}
		});		
		listResult.setAdapter(listContentAdapter);
				
		findViewById(R.id.footer_home_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchActivity.this,
						HomeAppActivity.class);
				startActivity(intent);
				// Each navigation button finishes this screen after starting the target, so it is
				// not kept on the back stack.
				SearchActivity.this.finish();
			}
		});
		findViewById(R.id.footer_sq_bt).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SearchActivity.this, MySquareActivity.class);
						startActivity(intent);
						SearchActivity.this.finish();
					}
				});
		findViewById(R.id.footer_talk_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchActivity.this,
						Talk.class);
				startActivity(intent);
				SearchActivity.this.finish();
			}
		});
	}

		/**
		 * Fetches keyword suggestions in the background and installs them as the drop-down
		 * adapter.
		 */
		public class GetSuggest extends
		AsyncTask<String, String, String> {
					protected void onPreExecute() {
						Log.e("Step onPreExecute", "Step onPreExecute");
					}
		
					protected String doInBackground(String... key) {
						String newText = key[0];			
						try {
							HttpClient hClient = new DefaultHttpClient();
							HttpGet hGet = null;					
							String encodedKey = URLEncoder.encode(newText, "UTF-8");
							// The key is URL-encoded as UTF-8. The XML reply carries one
							// suggestion in the text of each ns:return element.
							hGet = new HttpGet("http://www.portal.example:8090/searchingservice/services/searchingservice/getSuggesttionKeywordBoardAsArray?keyword=" + encodedKey + "&userid=1&returnSugguest=200&response=application/xml?message=Hi&response=application/xml");
							ResponseHandler<String> rHandler = new BasicResponseHandler();
							data = hClient.execute(hGet, rHandler);
							// The connection manager is shut down once the body has been read into
							// data, because a new client is made for each request.
							hClient.getConnectionManager().shutdown();
							XMLParser parser = new XMLParser();
							org.w3c.dom.Document doc = parser.getDomElement(data);
							NodeList nl = doc.getElementsByTagName("ns:return");
							// A new list is built, so an adapter already shown keeps its own list
							// while this one fills. If an exception occurs before this line,
							// suggest keeps the previous response's list.
							suggest =  new ArrayList<String>();
							if(!stopTask){
								for (int i = 0; i < nl.getLength(); i++) {
									String getValue = nl.item(i).getTextContent();
									suggest.add(getValue);
								}
							}
						} catch (Exception e) {
							Log.w("Error", e.getMessage());
						}
						// The adapter has to be replaced on the UI thread, so the background
						// method posts it there instead of using onPostExecute.
						runOnUiThread(new Runnable() {
							public void run() {
								aAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.item, suggest);
								inputSearch.setAdapter(aAdapter);	
								aAdapter.notifyDataSetChanged();
								Log.e("Step onPostExecute suggest", "Step suggest ");
							}
						});
						return null;
					}
		
					protected void onPostExecute(String key) {
						super.onPostExecute(key);
					}
		}
		
		/**
		 * Adapter for the result rows. Besides binding rows, it triggers paging and tracks which
		 * page to request next.
		 */
		public class ListArrayAdapter extends ArrayAdapter<FollowingPostData> {
			private final Context context;
			private final List<FollowingPostData> followingPostItem;
			private int imgWH;
			/**
			 * Every new adapter resets the shared singleton's placeholder image.
			 */
			public ListArrayAdapter(Context context, int resourceID,ArrayList<FollowingPostData> followingPostItem) {
				super(context, resourceID, followingPostItem);
				this.context = context;
				this.followingPostItem = followingPostItem;
				BitmapManagerMYSQFollowingPost.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(context.getResources(),R.drawable.imgbg));
			      DisplayMetrics ds = getResources().getDisplayMetrics(); 
			      // Thumbnails are square, with a side of 35% of the screen width. For example, a
			      // 1080-pixel-wide screen gives 378 × 378.
			      imgWH = (int)(ds.widthPixels * 0.35f);
			}
			@Override
			public View getView(final int position, View convertView,ViewGroup parent) {
				final FollowingPostData getItem  = followingPostItem.get(position);
				ViewHolderMSQFollow holder;
				// Recycled rows reuse the views cached in their holder tag, so findViewById runs
				// only when a row is first inflated.
				if (convertView == null) {
					LayoutInflater layoutInflater = getLayoutInflater();
					convertView = layoutInflater.inflate(R.layout.my_square_following_listrow, null);
					RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.mysq_following_list_row_lay);
					TextView txtTitle = (TextView) convertView.findViewById(R.id.mysq_following_list_row_title);
					TextView txtDesc = (TextView) convertView.findViewById(R.id.mysq_following_list_row_desc);					
					ImageView imgBD = (ImageView) convertView.findViewById(R.id.mysq_following_list_row_img);
					
					holder = new ViewHolderMSQFollow();
					holder.layout = layout;
					holder.txtTitle = txtTitle;
					holder.txtDesc = txtDesc;
					holder.imgBD = imgBD;
					
					convertView.setTag(holder);
				} else {
					holder = (ViewHolderMSQFollow) convertView.getTag();
				}
				holder.txtTitle.setText(getItem.getTitle());
				holder.txtDesc.setText(getItem.getDescription());
				// The view's tag is set to the URL, but loading relies on the URL kept in the
				// singleton's imageViews map.
				holder.imgBD.setTag(getItem.getImageURL());
				Log.e("GetView", "GetView " + position + " followingPostItem.size() " + followingPostItem.size() + " lastContent " + lastContent);
				
				// Fetch the next page once the second-to-last row (or, for a single row, the last) is shown
				if((position ==  Math.max(followingPostItem.size()-2, 0)) && !(lastContent) ){ 
					FatchContent(listContentAdapter);					
				}
				holder.layout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Log.e("getItem.getGroupID()","getItem.getGroupID() " + getItem.getGroupID());
						// A GroupID of "0" only shows a fixed toast. Any other value opens the
						// detail screen with the row's image path, title, description and group id
						// as extras.
						if(getItem.getGroupID().equalsIgnoreCase("0")){
							Toast.makeText(SearchActivity.this, "ไม่พบรายละเอียด", Toast.LENGTH_SHORT).show();
						}else{
							Intent intent = new Intent(context,MySquareFollowingDetailActivity.class);
							Bundle b = new Bundle();
							b.putString("imgpath", getItem.getImageURL());
							b.putString("title", getItem.getTitle());
							b.putString("desc", getItem.getDescription());
							b.putString("groupid", getItem.getGroupID());
							intent.putExtras(b);
							startActivity(intent);
						}
					}
				});
				// The placeholder shows at once unless the bitmap is cached. A late download is
				// dropped if this view has since been bound to another URL.
				BitmapManagerMYSQFollowingPost.INSTANCE.loadBitmap(getItem.getImageURL(),holder.imgBD, imgWH, imgWH);
				return convertView;
			}

			/**
			 * currentFetch is the page number the next load-more call will request. It starts at
			 * 1, and a new search sets it to 2.
			 */
			private int currentFetch = 1;
			public int GetCurrentFetch() {
				return currentFetch;
			}
			public void updateCurrentFetch(int currentFetch) {
				this.currentFetch = currentFetch;
			}
			
			private class ViewHolderMSQFollow {
				public RelativeLayout layout;
				public TextView txtTitle, txtDesc;
				public ImageView imgBD;
			}
		}
		
		
		/**
		 * Downloads one page of search results and adds it to the list. When newData is true, the
		 * list is cleared first.
		 */
		public class DownLoadContent extends AsyncTask<Void, String, String> {
			ArrayList<FollowingPostData> output = new ArrayList<FollowingPostData>();
			ListArrayAdapter currentAdapter;
			String key= "";
			int indexPage;
			boolean newData;
			public DownLoadContent(int indexPage,String key,ListArrayAdapter adapter,boolean newData) {
				this.currentAdapter = adapter;
				this.key = key;
				this.indexPage = indexPage;
				this.newData = newData;
			}
			protected void onPreExecute() {
				// This redraws the list right after the caller's clear(), before any rows arrive.
				listContentAdapter.notifyDataSetChanged();
			}

			protected String doInBackground(Void... voids) {
				String newText = key;
				Log.e("indexPage","indexPage " + indexPage );
				try {
					newText.getBytes("UTF-8");
					String encodedStr = URLEncoder.encode(newText, "UTF-8");
					HttpGet hGet = new HttpGet("http://mobi-engine.portal.example/search/SearchMegazySquare?keyword="  + encodedStr + "&pageNumber=" + indexPage + "&customerID=" + _customerID);
					HttpClient hClient = new DefaultHttpClient();
					Log.e("doInBackground", "DoIn " + "http://mobi-engine.staging.example/search/SearchMegazySquare?keyword=" + encodedStr + "&pageNumber=" + indexPage);
					HttpEntity entity = hClient.execute(hGet).getEntity();
					String data = EntityUtils.toString(entity);
					JSONObject object = new JSONObject(data);
					// Each element must have Title, ImagePath, Description, BoardDetailID and
					// GroupID. An error on any element keeps the rows parsed so far and drops the
					// rest.
					JSONArray SearchOuput = object.getJSONArray("SearchOuput");
					for (int i = 0; i < SearchOuput.length(); i++) {						
						String title = SearchOuput.getJSONObject(i).getString("Title").toString();
						String imageURL = SearchOuput.getJSONObject(i).getString("ImagePath").toString();
						String description = SearchOuput.getJSONObject(i).getString("Description").toString();
						String boardDetailID = SearchOuput.getJSONObject(i).getString("BoardDetailID").toString();
						String groupID = SearchOuput.getJSONObject(i).getString("GroupID").toString();
						// BoardDetailID must be an integer string, otherwise parseInt throws and
						// parsing stops at that element.
						output.add(new FollowingPostData(imageURL, title, description,Integer.parseInt(boardDetailID),groupID,0));
					}
				} catch (Exception e) {
					Log.w("Error", e.getMessage());
				}
				// Adapter and footer changes are posted to the UI thread. They may run after
				// onPostExecute has already cleared loadingMore.
				runOnUiThread(new Runnable() {
					public void run() {
						
							if (newData) {
								listContentAdapter.clear();
							}
							// When rows arrive, the footer keeps showing Loading because another
							// page may follow.
							if (output.size() != 0) {															
								SetFooterLoad();
								for(int i = 0; i < output.size() ; i++ ){
									listContentAdapter.add(output.get(i));
								}
								lastContent =false;
							} else {																			
								// An empty page 1 means nothing matched and shows the no-result
								// message. An empty later page only hides the footer.
								if(indexPage == 1){
									SetFooterNoResult();
								}else{
									SetFooterNoMore();
								}

								// This stops getView from asking for more pages until a later load
								// returns rows.
								lastContent = true;
							}											
					}
				});
				return null;
			}

			protected void onPostExecute(String key) {
				super.onPostExecute(key);
				loadingMore = false;
				Log.e("Step onPostExecute Load","Step onPostExecute " + loadingMore + " currentAdapter.GetCurrentFetch() " + currentAdapter.GetCurrentFetch());
				
			}
		}

		/**
		 * Starts the next-page download unless one is already running. It uses the text currently
		 * in the box. For example, with currentFetch at 2 it requests page 2 and moves the counter
		 * to 3 right away.
		 */
		private void FatchContent(ListArrayAdapter adapter) {
			Log.e("loadingMore"," loadingMore " + loadingMore +" adapter.GetCurrentFetch() " + adapter.GetCurrentFetch());
			if (!loadingMore) {
				loadingMore = true;
				 String resultKey = inputSearch.getText().toString();    
	             int indexCurrent = adapter.GetCurrentFetch();
	             Log.e("indexCurrent"," indexCurrent " + indexCurrent);
	             DownLoadContent load = new DownLoadContent(indexCurrent,resultKey,listContentAdapter,false);
	             load.execute();
	             // The counter advances as soon as the request is queued, even if that page later
	             // fails or comes back empty.
	             adapter.updateCurrentFetch(indexCurrent + 1);								
	             Log.e("GetCurrentFetch"," FatchContent " + indexCurrent );
			}
		}
		
		/**
		 * An enum singleton shared by every adapter. It holds the placeholder, a view-to-URL map,
		 * a soft-reference bitmap cache and a fixed pool of five download threads.
		 */
		public enum BitmapManagerMYSQFollowingPost {
			INSTANCE;
			Bitmap placeholder;
			/**
			 * The weak keys let recycled or discarded ImageViews be collected. Each view maps to
			 * the URL it was last bound to.
			 */
			Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
			private final Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
			
			private final ExecutorService pool = Executors.newFixedThreadPool(5);

			public void setPlaceholder(Bitmap bmp) {
				placeholder = bmp;
			}

			public Bitmap getBitmapFromCache(String url) {
				if (cache.containsKey(url)) {
					// This returns null both when the URL was never cached and when its soft
					// reference has been cleared, so a reclaimed bitmap is downloaded again.
					return cache.get(url).get();
				}

				return null;
			}

			public void queueJob(final String url, final ImageView imageView,final int width, final int height) {
				/* Create handler in UI thread. */
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						String tag = imageViews.get(imageView);
						// A result is applied only if the view still wants this URL. A download
						// finished for a recycled row is ignored.
						if (tag != null && tag.equals(url)) {
							if (msg.obj != null) {
								imageView.setImageBitmap((Bitmap) msg.obj);
							}else {								
								// A null result from a failed download puts the placeholder back.
								imageView.setImageBitmap(placeholder);
								Log.d(null, "fail " + url);												
							}
						}
					}
				};
				pool.submit(new Runnable() {
					public void run() {
						// This runs on a pool thread. Downloads for the same URL are not merged,
						// so two views can fetch the same image at once.
						final Bitmap bmp = downloadBitmap(url, width, height);
						Message message = Message.obtain();
						message.obj = bmp;
						handler.sendMessage(message);
					}
				});
			}

			public void loadBitmap(String url, ImageView imageView,final int width, final int height) {				
				// The view is registered before the cache check so that any older pending download
				// for this view is ignored.
				imageViews.put(imageView, url);
				
				Bitmap bitmap = getBitmapFromCache(url);

				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setImageBitmap(placeholder);
					queueJob(url, imageView, width, height);
				}
			}

			Bitmap downloadBitmap(String url, final int width, final int height) {
				try {
				    InputStream in = (InputStream) new URL(url).getContent();
				    // The full image is decoded, then ThumbnailUtils scales and centre-crops it to
				    // width × height. Util rounds its corners with a radius of 10 before it is
				    // cached.
				    Bitmap bitmap = BitmapFactory.decodeStream(in);
				    in.close();
				    Bitmap orignal = ThumbnailUtils.extractThumbnail(bitmap,width, height);
				    Bitmap roundedCornerBitmap = new Util().SetRoundedCornerBitmap(orignal,10);
				    cache.put(url, new SoftReference<Bitmap>(roundedCornerBitmap));				
					return roundedCornerBitmap;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Reached after a bad URL or an I/O error, and the caller then shows the
				// placeholder.
				return null;
			}
		}
		
		/**
		 * The footer shows the progress spinner with the Loading text.
		 */
		public void SetFooterLoad() {
			txtLoading.setText("Loading...");
			txtLoading.setVisibility(View.VISIBLE);
			progess.setVisibility(View.VISIBLE);	
		}
		
		/**
		 * This hides both the spinner and the text but leaves the footer row in the list.
		 */
		public void SetFooterNoMore() {	
			txtLoading.setVisibility(View.GONE);
			progess.setVisibility(View.GONE);
		}
		/**
		 * A fixed no-match message is shown without the spinner, used only after an empty page 1.
		 */
		public void SetFooterNoResult() {	
			txtLoading.setVisibility(View.VISIBLE);
			txtLoading.setText("ไม่พบคำที่ตรงกับการค้นหา");
			progess.setVisibility(View.GONE);			
		}
	}
