/*
 * Lists the titles from DataManager's news string; a tap on an item does nothing.
 */
package com.calranex.ba.twibi;

// News tab
public class NewsNewFragmnet extends MainFragment {

	@Override
	protected String content() {
		return DataManager.json_news_string;
	}
}
