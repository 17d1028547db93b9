/*
 * Reads json_gallery_string; the "gallery" flag passed to buy is what the tests see end with PAID
 * set to 2.
 */
package com.calranex.ba.twibi;

import android.view.View;
import android.widget.ListView;

// Gallery tab: a tap buys the picture
public class ScheduleFragment extends MainFragment {

	@Override
	protected String content() {
		return DataManager.json_gallery_string;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		buy(position, "gallery");
	}
}
