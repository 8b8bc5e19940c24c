/*
 * Shows one home slide built from its argument Bundle: a full-width picture, a square publisher
 * photo, a title, a description, and either a banner tag or a time and date. The Bundle is stored
 * in parcel in onCreate, and onCreateView inflates the layout, sizes the views, fills the text and
 * records the two image URLs. Once the host exists, onActivityCreated loads both images through a
 * HomeAppActivity host's fetchers. Taps open the gallery for GroupID or the publisher's page, and
 * onDestroy cancels loads and clears the images.
 */
package com.rensavex.android.home;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavex.android.R;
import com.rensavex.android.common.ImageViewExtend;
import com.rensavex.android.common.Util;
import com.rensavex.android.image.util.ImageFetcher;
import com.rensavex.android.image.util.ImageWorker;
import com.rensavex.android.readgallery.PreReadGalleryActivity;
import com.rensavex.android.square.MySquareActivity;

public class HomeSlideBoxFragment extends Fragment {
	private ImageFetcher mImageFetcher;
    private ImageFetcher mImageFetcherProfile;
    
    ImageView img;
    ImageView imgProfile;
    String imgurl;
    String imgurlProfile;
    
    private Bundle parcel;
    /**
     * Passing data as arguments lets the framework restore it when it recreates the fragment.
     */
    public static HomeSlideBoxFragment create(Bundle parcel) {
    	HomeSlideBoxFragment fragment = new HomeSlideBoxFragment();
        fragment.setArguments(parcel);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parcel must be set before onCreateView and the click handlers, which all read from it.
        parcel = getArguments();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home_slide_box, container, false);
        DisplayMetrics ds = getResources().getDisplayMetrics();
        
        img = (ImageView) rootView.findViewById(R.id.image_rel);
        imgurl = parcel.getString("ImageUrl");
        // Spaces in the picture URL are escaped as %20; a missing ImageUrl stays null.
        if( imgurl!=null && imgurl.contains( " ") ){
        	imgurl = imgurl.replace( " " , "%20");
        }
        
        ViewGroup.LayoutParams imgLay = img.getLayoutParams();
    	imgLay.width = ds.widthPixels;
    	// The picture spans the screen width at a 1.087 height ratio, so 1080 pixels wide gives
    	// 1173 high.
    	imgLay.height = (int)(ds.widthPixels*1.087f);
    	
    	img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The Intent is built at tap time from getActivity(), which requires the fragment
            	// to be attached.
            	Intent intent = new Intent(getActivity().getBaseContext(), PreReadGalleryActivity.class);
				intent.putExtra( "groupid" , 
						parcel.getString("GroupID"));
				startActivity(intent);
			}
        });
    	
        imgProfile = (ImageView) rootView.findViewById(R.id.image_publisher_rel);
        // The photo URL is derived only from PublisherID, which the photo's click also passes on
        // as customerid.
        imgurlProfile = "http://image-1.galleryhost.example/profile/"+ parcel.getString("PublisherID") +".png";
        ViewGroup.LayoutParams imgProfileLay = imgProfile.getLayoutParams();
    	// One fifth of the width gives a square photo, 216 by 216 on a 1080-pixel screen.
    	int imgProfileWH = (int)(ds.widthPixels*0.20f);
    	imgProfileLay.height = imgProfileWH;
    	imgProfileLay.width = imgProfileWH;
    	
    	imgProfile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(getActivity().getBaseContext(), MySquareActivity.class);
				intent.putExtra( "customerid" , 
						parcel.getString("PublisherID"));
				startActivity(intent);
			}
        });
    	
    	TextView txtTitle = (TextView)rootView.findViewById(R.id.txt_title_rel);
    	txtTitle.setText(parcel.getString("Title"));
    	
    	TextView txtDesc = (TextView)rootView.findViewById(R.id.txt_desc_rel);
    	txtDesc.setText(parcel.getString("Description"));
    	
    	// A bannerid other than "0" downloads that id's tag image and shows the tag view; "0"
    	// shows the time and date strings instead. bannerid must be present, as contentEquals is
    	// called on it directly.
    	if(!parcel.getString("bannerid").contentEquals("0")){
    		ImageViewExtend imgBanner = (ImageViewExtend)rootView.findViewById(R.id.home_topic_tag);
    		imgBanner.downloadImage("http://image-"+ new Util().RandomImageID() +".galleryhost.example/banner-application/"+parcel.getString("bannerid")+"-tag.png");
    		imgBanner.setVisibility(View.VISIBLE);
    	}else{ 
    		TextView txtTime = (TextView)rootView.findViewById(R.id.txt_time_rel);
    		txtTime.setText( parcel.getString("timestr") );
    		// Zero-offset white shadow of radius 10 gives the text a glow.
    		txtTime.setShadowLayer(10, 0, 0, Color.WHITE);
    		TextView txtDate = (TextView)rootView.findViewById(R.id.txt_date_rel);
    		txtDate.setText( parcel.getString("datestr") );
    		txtDate.setShadowLayer(10, 0, 0, Color.WHITE);
    	}
    	
         
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
       super.onActivityCreated(savedInstanceState);
       // The fetchers live on the host, so images load only under HomeAppActivity; any other host
       // leaves both images blank.
       if (HomeAppActivity.class.isInstance(getActivity())){
            mImageFetcher = ((HomeAppActivity) getActivity()).getImageFetcher();
            mImageFetcher.loadImage(imgurl, img);
            
            mImageFetcherProfile = ((HomeAppActivity) getActivity()).getImageFetcherProfile();
            mImageFetcherProfile.loadImage(imgurlProfile, imgProfile);
        }
      
     }
     
     @Override
     public void onDestroy() {
         super.onDestroy();
         // Pending loads are cancelled and the drawables cleared so the views drop their bitmaps;
         // the null checks cover a fragment destroyed before its views were built.
         if (img != null) {
             ImageWorker.cancelWork(img);
             img.setImageDrawable(null);
         }
         if (imgProfile != null) {
             ImageWorker.cancelWork(imgProfile);
             imgProfile.setImageDrawable(null);
         }
     }
    
}
