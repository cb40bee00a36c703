/*
 * Binds nearby-route records to rows showing a cover image, title, day count, subtitle, view,
 * comment and collect counts, plus a flow of tag chips. getView reuses row views through a holder
 * kept in each view's tag. It rebuilds the chip flow from scratch on every bind, because a
 * recycled row still holds the previous row's chips. Each record's image path goes to the loader
 * as is, with no host prefix.
 */
package com.telvarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvarex.bean.HomeAroundBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.SystemHelper;
import com.telvarex.custom.FlowLayout;
import com.telvarex.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.R;

import java.util.ArrayList;

public class HomeAroundListAdapter extends BaseAdapter{
	private LayoutInflater mLayoutInflater;
	private ArrayList<HomeAroundBean> data_list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Context context;
	
	public HomeAroundListAdapter(Context context) {
		options = SystemHelper.getDisplayImageOptions();
		mLayoutInflater = LayoutInflater.from(context);
		this.context = context;
	}
 
	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setData is called.
		return (data_list == null) ? 0 : data_list.size();
	}

	@Override
	public HomeAroundBean getItem(int position) {
		return data_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public ArrayList<HomeAroundBean> getMineTypes(){
		return data_list;
	}

	/**
	 * Stores the reference only; the list is neither copied nor redrawn by this method.
	 */
	public void setData(ArrayList<HomeAroundBean> data_list){
		this.data_list = data_list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MyViewHolder();   
			convertView = mLayoutInflater.inflate(R.layout.home_around_view_item, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.name);
			viewHolder.day = (TextView) convertView.findViewById(R.id.day);
			viewHolder.tag = (TextView) convertView.findViewById(R.id.route);
			viewHolder.comment = (TextView) convertView.findViewById(R.id.comment);
			viewHolder.like = (TextView) convertView.findViewById(R.id.collect);
			viewHolder.viewcount = (TextView) convertView.findViewById(R.id.view);
			viewHolder.img = (RoundedImageView) convertView.findViewById(R.id.img);
			viewHolder.tag_group = (FlowLayout) convertView.findViewById(R.id.tag_view);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
	    
		
		
		final HomeAroundBean bean = data_list.get(position);
		// Loads the cover asynchronously with the shared options and first-display listener.
		this.imageLoader.displayImage(bean.getImage(), viewHolder.img,this.options,this.animateFirstListener);
		viewHolder.title.setText(bean.getTitle());
		viewHolder.day.setText(bean.getDay() + "天");
		viewHolder.tag.setText(bean.getSubtitle());
		viewHolder.viewcount.setText(bean.getViewcount());
		viewHolder.comment.setText(bean.getComment());
		viewHolder.like.setText(bean.getCollect_count());
		// Tags arrive as one comma-separated string; "a,b,c,d" gives four chips.
		String[] tag_arr = bean.getTag().split(",");      
		FlowLayout tag_group =viewHolder.tag_group;
		// isClamp is a static field, so setting it here affects the FlowLayout class as a whole,
		// not only this row.
		FlowLayout.isClamp = true;
		// Clears chips left from the row this view last showed before the new ones are added.
		viewHolder.tag_group.removeAllViews();
		// The empty check is needed because splitting an empty string still yields one empty
		// element, which would otherwise become a blank chip.
		if(!bean.getTag().equals("")){
			viewHolder.tag_group.setVisibility(View.VISIBLE);
			for(int i=0;i<tag_arr.length;i++){
				// cycle through three tag layouts
				View tag_child;
				// Chip layouts rotate by index: for "a,b,c,d", a and d use the recommend tab
				// layout, b the second layout and c the third.
				if(i%3 == 0){
					tag_child = mLayoutInflater.inflate(R.layout.home_recommend_tab, null);
				}else if(i%3 == 1){
					tag_child = mLayoutInflater.inflate(R.layout.home_around_tag2, null);
				}else{
					tag_child = mLayoutInflater.inflate(R.layout.home_around_tag3, null);
				}
				TextView tag_name = (TextView) tag_child.findViewById(R.id.name);
				tag_name.setText(tag_arr[i]);
				viewHolder.tag_group.addView(tag_child);
			}
		}else{
			viewHolder.tag_group.setVisibility(View.GONE); 
		}
		return convertView;
	}
	
    private static class MyViewHolder {        
    	FlowLayout tag_group;
    	TextView title;
    	TextView day;
    	TextView tag;
    	TextView comment;
    	TextView like;
    	TextView viewcount;
    	View line;
    	RoundedImageView img;
   }
}
