package cn.jpush.android.api;

import java.util.Set;

/** Part of the JPush stand-in: the answer to a tag or alias registration. */
public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
