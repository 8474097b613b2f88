/*
 * Result callback: onSuccess gets the parsed value, while onFailure carries no detail about why it
 * failed.
 */
package com.obdera.chinaacc.jijiao.bj.phone.request;

public interface PromptCallback<T> {
    void onSuccess(T t);
    void onFailure();
}
