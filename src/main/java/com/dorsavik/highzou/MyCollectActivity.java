/*
 * Shows a fixed four-row menu of favourite categories and opens the matching list screen for the
 * tapped row. Each row's name is a string resource id, and the click handler switches on that id
 * to choose the activity, which IntentUtils then starts. The back image and the back key both
 * close the screen with a slide animation; the guide view opens MyCollectGuideActivity.
 */
package com.dorsavik.highzou;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvarex.adapter.MineListViewAdapter;
import com.telvarex.bean.MineType;
import com.telvarex.custom.MyListView;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;

import java.util.ArrayList;

public class MyCollectActivity extends SlidingActivity implements
		OnClickListener {

	private ImageView back;
	private TextView title;
	private MyListView list;
	private MineListViewAdapter listAdapter;
	private RelativeLayout guide;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect_view);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		back = (ImageView) findViewById(R.id.imageBack);
		title = (TextView) findViewById(R.id.title);
		title.setText("收藏夹");
		guide = (RelativeLayout) findViewById(R.id.guide);
		list = (MyListView) findViewById(R.id.list);
		listAdapter = new MineListViewAdapter(this);
		// The first row has an empty caption and the others show a view-all caption; the name ids
		// given here are the same ids the click switch matches on.
		ArrayList<MineType> mineTypes = new ArrayList<MineType>();
		mineTypes.add(new MineType(R.string.text_collect_sight,
				R.drawable.collect_sight, ""));
		mineTypes.add(new MineType(R.string.text_collect_food,
				R.drawable.collect_food, "查看所有"));
		mineTypes.add(new MineType(R.string.text_collect_hotel,
				R.drawable.collect_hotel, "查看所有"));
		mineTypes.add(new MineType(R.string.text_collect_farm, R.drawable.collect_farm, "查看所有"));
		listAdapter.setMineTypes(mineTypes);
		list.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MineType bean = (MineType) list.getItemAtPosition(position);
				// A null row or a name id outside the four cases leaves intent null, and nothing
				// is started.
				if (bean != null) {
					Intent intent = null;
					switch (bean.getName()) {
					case R.string.text_collect_sight:
						intent = new Intent(MyCollectActivity.this,
								MyCollectSightActivity.class);
						break;
					case R.string.text_collect_food:
						intent = new Intent(MyCollectActivity.this,
								MyCollectFoodActivity.class);
						break;
					case R.string.text_collect_hotel:
						intent = new Intent(MyCollectActivity.this,
								MyCollectHotelActivity.class);
						break;
					case R.string.text_collect_farm:
						intent = new Intent(MyCollectActivity.this,
								MyCollectFarmActivity.class);
						break;
					default:
						break;
					}
					if (intent != null) {
						IntentUtils.getInstance().startActivity(
								MyCollectActivity.this, intent);
					}
				}
			}
		});
		back.setOnClickListener(this);
		guide.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			this.finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			break;
		case R.id.guide:
			// The guide screen is launched through IntentUtils like the category screens.
			Intent intent=new Intent(this, MyCollectGuideActivity.class);
			IntentUtils.getInstance().startActivity(
					MyCollectActivity.this, intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back key handling matches the back image: finish, slide animation, and return false
			// so the default handling does not run.
			this.finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
