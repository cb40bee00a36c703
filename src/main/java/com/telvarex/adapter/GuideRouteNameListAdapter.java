/*
 * Binds a list of route name entries to single-text rows of the same select-item layout, showing
 * each entry's name and reusing row views through a holder kept in the view tag. setData stores
 * the list by reference, and getData returns that same list.
 */
package com.telvarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvarex.bean.GuideRouteNavNameBean;
import com.dorsavik.highzou.R;

import java.util.ArrayList;

public class GuideRouteNameListAdapter extends BaseAdapter{
	private LayoutInflater mLayoutInflater;
	private ArrayList<GuideRouteNavNameBean> data_list;
	private Context context;
		
	public GuideRouteNameListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		this.context = context;
	}
 
	@Override
	public int getCount() {
		// A null list counts as empty until setData supplies one.
		return (data_list == null) ? 0 : data_list.size();
	}

	@Override
	public GuideRouteNavNameBean getItem(int position) {
		return data_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public ArrayList<GuideRouteNavNameBean> getData(){
		return data_list;
	}

	public void setData(ArrayList<GuideRouteNavNameBean> data_list){
		this.data_list = data_list;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyViewHolder viewHolder;
		// Inflation and the single view lookup happen only for new rows; recycled rows reuse the
		// holder from their tag.
		if (convertView == null) {
			viewHolder = new MyViewHolder();   
			convertView = mLayoutInflater.inflate(R.layout.phone_select_item, null);
			viewHolder.nameID = (TextView) convertView.findViewById(R.id.item_text);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		final GuideRouteNavNameBean bean = data_list.get(position);
		viewHolder.nameID.setText(bean.getName());
		return convertView;
	}
	
    private static class MyViewHolder {        
    	TextView nameID;
    	View line;
    }
}
