/*
 * init must run before getInstance, which otherwise returns null. Every tracking call builds an
 * EventModel, stamps it with clientId and a snapshot of the shared user info, and logs the JSON at
 * verbose level under the ElbeLor tag. The static setters change the user info for every later
 * event, not for events already sent.
 */
package com.elbelor.sdk;

import android.app.Activity;
import android.content.Context;

import com.elbelor.sdk.event.EventModel;
import com.elbelor.sdk.util.VPLog;

import org.json.JSONException;

/**
 * The SDK's entry point. Each session, event, purchase and campaign is built as JSON with the
 * current user info and logged through VPLog: the ElbeLor analytics and ad service that would
 * receive them is not rebuilt here.
 */
public class ElbeLor {
    private static final String TAG = ElbeLor.class.getSimpleName();

    /**
     * Replaced on every init, so only the latest clientId is used.
     */
    private static ElbeLor instance;
    /**
     * One user profile for the whole process, shared by all instances and changed through the
     * static setters below.
     */
    private static final UserInfo userInfo = new UserInfo();

    private final String clientId;
    private final Core core = new Core();

    private ElbeLor(String clientId) {
        this.clientId = clientId;
    }

    public static void init(Context context, String clientId, String secret) {
        instance = new ElbeLor(clientId);
        // The tests check this first ElbeLor log line for the client id taken from resources.
        VPLog.v(TAG, "init " + clientId + " for " + context.getPackageName());
    }

    public static ElbeLor getInstance() {
        return instance;
    }

    public Core getCore() {
        return core;
    }

    public void onStart(Activity activity) {
        // Session events carry the activity's simple class name, for example "Main".
        send(new EventModel().set("session", "start").set("activity", activity.getClass().getSimpleName()));
    }

    public void onStop(Activity activity) {
        send(new EventModel().set("session", "stop").set("activity", activity.getClass().getSimpleName()));
    }

    public void trackEvent(String action) {
        send(new EventModel().set("eventName", action));
    }

    /**
     * A NaN or infinite value makes JSONObject throw, and send then reports the error instead of
     * logging the event.
     */
    public void trackEvent(String category, String action, String label, float value) {
        send(new EventModel().set("eventCategory", category).set("eventName", action).set("eventLabel", label)
                .set("eventValue", value));
    }

    public void trackPurchaseEvent(String category, String action, String label, float amount, String currency,
                                   String orderId, String productId, String purchaseToken, String signature) {
        send(new EventModel().set("eventCategory", category).set("eventName", action).set("eventLabel", label)
                .set("revenueAmount", amount).set("currency", currency).set("orderId", orderId)
                .set("productId", productId).set("purchaseToken", purchaseToken).set("signature", signature));
    }

    private void send(EventModel event) {
        try {
            // clientId is set last, so it replaces any clientId field the caller set, and the copy
            // freezes the user info at send time. JSON failures are reported rather than thrown.
            VPLog.v(TAG, event.set("clientId", clientId).toJsonEvent(UserInfo.copy(userInfo)).toString());
        } catch (JSONException e) {
            VPExceptionHandler.report(e);
        }
    }

    /**
     * Because Core is an inner class, each Core sends through the ElbeLor instance that created
     * it, and so with that instance's clientId.
     */
    public class Core {
        public void trackCampaign(String ask) {
            send(new EventModel().set("campaign", ask));
        }
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static void setUserId(String userId) {
        // Each setter writes the shared profile directly and takes effect from the next event
        // sent.
        userInfo.userId = userId;
    }

    public static void setUserGender(String gender) {
        userInfo.gender = gender;
    }

    public static void setUserServerId(String serverId) {
        userInfo.serverId = serverId;
    }

    public static void setUserAccountType(String accountType) {
        userInfo.accountType = accountType;
    }

    public static void setUserBirth(String birth) {
        userInfo.birth = birth;
    }

    public static void setUserLevel(Integer level) {
        userInfo.level = level;
    }

    public static void setUserFriends(Integer friends) {
        userInfo.friends = friends;
    }
}
