/*
 * Lists the names of OtherGuideBean entries, one per row, with a divider under every row except
 * the last. Rows are reused through a holder stored as the view tag, and setData supplies the list
 * the widget reads.
 */
package com.telvarex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvarex.bean.OtherGuideBean;
import com.dorsavik.highzou.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class OtherGuideAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater mLayoutInflater;
	private ArrayList<OtherGuideBean> data_list;
	
	public OtherGuideAdapter(Context context) {
	    mLayoutInflater = LayoutInflater.from(context);
	    this.context = context;
	}
	
	
	@Override
	public int getCount() {
		// An unset list is treated as empty.
		return data_list==null ? 0 : data_list.size();
	}

	@Override
	public OtherGuideBean getItem(int position) {
		return data_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public ArrayList<OtherGuideBean> getMineTypes() {
    	return data_list;
    }
	
	public void  setData(ArrayList<OtherGuideBean> data) {
		this.data_list = data;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder viewHolder;
		if(convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.other_guide_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.line = convertView.findViewById(R.id.line);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		
		// The bean is read directly from the list at the row position the widget asks for.
		OtherGuideBean bean = data_list.get(position);
		viewHolder.name.setText(bean.getName());
		// The last row hides its divider, and the visible case is set explicitly because a
		// recycled row may earlier have been the last one; with 4 items, only position 3 hides it.
		if(position==data_list.size()-1) {
			viewHolder.line.setVisibility(View.GONE);
		}else {
			viewHolder.line.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	
	
	/**
	 * Only name and line are filled in by getView.
	 */
	private static class MyViewHolder {
		TextView name;
		TextView size;
		ImageView img;
		View line;
	}
}
