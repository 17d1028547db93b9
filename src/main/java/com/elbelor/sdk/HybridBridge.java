/*
 * Turns WebView navigations to URLs with the vpbridge scheme into native SDK calls.
 * shouldOverrideUrlLoading parses the URL, treats its host as the command name and its raw query
 * as parameters, and handleCommands sends each command to one request method. Each request method
 * hands its work to runOnUiThread, which uses the activity's UI thread while the activity is still
 * reachable and otherwise runs the work at once on the calling thread. The activity and WebView
 * are held through weak references, so a JavaScript reply from runJavaScript is only logged and
 * dropped once the WebView has been collected.
 */
package com.elbelor.sdk;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elbelor.sdk.event.EventModel;
import com.elbelor.sdk.ui.view.QueryParamMap;
import com.elbelor.sdk.util.VPLog;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;

public class HybridBridge {
    private static final String TAG = HybridBridge.class.getSimpleName();
    private static final String BRIDGE_SCHEME = "vpbridge";

    /**
     * Weak references keep this bridge from holding the activity and WebView in memory; the
     * getters return null once either has been collected.
     */
    private final WeakReference<Activity> activityRef;
    private WeakReference<WebView> webViewRef;

    public HybridBridge(Activity activity, WebView webView) {
        activityRef = new WeakReference<>(activity);
        webViewRef = new WeakReference<>(webView);
    }

    public boolean shouldOverrideUrlLoading(final String url) {
        boolean handled = false;

        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            VPLog.v(TAG, "URISyntaxException");
            VPExceptionHandler.report(e);
            // handled is still false here, so the WebView falls back to its default loading for a
            // malformed URL.
            return handled;
        }

        if (BRIDGE_SCHEME.equals(uri.getScheme())) {
            String command = uri.getHost();
            QueryParamMap query = new QueryParamMap(uri.getRawQuery());

            handleCommands(command, query);
            // Set even when the command name is unknown, because handleCommands ignores unknown
            // names; any vpbridge URL is therefore consumed and never loaded.
            handled = true;
        }

        return handled;
    }

    private void handleCommands(String command, QueryParamMap query) {
        if ("requestToInit".equals(command)) {
            requestToInit();
        } else if ("requestToTrack".equals(command)) {
            // The p value is itself a whole query string, which requestToTrack parses a second
            // time into the event fields.
            final String queryString = query.get("p");
            requestToTrack(queryString);
        } else if ("requestToTrackAsk".equals(command)) {
            final String ask = query.get("ask");
            requestToTrackAsk(ask);
        } else if ("requestToSetUserInfo".equals(command)) {
            final String key = query.get("key");
            final String val = query.get("val");
            requestToSetUserInfo(key, val);
        }
    }

    /**
     * Each call builds a new client that only intercepts URL loading and passes every non-bridge
     * URL to the default handling.
     */
    public WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                final boolean handled = HybridBridge.this.shouldOverrideUrlLoading(url);

                if (handled) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        };
    }

    private Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    private WebView getWebView() {
        return webViewRef == null ? null : webViewRef.get();
    }

    /**
     * Without a live activity the action runs synchronously on the caller's thread, which need not
     * be the UI thread.
     */
    private void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity == null) {
            VPLog.v(TAG, "activity is null. so executing action right away...");
            action.run();
        } else {
            activity.runOnUiThread(action);
        }
    }

    private void requestToInit() {
        runOnUiThread(new SafeRunnable() {
            @Override
            protected void runInternal() {
                VPLog.v(TAG, "requestToInit");

                try {
                    UserInfo userInfo = UserInfo.copy(ElbeLor.getUserInfo());
                    final String params = new EventModel().toJsonEvent(userInfo).toString();
                    // The serialized user info is placed directly as the argument of the page's
                    // callback; if serialization throws, the error is only printed and the page
                    // gets no callback.
                    runJavaScript(String.format("window.VP._initDoneFromBridge(%s)", params));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void runJavaScript(String js) {
        WebView webView = getWebView();
        if (webView == null) {
            VPLog.v(TAG, "runJavaScript : webView is missing");
        } else {
            VPLog.v(TAG, "runJavaScript : " + js);
            // The script runs by loading it as a javascript: URL in the same WebView.
            webView.loadUrl(String.format("javascript:%s", js));
        }
    }

    private void requestToTrack(final String queryString) {
        runOnUiThread(new SafeRunnable() {
            @Override
            protected void runInternal() {
                VPLog.v(TAG, "requestToTrack : " + queryString);
                QueryParamMap paramMap = new QueryParamMap(queryString);

                final String category = paramMap.get("eventCategory");
                final String action = paramMap.get("eventName");
                final String label = paramMap.get("eventLabel");

                // The presence of the revenueAmount key alone selects the purchase path. For
                // example, "eventCategory=shop&eventName=buy&revenueAmount=9.99&currency=USD"
                // calls trackPurchaseEvent with 9.99 and USD.
                final boolean isPurchase = paramMap.containsKey("revenueAmount");

                if (isPurchase) {
                    final float revenueAmount = paramMap.getFloat("revenueAmount");
                    final String currency = paramMap.get("currency");
                    final String orderId = paramMap.get("orderId");
                    final String productId = paramMap.get("productId");

                    // The last two purchase arguments are always passed as null from this bridge.
                    ElbeLor.getInstance().trackPurchaseEvent(category, action, label, revenueAmount, currency, orderId, productId, null, null);
                } else {
                    // Non-purchase events read their numeric value from eventValue rather than
                    // revenueAmount.
                    final float value = paramMap.getFloat("eventValue");
                    ElbeLor.getInstance().trackEvent(category, action, label, value);
                }
            }
        });
    }

    private void requestToTrackAsk(final String ask) {
        runOnUiThread(new SafeRunnable() {
            @Override
            protected void runInternal() {
                VPLog.v(TAG, "requestToTrackAsk : " + ask);
                ElbeLor.getInstance().getCore().trackCampaign(ask);
            }
        });
    }

    private void requestToSetUserInfo(final String key, final String val) {
        runOnUiThread(new SafeRunnable() {
            @Override
            protected void runInternal() {
                VPLog.v(TAG, "requestToSetUserInfo : " + key + ", " + val);

                // Keys other than the listed cases fall through the switch and change nothing.
                switch (key) {
                    case "userId":
                        ElbeLor.setUserId(val);
                        break;
                    case "gender":
                        ElbeLor.setUserGender(val);
                        break;
                    case "serverId":
                        ElbeLor.setUserServerId(val);
                        break;
                    case "accountType":
                        ElbeLor.setUserAccountType(val);
                        break;
                    case "birth":
                        ElbeLor.setUserBirth(val);
                        break;
                    // A non-numeric value such as "ten" makes Integer.valueOf throw, and the break
                    // leaves the level unset; "12" sets level 12.
                    case "level": {
                        final Integer level;
                        try {
                            level = Integer.valueOf(val);
                        } catch (NumberFormatException ignore) {
                            break;
                        }
                        ElbeLor.setUserLevel(level);
                        break;
                    }
                    // Parsed the same way as level, so a non-numeric friends value is silently
                    // ignored.
                    case "friends": {
                        final Integer friends;
                        try {
                            friends = Integer.valueOf(val);
                        } catch (NumberFormatException ignore) {
                            break;
                        }
                        ElbeLor.setUserFriends(friends);
                        break;
                    }
                }
            }
        });
    }
}
