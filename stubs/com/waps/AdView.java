// Stand-in for the ad service's banner (the service is not rebuilt): a plain placeholder banner.
package com.waps;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView {
	private final Context context;
	private final LinearLayout container;

	public AdView(Context context, LinearLayout container) {
		this.context = context;
		this.container = container;
	}

	public void DisplayAd() {
		TextView banner = new TextView(context);
		banner.setText("广告");
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.YELLOW);
		banner.setGravity(Gravity.CENTER);
		banner.setPadding(0, 24, 0, 24);
		container.addView(banner);
	}
}
