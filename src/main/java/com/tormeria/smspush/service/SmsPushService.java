/*
 * Operations against the SMS provider: queueing a variable-content send, reading delivery reports
 * and balance, and managing sub-accounts, with provider replies returned as parsed JSON.
 */
package com.tormeria.smspush.service;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.smspush.vo.CreateAccountVO;
import com.tormeria.smspush.vo.LogoutAccountVO;
import com.tormeria.smspush.vo.SearchAccountVO;
import com.tormeria.smspush.vo.UpdateAccountVO;
import com.tormeria.smspush.vo.VariableSmsApiVO;

import java.util.Map;

public interface SmsPushService {


    /**
     * Returns nothing because the request is handed off rather than sent here.
     */
    void variableSmsApi(VariableSmsApiVO variableSmsApiVO);

    JSONObject smsReport(Map map);

    JSONObject createAccount(CreateAccountVO vo);

    JSONObject updateAccount(UpdateAccountVO vo);

    JSONObject searchAccount(SearchAccountVO vo);

    JSONObject logoutAccount(LogoutAccountVO vo);

    JSONObject smsBalance(Map map);
}
