package com.obdera.chinaacc.jijiao.bj.phone.request;

/**
 * 结果处理回调
 * 
 * @param <T> 结果类型
 */
public interface ResultHandler<T> {
    public void handle(T result);
}
