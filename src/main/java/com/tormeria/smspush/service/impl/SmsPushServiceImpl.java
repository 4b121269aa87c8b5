/*
 * Implements the SMS provider operations. A variable-content send is only published to RabbitMQ
 * with a delay header, while report, balance and account calls go synchronously to the provider
 * host over HTTP GET and return its body parsed as a JSONObject. Account calls start from
 * GlobalUtils.buildBaseParamMap, which supplies appkey and appsecret, then add their own fields.
 * The report and balance calls forward the caller's map as given, so the caller must include any
 * credentials.
 */
package com.tormeria.smspush.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.tormeria.smspush.common.constant.GlobalConstant;
import com.tormeria.smspush.rabbitmq.RabbitMqConfig;
import com.tormeria.smspush.service.SmsPushService;
import com.tormeria.smspush.utils.GlobalUtils;
import com.tormeria.smspush.utils.HttpUtils;
import com.tormeria.smspush.vo.CreateAccountVO;
import com.tormeria.smspush.vo.LogoutAccountVO;
import com.tormeria.smspush.vo.SearchAccountVO;
import com.tormeria.smspush.vo.UpdateAccountVO;
import com.tormeria.smspush.vo.VariableSmsApiVO;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SmsPushServiceImpl implements SmsPushService {

    private static final Logger log = LoggerFactory.getLogger(SmsPushServiceImpl.class);

    // 日志输出时不包含appSecret
    private static final SimplePropertyPreFilter LOG_FILTER = new SimplePropertyPreFilter();

    static {
        LOG_FILTER.getExcludes().add("appSecret");
    }

    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Value("${smsHost}")
    private String host;

    /**
     * Only publishes the request: nothing reaches the provider here, and the caller gets no
     * result, so it cannot see whether the actual send fails. The lambda is a message
     * post-processor that runs on the converted message before publishing; it sets the header
     * named by GlobalConstant.DELAY_STRING to 300 and logs the resulting properties.
     */
    @Override
    public void variableSmsApi(VariableSmsApiVO variableSmsApiVO) {
        log.info("短信变量发送接口：{}", JSON.toJSONString(variableSmsApiVO, LOG_FILTER));
        // 组装参数，发送MQ
        rabbitTemplate.convertAndSend(RabbitMqConfig.EXCHANGE_NAME,
                RabbitMqConfig.SMS_ROUTING_KEY,
                variableSmsApiVO, message -> {
                    message.getMessageProperties().setHeader(GlobalConstant.DELAY_STRING, 300);
                    log.info("发送短信队列 rabbitmq: " + JSONObject.toJSONString(message.getMessageProperties()));
                    return message;
                });
    }

    @Override
    public JSONObject smsReport(Map map) {
        // Serialising to a JSON string and parsing it back yields a new Map detached from the
        // caller's, with its values converted to fastjson types.
        Map paramMap = JSON.parseObject(JSON.toJSONString(map), Map.class);
        // 调用短信回执报告接口
        String response = HttpUtils.get(host,
                GlobalConstant.SMS_REPORT, paramMap);
        log.info("短信回执报告（状态报告）：{}", response);
        // Returns null when the response is null or empty, since fastjson parses those to null;
        // the other provider calls here behave the same way.
        return JSONObject.parseObject(response);
    }

    @Override
    public JSONObject createAccount(CreateAccountVO vo) {
        // appkey and appsecret come from configuration; a null field on the vo is stored as a null
        // value, which HashMap allows.
        Map<String, String> paramMap = GlobalUtils.buildBaseParamMap();
        paramMap.put("username", vo.getUsername());
        paramMap.put("corp", vo.getCorp());
        paramMap.put("password", vo.getPassword());
        String response = HttpUtils.get(host,
                GlobalConstant.CREATE_ACCOUNT, paramMap);
        return JSONObject.parseObject(response);
    }

    @Override
    public JSONObject updateAccount(UpdateAccountVO vo) {
        Map<String, String> paramMap = GlobalUtils.buildBaseParamMap();
        paramMap.put("username", vo.getUsername());
        paramMap.put("corp", vo.getCorp());
        paramMap.put("password", vo.getPassword());
        paramMap.put("status", vo.getStatus());
        String response = HttpUtils.get(host,
                GlobalConstant.UPDATE_ACCOUNT, paramMap);
        return JSONObject.parseObject(response);
    }

    @Override
    public JSONObject searchAccount(SearchAccountVO vo) {
        Map<String, String> paramMap = GlobalUtils.buildBaseParamMap();
        paramMap.put("username", vo.getUsername());
        String response = HttpUtils.get(host,
                GlobalConstant.SEARCH_ACCOUNT, paramMap);
        return JSONObject.parseObject(response);
    }

    @Override
    public JSONObject logoutAccount(LogoutAccountVO vo) {
        Map<String, String> paramMap = GlobalUtils.buildBaseParamMap();
        paramMap.put("username", vo.getUsername());
        String response = HttpUtils.get(host,
                GlobalConstant.LOGOUT_ACCOUNT, paramMap);
        return JSONObject.parseObject(response);
    }

    @Override
    public JSONObject smsBalance(Map map) {
        Map paramMap = JSON.parseObject(JSON.toJSONString(map), Map.class);
        // 调用短信余额查询接口
        String response = HttpUtils.get(host,
                GlobalConstant.SMS_BALANCE, paramMap);
        return JSONObject.parseObject(response);
    }
}
