/*
 * Stand-in for JPush's Android SDK (not served by any registry): told the result of setting the
 * alias and tags. The stand-in JPushInterface always answers 0 (success) on the main looper.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
