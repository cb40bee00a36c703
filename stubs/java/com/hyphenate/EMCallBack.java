/*
 * Stand-in for the Hyphenate IM client (com.hyphenate.EMCallBack), which cannot be had here.
 * Called on the main thread by this stand-in.
 */
package com.hyphenate;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
