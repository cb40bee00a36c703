/*
 * Lists saved places by name and address from MyCollectSightBean, and passes a tap on each row's
 * action view, with the row position, to a listener of the type declared in StoreOrderListAdapter.
 * The row layout is fixed at construction: the public constructor uses the default item layout.
 * The package-private one lets a subclass supply a layout that must still contain the name, addr
 * and action views.
 */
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
 * 收藏列表（餐饮、住宿、农庄）：名称、地址，行内按钮按位置回调
 */
public class MyCollectSightListAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private ArrayList<MyCollectSightBean> data_list;
	private StoreOrderListAdapter.OnActionClickListener mListener;

	/** 行内视图的点击（只作类型使用） */
	public interface OnViewItemClickListener {
	}

	private int itemLayout;

	public MyCollectSightListAdapter(Context context) {
		this(context, R.layout.my_collect_sight_list_item);
	}

	MyCollectSightListAdapter(Context context, int itemLayout) {
		mLayoutInflater = LayoutInflater.from(context);
		this.itemLayout = itemLayout;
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
			convertView = mLayoutInflater.inflate(itemLayout, parent, false);
		}
		MyCollectSightBean bean = data_list.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(bean.getName());
		((TextView) convertView.findViewById(R.id.addr)).setText(bean.getAddr());
		// A new click listener is set on every bind, so a recycled row reports its current
		// position, not the one it was built for; position is final so the inner class can capture
		// it.
		convertView.findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.ActionClickListener(position);
			}
		});
		return convertView;
	}
}
