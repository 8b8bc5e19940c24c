/*
 * Holds the app's stateless helpers. There are blocking HTTP reads that return a URL's body as a
 * JSONObject, JSONArray or String, image download and rounded-corner drawing, and image sizing to
 * the screen width. It also keeps a key/value settings file and a host-name text file in
 * app-private storage, and runs a connectivity check that opens a waiting screen when offline.
 * Network methods block the calling thread, so on Android they must run off the main thread, as
 * LoadImageFromUrlAsync does for images. Exceptions are printed and turned into null, empty or
 * unchanged results. Each Update method reads app.properties, changes one key and rewrites the
 * whole file, or writes defaults when it is absent.
 */
package com.rensavex.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.rensavex.android.NetworkPendingActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	public Util()
	{
		
	}
	

    /**
     * Returns the argument with the literal suffix echo appended, so "ping" gives "pingecho" and
     * null gives "nullecho".
     */
    public String Echo(String echo)
    {
    	return echo + "echo";
    }
    
    /**
     * Reads the whole response and parses it as one JSONObject. A body with nothing in it returns
     * null without a parse attempt. A bad URI, an I/O failure or invalid JSON also returns null,
     * so callers must null-check.
     */
    public JSONObject GetJSON(String jsonUrl)
    {
    	
    	JSONObject jObj = null;
    	
    	try {		
			URI uri = new URI(jsonUrl);
			InputStream is = uri.toURL().openStream();
			
			BufferedReader bf = new BufferedReader(
					new InputStreamReader(is, "UTF-8"));

			StringBuilder sd = new StringBuilder();
			
			String inputStr;
			// readLine strips line terminators, so lines are joined directly; JSON tolerates this
			// because whitespace between its tokens is optional.
			while ((inputStr = bf.readLine()) != null)
			{
				sd.append(inputStr);
			}
			bf.close();
			
			if(!sd.toString().equals("")){
				jObj = new JSONObject(sd.toString());
			}

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	
    	return jObj;
    }
    
    /**
     * Any Boolean value, including null, simply selects this overload, which parses the body as a
     * JSONArray. There is no empty-body check here, so a response with no content raises
     * JSONException and null is returned.
     */
    public JSONArray GetJSON(String jsonUrl, Boolean IsJsonArray)
    {
    	
    	JSONArray jObj = null;
    	
    	try {		
			URI uri = new URI(jsonUrl);
			InputStream is = uri.toURL().openStream();
			BufferedReader bf = new BufferedReader(
					new InputStreamReader(is, "UTF-8"));

			StringBuilder sd = new StringBuilder();
			
			String inputStr;
			while ((inputStr = bf.readLine()) != null)
			{
				sd.append(inputStr);
			}
			bf.close();
			
			jObj = new JSONArray(sd.toString());

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	
    	return jObj;
    }
    
    
    /**
     * Returns the body with line breaks removed, or null after a URI or I/O failure; the text is
     * never parsed.
     */
    public String GetStringJSON(String jsonUrl)
    {
    	String stringReturn = null;
    	
    	try {		
			URI uri = new URI(jsonUrl);
			InputStream is = uri.toURL().openStream();
			BufferedReader bf = new BufferedReader(
					new InputStreamReader(is, "UTF-8"));

			StringBuilder sd = new StringBuilder();
			
			String inputStr;
			while ((inputStr = bf.readLine()) != null)
			{
				sd.append(inputStr);
			}
			bf.close();
			
			stringReturn =  sd.toString();
	
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
    	
    	
    	return stringReturn;
    }
    
    /**
     * This opens the stream only to trigger the request, then closes it. The response is never
     * read.
     */
    public void CallJSon(String jsonUrl)
    {
    	try {
    		URI uri = new URI(jsonUrl);
    		uri.toURL().openStream().close();
    	} catch (URISyntaxException e) { 
            e.printStackTrace(); 
        } catch (MalformedURLException e) { 
            e.printStackTrace(); 
        } catch (IOException e) { 
            e.printStackTrace(); 
        } 
    	
    }
    
    public Bitmap FetchImage(String urlstr) {

		URL imageURL = null;

		try {

			// With no slash, lastIndexOf gives -1, so the whole string is treated as the segment
			// and the prefix is empty.
			String castString = urlstr.substring(urlstr.lastIndexOf('/') + 1);
			urlstr = urlstr.substring(0, urlstr.lastIndexOf('/') + 1);
			castString = URLEncoder.encode(castString, "UTF-8");
			urlstr = urlstr + castString;

			urlstr = urlstr.replace("+", "%20");

			imageURL = new URL(urlstr);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Bitmap bm = null;

		try {
			HttpURLConnection connection = (HttpURLConnection) imageURL
					.openConnection();

			connection.setDoInput(true);
			connection.connect();
			InputStream inputStream = connection.getInputStream();
			// decodeStream also yields null when the bytes are not a decodable image, so null
			// covers non-image responses too.
			bm = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;

	}
    
    /**
     * This behaves like FetchImage but keeps "+" for spaces, so "b c.jpg" is requested as
     * "b+c.jpg".
     */
    private static Bitmap fetchImageRaw(String urlstr) {

		// Being static lets LoadImageFromUrlAsync call it without a Util instance.
		URL imageURL = null;

		try {

			String castString = urlstr.substring(urlstr.lastIndexOf('/') + 1);
			urlstr = urlstr.substring(0, urlstr.lastIndexOf('/') + 1);
			castString = URLEncoder.encode(castString, "UTF-8");
			urlstr = urlstr + castString;
			
			imageURL = new URL(urlstr);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Bitmap bm = null;

		try {
			HttpURLConnection connection = (HttpURLConnection) imageURL
					.openConnection();

			connection.setDoInput(true);
			connection.connect();
			InputStream inputStream = connection.getInputStream();
			bm = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;

	}
    
    /**
     * Returns the height that keeps the bitmap's aspect ratio at the screen width minus
     * paddingAndMargin. With a 1080-pixel screen, 40 padding and a 500x250 bitmap, it returns
     * 1040*250/500 = 520.
     */
    public int GetHeightMatchLayout(Bitmap bitmap, int paddingAndMargin,
			Activity context) {

		int realHeight = bitmap.getHeight();
		int realWidth = bitmap.getWidth();

		DisplayMetrics display = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(display);
		int deviceWidth = display.widthPixels;

		int imageWidth = deviceWidth - paddingAndMargin;

		// Multiplying before dividing keeps precision; dividing first would truncate 250/500 to 0
		// and give height 0.
		int imageHeight = imageWidth * realHeight / realWidth;

		return imageHeight;
	}
    
    /**
     * Returns a new ARGB_8888 bitmap of the same size and leaves the source unchanged. It draws an
     * opaque rounded rectangle of radius pixels, then draws the source with SRC_IN, so only pixels
     * inside that shape survive and the corners are transparent.
     */
    public Bitmap SetRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Under SRC_IN only this paint's alpha matters; the grey channels are replaced by the
		// image drawn afterwards.
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, w, h);
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		// Clears to fully transparent so everything outside the rounded shape stays transparent in
		// the output.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// Must be set after the shape is drawn: drawing the shape itself with SRC_IN over the
		// empty canvas would leave nothing to keep.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);

		return output;
	}
    
    /**
     * Overwrites app.properties with fixed defaults and returns them, discarding any stored
     * values; RefleshTime starts at 180000 and HomeVersion and CustomerID at "0".
     */
    public Properties CreatePropertiesFile(Context context) {
		Properties prop = new Properties();
		String propertiesPath = context.getFilesDir().getPath().toString()
				+ "/app.properties";

		try {
			FileOutputStream out = new FileOutputStream(propertiesPath);

			prop.setProperty("HomeVersion", "0");
			prop.setProperty("DatePlaySquare", "0");
			prop.setProperty("CustomerID", "0");
			prop.setProperty("CustomerName", "");
			prop.setProperty("DeviceToken", "0");
			prop.setProperty("CurrentVersionMobile", "0");
			prop.setProperty("Domain", "megazy");
			prop.setProperty("DownloadNewVersion", "0");
			prop.setProperty("RefleshTime", "180000");
			// A null comment still writes the timestamp line that Properties.store always emits at
			// the top.
			prop.store(out, null);
			out.close();
		} catch (IOException e) {
			System.err.println("Failed to open app.properties file");
			e.printStackTrace();
		}

		return prop;
	}
	
	/**
	 * When the file is missing this call only writes defaults, so homeVersion is not saved and
	 * HomeVersion stays "0" until the next call.
	 */
	public  void UpdateHomeVersionToProperties(Context context , int homeVersion) {
		Properties prop = new Properties();
		String propertiesPath = context.getFilesDir().getPath().toString()
				+ "/app.properties";

		try {
			File existFile = new File(propertiesPath);
			if (existFile.isFile()) {
				FileInputStream inputStream = new FileInputStream(propertiesPath);
				prop.load(inputStream);
				inputStream.close();
				
				prop.setProperty("HomeVersion",
						Integer.toString(homeVersion));
				// Opening the output stream truncates the file, so the properties must be fully
				// loaded and closed before this line.
				FileOutputStream out = new FileOutputStream(propertiesPath);
				prop.store(out, null);
				out.close();
			} else {
				CreatePropertiesFile(context);
			}

		} catch (IOException e) {
			System.err.println("Failed to open app.properties file");
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores true as "1" and false as "0" rather than "true" or "false".
	 */
	public void UpdateDownloadNewVersionToProperties( Context context , boolean isDownloadNewVersion)
	{
		Properties prop = new Properties();
		String propertiesPath = context.getFilesDir().getPath().toString()
				+ "/app.properties";

		try {
			File existFile = new File(propertiesPath);
			if(existFile.isFile()) {
				FileInputStream inputStream = new FileInputStream(propertiesPath);
				prop.load(inputStream);
				inputStream.close();

				if(isDownloadNewVersion)
				{
					prop.setProperty("DownloadNewVersion", "1");
				}else
				{
					prop.setProperty("DownloadNewVersion", "0");
				}

				FileOutputStream out = new FileOutputStream(propertiesPath);
				prop.store(out, null);
				out.close();
			} else {
				CreatePropertiesFile(context);
			}

		} catch (IOException e) {
			System.err.println("Failed to open app.properties file");
			e.printStackTrace();
		}
	}
	
	/**
	 * Same read-modify-write as the other setters; 60000 is stored as the text "60000".
	 */
	public  void UpdateRefleshTimeToProperties( Context context , int refleshTime) {
		Properties prop = new Properties();
		String propertiesPath = context.getFilesDir().getPath().toString()
				+ "/app.properties";

		try {
			File existFile = new File(propertiesPath);
			if(existFile.isFile()) {
				FileInputStream inputStream = new FileInputStream(propertiesPath);
				prop.load(inputStream);
				inputStream.close();
				
				prop.setProperty("RefleshTime", Integer.toString(refleshTime));

				FileOutputStream out = new FileOutputStream(propertiesPath);
				prop.store(out, null);
				out.close();
			} else {
				CreatePropertiesFile(context);
			}

		} catch (IOException e) {
			System.err.println("Failed to open app.properties file");
			e.printStackTrace();
		}
	}
	
	/**
	 * On a fresh install the first call only creates defaults, leaving CustomerID at "0".
	 */
	public void UpdateCustomerIDToProperties( Context context,  int customerID) {
		Properties prop = new Properties();
		String propertiesPath = context.getFilesDir().getPath().toString()
				+ "/app.properties";

		try {
			File existFile = new File(propertiesPath);
			if(existFile.isFile()) {
				FileInputStream inputStream = new FileInputStream(propertiesPath);
				prop.load(inputStream);
				inputStream.close();

				prop.setProperty("CustomerID", Integer.toString(customerID));

				FileOutputStream out = new FileOutputStream(propertiesPath);
				prop.store(out, null);
				out.close();
			} else {
				CreatePropertiesFile(context);
			}

		} catch (IOException e) {
			System.err.println("Failed to open app.properties file");
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns stored settings, or creates and returns defaults when the file is absent; on an I/O
	 * error it returns whatever load had read by then.
	 */
	public  Properties GetPropertiesFile(Context context) {
		Properties prop = new Properties();
		String propertiesPath = context.getFilesDir().getPath().toString()
				+ "/app.properties";

		try {
			File existFile = new File(propertiesPath);
			if(existFile.isFile()) {
				FileInputStream inputStream = new FileInputStream(propertiesPath);
				prop.load(inputStream);
				inputStream.close();
			}else {
				 prop = CreatePropertiesFile(context);
			}
			

		} catch (IOException e) {
			System.err.println("Failed to open app.properties file");
			e.printStackTrace();
		}
		return prop;
	}
	
	/**
	 * Generic setter for any key. Properties rejects a null key or value with
	 * NullPointerException, which this method does not catch.
	 */
	public  void UpdateProperties(Context context,String Property,String Value) {
		Properties prop = new Properties();
		String propertiesPath = context.getFilesDir().getPath().toString()
				+ "/app.properties";

		try {
			File existFile = new File(propertiesPath);
			if(existFile.isFile()) {
				FileInputStream inputStream = new FileInputStream(propertiesPath);
				prop.load(inputStream);
				inputStream.close();
				
				prop.setProperty(Property, Value);
				FileOutputStream out = new FileOutputStream(propertiesPath);
				prop.store(out, null);
				out.close();
			} else {
				CreatePropertiesFile(context);
			}

		} catch (IOException e) {
			System.err.println("Failed to open app.properties file");
			e.printStackTrace();
		}
	}

	/**
	 * Returns company.txt with line breaks removed; on first use the file is missing, so a default
	 * host is written and returned. After an I/O error the initial empty text is returned.
	 */
	public String GetCompanyUrl(Context context) {

		String returnText = "";
		
		String filePath = context.getFilesDir().getPath().toString()  + "/company.txt";
		
		try {
			
			File existFile = new File(filePath);
			if (existFile.isFile()) {
				
				FileInputStream inputStream = new FileInputStream(filePath);
				// The reader uses the platform default charset, which on Android is UTF-8.
				BufferedReader in = new BufferedReader(new InputStreamReader( inputStream));
				
				String line = "";
				StringBuilder responseData = new StringBuilder();
				
				while ((line = in.readLine()) != null) {
					responseData.append(line);
				}

				returnText = responseData.toString();

				inputStream.close();
				
			} else {
	
				FileOutputStream out = new FileOutputStream(filePath);
				
				StringBuilder responseData = new StringBuilder();
				responseData.append("megazy.com");
				
				out.write(responseData.toString().getBytes());
				out.flush();
				out.close();

				returnText = "megazy.com";
			
			}

		} catch (IOException e) {
		
			System.err.println("Failed to open app.properties file");
			e.printStackTrace();
		}

		return returnText;
	}
	
	/**
	 * nextInt(7) gives 0 to 6 and 0 is remapped to 3. Results therefore run from 1 to 6, with 3 at
	 * 2/7 and each other value at 1/7.
	 */
	public int RandomImageID()
	{
		Random r = new Random();
		int number = r.nextInt(7);
		if(number == 0)
		{
			number = 3;
		}
		
		return number;
	}
	
	/**
	 * Downloads a bitmap on a background thread and sets it on the ImageView on the main thread;
	 * only the first execute argument is used as the URL.
	 */
	public static class LoadImageFromUrlAsync extends AsyncTask<String, Void, Bitmap>
	{
		ImageView profileImage;
		
		public LoadImageFromUrlAsync(ImageView imV)
		{
			profileImage = imV;
		}
		
		@Override
		protected Bitmap doInBackground(String... url) {
			
			Bitmap img = Util.fetchImageRaw(url[0]);
			return img;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the main thread, where touching the view is allowed; result is null when the
			// download or decode failed.
			profileImage.setImageBitmap(result);
		}
	}
	
	/**
	 * Returns true when the active network is connected or connecting. Otherwise it starts
	 * NetworkPendingActivity and returns false, so a false result means that screen is already
	 * being opened.
	 */
	public boolean CheckNetwork(Context contenxt)
	{
		boolean isConnect = true;
		
		ConnectivityManager cm =(ConnectivityManager)contenxt.getSystemService(Context.CONNECTIVITY_SERVICE); 
		
		// Returns null when there is no default network, which is treated the same as a
		// disconnected one.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		
		if (netInfo == null || !netInfo.isConnectedOrConnecting()){
			
			Intent intent = new Intent(contenxt, NetworkPendingActivity.class);
			contenxt.startActivity(intent);
			
			isConnect = false;
	    }
		
		return isConnect;
	}

}
