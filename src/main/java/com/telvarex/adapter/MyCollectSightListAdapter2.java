package com.telvarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsavik.highzou.R;
import com.telvarex.bean.MyCollectSightBean;

import java.util.ArrayList;

/**
 * 收藏的景点列表：名称、地址、推荐语，行内按钮按位置回调
 */
public class MyCollectSightListAdapter2 extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private ArrayList<MyCollectSightBean> data_list;
	private StoreOrderListAdapter.OnActionClickListener mListener;

	public MyCollectSightListAdapter2(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<MyCollectSightBean> data) {
		this.data_list = data;
	}

	public void setOnClickListener(StoreOrderListAdapter.OnActionClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return data_list == null ? 0 : data_list.size();
	}

	@Override
	public MyCollectSightBean getItem(int position) {
		return data_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.my_collect_sight_list_item2, parent, false);
		}
		MyCollectSightBean bean = data_list.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(bean.getName());
		((TextView) convertView.findViewById(R.id.addr)).setText(bean.getAddr());
		((TextView) convertView.findViewById(R.id.des)).setText(bean.getAd());
		convertView.findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.ActionClickListener(position);
			}
		});
		return convertView;
	}
}
