/*
 * Shows the name of each PathPositionBean in a single text view per row of a list widget, and
 * reuses inflated rows through a holder in the view tag. The list comes in through setData and can
 * be read back through getData.
 */
package com.telvarex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvarex.bean.PathPositionBean;
import com.dorsavik.highzou.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class PathPlanWayListAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater mLayoutInflater;
	private ArrayList<PathPositionBean> data_list;
	
	public PathPlanWayListAdapter(Context context) {
	    mLayoutInflater = LayoutInflater.from(context);
	    this.context = context;
	}
	
	
	@Override
	public int getCount() {
		// Zero rows until setData supplies a list.
		return data_list==null ? 0 : data_list.size();
	}

	@Override
	public PathPositionBean getItem(int position) {
		return data_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public ArrayList<PathPositionBean> getData() {
    	return data_list;
    }
	
	public void  setData(ArrayList<PathPositionBean> data) {
		// Keeps the caller's list reference without copying it.
		this.data_list = data;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder viewHolder;
		// A new row inflates the layout and caches its name view; a reused row fetches the holder
		// from its tag.
		if(convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.path_plan_position_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.position_val);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		
		PathPositionBean bean = data_list.get(position);
		// Setting the name on every bind overwrites whatever a recycled row showed before.
		viewHolder.name.setText(bean.getName());
		
		return convertView;
	}
	
	
	
	/**
	 * Only name is assigned in getView.
	 */
	private static class MyViewHolder {
		TextView name;
		View line;
	}
}
