/*
 * Binds order beans to rows with a product name, a formatted total price, a count, an order number
 * and an action button. The type given to the constructor fixes the button label for every row: 0
 * and 1 each pick their own label, and any other value picks a third. Button taps are forwarded by
 * row position to the listener registered through setOnClickListener. That listener must be set
 * before any tap, because it is called without a null check. The list is supplied with setData,
 * and getCount returns zero while it is null.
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

public class StoreOrderListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private ArrayList<StoreOrderBean> data_list;
    /**
     * Chosen once in the constructor; getView maps it to the action button's label.
     */
    private int type = 0;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    private MyCollectSightListAdapter.OnViewItemClickListener itemListener;
    private OnActionClickListener mListener;
    private OrderNoPayFragment noPayFragment;


    /**
     * Receives the list position of the row whose action button was tapped.
     */
    public interface OnActionClickListener {
        void ActionClickListener(int position);
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setOnClickListener(OnActionClickListener listener) {
        mListener = listener;
    }


    public StoreOrderListAdapter(Context context, int type) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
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

    /**
     * Returns the live list, so a position passed to the action callback can be used to look up
     * its bean here or through getItem.
     */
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
        StoreOrderBean bean = data_list.get(position);
        // The total fee is a string in hundredths, so "2500" is shown as 25.00; a non-numeric
        // value makes parseDouble throw.
        double product_price = Double.parseDouble(bean.getTotalfee());
        viewHolder.name.setText(bean.getProduct_name());
        viewHolder.price.setText("价格：￥" + String.format("%.2f", product_price / 100));
        viewHolder.count.setText(bean.getCount());
        viewHolder.order_num.setText("订单编号：" + bean.getOrder_id());
        // A type of 2, or any value other than 0 and 1, falls through to the third label.
        if (type == 0) {
            viewHolder.action.setText("使用");
        } else if (type == 1) {
            viewHolder.action.setText("付款");
        } else {
            viewHolder.action.setText("查看");
        }


        // The position is copied into a final local so the anonymous listener can capture it.
        final int pos = position;
        // A new listener is set on every bind and replaces the one left on a recycled button, so a
        // tap reports the row currently shown.
        viewHolder.action.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.ActionClickListener(pos);
            }
        });
        return convertView;
    }

    private static class MyViewHolder {
        TextView name;
        TextView day;
        TextView price;
        TextView count, order_num;
        Button action;
        View line;
    }
}
