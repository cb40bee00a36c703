/*
 * Pages through a caller-built list of arbitrary views, using each view as both the page content
 * and its key. instantiateItem attaches the view at the requested position and gives it a click
 * handler. That handler reports the position to the select listener when one is set.
 */
package com.telvarex.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPagerAdapter2 extends PagerAdapter {
	ArrayList<View> viewSource = new ArrayList<View>();
	private Context context;
	public OnSelectListener mOnSelectListener;
	
	public ViewPagerAdapter2(Context context){
		this.context = context;
	}

    public ArrayList<View> getItem() {
        return viewSource;
    }
	
	/**
	 * Despite the parameter name, any views can be passed. The list is replaced by reference, and
	 * notifyDataSetChanged must follow for the pager to see it.
	 */
	public void setViewSource(ArrayList<View> images){
	    this.viewSource = images;
	}

    @Override
    public int getCount() {
        return viewSource.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the attached view as the page key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	// Removes the view that was attached for this page, even if the list has since been replaced.
        container.removeView((View) object);
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The view is attached directly, so it must have no parent when its page is created.
        View v = viewSource.get(position);
        v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a registered listener, taps do nothing.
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
