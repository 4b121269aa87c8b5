/*
 * Holds shared string constants: a message header name, the remote SMS gateway host, and the
 * relative paths of its report, sub-account, balance and variable-send endpoints. Each path starts
 * with a slash so it can be appended directly to HOST to form a full request URL.
 */
package com.tormeria.smspush.common.constant;

/**
 * @description: 定义全局变量
 */
public class GlobalConstant {

    /**
     * Matches the header name the RabbitMQ delayed-message exchange reads for a message's delay in
     * milliseconds.
     */
    public static final String DELAY_STRING = "x-delay";

    /**
     * 主机
     */
    public static final String HOST = "http://api.guoyangyun.com";

    /**
     * 回执报告
     */
    public static final String SMS_REPORT = "/api/sms/smsReport.htm";
    /**
     * 添加子账户接口
     */
    public static final String CREATE_ACCOUNT = "/api/user/createAccount.htm";
    /**
     * 修改子账户接口
     */
    public static final String UPDATE_ACCOUNT = "/api/user/updateAccount.htm";
    /**
     * 查询子账户接口
     */
    public static final String SEARCH_ACCOUNT = "/api/user/searchAccount.htm";
    /**
     * 注销子账户接口
     */
    public static final String LOGOUT_ACCOUNT = "/api/user/logoutAccount.htm";
    /**
     * 查询余额接口
     */
    public static final String SMS_BALANCE = "/api/sms/smsBalance.htm";
    /**
     * 变量发送接口（一对一批量发送）
     */
    public static final String VARIABLE_SMS = "/api/sms/variableSmsApi.htm";

}
