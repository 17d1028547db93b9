/*
 * Static fields shared across the app's screens and its receiver: GcmMessageReceiver fills the
 * news fields, the tab fragments parse the content strings, and payments and tab changes leave
 * their state here.
 */
package com.calranex.ba.twibi;

public class DataManager {

	// Pushed news, shown by Main on its next resume
	public static boolean NEWS_PENDING = false;
	public static String TITLE = "";
	public static String MESSAGE = "";
	public static String AllerURL = "";

	// Content from the server, as JSON array strings ("null" when there is none)
	public static String json_songs_string = "null";
	public static String json_gallery_string = "null";
	public static String json_news_string = "null";
	public static String json_img = "null";
	public static String json_slider = "null";

	public static int tab_selected = 0;

	// 1 after a song is paid, 2 after a picture is paid
	public static int PAID = 0;
}
