/*
 * Declares the RabbitMQ setup for delayed SMS delivery: a queue, a delayed-message exchange, and a
 * binding that joins them by routing key. Producers publish to the exchange with an x-delay
 * header, and the exchange holds each message for that delay before routing it to the queue.
 */
package com.tormeria.rabbitmq;

import java.util.HashMap;
import java.util.Map;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.CustomExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

@Component
public class RabbitMqConfig {

    public static final String EXCHANGE_NAME = "sms.delayed_exchange.dev";

    public static final String SMS_QUEUE_NAME = "sms.queue.dev";

    public static final String SMS_ROUTING_KEY = "sms.routing.key.dev";

    /**
     * 短信延时队列消息 创建
     */
    @Bean
    public Queue scheduledTaskScanning() {
        return new Queue(SMS_QUEUE_NAME);
    }

    /**
     *  自定义交换机 我们在这里定义的是一个延迟交换机
     */
    @Bean
    CustomExchange customExchange(){
        Map<String, Object> args = new HashMap<>();
        args.put("x-delayed-type", "direct");
        // This exchange type needs the delayed-message plugin on the broker. The x-delayed-type
        // setting makes it route like a direct exchange once the delay ends, so only exact
        // routing-key matches reach the queue.
        return new CustomExchange(EXCHANGE_NAME, "x-delayed-message", true, false, args);
    }

    /**
     * 绑定队列到交换机
     */
    @Bean
    Binding bindingScheduledTaskScanning() {
        return BindingBuilder.bind(scheduledTaskScanning()).to(customExchange()).with(SMS_ROUTING_KEY).noargs();
    }

}
