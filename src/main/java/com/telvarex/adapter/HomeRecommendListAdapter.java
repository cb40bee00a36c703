/*
 * Fills a list with one row per HomeRecommendedBean, showing its title and name as text and
 * loading its image URL in the background through the shared ImageLoader. setData swaps the
 * backing list and redraws at once; until it is called the list reports zero rows.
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
import com.telvarex.bean.HomeRecommendedBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.SystemHelper;

import java.util.ArrayList;

/**
 * 首页推荐景点: a cell per sight with its picture, title and subtitle.
 */
public class HomeRecommendListAdapter extends BaseAdapter {
	private ArrayList<HomeRecommendedBean> data_list;
	private LayoutInflater mLayoutInflater;

	public HomeRecommendListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<HomeRecommendedBean> data_list) {
		this.data_list = data_list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setData.
		return data_list == null ? 0 : data_list.size();
	}

	@Override
	public HomeRecommendedBean getItem(int position) {
		return data_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when the list offers no recycled row; every field is rebound below either
		// way, so a reused row shows the current bean.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.home_recommend_list_item, null);
		}
		HomeRecommendedBean bean = data_list.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(bean.getTitle());
		((TextView) convertView.findViewById(R.id.name)).setText(bean.getName());
		ImageLoader.getInstance().displayImage(bean.getImage(), (ImageView) convertView.findViewById(R.id.img),
				SystemHelper.getDisplayImageOptions(), new AnimateFirstDisplayListener());
		return convertView;
	}
}
