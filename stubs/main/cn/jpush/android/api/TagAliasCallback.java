/*
 * Stand-in for cn.jpush.android.api.TagAliasCallback of the JPush Android client SDK (Jiguang's
 * push service), which no reachable registry serves. Written for this app's
 * utils/JPushManager.java, with the SDK's callback shape.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /**
     * responseCode 0 means the alias and tags were set.
     */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
