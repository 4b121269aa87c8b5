package com.tormeria.smspush.utils;

import cn.hutool.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 调用短信平台接口
 */
public class HttpUtils {

    /**
     * GET 请求，参数拼接为查询参数
     *
     * @return 响应内容
     */
    public static String get(String host, String path, Map<String, ?> params) {
        return HttpUtil.get(host + path, new HashMap<>(params));
    }

    /**
     * POST 请求，参数作为表单提交
     *
     * @return 响应内容
     */
    public static String post(String host, String path, Map<String, ?> params) {
        return HttpUtil.post(host + path, new HashMap<>(params));
    }
}
