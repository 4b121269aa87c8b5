/*
 * Consumes delayed SMS requests from the queue and posts each one to the remote variable-SMS HTTP
 * endpoint. When the reply code is not "0", it republishes the same request through the delayed
 * exchange with the attempt header raised by one. The x-attempt header carries the retry count
 * from one delivery to the next, so MAX_ATTEMPTS caps the number of HTTP submissions per request.
 */
package com.tormeria.rabbitmq;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.smspush.utils.HttpUtils;
import com.tormeria.smspush.vo.VariableSmsApiVO;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.stereotype.Component;

@Component
public class SmsPushReceiver {

    private static final Logger log = LoggerFactory.getLogger(SmsPushReceiver.class);

    public static final String APPKEY = "YOUR_APPKEY";

    public static final String APPSECRET = "YOUR_APPSECRET";

    public static final String HOST = "http://api.guoyangyun.com";

    public static final String DELAY_STRING = "x-delay";

    public static final String ATTEMPT_STRING = "x-attempt";

    /**
     * With a value of 2, each request is posted at most twice. A first delivery with attempt 1 can
     * be retried once as attempt 2, and if that fails it is dropped.
     */
    public static final int MAX_ATTEMPTS = 2;

    @Autowired
    private RabbitTemplate rabbitTemplate;

    /**
     * 发送短信延时队列消息 消费者
     *
     * @param vo 参数
     * @param attempt 第几次发送
     */
    @RabbitListener(queues = {RabbitMqConfig.SMS_QUEUE_NAME})
    @RabbitHandler
    public void scheduledTaskScanningTaskReceiver(VariableSmsApiVO vo, @Header(name = ATTEMPT_STRING, defaultValue = "1") int attempt) {
        // Messages published without an x-attempt header, such as first sends from
        // SmsPushServiceImpl, are treated as attempt 1.
        log.info("接收到发送短信延迟队列消息~~~~~");
        String path = "/api/sms/variableSmsApi.htm";
        Map<String, String> paramMap = buildMap();
        paramMap.put("smsid", vo.getSmsid());
        paramMap.put("mobile", vo.getMobile());
        paramMap.put("content", vo.getContent());
        paramMap.put("subport", vo.getSubport());
        paramMap.put("sendtime", vo.getSendtime());

        String response = HttpUtils.post(HOST, path, paramMap);
        log.info("发送短信响应: {}", response);
        JSONObject jsonObject = JSONObject.parseObject(response);
        // Any code other than the string "0" counts as a failure, and so does a reply that has no
        // code field.
        if (!Objects.equals("0", jsonObject.getString("code"))) {
            if (attempt >= MAX_ATTEMPTS) {
                log.info("发送短信失败，已发送{}次，不再重新发送", attempt);
                return;
            }
            // 短信提交失败，再次发送
            log.info("发送短信失败，尝试重新发送！");
            // The retry goes back through the delayed exchange with a new 300 ms x-delay. The next
            // attempt therefore arrives as a fresh delivery to this same listener and is not
            // retried inline.
            rabbitTemplate.convertAndSend(RabbitMqConfig.EXCHANGE_NAME, RabbitMqConfig.SMS_ROUTING_KEY, vo, message -> {
                message.getMessageProperties().setHeader(SmsPushReceiver.DELAY_STRING, 300);
                message.getMessageProperties().setHeader(SmsPushReceiver.ATTEMPT_STRING, attempt + 1);
                log.info("发送短信队列 rabbitmq: " + JSONObject.toJSONString(message));
                return message;
            });
        }
    }

    /**
     * Each call returns a new map that already holds the credentials, and the caller adds the
     * request fields to it.
     */
    private Map<String, String> buildMap() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("appkey", APPKEY);
        paramMap.put("appsecret", APPSECRET);
        return paramMap;
    }
}
