/*
 * Shows name and value pairs from UserInfoBean in rows whose layout is fixed at construction. The
 * public constructor uses the editable row layout; a subclass may pass another layout, which must
 * contain name and val text views. setMineTypes stores the list without refreshing it.
 */
package com.telvarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsavik.highzou.R;
import com.telvarex.bean.UserInfoBean;

import java.util.ArrayList;

/**
 * 可编辑的个人信息列表（每行带箭头）
 */
public class UserInfoListAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private ArrayList<UserInfoBean> list;
	private int itemLayout;

	public UserInfoListAdapter(Context context) {
		this(context, R.layout.member_info_list_item1);
	}

	/**
	 * Package-private, so only classes in this package, such as UserInfoListAdapter1, can choose
	 * the row layout.
	 */
	UserInfoListAdapter(Context context, int itemLayout) {
		mLayoutInflater = LayoutInflater.from(context);
		this.itemLayout = itemLayout;
	}

	public void setMineTypes(ArrayList<UserInfoBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public UserInfoBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(itemLayout, parent, false);
		}
		UserInfoBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(bean.getName());
		((TextView) convertView.findViewById(R.id.val)).setText(bean.getVal());
		return convertView;
	}
}
