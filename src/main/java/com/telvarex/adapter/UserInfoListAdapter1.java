/*
 * Reuses the parent's binding with the read-only row layout member_info_list_item2.
 */
package com.telvarex.adapter;

import android.content.Context;

import com.dorsavik.highzou.R;

/**
 * 只读的个人信息列表
 */
public class UserInfoListAdapter1 extends UserInfoListAdapter {

	public UserInfoListAdapter1(Context context) {
		super(context, R.layout.member_info_list_item2);
	}
}
