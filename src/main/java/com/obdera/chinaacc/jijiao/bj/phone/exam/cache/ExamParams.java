/*
 * Builds a new mutable HashMap holding a copy of the given request parameters.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * 考试接口的请求参数
 */
public class ExamParams {

    /**
     * 返回一个新的可修改的参数表，带上 params 中已有的参数（可为 null）
     */
    public static Map<String, String> createParams(Map<String, String> params) {
        Map<String, String> map = new HashMap<String, String>();
        // A null argument yields an empty map.
        if (params != null) {
            map.putAll(params);
        }
        return map;
    }
}
