/*
 * Binds a list of comment records to rows that show the commenter's avatar, name, time and comment
 * text. When a comment carries a reply, the row also shows a second box with the replier's avatar,
 * name, time and text. The list comes in through setData and is read by getView, which reuses row
 * views through a MyViewHolder stored in each view's tag. Comment and reply text pass through
 * getSpannableString, which swaps smiley codes from the shared SmiliesData list for bitmap image
 * spans. Tapping either avatar opens the user info screen for that user's id.
 */
package com.telvarex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvarex.IM.ChatShowUserinfoActivity;
import com.telvarex.bean.GuideDetailCommentBean;
import com.telvarex.bean.SmiliesList;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.SmiliesData;
import com.telvarex.common.SystemHelper;
import com.telvarex.roundedimageview.RoundedImageView;
import com.telvarex.slideback.IntentUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.R;

import java.util.ArrayList;

public class GuideDetailCommentListAdapter extends BaseAdapter{
	private LayoutInflater mLayoutInflater;
	private ArrayList<GuideDetailCommentBean> data_list;
	/**
	 * Shared image loader that, with options and animateFirstListener, loads avatars
	 * asynchronously into each row's image views.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Refers to the same list object as SmiliesData.smiliesLists, so changes to that shared list
	 * show up in later calls to getSpannableString.
	 */
	private ArrayList<SmiliesList> smiliesLists = SmiliesData.smiliesLists;
	private Context context;
	
	public GuideDetailCommentListAdapter(Context context) {
		options = SystemHelper.getDisplayImageOptions();
		mLayoutInflater = LayoutInflater.from(context);
		this.context = context;
	}
 
	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setData is called.
		return (data_list == null) ? 0 : data_list.size();
	}

	@Override
	public GuideDetailCommentBean getItem(int position) {
		return data_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public ArrayList<GuideDetailCommentBean> getMineTypes(){
		return data_list;
	}

	/**
	 * Only swaps the reference: the list is neither copied nor redrawn by this method.
	 */
	public void setData(ArrayList<GuideDetailCommentBean> data_list){
		this.data_list = data_list;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyViewHolder viewHolder;
		// A recycled row already carries its holder in the tag, so the view lookups run once per
		// inflated row.
		if (convertView == null) {
			viewHolder = new MyViewHolder();   
			convertView = mLayoutInflater.inflate(R.layout.guide_comment_list_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.comment = (TextView) convertView.findViewById(R.id.comment);
			viewHolder.recomment_box = (RelativeLayout) convertView.findViewById(R.id.re_comment_box);
			viewHolder.re_name = (TextView) convertView.findViewById(R.id.re_name);
			viewHolder.re_time = (TextView) convertView.findViewById(R.id.re_time);
			viewHolder.re_comment = (TextView) convertView.findViewById(R.id.re_comment);
			viewHolder.img = (RoundedImageView) convertView.findViewById(R.id.img);
			viewHolder.re_img = (RoundedImageView) convertView.findViewById(R.id.re_img);
			viewHolder.line = convertView.findViewById(R.id.line);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		final GuideDetailCommentBean bean = data_list.get(position);
		// An empty avatar path first cancels any load still pending on this recycled image view,
		// so a late load from an earlier row cannot replace the default image.
		if(!bean.getUser_head().equals("")){
			imageLoader.displayImage("http://img.example:7082" + bean.getUser_head(), viewHolder.img, options, animateFirstListener);
		}else{
			imageLoader.cancelDisplayTask(viewHolder.img);
			viewHolder.img.setImageResource(R.drawable.default_image);
		}
		// The listener is reattached on every bind so it captures this row's bean, not the bean of
		// the row the view was recycled from.
		viewHolder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ChatShowUserinfoActivity.class);
				intent.putExtra("id", bean.getUser_id());
				IntentUtils.getInstance().startActivity(context, intent);
			}
		});
		// A non-empty reply picks the two-part layout; otherwise the reply box is hidden and only
		// the main comment fields are filled.
		if(!bean.getRe_comment().equals("")){
			viewHolder.recomment_box.setVisibility(View.VISIBLE);
			viewHolder.name.setText(bean.getUser_name());
			viewHolder.time.setText(bean.getSub_time());
			viewHolder.re_comment.setText(getSpannableString(bean.getRe_comment()));
			viewHolder.comment.setText(getSpannableString(bean.getComment()));
			viewHolder.re_name.setText(bean.getRe_user_name());
			viewHolder.re_time.setText(bean.getRe_sub_time());
			if(!bean.getRe_user_head().equals("")){
				imageLoader.displayImage("http://img.example:7082" + bean.getRe_user_head(), viewHolder.re_img, options, animateFirstListener);
			}else{
				imageLoader.cancelDisplayTask(viewHolder.re_img);
				viewHolder.re_img.setImageResource(R.drawable.default_image);
			}
			viewHolder.re_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,ChatShowUserinfoActivity.class);
					intent.putExtra("id", bean.getRe_user_id());
					IntentUtils.getInstance().startActivity(context, intent);
				}
			});
		}else{
			viewHolder.recomment_box.setVisibility(View.GONE);
			viewHolder.name.setText(bean.getUser_name());
			viewHolder.time.setText(bean.getSub_time());
			SpannableString ss = getSpannableString(bean.getComment());
			viewHolder.comment.setText(ss);
		}
		return convertView;
	}
	
	// Replaces smiley codes in the text with image spans; matched codes are masked in a working copy so repeats are found on later passes
	private synchronized SpannableString getSpannableString(String content) {
		// text is a working copy that gets masked as codes are matched, while spannableString
		// keeps the original characters for display.
		String text = content;
		SpannableString spannableString = new SpannableString(content);
		// indexOf finds only the first unmasked occurrence, so each outer pass lets every smiley
		// code match once more; with N smileys in the list, up to N occurrences of each code
		// become images.
		for(int i = 0;i < smiliesLists.size();i++){
			for(int j = 0; j < smiliesLists.size(); j++){
				int index = text.indexOf(smiliesLists.get(j).getName());
				if(index != -1){
					// The mask has the same length as the code (a four-character code becomes
					// "1111"), so positions found in text still line up with positions in
					// spannableString.
					String s = "";
					int end = index + smiliesLists.get(j).getName().length();
					for(int c=0;c<smiliesLists.get(j).getName().length();c++){
						s += "1";
					}
					text = text.replaceFirst("\\" + smiliesLists.get(j).getName(), s);
					// getPath is used as a drawable resource id, and a new bitmap is decoded for
					// every match.
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), smiliesLists.get(j).getPath());
					ImageSpan imageSpan = new ImageSpan(context, bitmap);
					// The span covers exactly the code's characters, from index up to end
					// exclusive, and draws the image in their place.
					spannableString.setSpan(imageSpan, index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return spannableString;
	}
    /**
     * Caches the child views of one row so getView can rebind without repeated lookups.
     */
    private static class MyViewHolder {        
    	TextView name;
    	TextView time;
    	TextView comment;
    	RelativeLayout recomment_box;
    	TextView re_name;
    	TextView re_time;
    	TextView re_comment;
    	View line;
    	RoundedImageView img;
    	RoundedImageView re_img;
   }
}
