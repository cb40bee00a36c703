// Stand-in for the WeChat SDK (com.tencent.mm.sdk): no WeChat app, no network.
// Share requests are accepted and reported done. Pay is a billing service: a PayReq pays nothing,
// unless a test (code in src/test only) sets testPaid; then, 5 s later (after the pay screens' 3 s
// "是否已支付成功？" prompt, as when the user comes back from paying), the pay result broadcast "7"
// is sent, as the app's pay callback would.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	/** Only tests may set this. Default: unpaid. */
	public static boolean testPaid = false;

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean isWXAppInstalled() {
				return true;
			}

			public int getWXAppSupportAPI() {
				return 0x21020001;
			}

			public boolean sendReq(BaseReq req) {
				if (req instanceof PayReq && testPaid) {
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						public void run() {
							context.sendBroadcast(new Intent("7"));
						}
					}, 5000);
				}
				return true;
			}
		};
	}
}
