/*
 * Binds a list of route day entries to single-text rows of a select-item layout and reuses row
 * views through a holder kept in the view tag. Row 0 shows its day index as given, and every later
 * row wraps the index in the day label text.
 */
package com.telvarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvarex.bean.GuideRouteNavDayBean;
import com.dorsavik.highzou.R;

import java.util.ArrayList;

public class GuideRouteDayListAdapter extends BaseAdapter{
	private LayoutInflater mLayoutInflater;
	private ArrayList<GuideRouteNavDayBean> data_list;
	private Context context;
		
	public GuideRouteDayListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		this.context = context;
	}
 
	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be shown before setData is called.
		return (data_list == null) ? 0 : data_list.size();
	}

	@Override
	public GuideRouteNavDayBean getItem(int position) {
		return data_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public ArrayList<GuideRouteNavDayBean> getData(){
		return data_list;
	}

	/**
	 * Stores the reference only; nothing is copied or refreshed here.
	 */
	public void setData(ArrayList<GuideRouteNavDayBean> data_list){
		this.data_list = data_list;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MyViewHolder();   
			convertView = mLayoutInflater.inflate(R.layout.phone_select_item, null);
			viewHolder.nameID = (TextView) convertView.findViewById(R.id.item_text);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		final GuideRouteNavDayBean bean = data_list.get(position);
		// Position 0 skips the day wording, so its day_index text is displayed verbatim; from
		// position 1 on, an index of 2 is shown inside the day label.
		if(position != 0){
			viewHolder.nameID.setText("第" + bean.getDay_index() + "天");
		}else{
			viewHolder.nameID.setText(bean.getDay_index());
		}
		return convertView;
	}
	
    private static class MyViewHolder {        
    	TextView nameID;
    	View line;
    }
}
