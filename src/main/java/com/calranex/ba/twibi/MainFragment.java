/*
 * Each tab fragment parses a JSON array string from content() into items, lists each item's title,
 * and through buy turns one item into a PaymentActivity start. Subclasses override only content()
 * and their click handling, and they use items when playing or buying.
 */
package com.calranex.ba.twibi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Home tab: the homepic items; the other tabs list their own items the same way
public class MainFragment extends ListFragment {

	protected JSONArray items;

	protected String content() {
		return DataManager.json_slider;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// A content string of "null", which is the value DataManager starts with, is not a
			// JSON array, so it lands in the catch below.
			items = new JSONArray(content());
		} catch (JSONException e) {
			// nothing cached and the server down: an empty list
			items = new JSONArray();
		}
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.length(); i++) {
			// An item without a title shows as an empty line, because optString returns "" for a
			// missing key.
			titles.add(items.optJSONObject(i).optString("title"));
		}
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
	}

	protected void buy(int position, String flag) {
		JSONObject item = items.optJSONObject(position);
		Intent intent = new Intent(getActivity(), PaymentActivity.class);
		intent.putExtra("SKU_G", item.optString("sku_g"));
		intent.putExtra("SKU_B", item.optString("sku_b"));
		intent.putExtra("SKU_F", item.optString("sku_f"));
		intent.putExtra("price", item.optString("price"));
		intent.putExtra("id_song", item.optString("id"));
		intent.putExtra("flag", flag);
		startActivity(intent);
	}
}
