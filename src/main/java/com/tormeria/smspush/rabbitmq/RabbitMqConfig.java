/*
 * Declares the RabbitMQ setup for delayed SMS sends: a queue, a delayed-message exchange and a
 * routing-key binding between them. It also declares the converter that turns message bodies into
 * objects. A message published to the exchange with the routing key is held for its delay and then
 * delivered to the queue the receiver listens on.
 */
package com.tormeria.smspush.rabbitmq;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.CustomExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.support.converter.MessageConverter;
import org.springframework.amqp.support.converter.SimpleMessageConverter;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

/**
 * @description: 短信延迟队列配置
 */
@Component
public class RabbitMqConfig {

    public static final String EXCHANGE_NAME = "sms.delayed_exchange.dev";

    public static final String SMS_QUEUE_NAME = "sms.queue.dev";

    public static final String SMS_ROUTING_KEY = "sms.routing.key.dev";

    /**
     * 声明队列
     * @return
     */
    @Bean
    public Queue scheduledTaskScanning() {
        // Spring AMQP's single-argument Queue constructor makes the queue durable, non-exclusive
        // and not auto-deleted.
        return new Queue(SMS_QUEUE_NAME);
    }

    /**
     * 自定义交换机 我们在这里定义的是一个延迟交换机
     * @return
     */
    @Bean
    CustomExchange customExchange() {
        // The x-delayed-message type needs the RabbitMQ delayed-message exchange plugin. Setting
        // x-delayed-type to direct means that, once the delay expires, messages are routed by
        // exact routing-key match. The exchange is durable and not auto-deleted.
        Map<String, Object> args = new HashMap<>();
        args.put("x-delayed-type", "direct");
        return new CustomExchange(EXCHANGE_NAME, "x-delayed-message", true, false, args);
    }

    /**
     * 绑定一个队列和交换机
     * @return
     */
    @Bean
    Binding bindingScheduledTaskScanning() {
        return BindingBuilder.bind(scheduledTaskScanning()).to(customExchange()).with(SMS_ROUTING_KEY).noargs();
    }

    /**
     * 消息转换器，允许反序列化本项目的 vo 包
     * @return
     */
    @Bean
    MessageConverter messageConverter() {
        SimpleMessageConverter converter = new SimpleMessageConverter();
        // Java-serialized bodies are deserialized only when their class matches this pattern, so
        // classes in the vo package such as VariableSmsApiVO convert and classes from other
        // packages are refused.
        converter.setAllowedListPatterns(Collections.singletonList("com.tormeria.smspush.vo.*"));
        return converter;
    }

}
