/*
 * Pairs a list of Video results with a page token string; the constructor stores both as given,
 * and the getters return them unchanged.
 */
package com.calranex.ba.ytb;

import java.util.ArrayList;

public class ReturnItem {

	private String pagetoken;
	private ArrayList<Video> list;

	public ReturnItem(ArrayList<Video> list, String page) {
		this.list = list;
		this.pagetoken = page;
	}
	
	public String getPageToken() {
		return this.pagetoken;
	}
	
	public ArrayList<Video> getList() {
		return this.list;
	}
}
