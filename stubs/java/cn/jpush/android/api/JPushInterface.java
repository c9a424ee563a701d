// Plain stand-in (stubs/java) for the push service SDK's entry (the push service is not rebuilt):
// the alias and tags that JpushHelper works out reach it through the app's
// FrameworkLibManager listener (setJpushAliasAndTag / clearJpushAliasAndTag). They are kept
// locally in SharedPreferences and logged; nothing is sent.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        Log.i(TAG, "[" + sequence + "] alias kept locally: " + alias);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        prefs(context).edit().putStringSet("tags", new HashSet<>(tags)).apply();
        Log.i(TAG, "[" + sequence + "] tags kept locally: " + tags);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
        Log.i(TAG, "[" + sequence + "] alias deleted");
    }

    public static void cleanTags(Context context, int sequence) {
        prefs(context).edit().remove("tags").apply();
        Log.i(TAG, "[" + sequence + "] tags cleaned");
    }
}
