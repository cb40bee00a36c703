/*
 * Binds HomeParnerBean records into home_parner_item rows, with a holder on each row's tag so
 * reused rows skip the child lookups. Each row shows either the status frame or the sign box,
 * depending on status. The sign box is marked set or unset by whether the bean's id is in
 * myApplication.getParnerArr(). Tapping the box passes the id, an "add" or "delect" action and the
 * row position to the fragment's isSign. The avatar and the first attached image load through the
 * shared Universal Image Loader instance with a fixed host prefix, and tapping that image opens
 * ImageZoomPlayActivity with the full image list.
 */
package com.telvarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvarex.bean.HomeParnerBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.MyApplication;
import com.telvarex.common.SystemHelper;
import com.telvarex.fragment.HomeParnerFragment;
import com.telvarex.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.ImageZoomPlayActivity;
import com.dorsavik.highzou.R;

import java.util.ArrayList;

public class HomeParnerListAdapter extends BaseAdapter {
	private ArrayList<HomeParnerBean> data_list;
	private LayoutInflater mLayoutInflater;
	private Context context;
	private MyApplication myApplication;
	/**
	 * One loader, one set of display options and one first-display listener are shared by every
	 * row's image loads.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private static class MyViewHolder {
		TextView user_name,age,sub_date,route,start_date,seat,packages,sige_count,is_sign,title,img_count,supplement,jian,day;
		RoundedImageView img;
		View line;
		LinearLayout sign_box;
		FrameLayout status;
		RelativeLayout img_box;
		ImageView img_show;
	}
	private HomeParnerFragment fragment;
	/**
	 * The context must be an Activity, because the image click handler casts it to call
	 * overridePendingTransition.
	 */
	public HomeParnerListAdapter(Context context,HomeParnerFragment fragment,MyApplication myApplication) {
		mLayoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.fragment = fragment;
		this.myApplication = myApplication;
	}
	@Override
	public int getCount() {
		return data_list == null ? 0 : data_list.size();
	}
	@Override
	public HomeParnerBean getItem(int position) {
		return data_list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}	
	public ArrayList<HomeParnerBean> getMineTypes(){
		return data_list;
	}
	public void setData(ArrayList<HomeParnerBean> data_list){
		this.data_list=data_list;
	}
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new MyViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.home_parner_item, null);
            viewHolder.user_name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.age = (TextView) convertView.findViewById(R.id.age);
            viewHolder.sub_date = (TextView) convertView.findViewById(R.id.sub_date);
			viewHolder.sige_count = (TextView) convertView.findViewById(R.id.sign_count);
			viewHolder.title = (TextView) convertView.findViewById(R.id.parner_title);
			viewHolder.route = (TextView) convertView.findViewById(R.id.route);
			viewHolder.start_date = (TextView) convertView.findViewById(R.id.start_date);
			viewHolder.img = (RoundedImageView) convertView.findViewById(R.id.img);
			viewHolder.sign_box = (LinearLayout) convertView.findViewById(R.id.sign_box);
			viewHolder.is_sign = (TextView) convertView.findViewById(R.id.is_sign);
			viewHolder.seat = (TextView) convertView.findViewById(R.id.seat_count);
			viewHolder.packages = (TextView) convertView.findViewById(R.id.packages);
			viewHolder.img_box = (RelativeLayout) convertView.findViewById(R.id.img_box);
			viewHolder.img_show = (ImageView) convertView.findViewById(R.id.img_show);
			viewHolder.img_count = (TextView) convertView.findViewById(R.id.img_count);
			viewHolder.status = (FrameLayout) convertView.findViewById(R.id.status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }
		final HomeParnerBean bean = data_list.get(position);
		// Listeners are set again on every bind and capture bean and pos, so a tap always reports
		// the row last bound to that view.
		final int pos = position;
		// Status "0" shows the status frame and hides the sign box, so that row has no tappable
		// sign box; any other value does the reverse.
		if(bean.getStatus().equals("0")){
			viewHolder.status.setVisibility(View.VISIBLE);
			viewHolder.sign_box.setVisibility(View.GONE);
		}else{
			viewHolder.status.setVisibility(View.GONE);
			viewHolder.sign_box.setVisibility(View.VISIBLE);
		}
		// Membership in the application's partner list decides the state. Both branches set text,
		// background and listener, so a reused row never keeps the previous row's sign state.
		if(myApplication.getParnerArr().contains(bean.getId())){
			viewHolder.is_sign.setBackgroundResource(R.color.red);
			viewHolder.is_sign.setText("已捡");
			viewHolder.sige_count.setBackgroundResource(R.drawable.dache_sign_on);
			viewHolder.sign_box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick( View arg0 ){
					// The id is already in the list, so the tap passes "delect" with the id and
					// position.
					fragment.isSign(bean.getId(),"delect",pos);
				}
			});
		}else{
			viewHolder.is_sign.setText("捡TA");
			viewHolder.is_sign.setBackgroundResource(R.color.home_tab_on);
			viewHolder.sige_count.setBackgroundResource(R.drawable.dache_sign_off);
			viewHolder.sign_box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick( View arg0 ){
					// The id is not in the list yet, so the tap passes "add" with the id and
					// position.
					fragment.isSign(bean.getId(),"add",pos);
				}
			});
		}
		// getUser_head must not be null. A non-empty path is loaded from the image host. An empty
		// one uses the boy drawable for gender "1" and the girl drawable otherwise.
		if(!bean.getUser_head().equals("")){
			imageLoader.displayImage("http://info.app.example:7082"+bean.getUser_head(), viewHolder.img, options, animateFirstListener);
		}else{
			if(bean.getGender().equals("1")){
				viewHolder.age.setText("男 "+bean.getAge() + "岁");
				viewHolder.img.setImageResource(R.drawable.boy);
			}else{
				viewHolder.age.setText("女 "+bean.getAge() + "岁");
				viewHolder.img.setImageResource(R.drawable.girl);
			}
		}
		viewHolder.user_name.setText(bean.getUser_name());
		viewHolder.title.setText(bean.getTitle());
		// Gender "1" gets the 男 prefix and any other value gets 女. For example, gender "1" with
		// age "25" gives "男 25岁".
		if(bean.getGender().equals("1")){
			viewHolder.age.setText("男 "+bean.getAge() + "岁");
		}else{
			viewHolder.age.setText("女 "+bean.getAge() + "岁");
		}
		viewHolder.sige_count.setText(bean.getSigncount());
		// Route stops are stored separated by ';', so "A;B;C" shows as "A - B - C".
		viewHolder.route.setText(bean.getRoute().replace(";", " - "));
		viewHolder.sub_date.setText(bean.getSub_date());
		viewHolder.start_date.setText(bean.getStart_date());
		viewHolder.seat.setText(bean.getSeat()+"座");
		viewHolder.packages.setText(bean.getPackages()+"个");
		getDeviceWidth(context);
		// getImage holds a comma-separated list of paths. For example, "a.jpg,b.jpg" shows a count
		// of 2 and loads a.jpg as the preview. An empty string hides the whole image box.
		if (bean.getImage().length() > 0){
			viewHolder.img_box.setVisibility(View.VISIBLE);
			String[] img_arr = bean.getImage().split(",");
			viewHolder.img_count.setText(new StringBuilder(String.valueOf(img_arr.length)).toString());
			imageLoader.displayImage("http://info.app.example:7082"+img_arr[0], viewHolder.img_show, options, animateFirstListener);
			viewHolder.img_show.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick( View arg0 ){
					// The zoom screen gets the whole comma-separated string, start position "0"
					// and the host prefix as extras, not just the preview path.
					Intent intent = new Intent(context,ImageZoomPlayActivity.class);
					intent.putExtra("img",bean.getImage());
					intent.putExtra("position","0");
					intent.putExtra("img_host_url","http://info.app.example:7082");
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(0, 0);
				}
			});
		}else{
			viewHolder.img_box.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * Returns the default display's width in pixels through the deprecated Display.getWidth; the
	 * context must be able to supply the window service.
	 */
	public static int getDeviceWidth(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        @SuppressWarnings("deprecation")
		int width = display.getWidth();
        return width;
    }
}
