/*
 * Adapts a list of ActivityListBean to rows showing the name, the address in the tag_name view,
 * and a cover image loaded through Universal Image Loader with the shared display options.
 */
package com.telvarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsavik.highzou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvarex.bean.ActivityListBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.SystemHelper;

import java.util.ArrayList;

/**
 * 热门活动列表: a row per activity with its cover, name and place.
 */
public class ActivityListAdapter extends BaseAdapter {
	private ArrayList<ActivityListBean> data_list;
	private LayoutInflater mLayoutInflater;

	public ActivityListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<ActivityListBean> data_list) {
		// Keeps the caller's list reference; the caller must call notifyDataSetChanged after
		// changing it.
		this.data_list = data_list;
	}

	@Override
	public int getCount() {
		// Counts zero until setData is called, so the list can be attached before data arrives.
		return data_list == null ? 0 : data_list.size();
	}

	@Override
	public ActivityListBean getItem(int position) {
		return data_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, and every field is set on each call so no values carry over from
		// another row.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.activity_list_item, null);
		}
		ActivityListBean bean = data_list.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(bean.getName());
		((TextView) convertView.findViewById(R.id.tag_name)).setText(bean.getAddr());
		// The image address is used exactly as the bean gives it.
		ImageLoader.getInstance().displayImage(bean.getImage(), (ImageView) convertView.findViewById(R.id.img),
				SystemHelper.getDisplayImageOptions(), new AnimateFirstDisplayListener());
		return convertView;
	}
}
