/*
 * Contract for sending one variable-content SMS request, implemented with retry support.
 */
package com.tormeria.smspush.service;

import com.tormeria.smspush.vo.VariableSmsApiVO;

public interface SmsPushRetryService {

    void call(VariableSmsApiVO variableSmsApiVO);
}
