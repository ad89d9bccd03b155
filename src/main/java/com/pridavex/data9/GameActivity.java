/*
 * Hosts the com.waps offers web view; MainActivity registers this class as the SDK's ad view.
 */
package com.pridavex.data9;

import android.os.Bundle;

import com.waps.OffersWebView;

public class GameActivity extends OffersWebView {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

}
