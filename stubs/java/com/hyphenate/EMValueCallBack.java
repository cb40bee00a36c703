/*
 * Stand-in for the Hyphenate IM client (com.hyphenate.EMValueCallBack), which cannot be had here.
 * Called on the main thread by this stand-in.
 */
package com.hyphenate;

public interface EMValueCallBack<T> {
	void onSuccess(T value);

	void onError(int error, String errorMsg);
}
