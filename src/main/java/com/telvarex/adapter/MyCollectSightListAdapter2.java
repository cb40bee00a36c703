/*
 * Extends the saved-place list with a layout that also has a des text view. That view is filled
 * from the bean's getAd after the base class has bound name, address and action.
 */
package com.telvarex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsavik.highzou.R;

/**
 * 收藏的景点列表：名称、地址、推荐语，行内按钮按位置回调
 */
public class MyCollectSightListAdapter2 extends MyCollectSightListAdapter {

	public MyCollectSightListAdapter2(Context context) {
		super(context, R.layout.my_collect_sight_list_item2);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		((TextView) convertView.findViewById(R.id.des)).setText(getItem(position).getAd());
		return convertView;
	}
}
