/*
 * Builds the launch intent for the app's own web pages and turns its extras into the final
 * address. actionStart stores the address and a copy of the params map. getBundleExtras reads both
 * back into mUrl and mParams. getLoadUrl, which WebActivity calls when it loads the page, appends
 * each map entry to mUrl as an encoded query parameter.
 */
package com.lorbera.framework.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** The app's own H5 pages: the URL with the params map added as query parameters. */
public class NativeWebActivity extends WebActivity {
    /**
     * Intent key for the params map; it is stored as a Serializable HashMap.
     */
    public static final String EXTRA_PARAMS = "params";

    private Map<String, String> mParams;

    public static void actionStart(Context context, String url, Map<String, String> params) {
        Intent intent = new Intent(context, NativeWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // Copying into a HashMap gives a Serializable value, so the putExtra overload for
        // Serializable is used. Later changes to the caller's map do not reach the intent.
        intent.putExtra(EXTRA_PARAMS, params == null ? null : new HashMap<>(params));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        Serializable params = extras.getSerializable(EXTRA_PARAMS);
        // A missing extra, or an extra of another type, leaves mParams null, and getLoadUrl then
        // returns mUrl unchanged.
        mParams = params instanceof Map ? (Map<String, String>) params : null;
    }

    @Override
    protected String getLoadUrl() {
        // With no address, or no params to add, the address is passed through as it is.
        if (mUrl == null || mParams == null || mParams.isEmpty()) {
            return mUrl;
        }
        StringBuilder url = new StringBuilder(mUrl);
        // Uses '&' when mUrl already has a query. Example: "page?x=1" with {k: "a b"} becomes
        // "page?x=1&k=a%20b".
        char separator = mUrl.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            // Keys and values are encoded with Uri.encode, so spaces and reserved characters
            // cannot break the query. A null value gives "k=" with nothing after the '='.
            url.append(separator).append(Uri.encode(entry.getKey())).append('=')
                    .append(entry.getValue() == null ? "" : Uri.encode(entry.getValue()));
            // Every parameter after the first is joined with '&'.
            separator = '&';
        }
        return url.toString();
    }
}
