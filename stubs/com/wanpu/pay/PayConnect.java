// Stand-in for the billing service (not rebuilt): every payment answers unpaid,
// unless a test's own call has set it to answer paid.
package com.wanpu.pay;

import android.content.Context;
import android.provider.Settings;

public class PayConnect {
	private static PayConnect instance;
	private boolean paid;

	public static synchronized PayConnect getInstance(String appId, String channel, Context context) {
		return getInstance(context);
	}

	public static synchronized PayConnect getInstance(Context context) {
		if (instance == null) {
			instance = new PayConnect();
		}
		return instance;
	}

	public String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public void pay(Context context, String orderId, String userId, float price, String goodsName,
			String goodsDesc, String notifyUrl, PayResultListener listener) {
		if (paid) {
			listener.onPayFinish(context, orderId, 0, "支付成功", 0, price, goodsName);
		} else {
			listener.onPayFinish(context, orderId, -1, "未支付：这里没有支付服务", 0, 0, goodsName);
		}
	}

	public void closePayView(Context context) {
	}

	public void confirm(String orderId, int payType) {
	}

	public void close() {
	}

	/** For tests only: make the next payments answer paid. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}
}
