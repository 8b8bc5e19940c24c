package com.rensavex.android.signin;

import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensavex.android.R;
import com.rensavex.android.common.ImageViewExtend;

/**
 * One pager page: it reads the category Bundle from its arguments, shows that category's image and
 * tags the page with its position.
 */
public class ScreenSlidePageFragment extends Fragment {
    private Bundle data;
    private int position;
    /**
     * The Bundle goes in as fragment arguments rather than a field, so the framework can restore
     * it if it recreates the fragment; onCreate reads it back.
     */
    public static ScreenSlidePageFragment create(Bundle data) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_screen_slide_page, container, false);
        DisplayMetrics ds = getResources().getDisplayMetrics();
        ImageViewExtend img = ((ImageViewExtend) rootView.findViewById(R.id.home_topic_tag));
        // cateID is stored as a string, so it is parsed here; a non-numeric value throws
        // NumberFormatException.
        int cateID = Integer.parseInt(data.getString("cateID"));
        // IDs 1 to 11 map to drawables cate1 to cate11; any other ID matches no case and leaves
        // the image with no background.
        switch (cateID){
            case 1: img.setBackgroundResource(R.drawable.cate1);
                break;
            case 2: img.setBackgroundResource(R.drawable.cate2);
                break;
            case 3: img.setBackgroundResource(R.drawable.cate3);
                break;
            case 4: img.setBackgroundResource(R.drawable.cate4);
                break;
            case 5: img.setBackgroundResource(R.drawable.cate5);
                break;
            case 6: img.setBackgroundResource(R.drawable.cate6);
                break;
            case 7: img.setBackgroundResource(R.drawable.cate7);
                break;
            case 8: img.setBackgroundResource(R.drawable.cate8);
                break;
            case 9: img.setBackgroundResource(R.drawable.cate9);
                break;
            case 10: img.setBackgroundResource(R.drawable.cate10);
                break;
            case 11: img.setBackgroundResource(R.drawable.cate11);
                break;
        }
        ViewGroup.LayoutParams imgLay = img.getLayoutParams();
        // The image's layout params are changed in place before the view is attached, so it lays
        // out at the full screen width, for example 1080px on a 1080px-wide display.
        imgLay.width = ds.widthPixels * 1;

        ImageView view = (ImageView) rootView.findViewById(R.id.choose_category);
        // The root view is tagged with the category's position string, such as "0" for the first
        // page.
        rootView.setTag(data.getString("position"));
        rootView.getTag();
        return rootView;
    }
}
