/*
 * Stand-in for cn.jpush.android.api.JPushInterface of the JPush Android client SDK (Jiguang's
 * push service), which no reachable registry serves. Written for this app's
 * utils/JPushManager.java: it connects to no push server, but really keeps what the SDK keeps on
 * the device - the alias, the tags and whether push is stopped - in a private preferences file of
 * the app, so the state outlives the process as the SDK's does. As in the SDK, while push is
 * stopped every other call is ignored until resumePush. The static aliasOf / tagsOf readers are
 * this stand-in's own, for tests.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    private static final String STATE_FILE = "jpush_standin";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_STOPPED = "stopped";

    private static SharedPreferences state(Context context) {
        return context.getApplicationContext().getSharedPreferences(STATE_FILE, Context.MODE_PRIVATE);
    }

    /**
     * The SDK registers the device with the push server here; with no server there is nothing to
     * register.
     */
    public static void init(Context context) {
    }

    public static void stopPush(Context context) {
        state(context).edit().putBoolean(KEY_STOPPED, true).commit();
    }

    public static void resumePush(Context context) {
        state(context).edit().putBoolean(KEY_STOPPED, false).commit();
    }

    public static boolean isPushStopped(Context context) {
        return state(context).getBoolean(KEY_STOPPED, false);
    }

    /**
     * A null alias or null tags leave that value as it is; "" clears the alias and an empty set
     * clears the tags. The callback gets 0 and the values once they are kept.
     */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        SharedPreferences prefs = state(context);
        if (prefs.getBoolean(KEY_STOPPED, false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (alias != null) {
            editor.putString(KEY_ALIAS, alias);
        }
        if (tags != null) {
            editor.putStringSet(KEY_TAGS, new HashSet<>(tags));
        }
        editor.commit();
        if (callback != null) {
            // The callback runs at once on the calling thread, before setAliasAndTags returns, and
            // always gets 0; in the JPush SDK the result comes later, asynchronously, and can
            // carry a non-zero error code.
            callback.gotResult(0, alias, tags);
        }
    }

    /**
     * Stand-in only: the alias kept, "" when none.
     */
    public static String aliasOf(Context context) {
        return state(context).getString(KEY_ALIAS, "");
    }

    /**
     * Stand-in only: the tags kept, empty when none.
     */
    public static Set<String> tagsOf(Context context) {
        return Collections.unmodifiableSet(new HashSet<>(state(context).getStringSet(KEY_TAGS, new HashSet<String>())));
    }
}
