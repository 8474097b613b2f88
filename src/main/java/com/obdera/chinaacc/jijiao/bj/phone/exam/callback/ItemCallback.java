/*
 * Generic callback that delivers one result value plus any number of optional integer codes.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.callback;

/**
 * 自定义回调接口
 * 
 */
public interface ItemCallback<T> {

	void onResult(T result, int...code);
}
