/*
 * Edits a route made of a start point, an end point and an ordered list of waypoints, then hands
 * the result back to the activity that opened it. The three parts arrive as serializable intent
 * extras or are restored from saved state. Each edit opens a position search for request code 2,
 * after recording which part the result should fill in. onActivityResult then writes the returned
 * name and code into that part and refreshes the labels or the waypoint list. The submit button
 * returns all three under the same keys they were read from.
 */
package com.dorsavik.highzou;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.adapter.PathPlanWayListAdapter;
import com.telvarex.bean.PathPositionBean;
import com.telvarex.custom.MyListView;

import java.util.ArrayList;

public class PathPlanActivity extends Activity implements OnClickListener{
	private PopupWindow pop=null;
	private ImageView back,add_start,add_end,add_position;
	private Button sub;
	private TextView title,start_val,end_val;
	private PathPositionBean start_position,end_position;
	// which slot the next search result fills in
	private int CURRENT_IN=0,START_IN=1,WAY_IN=2,END_IN=3;
	private MyListView list;
	private ArrayList<PathPositionBean> dataList;
	private PathPlanWayListAdapter adapter;
	private LinearLayout ll_popup;
	/**
	 * Index of the waypoint row last tapped; it is set on item click and read later by the popup's
	 * delete action and by onActivityResult for edit and insert results.
	 */
	private int list_position=0;
	/**
	 * At most one of these three flags is set at a time, by the popup button that starts the
	 * search; each is cleared once any result for request code 2 comes back.
	 */
	private boolean IS_PRE=false;
	private boolean IS_NEXT=false;
	private boolean IS_EDIT=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.path_plan_view);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// A fresh launch reads the route from the intent; a recreated activity reads the copy
		// saved by onSaveInstanceState, where the waypoint list is stored under a different key
		// than the intent uses.
		if (savedInstanceState==null) {
			start_position=(PathPositionBean) getIntent().getSerializableExtra("start_position");
			end_position=(PathPositionBean) getIntent().getSerializableExtra("end_position");
			dataList=(ArrayList<PathPositionBean>) getIntent().getSerializableExtra("way_position");
		}else {
			start_position=(PathPositionBean) savedInstanceState.getSerializable("start_position");
			end_position=(PathPositionBean) savedInstanceState.getSerializable("end_position");
			dataList=(ArrayList<PathPositionBean>) savedInstanceState.getSerializable("dataList");
		}
		initView();
		popMenuView();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("start_position", start_position);
		outState.putSerializable("end_position", end_position);
		outState.putSerializable("dataList", dataList);
		super.onSaveInstanceState(outState);
	}

	private void initView() {
		title=(TextView)findViewById(R.id.title);
		back=(ImageView)findViewById(R.id.imageBack);
		start_val=(TextView)findViewById(R.id.start_val);
		end_val=(TextView)findViewById(R.id.end_val);
		add_start=(ImageView)findViewById(R.id.add_start_position);
		add_end=(ImageView)findViewById(R.id.add_end_position);
		add_position=(ImageView)findViewById(R.id.add_position);
		sub=(Button)findViewById(R.id.sub);
		list=(MyListView)findViewById(R.id.list);
		// Tapping a waypoint only remembers its index and slides in the bottom popup; the actual
		// change happens in the popup's buttons.
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				list_position=position;
				ll_popup.startAnimation(
						AnimationUtils.loadAnimation(PathPlanActivity.this, R.anim.activity_translate_in));
				pop.setAnimationStyle(R.style.anim_menu_bottombar);
				pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			}
		});
		title.setText("路线规划");
		// A point whose bean carries no name keeps its add icon visible, so the user can still
		// pick it.
		if (start_position.getName()!=null) {
			start_val.setText(start_position.getName());
			start_val.setVisibility(View.VISIBLE);
			add_start.setVisibility(View.GONE);
		}
		if (end_position.getName()!=null) {
			end_val.setText(end_position.getName());
			end_val.setVisibility(View.VISIBLE);
			add_end.setVisibility(View.GONE);
		}
		// The adapter is given the same list instance that later edits mutate, which is why each
		// change only needs notifyDataSetChanged.
		adapter=new PathPlanWayListAdapter(this);
		list.setAdapter(adapter);
		adapter.setData(dataList);
		back.setOnClickListener(this);
		start_val.setOnClickListener(this);
		end_val.setOnClickListener(this);
		add_start.setOnClickListener(this);
		add_end.setOnClickListener(this);
		add_position.setOnClickListener(this);
		sub.setOnClickListener(this);
	}
	/**
	 * Builds the popup once per creation; its buttons act on the row chosen by list_position.
	 */
	private void popMenuView(){
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.path_plan_pop_menu, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.FILL_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// PopupWindow needs a background drawable for outside touches and the back key to dismiss
		// it, so an empty BitmapDrawable is set.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.edit_position);
		Button bt2 = (Button) view.findViewById(R.id.delect_position);
		Button bt3 = (Button) view.findViewById(R.id.insert_pre);
		Button bt4 = (Button) view.findViewById(R.id.insert_next);
		Button bt5 = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the dim area around the menu closes it without changing anything.
		parent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// Edit, insert-before and insert-after leave CURRENT_IN at 0, so their results reach the
		// last branch of onActivityResult and are told apart by the flag set here.
		bt1.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				IS_EDIT=true;
				pop.dismiss();
				ll_popup.clearAnimation();
				Intent intent=new Intent(PathPlanActivity.this,SearchPositionActivity.class);
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.activity_slide_right_in,R.anim.activity_slide_right_out);
			}
		});
		// Delete is the only action applied at once, with no search; it removes the row at
		// list_position.
		bt2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dataList.remove(list_position);
				adapter.notifyDataSetChanged();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				IS_PRE=true;
				pop.dismiss();
				ll_popup.clearAnimation();
				Intent intent=new Intent(PathPlanActivity.this,SearchPositionActivity.class);
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.activity_slide_right_in,R.anim.activity_slide_right_out);
			}
		});
		bt4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				IS_NEXT=true;
				pop.dismiss();
				ll_popup.clearAnimation();
				Intent intent=new Intent(PathPlanActivity.this,SearchPositionActivity.class);
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.activity_slide_right_in,R.anim.activity_slide_right_out);
			}
		});
		bt5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==2) {
			if (resultCode==RESULT_OK) {
				// Start and end reuse an existing bean and overwrite its code and name, creating
				// one only if none was passed in.
				if (CURRENT_IN==START_IN) {
					if (start_position==null) {
						start_position=new PathPositionBean(data.getStringExtra("name"), "", data.getStringExtra("code"));
					}else {
						start_position.setAdCode(data.getStringExtra("code"));
						start_position.setName(data.getStringExtra("name"));
					}
					start_val.setText(start_position.getName());
					start_val.setVisibility(View.VISIBLE);
					add_start.setVisibility(View.GONE);
				}else if (CURRENT_IN==END_IN) {
					if (end_position==null) {
						end_position=new PathPositionBean(data.getStringExtra("name"), "", data.getStringExtra("code"));
					}else {
						end_position.setAdCode(data.getStringExtra("code"));
						end_position.setName(data.getStringExtra("name"));
					}
					end_val.setText(end_position.getName());
					end_val.setVisibility(View.VISIBLE);
					add_end.setVisibility(View.GONE);
				}else if (CURRENT_IN==WAY_IN) {
					PathPositionBean way_position=new PathPositionBean(data.getStringExtra("name"), "", data.getStringExtra("code"));
					dataList.add(way_position);
					adapter.notifyDataSetChanged();
				}else {
					if (IS_EDIT) {
						dataList.get(list_position).setAdCode(data.getStringExtra("code"));
						dataList.get(list_position).setName(data.getStringExtra("name"));
					}else if (IS_PRE) {
						PathPositionBean way_position=new PathPositionBean(data.getStringExtra("name"), "", data.getStringExtra("code"));
						dataList.add(list_position,way_position);
					}else if (IS_NEXT) {
						PathPositionBean way_position=new PathPositionBean(data.getStringExtra("name"), "", data.getStringExtra("code"));
						dataList.add(list_position+1,way_position);
					}
					adapter.notifyDataSetChanged();
				}
			}else {
				// Any result other than RESULT_OK leaves the route unchanged and shows the numeric
				// result code.
				Toast.makeText(PathPlanActivity.this, String.valueOf(resultCode), Toast.LENGTH_SHORT).show();
			}
			// The slot and flags are cleared on every result, so a cancelled search leaves none
			// set for the next one.
			CURRENT_IN=0;
			IS_NEXT=false;
			IS_EDIT=false;
			IS_PRE=false;
		}else {
			// Results for other request codes are not handled; only their code is shown.
			Toast.makeText(PathPlanActivity.this,String.valueOf(requestCode), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onClick(View v) {
		// Every search launcher sets CURRENT_IN before starting the search, because
		// onActivityResult relies on it to choose the part to update.
		switch (v.getId()) {
		case R.id.imageBack:
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			break;
		case R.id.sub:
			// Submitting needs both a start and an end name; each missing one shows a toast and
			// returns before any result is set.
			if (start_position.getName()==null) {
				Toast.makeText(PathPlanActivity.this, "请添加起点", Toast.LENGTH_SHORT).show();
				return;
			}
			if (end_position.getName()==null) {
				Toast.makeText(PathPlanActivity.this, "请添加终点", Toast.LENGTH_SHORT).show();
				return;
			}
			intent = new Intent();
			intent.putExtra("start_position", start_position);
			intent.putExtra("end_position", end_position);
			// The extras use the same keys onCreate reads, so the caller can hand them straight
			// back into this screen next time.
			intent.putExtra("way_position", dataList);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			break;
		// The add icon and the existing label both restart the start search, so the start point
		// can be replaced as well as added.
		case R.id.add_start_position:
			CURRENT_IN=START_IN;
			intent=new Intent(this,SearchPositionActivity.class);
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.activity_slide_right_in,R.anim.activity_slide_right_out);
			break;
		case R.id.start_val:
			CURRENT_IN=START_IN;
			intent=new Intent(this,SearchPositionActivity.class);
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.activity_slide_right_in,R.anim.activity_slide_right_out);
			break;
		case R.id.add_position:
			CURRENT_IN=WAY_IN;
			intent=new Intent(this,SearchPositionActivity.class);
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.activity_slide_right_in,R.anim.activity_slide_right_out);
			break;
		case R.id.add_end_position:
			CURRENT_IN=END_IN;
			intent=new Intent(this,SearchPositionActivity.class);
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.activity_slide_right_in,R.anim.activity_slide_right_out);
			break;
		case R.id.end_val:
			CURRENT_IN=END_IN;
			intent=new Intent(this,SearchPositionActivity.class);
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.activity_slide_right_in,R.anim.activity_slide_right_out);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key ends the screen just like the back image, with RESULT_CANCELED and the same
		// exit animation; other keys go to the default handling.
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
		}else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
}
