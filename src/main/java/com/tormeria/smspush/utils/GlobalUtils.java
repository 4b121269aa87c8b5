/*
 * Keeps the configured appKey and appSecret in static fields so that static code can build the
 * credential pair that account requests start with.
 */
package com.tormeria.smspush.utils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class GlobalUtils {

    private static final Logger log = LoggerFactory.getLogger(GlobalUtils.class);

    private static String appKey;

    private static String appSecret;

    // Spring 不注入静态字段，通过实例 setter 赋值
    @Value("${appKey}")
    public void setAppKey(String appKey) {
        GlobalUtils.appKey = appKey;
    }

    @Value("${appSecret}")
    public void setAppSecret(String appSecret) {
        GlobalUtils.appSecret = appSecret;
    }

    /**
     * Returns a new mutable map on each call, so callers can add fields freely; until Spring has
     * created this bean and run both setters, the two values are null.
     */
    public static Map<String, String> buildBaseParamMap() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("appkey", appKey);
        paramMap.put("appsecret", appSecret);
        return paramMap;
    }


}
