package com.obdera.chinaacc.jijiao.bj.phone.model;

/**
 * 当前用户会话，与 AppPrefs 是同一份存储
 */
public class Session extends AppPrefs {
}
