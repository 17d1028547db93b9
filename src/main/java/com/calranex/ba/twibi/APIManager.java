/*
 * Posts the telephony device id together with a push registration id to register_gcmid.php under
 * the configured ServerUrl, and reports whether the server accepted the pair.
 */
package com.calranex.ba.twibi;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

public class APIManager {

	// Sends the device's GCM registration id to the server; true when the server answers success 1
	public static boolean register_gcmid(Context context, String regid) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Server server = new Server(context, context.getString(R.string.ServerUrl) + "register_gcmid.php");
		JSONObject json = server.post("id_device", tm.getDeviceId(), "regid", regid);
		// Server.post returns null both when the server can't be reached and when it answers
		// something other than JSON, so either case counts as a failed registration.
		return json != null && "1".equals(json.optString("success"));
	}
}
