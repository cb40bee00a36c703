/*
 * Supplies rows for a list or grid of navigation entries held as HomeMidNavBean objects, which are
 * set through setData and read back by position. getView inflates home_mid_nav_item once per
 * recycled view, keeps its child views in a holder on the view's tag, and then binds the name,
 * description and image for each position. The entry whose id is "3" shows the hot badge and a red
 * description. Other entries get back the badge visibility and text colours saved at inflation, so
 * a reused row never keeps that highlight.
 */
package com.telvarex.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvarex.bean.HomeMidNavBean;
import com.dorsavik.highzou.R;

import java.util.ArrayList;

public class HomeMidNavAdapter extends BaseAdapter {
	/**
	 * Null until setData is called; getCount then reports 0, but getItem and getView assume a list
	 * has been supplied.
	 */
	private ArrayList<HomeMidNavBean> data_list;
	private LayoutInflater mLayoutInflater;
	private Context context;
	private static class MyViewHolder {
		TextView name,des;
		ImageView img,hot;
		View line;
		/**
		 * These are the layout defaults, saved on first inflation so the non-"3" branch can undo
		 * the highlight on reused rows.
		 */
		ColorStateList desColors;
		int hotVisibility;
	}
	public HomeMidNavAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		this.context = context;
	}
	@Override
	public int getCount() {
		return data_list == null ? 0 : data_list.size();
	}
	@Override
	public HomeMidNavBean getItem(int position) {
		return data_list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}	
	public ArrayList<HomeMidNavBean> getMineTypes(){
		return data_list;
	}
	/**
	 * Swaps in the caller's list reference only; the adapter does not call notifyDataSetChanged
	 * itself, so the caller must do it for the view to refresh.
	 */
	public void setData(ArrayList<HomeMidNavBean> data_list){
		this.data_list=data_list;
	}

    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new MyViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.home_mid_nav_item, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.des = (TextView) convertView.findViewById(R.id.des);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.hot = (ImageView) convertView.findViewById(R.id.hot);
			viewHolder.desColors = viewHolder.des.getTextColors();
			viewHolder.hotVisibility = viewHolder.hot.getVisibility();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }
		final HomeMidNavBean bean = data_list.get(position);
		viewHolder.name.setText(bean.getName());
		viewHolder.des.setText(bean.getDes());
		
		// getId must not return null here, since equals is called on it.
		if(bean.getId().equals("3")){
			viewHolder.hot.setVisibility(View.VISIBLE);
			viewHolder.des.setTextColor(Color.parseColor("#FF5353"));
		} else {
			viewHolder.hot.setVisibility(viewHolder.hotVisibility);
			viewHolder.des.setTextColor(viewHolder.desColors);
		}
		
		viewHolder.img.setImageResource(bean.getImg());
		return convertView;
	}
}
