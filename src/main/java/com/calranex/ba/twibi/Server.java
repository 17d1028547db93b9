/*
 * A small form-POST client for one URL. The named helpers pass their fields to post as alternating
 * name and value strings, and every call opens a new connection and parses the whole reply as one
 * JSON object. The context passed to the constructor is not kept.
 */
package com.calranex.ba.twibi;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class Server {

	private String url;

	public Server(Context context, String url) {
		this.url = url;
	}

	public JSONObject getAllDetails(String id_device) {
		return post("id_device", id_device);
	}

	public JSONObject insertTRX(String id_device, String sku, String price, String id_song, String flag) {
		return post("id_device", id_device, "sku", sku, "price", price, "id_song", id_song, "flag", flag);
	}

	// POSTs the name/value pairs as a form; the answer as JSON, or null when the server can't be reached or answers no JSON
	JSONObject post(String... fields) {
		try {
			StringBuilder body = new StringBuilder();
			// fields must hold an even count of alternating names and values. For example,
			// post("id_device","d 1","regid","x") sends id_device=d+1&regid=x: names go out as
			// given, and values are URL-encoded, with null sent as "".
			for (int i = 0; i < fields.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
						.append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// The \A delimiter makes next() return the whole body in one piece. An empty reply
			// becomes "", which JSONObject rejects, so post returns null.
			Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
			return new JSONObject(in.hasNext() ? in.next() : "");
		} catch (IOException | JSONException e) {
			return null;
		}
	}
}
