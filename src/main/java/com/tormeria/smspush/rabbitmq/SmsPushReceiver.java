/*
 * Consumes messages from the SMS queue declared in RabbitMqConfig, each one arriving once the
 * delayed exchange releases it. It hands the decoded VariableSmsApiVO to SmsPushRetryService.call,
 * logging the payload as JSON first.
 */
package com.tormeria.smspush.rabbitmq;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.smspush.service.SmsPushRetryService;
import com.tormeria.smspush.vo.VariableSmsApiVO;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @description: 消息接收
 */
@Component
public class SmsPushReceiver {

    private static final Logger log = LoggerFactory.getLogger(SmsPushReceiver.class);

    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Resource
    private SmsPushRetryService smsPushRetryService;

    /**
     * The message converter turns the body into VariableSmsApiVO before this method runs. An
     * exception thrown from call() propagates out of the listener to the listener container.
     */
    @RabbitListener(queues = RabbitMqConfig.SMS_QUEUE_NAME)
    @RabbitHandler
    public void scheduledTaskScanningTaskReceiver(VariableSmsApiVO vo) {
        log.info("接收到发送短信延迟队列消息:{}", JSON.toJSONString(vo));
        smsPushRetryService.call(vo);
    }

    public static void main(String[] args) {
        String response = "{\n" +
                "    \"code\":\"0\",\n" +
                "    \"msg\":\"成功\",\n" +
                "    \"data\":[\n" +
                "        {\"smsid\":\"333\",\"mobile\":\"13606000000\",\"code\":\"0\",\"msg\":\"成功\"},\n" +
                "        {\"smsid\":\"111\",\"mobile\":\"123\",\"code\":\"1403\",\"msg\":\"手机号码格式不正确\"},\n" +
                "        {\"smsid\":\"222\",\"mobile\":\"17300000000\",\"code\":\"1302\",\"msg\":\"短信内容包含敏感词等\"}\n" +
                "    ]\n" +
                "}";
        JSONObject jsonObject = JSONObject.parseObject(response);
        jsonObject.put("uuid", "1111222233334444");

        System.out.println(jsonObject);

    }

}
