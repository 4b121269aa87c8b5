/*
 * Sends SMS by publishing the request to the delayed exchange, where SmsPushReceiver later picks
 * it up and makes the HTTP call. The account, report and balance operations instead call the
 * remote API synchronously and return its JSON reply as a JSONObject. Every request starts from
 * buildMap, which supplies the appkey and appsecret, and then adds its own fields. Each method
 * uses its own endpoint path on the same host.
 */
package com.tormeria.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.rabbitmq.RabbitMqConfig;
import com.tormeria.service.SmsPushService;
import com.tormeria.utils.HttpUtils;
import com.tormeria.vo.CreateAccountVO;
import com.tormeria.vo.LogoutAccountVO;
import com.tormeria.vo.SearchAccountVO;
import com.tormeria.vo.UpdateAccountVO;
import com.tormeria.vo.VariableSmsApiVO;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SmsPushServiceImpl implements SmsPushService {

    private static final Logger log = LoggerFactory.getLogger(SmsPushServiceImpl.class);


    @Autowired
    private RabbitTemplate rabbitTemplate;

    /**
     * 自定义交换机延迟消息插件的头x-delay
     */
    public static final String DELAY_STRING = "x-delay";

    public static final String APPKEY = "YOUR_APPKEY";

    public static final String APPSECRET = "YOUR_APPSECRET";

    public static final String HOST = "http://api.guoyangyun.com";

    /**
     * 短信发送API
     *
     * @param vo 参数
     */
    @Override
    public void variableSmsApi(VariableSmsApiVO vo) {

        // No HTTP call happens here. The message carries no x-attempt header, so the receiver
        // counts this as attempt 1. The template's converter must produce a body that the listener
        // can convert back into VariableSmsApiVO.
        rabbitTemplate.convertAndSend(RabbitMqConfig.EXCHANGE_NAME, RabbitMqConfig.SMS_ROUTING_KEY, vo, message -> {
            // The delayed-message exchange reads x-delay in milliseconds, so the message reaches
            // the queue about 300 ms after it is published.
            message.getMessageProperties().setHeader(SmsPushServiceImpl.DELAY_STRING, 300);
            log.info("发送短信队列 rabbitmq: " + JSONObject.toJSONString(message));
            return message;
        });
    }

    @Override
    public JSONObject smsReport() {
        String path = "/api/sms/smsReport.htm";
        Map<String, String> paramMap = buildMap();

        // The parsed reply is returned without checks. Callers must read its code field
        // themselves, because none of these methods treats a failure code specially.
        String response = HttpUtils.getTest(HOST, path, paramMap);

        return JSONObject.parseObject(response);
    }

    @Override
    public JSONObject createAccount(CreateAccountVO vo) {
        String path = "/api/user/createAccount.htm";
        Map<String, String> paramMap = buildMap();
        paramMap.put("username", vo.getUsername());
        paramMap.put("corp", vo.getCorp());
        paramMap.put("password", vo.getPassword());

        // The username, corp and password values are copied straight from the VO with no checks.
        // Empty or null values are passed on to HttpUtils as they are.
        String response = HttpUtils.getTest(HOST, path, paramMap);

        return JSONObject.parseObject(response);
    }

    @Override
    public JSONObject updateAccount(UpdateAccountVO vo) {
        String path = "/api/user/updateAccount.htm";
        Map<String, String> paramMap = buildMap();
        paramMap.put("username", vo.getUsername());
        paramMap.put("corp", vo.getCorp());
        paramMap.put("password", vo.getPassword());
        // Besides the fields that createAccount sends, an update also sends status.
        paramMap.put("status", vo.getStatus());

        String response = HttpUtils.getTest(HOST, path, paramMap);

        return JSONObject.parseObject(response);
    }

    @Override
    public JSONObject searchAccount(SearchAccountVO vo) {
        String path = "/api/user/searchAccount.htm";
        Map<String, String> paramMap = buildMap();
        // Lookup identifies the account by username alone.
        paramMap.put("username", vo.getUsername());

        String response = HttpUtils.getTest(HOST, path, paramMap);

        return JSONObject.parseObject(response);
    }

    @Override
    public JSONObject logoutAccount(LogoutAccountVO vo) {
        String path = "/api/user/logoutAccount.htm";
        Map<String, String> paramMap = buildMap();
        // Logout also takes only the username, so the target account depends on that single field.
        paramMap.put("username", vo.getUsername());

        String response = HttpUtils.getTest(HOST, path, paramMap);

        return JSONObject.parseObject(response);
    }

    @Override
    public JSONObject smsBalance() {
        String path = "/api/sms/smsBalance.htm";
        Map<String, String> paramMap = buildMap();

        String response = HttpUtils.getTest(HOST, path, paramMap);

        return JSONObject.parseObject(response);
    }

    /**
     * A new map for each call keeps one request's fields from carrying over into another.
     */
    private Map<String, String> buildMap() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("appkey", APPKEY);
        paramMap.put("appsecret", APPSECRET);

        return paramMap;
    }
}
