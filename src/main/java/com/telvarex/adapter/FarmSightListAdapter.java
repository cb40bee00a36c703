/*
 * Adapts FarmSightListBean items to rows built from the store_product_list_item layout, showing
 * the name, the address, and an image whose path from the bean is appended to a fixed base
 * address.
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
import com.telvarex.bean.FarmSightListBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.SystemHelper;

import java.util.ArrayList;

/**
 * 景点列表：图片、名称、地址
 */
public class FarmSightListAdapter extends BaseAdapter {
	/**
	 * Starts as an empty list, so getCount works before setData; setData replaces the reference
	 * rather than copying the items.
	 */
	private ArrayList<FarmSightListBean> data = new ArrayList<FarmSightListBean>();
	private LayoutInflater inflater;

	public FarmSightListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<FarmSightListBean> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, and all three views are set on every call so no old values remain.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.store_product_list_item, null);
		}
		FarmSightListBean bean = data.get(position);
		((TextView) convertView.findViewById(R.id.product_name)).setText(bean.getName());
		((TextView) convertView.findViewById(R.id.addr)).setText(bean.getAddr());
		// The bean holds a relative image path that is joined to the fixed base address here.
		ImageLoader.getInstance().displayImage("http://info.sightapp.example:7081/" + bean.getImg(),
				(ImageView) convertView.findViewById(R.id.img), SystemHelper.getDisplayImageOptions(), new AnimateFirstDisplayListener());
		return convertView;
	}
}
