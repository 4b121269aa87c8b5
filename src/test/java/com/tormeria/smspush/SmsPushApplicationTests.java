package com.tormeria.smspush;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import stub.SmsGatewayStub;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"appKey=test-key", "appSecret=test-secret"})
class SmsPushApplicationTests {

    private static HttpServer gateway;

    @Autowired
    private TestRestTemplate rest;

    @DynamicPropertySource
    static void gatewayAddress(DynamicPropertyRegistry registry) throws IOException {
        gateway = SmsGatewayStub.start(0, "test-key", "test-secret");
        registry.add("smsHost", () -> "http://127.0.0.1:" + gateway.getAddress().getPort());
    }

    @AfterAll
    static void stopGateway() {
        gateway.stop(0);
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
}
