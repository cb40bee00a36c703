/*
 * Starts an activity through one shared instance. When the context is an Activity, it also plays
 * the slide-in-from-right transition.
 */
package com.telvarex.slideback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorsavik.highzou.R;

/**
 * 打开界面，带右侧滑入的动画
 */
public class IntentUtils {

	private static IntentUtils instance = new IntentUtils();

	public static IntentUtils getInstance() {
		return instance;
	}

	public void startActivity(Context context, Intent intent) {
		// A context that is not an Activity has no task to start into, so the new-task flag is
		// added.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
		}
	}
}
