/*
 * Exposes POST endpoints under sms/push that take JSON bodies, pass them to SmsPushService and
 * return JSON, with cross-origin calls allowed from any origin. The variable-send endpoint returns
 * a plain success response. The balance, report and sub-account endpoints return the service's
 * JSONObject as it is. Exceptions thrown by the service reach the global handler, which turns them
 * into error bodies.
 */
package com.tormeria.smspush.controller;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.smspush.service.SmsPushService;
import com.tormeria.smspush.vo.CreateAccountVO;
import com.tormeria.smspush.vo.LogoutAccountVO;
import com.tormeria.smspush.vo.SearchAccountVO;
import com.tormeria.smspush.vo.UpdateAccountVO;
import com.tormeria.smspush.vo.VariableSmsApiVO;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description: 短信发送接口
 */
@RestController
@RequestMapping(value = "sms/push", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
@Api(tags = "短信发送")
@CrossOrigin(origins = "*")
public class SmsPushController {

    private static final Logger log = LoggerFactory.getLogger(SmsPushController.class);

    @Autowired
    private SmsPushService smsPushService;

    /**
     * Returns success once the service call returns without throwing. No result from the service
     * is passed back to the caller.
     */
    @PostMapping("/variableSmsApi")
    @ApiOperation(value = "变量发送接口（一对一批量发送）")
    public BaseResponse<String> variableSmsApi(@RequestBody VariableSmsApiVO vo) {
        smsPushService.variableSmsApi(vo);
        return BaseResponse.success();
    }

    /**
     * The body is bound as a raw Map, so its keys and values reach the service without any
     * declared fields or checks.
     */
    @PostMapping("/smsBalance")
    @ApiOperation(value = "查询账户余额")
    public JSONObject smsBalance(@RequestBody Map map) {

        return smsPushService.smsBalance(map);
    }

    @PostMapping("/smsReport/v1")
    @ApiOperation(value = "回执报告（状态报告）")
    public JSONObject smsReport(@RequestBody Map map) {
        return smsPushService.smsReport(map);
    }

    @PostMapping("/createAccount")
    @ApiOperation(value = "添加子账户接口")
    public JSONObject createAccount(@RequestBody CreateAccountVO vo) {
        return smsPushService.createAccount(vo);
    }

    @PostMapping("/updateAccount")
    @ApiOperation(value = "修改子账户接口")
    public JSONObject updateAccount(@RequestBody UpdateAccountVO vo) {
        return smsPushService.updateAccount(vo);
    }

    @PostMapping("/searchAccount")
    @ApiOperation(value = "查询子账户接口")
    public JSONObject searchAccount(@RequestBody SearchAccountVO vo) {
        return smsPushService.searchAccount(vo);
    }

    @PostMapping("/logoutAccount")
    @ApiOperation(value = "注销子账户接口")
    public JSONObject logoutAccount(@RequestBody LogoutAccountVO vo) {
        return smsPushService.logoutAccount(vo);
    }

}
