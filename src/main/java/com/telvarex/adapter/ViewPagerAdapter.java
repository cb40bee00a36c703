/*
 * Pages through a caller-built list of image views, using each view as both the page content and
 * the page key. instantiateItem attaches the view at the given position to the container. It also
 * gives each page a click handler that reports that position to the optional select listener.
 */
package com.telvarex.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
	ArrayList<ImageView> imageSource = new ArrayList<ImageView>();
	private Context context;
	public OnSelectListener mOnSelectListener;
	
	public ViewPagerAdapter(Context context){
		this.context = context;
	}

    public ArrayList<ImageView> getItem() {
        return imageSource;
    }
	
	/**
	 * Replaces the list by reference; the pager needs notifyDataSetChanged before it sees the new
	 * count.
	 */
	public void setImageSource(ArrayList<ImageView> images){
	    this.imageSource = images;
	}

    @Override
    public int getCount() {
        return imageSource.size();
    }

    /**
     * This identity check works because instantiateItem returns the page view itself as the key.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	// Removes the page view itself, which stays valid even after a different or shorter list was set.
        container.removeView((View) object);
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The view is added directly, so it must not already have a parent when the pager asks for
        // this page.
        View v = imageSource.get(position);
        v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps are ignored until setOnSelectListener has been called.
				if(mOnSelectListener != null){
	        		mOnSelectListener.getValue(position);
	        	}
			}
		});
        container.addView(v);
        return v;
    }
    
    
    public interface OnSelectListener {
        public void getValue(int position);
    }
    
    public void setOnSelectListener(OnSelectListener onSelectListener) {
    	mOnSelectListener = onSelectListener;
    }
}
