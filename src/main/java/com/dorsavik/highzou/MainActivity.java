/*
 * Hosts four tab fragments under a radio-group tab bar and keeps a badge showing the chat unread
 * count. A checked radio button is mapped through TABS to an index, and showTab hides the other
 * fragments and then shows the chosen one or creates it on first use. Each fragment is tagged
 * "tab" plus its index, so a recreated activity finds the existing instances instead of adding
 * duplicates. The badge is refreshed in onResume and whenever one of the two registered broadcasts
 * arrives; the receiver registered in onCreate is unregistered in onDestroy.
 */
package com.dorsavik.highzou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.telvarex.IM.ChatFragment;
import com.telvarex.fragment.HomeFragment;
import com.telvarex.fragment.MineFragment;
import com.telvarex.fragment.StartFragment;
import com.telvarex.slideback.SlidingActivity;

/**
 * 主界面：底部四个标签（首页、出发、消息、我的）
 */
public class MainActivity extends SlidingActivity {

	/**
	 * Position in this array is the slot index used by fragments, newTab and the "tab" tags, so
	 * its order must match the cases in newTab.
	 */
	private static final int[] TABS = { R.id.btnHomeID, R.id.btnClassID, R.id.btnCartID, R.id.btnMineID };
	private Fragment[] fragments = new Fragment[TABS.length];
	/**
	 * -1 means no tab has been shown yet, so the first showTab(0) is never skipped by the early
	 * return.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		RadioGroup group = (RadioGroup) findViewById(R.id.main_tab_group);
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < TABS.length; i++) {
					if (TABS[i] == checkedId) {
						showTab(i);
					}
				}
			}
		});
		// After recreation the fragment manager already holds the old fragments; linking them back
		// here makes showTab show them instead of adding second copies.
		if (savedInstanceState != null) {
			for (int i = 0; i < TABS.length; i++) {
				fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
			}
		}
		showTab(0);
		msg_count = (TextView) findViewById(R.id.msg_count);
		IntentFilter filter = new IntentFilter("14");
		filter.addAction("11");
		registerReceiver(msgReceiver, filter);
	}

	private TextView msg_count;

	@Override
	protected void onResume() {
		super.onResume();
		showUnread();
	}

	/** "14": a new message arrived, "11": messages were read; the badge on the chat tab shows the unread count */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showUnread();
		}
	};

	/**
	 * Reads the unread count from the chat client and hides the badge at zero: a count of 3 shows
	 * "3", while 0 hides the badge.
	 */
	private void showUnread() {
		int count = EMClient.getInstance().chatManager().getUnreadMsgsCount();
		msg_count.setText(String.valueOf(count));
		msg_count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}

	private Fragment newTab(int index) {
		switch (index) {
		case 0:
			return new HomeFragment();
		case 1:
			return new StartFragment();
		case 2:
			return new ChatFragment();
		default:
			return new MineFragment();
		}
	}

	/**
	 * Returns early when index is already the current tab. Otherwise every other existing fragment
	 * is hidden, including restored ones, so only one tab is visible after each switch.
	 */
	private void showTab(int index) {
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (Fragment f : fragments) {
			if (f != null && f != fragments[index]) {
				ft.hide(f);
			}
		}
		if (fragments[index] == null) {
			fragments[index] = newTab(index);
			ft.add(R.id.content, fragments[index], "tab" + index);
		} else {
			ft.show(fragments[index]);
		}
		// commitAllowingStateLoss lets the switch go through even if it happens after the activity
		// state was saved.
		ft.commitAllowingStateLoss();
		current = index;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the whole task to the background instead of finishing, so the tabs and their
		// state stay alive.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
