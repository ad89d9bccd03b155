/*
 * Sells the full unlock for a fixed price through the com.wanpu PayConnect SDK and, after a
 * successful payment of at least 3, sets the shared pointTotal to 150. onCreate fills the product
 * name, price and description views, then the submit button builds an order from the current time,
 * parses the shown price and opens the payment view. MyPayResultListener receives the result,
 * closes that view, confirms the order and writes the unlock; onDestroy releases the SDK.
 */
package com.pridavex.data9;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.wanpu.pay.PayConnect;
import com.wanpu.pay.PayResultListener;

public class PActivity extends Activity {
    String orderId = "";// 订单号,此处使用当前系统时间作为订单号
	String userId = "";// 用户ID
	float price = 0.0F;// 价格
	String time = "";// 时间
	String goodsDesc = "";// 商品描述
	String notifyUrl = "";//通知URL
	/**
	 * Shown as the price and parsed back from that view on submit, so it must stay a valid float.
	 */
	String paym = "3.0";
	String goodsName1 = "开启全部功能";
	String goodsName2 = "开启全部功能需要 $"+paym;
	
	fr.mydedibox.libafba.System system;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainp);
		// Same store MainActivity reads, so writing pointTotal here changes its checks.
		system = new fr.mydedibox.libafba.System(this);
		PayConnect.getInstance("YOUR_WAPS_APP_ID", "WAPS", this);
		// 商品名称
		final TextView goodsNameView = (TextView) findViewById(R.id.goodsName);
		goodsNameView.setText(goodsName1);
		// 价格
		final TextView amountView = (TextView) findViewById(R.id.amount);
		amountView.setText(paym);
		// 商品描述
		final TextView detailsView = (TextView) findViewById(R.id.details);
		goodsDesc = goodsName2;
		detailsView.setText(goodsDesc);

		userId = PayConnect.getInstance(this).getDeviceId(this);// 此处使用设备号识别作为用户识别
		// 提交支付
		final Button submitButton = (Button) findViewById(R.id.submitBtn);
		// 版本号
		TextView sdkVersion = (TextView) findViewById(R.id.sdkVersion);
		sdkVersion.setText("SDK版本：2.2.0p");

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// 订单号,此处使用当前系统时间作为订单号
					orderId = System.currentTimeMillis() + "";
					// An empty price becomes 0; a non-numeric one throws and is caught below, so
					// no payment view opens.
					String amountStr = amountView.getText().toString();
					if (!"".equals(amountStr)) {
						price = Float.valueOf(amountStr);// 价格
					} else {
						price = 0;
					}
					PayConnect.getInstance(PActivity.this).pay(
							PActivity.this, orderId, userId, price, goodsName1,
							goodsDesc, notifyUrl, new MyPayResultListener());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * resultCode 0 is success; any other code only shows the SDK's message and changes nothing.
	 */
	private class MyPayResultListener implements PayResultListener {
		@Override
		public void onPayFinish(Context payViewContext, String orderId,
				int resultCode, String resultString, int payType,
				float amount, String goodsName) {
			// 支付成功后不要忘记调用confirm方法来确认
			if (resultCode == 0) {
				Toast.makeText(getApplicationContext(),
						resultString + "：" + amount + "元", Toast.LENGTH_LONG)
						.show();
				// 关闭支付控件
				PayConnect.getInstance(PActivity.this).closePayView(
						payViewContext);
				// 调用确认接口
				PayConnect.getInstance(PActivity.this).confirm(orderId,
						payType);
				//解锁游戏
				if(amount >= 3){
					// 150 meets every cost MainActivity checks (40, 80, 150); it replaces the
					// stored total rather than adding to it, and getUpdatePoints afterwards
					// ignores server totals below it.
					system.putInt("pointTotal",150);
				}
			} else {
				Toast.makeText(getApplicationContext(), resultString,
						Toast.LENGTH_LONG).show();
			}
		}
	}
	@Override
	protected void onDestroy() {
		PayConnect.getInstance(this).close();// 应用退出时，调用
		super.onDestroy();
	}
}
