/*
 * set returns this so calls can be chained. Setting the same name a second time replaces the value
 * but keeps the field in its first position.
 */
package com.elbelor.sdk.event;

import com.elbelor.sdk.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** An event's fields; toJsonEvent gives them as JSON with the user info under "userInfo". */
public class EventModel {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public EventModel set(String name, Object value) {
        fields.put(name, value);
        return this;
    }

    public JSONObject toJsonEvent(UserInfo userInfo) throws JSONException {
        JSONObject user = new JSONObject();
        // JSONObject.put with a null value removes the key, so profile fields that were never set
        // are simply absent from the output.
        user.put("userId", userInfo.userId);
        user.put("gender", userInfo.gender);
        user.put("serverId", userInfo.serverId);
        user.put("accountType", userInfo.accountType);
        user.put("birth", userInfo.birth);
        user.put("level", userInfo.level);
        user.put("friends", userInfo.friends);

        JSONObject event = new JSONObject();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            // A null field value is dropped the same way, and a field named userInfo is
            // overwritten by the profile, which is added last.
            event.put(field.getKey(), field.getValue());
        }
        return event.put("userInfo", user);
    }
}
