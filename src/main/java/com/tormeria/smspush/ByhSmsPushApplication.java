/*
 * Starts the SMS push service as a Spring Boot application and switches on async execution,
 * scheduled tasks, retry annotation handling and discovery-client registration, so matching
 * annotations on beans elsewhere take effect.
 */
package com.tormeria.smspush;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.retry.annotation.EnableRetry;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * @description: 短信推送服务
 */
@EnableAsync
@SpringBootApplication
@EnableDiscoveryClient
@EnableScheduling
@EnableRetry
public class ByhSmsPushApplication {

    public static void main(String[] args) {
        SpringApplication.run(ByhSmsPushApplication.class, args);
    }

}
