/*
 * Unlike the other tabs, songs come from the fragment's arguments under json_songs_string rather
 * than from DataManager.
 */
package com.calranex.ba.twibi;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;

// Music tab: a tap plays the song through Main.mp, a long press buys it
public class ProfleFragment extends MainFragment {

	@Override
	protected String content() {
		return getArguments().getString("json_songs_string");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The listener is set after super has built the list. Returning true consumes the long
		// press, so no ordinary click follows and no playback starts.
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				buy(position, "music");
				return true;
			}
		});
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Main releases the player when the tab changes, so each song gets a new one
		Main.mp.release();
		Main.mp = new MediaPlayer();
		try {
			// prepare blocks until the source is ready. prepared is raised only after start has
			// run, so a source that fails leaves the flag at its old value.
			Main.mp.setDataSource(items.optJSONObject(position).optString("url"));
			Main.mp.prepare();
			Main.mp.start();
			Main.prepared = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
