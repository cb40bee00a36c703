/*
 * Lists a shop's products with the first of their pictures, their name, and a price held in
 * hundredths and shown in yuan with two decimals. setData only stores the list, so the caller
 * refreshes the view; null counts as empty.
 */
package com.telvarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvarex.bean.StoreFarmDetailProductBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.SystemHelper;
import com.telvarex.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.R;

import java.util.ArrayList;

/**
 * 店铺详情里的商品：首图、名称、价格（分）
 */
public class StoreFarmDetailProductListAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private ArrayList<StoreFarmDetailProductBean> data_list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public StoreFarmDetailProductListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<StoreFarmDetailProductBean> data_list) {
		this.data_list = data_list;
	}

	@Override
	public int getCount() {
		return data_list == null ? 0 : data_list.size();
	}

	@Override
	public StoreFarmDetailProductBean getItem(int position) {
		return data_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.store_farm_detail_product_list_item, parent, false);
		}
		// The price string is parsed, divided by 100 and printed with %.2f, so 1250 shows as
		// ￥12.50; String.format uses the default locale's decimal mark.
		StoreFarmDetailProductBean bean = data_list.get(position);
		// imgs is a comma-separated list of paths, and only the first is appended to the shop
		// image host: for a/1.jpg,a/2.jpg only a/1.jpg is loaded.
		if (!bean.getImgs().equals("")) {
			imageLoader.displayImage("http://shop.example:7082" + bean.getImgs().split(",")[0],
					(RoundedImageView) convertView.findViewById(R.id.img), options, animateFirstListener);
		} else {
			// With no picture, any load still running for this recycled view is cancelled and its
			// drawable cleared, so another product's image cannot land in this row.
			RoundedImageView img = (RoundedImageView) convertView.findViewById(R.id.img);
			imageLoader.cancelDisplayTask(img);
			img.setImageDrawable(null);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(bean.getProduct_name());
		((TextView) convertView.findViewById(R.id.price)).setText(
				"￥" + String.format("%.2f", Double.parseDouble(bean.getPrice()) / 100));
		return convertView;
	}
}
