package com.tormeria.smspush;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SmsPushApplicationTests {

    @Autowired
    private TestRestTemplate rest;

    private ResponseEntity<String> post(String path, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.postForEntity("/sms/push/" + path, new HttpEntity<>(body, headers), String.class);
    }

    @Test
    void postWithoutBodyAnswersBaseResponseError() {
        ResponseEntity<String> response = post("searchAccount", null);
        assertThat(response.getStatusCodeValue()).isEqualTo(200);
        JSONObject json = JSONObject.parseObject(response.getBody());
        assertThat(json.getString("code")).isEqualTo("500");
        assertThat(json.getString("desc")).contains("Required request body is missing");
    }
}
