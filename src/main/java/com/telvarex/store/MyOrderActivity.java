/*
 * Shows the user's orders across three tabs, each backed by its own fragment in one shared content
 * container. onCreate recovers any fragments the fragment manager restored, and initViews wires
 * the radio buttons and opens the first tab. Each tab switch runs one transaction that hides every
 * known fragment and then either adds the chosen one on first use or shows it again. Each fragment
 * is therefore created at most once per activity instance. The back icon and the back key both
 * finish with the same slide-out animation.
 */
package com.telvarex.store;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telvarex.slideback.SlidingActivity;
import com.dorsavik.highzou.R;

public class MyOrderActivity extends SlidingActivity implements View.OnClickListener{

	private RadioButton pay_btn,no_pay_btn,used_btn;
	private ImageView back;
	private TextView title;
	
	/**
	 * Each fragment field stays null until its tab is first opened or it is recovered by tag in
	 * onCreate. hideFragments relies on skipping the nulls.
	 */
	private FragmentManager fragmentManager;
	private OrderPayFragment payFragment;
	private OrderNoPayFragment noPayFragment;
	private OrderUsedFragment usedFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_my_order);
		fragmentManager = getSupportFragmentManager();
		// After recreation the manager has already reattached fragments under the tags pay, no_pay
		// and used. Picking them up here makes the tab methods show them instead of adding a
		// second copy.
		if (savedInstanceState != null) {
			payFragment = (OrderPayFragment) fragmentManager.findFragmentByTag("pay");
			noPayFragment = (OrderNoPayFragment) fragmentManager.findFragmentByTag("no_pay");
			usedFragment = (OrderUsedFragment) fragmentManager.findFragmentByTag("used");
		}
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		initViews();
	}
	
	/**
	 * Queues a hide for every fragment created so far, so the caller can then reveal just one.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (payFragment != null) {
			transaction.hide(payFragment);
		}
		if (noPayFragment != null) {
			transaction.hide(noPayFragment);
		}
		if (usedFragment != null) {
			transaction.hide(usedFragment);
		}
	}
	
	private void initViews() {
		pay_btn = (RadioButton) findViewById(R.id.pay);
		no_pay_btn = (RadioButton) findViewById(R.id.no_pay);
		used_btn = (RadioButton) findViewById(R.id.used);
		back = (ImageView) findViewById(R.id.imageBack);
		title = (TextView) findViewById(R.id.title);
		title.setText("我的订单");
		MyRadioButtonClickListener listener = new MyRadioButtonClickListener();
		pay_btn.setOnClickListener(listener);
		no_pay_btn.setOnClickListener(listener);
		used_btn.setOnClickListener(listener);
		// Opens the first tab before any click so the screen never starts empty. After recreation
		// this shows the recovered fragment rather than adding a new one.
		PayIn();
		back.setOnClickListener(this);
	}
	/**
	 * After hiding the others, only this fragment is left visible among the three. NoPayIn and
	 * UsedIn follow the same pattern with their own field and tag.
	 */
	public void PayIn(){
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		if (payFragment == null) {
			payFragment = new OrderPayFragment();
			transaction.add(R.id.content, payFragment, "pay");
		} else {
			transaction.show(payFragment);
		}

		// Commits even when instance state has already been saved, where commit would throw, at
		// the cost of the change possibly being lost on restore.
		transaction.commitAllowingStateLoss();
	}

	public void NoPayIn(){
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		if (noPayFragment == null) {
			noPayFragment = new OrderNoPayFragment();
			transaction.add(R.id.content, noPayFragment, "no_pay");
		} else {
			transaction.show(noPayFragment);
		}

		transaction.commitAllowingStateLoss();
	}
	public void UsedIn(){
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		if (usedFragment == null) {
			usedFragment = new OrderUsedFragment();
			transaction.add(R.id.content, usedFragment, "used");
		} else {
			transaction.show(usedFragment);
		}

		transaction.commitAllowingStateLoss();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageBack:
				finish();
				overridePendingTransition(R.anim.activity_left_in,
						R.anim.activity_left_out);
				break;
			default:
				break;
		}
	}

	/**
	 * Routes each radio button to its tab method by view id. Ids it does not know are ignored.
	 */
	class MyRadioButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			RadioButton btn = (RadioButton) v;
			switch (btn.getId()) {
				case R.id.pay:
					PayIn();
					break;
				case R.id.no_pay:
					NoPayIn();
					break;
				case R.id.used:
					UsedIn();
					break;
				default:
					break;
			}

		}
	}
	
	/**
	 * The back key is handled like the back icon. Every other key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBackTo = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			isBackTo = false;
		} else {
			isBackTo = super.onKeyDown(keyCode, event);
		}

		return isBackTo;
	}

}
