// Stand-in for the offer-wall service's offer screen (the service is not rebuilt): it has no offers here.
package com.waps;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OffersWebView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("这里没有积分任务");
		setContentView(text);
	}
}
