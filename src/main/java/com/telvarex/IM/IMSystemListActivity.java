/*
 * Lists the current member's stored system messages in a swipeable list. The list is loaded from
 * IMMsgDao by member ID in onCreate and again in onResume. Swiping a row reveals one delete
 * action, which removes that row's record from the DAO and from the list. Tapping a row of type
 * "1" or "11" resets its count to "0", saves it, and opens the friend-request screen or the group
 * screen. The back image and the back key both finish with the same slide animation.
 */
package com.telvarex.IM;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvarex.adapter.IMSystemListAdapter;
import com.telvarex.bean.ChatMsgListBean;
import com.telvarex.common.MyApplication;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;
import com.telvarex.swipelistview.SwipeMenu;
import com.telvarex.swipelistview.SwipeMenuCreator;
import com.telvarex.swipelistview.SwipeMenuItem;
import com.telvarex.swipelistview.SwipeMenuListView;
import com.dorsavik.highzou.R;

import java.util.ArrayList;

public class IMSystemListActivity extends SlidingActivity implements View.OnClickListener {
	
	private IMMsgDao msgDao;
	private ImageView back;
	private SwipeMenuListView list;
	private LinearLayout empty_box;
	private TextView title;
	/**
	 * The list the adapter shows: deletes remove from it, and onResume swaps it for a freshly
	 * loaded one.
	 */
	private ArrayList<ChatMsgListBean> dataList;
	private IMSystemListAdapter adapter;
	private MyApplication myApplication;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_system_list);
        
        myApplication = (MyApplication) getApplicationContext();
        
        back = (ImageView) findViewById(R.id.imageBack);
        title = (TextView) findViewById(R.id.title);
        title.setText("系统消息");
        list = (SwipeMenuListView) findViewById(R.id.list_view);
        empty_box = (LinearLayout) findViewById(R.id.empty_box);
        
        dataList = new ArrayList<ChatMsgListBean>();
        adapter = new IMSystemListAdapter(this);
        msgDao = new IMMsgDao(this);
        dataList = msgDao.getMsgList(myApplication.getMemberID());
        adapter.setData(dataList);
    	list.setAdapter(adapter);
        // The empty box and the list swap visibility only here, so later deletes or reloads in
        // onResume do not change which of the two is shown.
        if(dataList.size() == 0){
        	empty_box.setVisibility(View.VISIBLE);
        	list.setVisibility(View.GONE);
        }else{
        	empty_box.setVisibility(View.GONE);
        	list.setVisibility(View.VISIBLE);
        }
        
        // The creator adds exactly one item per row, so the delete action always arrives as index
        // 0 in the click listener below.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // The 90 dp width is converted for the screen density; at density 2.0, for
                // example, dp2px returns 180 pixels.
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        
        list.setMenuCreator(creator);
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				switch (index) {
				case 0:
					ChatMsgListBean bean = (ChatMsgListBean) list.getItemAtPosition(position);
					// The row leaves dataList only when the DAO still holds a record for that user
					// ID, but the adapter is refreshed either way.
					if(msgDao.isExistsMsg(bean.getUser_id())){
						msgDao.delectMsg(bean.getUser_id());
						dataList.remove(bean);
					}
					adapter.notifyDataSetChanged();
					break;
				}
			}
		});
        
        // Both swipe callbacks are empty, so swiping has no effect beyond showing the menu.
        list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			
			@Override
			public void onSwipeStart(int position) {
			}
			
			@Override
			public void onSwipeEnd(int position) {
			}
		});
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = null;
				ChatMsgListBean bean = (ChatMsgListBean) list.getItemAtPosition(position);
				// Any other message type sets no intent, so the tap only refreshes the adapter.
				if(bean.getMsgtype().equals("1")){
					intent = new Intent(IMSystemListActivity.this, ShowAddFriendsActivity.class);
					intent.putExtra("apply_info", bean);
					// The count is reset and saved before navigation, so the row shows as read
					// when the adapter redraws below.
					bean.setMsg_count("0");
					msgDao.updateMsg(bean);
				}else if(bean.getMsgtype().equals("11")){
					intent = new Intent(IMSystemListActivity.this, IMGroupSendMsgActivity.class);
					intent.putExtra("id", bean.getGroup_id());
					bean.setMsg_count("0");
					msgDao.updateMsg(bean);
				}
				if(intent != null){
					IntentUtils.getInstance().startActivity(IMSystemListActivity.this, intent);
				}
				adapter.notifyDataSetChanged();
			}
        });
        
        back.setOnClickListener(this);
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the first start loads the list twice. The
		// old list object is emptied before the reference is replaced with a fresh DAO result.
		dataList.clear();
		dataList = msgDao.getMsgList(myApplication.getMemberID());
        adapter.setData(dataList);
    	adapter.notifyDataSetChanged();
	}
	
	/**
	 * Converts density-independent pixels to whole pixels by truncating the float that
	 * TypedValue.applyDimension returns.
	 */
	private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageBack: finish();overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);break;
			default:break;
		}
	}
	
	// 捕捉返回事件按钮  
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       // The back key is handled here and never reaches super, so the slide-out animation is
       // applied instead of the default transition.
       if (keyCode == KeyEvent.KEYCODE_BACK) { 
	        finish();
	        overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out); 
            return false; 
       }
       return super.onKeyDown(keyCode, event);
    }
}
