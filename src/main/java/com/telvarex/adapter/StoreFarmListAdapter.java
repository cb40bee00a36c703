/*
 * Lists farm stays with a picture, a name, an average fee per person and an address. The picture
 * is loaded from the shop image host plus the bean's path. Rows use store_product_list_item, the
 * same layout as the food list. setData only stores the list, and a null list shows no rows.
 */
package com.telvarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvarex.bean.StoreFarmBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.SystemHelper;
import com.telvarex.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.R;

import java.util.ArrayList;

/**
 * 农庄列表：图片、名称、人均、地址
 */
public class StoreFarmListAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private ArrayList<StoreFarmBean> data_list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public StoreFarmListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<StoreFarmBean> data_list) {
		this.data_list = data_list;
	}

	@Override
	public int getCount() {
		return data_list == null ? 0 : data_list.size();
	}

	@Override
	public StoreFarmBean getItem(int position) {
		return data_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.store_product_list_item, parent, false);
		}
		// The fee is printed as given between the yuan sign and /人, so 80 shows as ￥80/人; unlike
		// product prices it is not divided by 100.
		StoreFarmBean bean = data_list.get(position);
		// The loader is called on every bind, so a reused row's picture is replaced with this
		// bean's image.
		imageLoader.displayImage("http://shop.example:7082" + bean.getImg(),
				(RoundedImageView) convertView.findViewById(R.id.img), options, animateFirstListener);
		((TextView) convertView.findViewById(R.id.product_name)).setText(bean.getName());
		((TextView) convertView.findViewById(R.id.price)).setText("￥" + bean.getAvgfee() + "/人");
		((TextView) convertView.findViewById(R.id.addr)).setText(bean.getAddr());
		return convertView;
	}
}
