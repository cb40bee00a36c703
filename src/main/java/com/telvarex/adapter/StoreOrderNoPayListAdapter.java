/*
 * Binds order beans to the same row layout as the general order list, but sends each action tap
 * straight to the fragment passed to the constructor. On a tap, the fragment's loadPayData
 * receives the bean of the tapped row. The type value picks the button label the same way: 0, 1 or
 * any other value. The list comes through setData; getCount returns zero until it is set, while
 * getView indexes it directly.
 */
package com.telvarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telvarex.bean.StoreOrderBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.SystemHelper;
import com.telvarex.store.OrderNoPayFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.R;

import java.util.ArrayList;

public class StoreOrderNoPayListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mLayoutInflater; 
	private ArrayList<StoreOrderBean> data_list;
	private int type = 0;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private OrderNoPayFragment noPayFragment;
	
	
	/**
	 * The fragment is held for the adapter's lifetime and must be non-null, because the click
	 * handler calls it without a check.
	 */
	public StoreOrderNoPayListAdapter(Context context,OrderNoPayFragment noPayFragment,int type){
		mLayoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.noPayFragment = noPayFragment;
		this.type = type;
	}

	@Override
	public int getCount() {
		return data_list == null ? 0 : data_list.size();
	}

	@Override
	public StoreOrderBean getItem(int position) {
		return data_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public ArrayList<StoreOrderBean> getMineTypes() {
		return data_list;
	}

	public void setData(ArrayList<StoreOrderBean> data_list) {
		this.data_list = data_list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.store_my_order_list_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			viewHolder.count = (TextView) convertView.findViewById(R.id.count);
			viewHolder.order_num = (TextView) convertView.findViewById(R.id.order_num);
			viewHolder.action = (Button) convertView.findViewById(R.id.action);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		// Declared final so the click listener can capture it. A tap hands this bean object, not
		// its position, to the fragment.
		final StoreOrderBean bean = data_list.get(position);
		// The total fee is in hundredths, so "18800" shows as 188.00; a non-numeric string makes
		// parseDouble throw.
		double product_price = Double.parseDouble(bean.getTotalfee());
		viewHolder.name.setText(bean.getProduct_name());
		viewHolder.price.setText("价格：￥"+String.format("%.2f", product_price/100));
		viewHolder.count.setText(bean.getCount());
		viewHolder.order_num.setText("订单编号："+bean.getOrder_id());
		if(type == 0){
			viewHolder.action.setText("使用");
		}else if(type == 1){
			viewHolder.action.setText("付款");
		}else{
			viewHolder.action.setText("查看");
		}
		
		// Setting the listener on every bind replaces the one that captured the recycled row's
		// earlier bean.
		viewHolder.action.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				noPayFragment.loadPayData(bean);
			}
		});
		return convertView;
	}
	
	private class MyViewHolder {
		TextView name;
		TextView day;
		TextView price;
		TextView count,order_num;
		Button action;
		View line;
	}
}
