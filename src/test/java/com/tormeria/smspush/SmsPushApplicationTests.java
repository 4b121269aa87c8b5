package com.tormeria.smspush;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.tormeria.smspush.common.execption.BusinessException;
import com.tormeria.smspush.rabbitmq.RabbitMqConfig;
import com.tormeria.smspush.service.SmsPushRetryService;
import com.tormeria.smspush.vo.VariableSmsApiVO;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.AopTestUtils;

import stub.SmsGatewayStub;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"appKey=test-key", "appSecret=test-secret"})
class SmsPushApplicationTests {

    private static final BlockingQueue<String> CALLBACKS = new LinkedBlockingQueue<>();

    private static HttpServer gateway;

    private static HttpServer receiver;

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private SmsPushRetryService smsPushRetryService;

    @DynamicPropertySource
    static void startStubs(DynamicPropertyRegistry registry) throws IOException {
        // 监听器启动前清空队列
        CachingConnectionFactory connectionFactory = new CachingConnectionFactory("localhost");
        RabbitAdmin admin = new RabbitAdmin(connectionFactory);
        admin.declareQueue(new Queue(RabbitMqConfig.SMS_QUEUE_NAME));
        admin.purgeQueue(RabbitMqConfig.SMS_QUEUE_NAME, false);
        connectionFactory.destroy();

        gateway = SmsGatewayStub.start(0, "test-key", "test-secret");
        registry.add("smsHost", () -> "http://127.0.0.1:" + gateway.getAddress().getPort());

        receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.createContext("/callback", exchange -> {
            CALLBACKS.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        receiver.start();
    }

    @AfterAll
    static void stopStubs() {
        gateway.stop(0);
        receiver.stop(0);
    }

    private ResponseEntity<String> post(String path, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.postForEntity("/sms/push/" + path, new HttpEntity<>(body, headers), String.class);
    }

    private JSONObject call(String path, String... pairs) {
        Map<String, String> body = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            body.put(pairs[i], pairs[i + 1]);
        }
        return JSONObject.parseObject(post(path, body).getBody());
    }

    @Test
    void postWithoutBodyAnswersBaseResponseError() {
        ResponseEntity<String> response = post("searchAccount", null);
        assertThat(response.getStatusCodeValue()).isEqualTo(200);
        JSONObject json = JSONObject.parseObject(response.getBody());
        assertThat(json.getString("code")).isEqualTo("500");
        assertThat(json.getString("desc")).contains("Required request body is missing");
    }

    @Test
    void subAccountLifecycle() {
        assertThat(call("createAccount", "username", "sub1", "corp", "甲公司", "password", "pw1")
                .getString("code")).isEqualTo("0");
        JSONObject found = call("searchAccount", "username", "sub1").getJSONObject("data");
        assertThat(found.getString("corp")).isEqualTo("甲公司");
        assertThat(found).doesNotContainKey("password");

        assertThat(call("updateAccount", "username", "sub1", "corp", "乙公司", "password", "pw2", "status", "0")
                .getString("code")).isEqualTo("0");
        found = call("searchAccount", "username", "sub1").getJSONObject("data");
        assertThat(found.getString("corp")).isEqualTo("乙公司");
        assertThat(found.getString("status")).isEqualTo("0");

        assertThat(call("logoutAccount", "username", "sub1").getString("code")).isEqualTo("0");
        assertThat(call("searchAccount", "username", "sub1").getString("code")).isNotEqualTo("0");
    }

    @Test
    void balanceAndReportNeedTheMainAccountPair() {
        JSONObject balance = call("smsBalance", "appkey", "test-key", "appsecret", "test-secret");
        assertThat(balance.getString("code")).isEqualTo("0");
        assertThat(balance.getJSONObject("data").getInteger("balance")).isNotNull();
        assertThat(call("smsReport/v1", "appkey", "test-key", "appsecret", "test-secret").getString("code"))
                .isEqualTo("0");

        assertThat(call("smsBalance", "appkey", "test-key", "appsecret", "wrong").getString("code"))
                .isEqualTo("1001");
        assertThat(call("smsReport/v1", "appkey", "test-key", "appsecret", "wrong").getString("code"))
                .isEqualTo("1001");
    }

    private static VariableSmsApiVO sms(String smsid, String appSecret, String callBackUrl) {
        VariableSmsApiVO vo = new VariableSmsApiVO();
        vo.setAppKey("test-key");
        vo.setAppSecret(appSecret);
        vo.setSmsid(smsid);
        vo.setMobile("13600000000");
        vo.setContent("您的验证码是 1234");
        vo.setCallBackUrl(callBackUrl);
        vo.setUuid("uuid-" + smsid);
        return vo;
    }

    private String callBackUrl() {
        return "http://127.0.0.1:" + receiver.getAddress().getPort() + "/callback";
    }

    private int balance() {
        return call("smsBalance", "appkey", "test-key", "appsecret", "test-secret")
                .getJSONObject("data").getIntValue("balance");
    }

    private String report() {
        return call("smsReport/v1", "appkey", "test-key", "appsecret", "test-secret").getString("data");
    }

    @Test
    void queuedSendReachesGatewayAndCallback() throws InterruptedException {
        CALLBACKS.clear();
        int before = balance();
        ResponseEntity<String> response = post("variableSmsApi", sms("q1", "test-secret", callBackUrl()));
        assertThat(JSONObject.parseObject(response.getBody()).getString("code")).isEqualTo("200");

        String body = CALLBACKS.poll(20, TimeUnit.SECONDS);
        assertThat(body).isNotNull();
        JSONObject callback = JSONObject.parseObject(body);
        assertThat(callback.getString("code")).isEqualTo("0");
        assertThat(callback.getString("uuid")).isEqualTo("uuid-q1");
        JSONObject sent = callback.getJSONArray("data").getJSONObject(0);
        assertThat(sent.getString("smsid")).isEqualTo("q1");
        assertThat(sent.getString("code")).isEqualTo("0");

        assertThat(balance()).isEqualTo(before - 1);
        assertThat(report()).contains("\"q1\"");
    }

    @Test
    void queuedSendWithUnreachableCallbackIsSentOnce() throws InterruptedException {
        int before = balance();
        post("variableSmsApi", sms("q4", "test-secret", "http://127.0.0.1:1/callback"));
        for (int i = 0; i < 100 && balance() == before; i++) {
            Thread.sleep(200);
        }
        // 回调失败后消息不应重新入队而再次发送
        Thread.sleep(2000);
        assertThat(balance()).isEqualTo(before - 1);
    }

    @Test
    void callOnlySendsWithoutCallbackWhenRefusedOrNoCallBackUrl() {
        CALLBACKS.clear();
        // 不经过重试代理，避免等待退避
        SmsPushRetryService target = AopTestUtils.getUltimateTargetObject(smsPushRetryService);

        assertThatThrownBy(() -> target.call(sms("q2", "wrong", callBackUrl())))
                .isInstanceOf(BusinessException.class);

        target.call(sms("q3", "test-secret", " "));
        assertThat(report()).contains("\"q3\"").doesNotContain("\"q2\"");
        assertThat(CALLBACKS).isEmpty();
    }
}
