/*
 * Sends one variable-content SMS by posting its fields to the provider host, and treats any
 * response code other than "0" as a failure. That failure is thrown as BusinessException so Spring
 * Retry repeats the call. After a successful send it can forward the provider's JSON, tagged with
 * the request's uuid, to a callback URL supplied by the caller. When the call finally fails,
 * recover logs the smsid and uuid and ends without rethrowing.
 */
package com.tormeria.smspush.service;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.tormeria.smspush.common.constant.GlobalConstant;
import com.tormeria.smspush.common.execption.BusinessException;
import com.tormeria.smspush.utils.HttpUtils;
import com.tormeria.smspush.vo.VariableSmsApiVO;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.retry.annotation.Backoff;
import org.springframework.retry.annotation.Recover;
import org.springframework.retry.annotation.Retryable;
import org.springframework.stereotype.Service;

@Service
public class SmsPushRetryServiceImpl implements SmsPushRetryService {

    private static final Logger log = LoggerFactory.getLogger(SmsPushRetryServiceImpl.class);

    // 日志输出时不包含appSecret
    private static final SimplePropertyPreFilter LOG_FILTER = new SimplePropertyPreFilter();

    static {
        LOG_FILTER.getExcludes().add("appSecret");
    }

    /**
     * Base address of the SMS provider, read from the smsHost property and passed with the
     * endpoint path to HttpUtils.post.
     */
    @Value("${smsHost}")
    private String host;

    /**
     * maxAttempts = 2 means one initial call plus a single retry, made after 1000 * 60 * 2 =
     * 120000 ms (two minutes). The multiplier only lengthens later retries, so with two attempts
     * it never applies. The annotation acts only when the method is called through the Spring
     * proxy.
     */
    @Override
    @Retryable(value = BusinessException.class, maxAttempts = 2,
            backoff = @Backoff(delay = 1000 * 60 * 2, multiplier = 2.0))
    public void call(VariableSmsApiVO variableSmsApiVO) {
        log.info("短信重试方法入参:{}", JSON.toJSONString(variableSmsApiVO, LOG_FILTER));
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("appkey", variableSmsApiVO.getAppKey());
        paramMap.put("appsecret", variableSmsApiVO.getAppSecret());
        paramMap.put("smsid", variableSmsApiVO.getSmsid());
        paramMap.put("mobile", variableSmsApiVO.getMobile());
        paramMap.put("content", variableSmsApiVO.getContent());
        paramMap.put("subport", variableSmsApiVO.getSubport());
        paramMap.put("sendtime", variableSmsApiVO.getSendtime());
        // 调用短信变量发送接口
        String response = HttpUtils.post(host,
                GlobalConstant.VARIABLE_SMS, paramMap);
        log.info("发送短信响应: {}", response);
        JSONObject jsonObject = JSONObject.parseObject(response);
        // A null or empty response parses to null, so this check throws NullPointerException,
        // which is not a BusinessException and therefore is not retried.
        if (!Objects.equals("0", jsonObject.getString("code"))) {
            log.info("发送短信失败，尝试重新发送！");
            throw new BusinessException("短信发送失败，进入失败重试过程，重试10次");
        }
        // The callback runs only after the provider accepted the send, and an exception from this
        // post is not a BusinessException, so it never causes the SMS to be posted again.
        if (StringUtils.isNotBlank(variableSmsApiVO.getCallBackUrl())) {
            // 参数回调接口
            jsonObject.put("uuid", variableSmsApiVO.getUuid());
            log.info("短信发送回调接口参数执行：{}", JSON.toJSONString(jsonObject));
             String post = HttpUtil.post(variableSmsApiVO.getCallBackUrl(), JSON.toJSONString(jsonObject));
            log.info("短信发送结果回调：{}", post);
        }
    }

    /**
     * 重试用尽或回调失败时结束处理，避免消息重新入队后重复发送短信
     */
    @Recover
    public void recover(RuntimeException e, VariableSmsApiVO variableSmsApiVO) {
        log.error("短信发送处理失败，不再重试，smsid:{}，uuid:{}", variableSmsApiVO.getSmsid(), variableSmsApiVO.getUuid(), e);
    }
}
