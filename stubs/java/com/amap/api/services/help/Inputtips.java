// Stand-in for the AMap search SDK (com.amap.api.services), which asks AMap's servers: finds the
// places of the stand-in's place list (PlaceList) whose name contains the keyword, and delivers them
// on the main thread with rCode 1000 (1900, an unknown error, when the list can't be read).
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Inputtips {

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tipList, int rCode);
	}

	private InputtipsQuery query;
	private InputtipsListener listener;

	public Inputtips(Context context, InputtipsQuery query) {
		this.query = query;
	}

	public void setInputtipsListener(InputtipsListener listener) {
		this.listener = listener;
	}

	public void requestInputtipsAsyn() {
		final List<Tip> tips = new ArrayList<Tip>();
		int code = 1000;
		try {
			for (String[] place : PlaceList.load()) {
				if (place[0].contains(query.keyword)) {
					tips.add(new Tip(place[0], place[1], place[2]));
				}
			}
		} catch (IOException e) {
			code = 1900;
		}
		final int rCode = code;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onGetInputtips(tips, rCode);
			}
		});
	}
}
