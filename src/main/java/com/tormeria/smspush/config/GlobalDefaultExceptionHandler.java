/*
 * Converts exceptions that escape controllers into BaseResponse bodies sent with HTTP 200, so
 * callers see a failure only in the body. Spring picks the most specific handler: validation
 * failures on request arguments go to handleParamCheckExcepion, and every other exception goes to
 * handleException. Business exceptions keep their own code and description, while other exceptions
 * are wrapped with their message.
 */
package com.tormeria.smspush.config;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.response.IError;
import com.tormeria.smspush.common.execption.BusinessException;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * @description: 定义全局异常处理
 */
@ControllerAdvice
public class GlobalDefaultExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(GlobalDefaultExceptionHandler.class);
    private static final Logger logger = LoggerFactory.getLogger(GlobalDefaultExceptionHandler.class);

    /**
     * Catch-all for any Exception that no more specific handler matches. The status stays 200
     * whatever the error.
     */
    @ExceptionHandler(value = Exception.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.OK)
    public BaseResponse handleException(HttpServletRequest req, Exception ex) {
        logger.error("系统错误！uri:{},错误信息:{}", req.getRequestURI(), ex);

        // A BusinessException keeps its code and description; for example, one built with only a
        // description yields code "500". Anything else goes through BaseResponse.error with the
        // exception's message, which can be null.
        if (ex instanceof BusinessException) {
            BusinessException businessException = (BusinessException) ex;
            return new BaseResponse(businessException.getCode(), businessException.getDesc(),null);
        }
        return BaseResponse.error(ex.getMessage());
    }

    /**
     * controller 上一层相关异常
     * @param req
     * @param ex
     * @return 以json格式返回200异常
     */
    @ExceptionHandler(MethodArgumentNotValidException.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.OK)

    public BaseResponse handleParamCheckExcepion(HttpServletRequest req,
                                                 MethodArgumentNotValidException ex) {

        BindingResult bindingResult = ex.getBindingResult();
        StringBuilder paramErrorMsg = new StringBuilder();
        // Joins the default message of every field and object error with commas. For example, the
        // errors "mobile is empty" and "content too long" give "mobile is empty,content too long".
        // With no errors the message is an empty string.
        if(bindingResult.hasErrors()) {
            List<ObjectError> allErrors = bindingResult.getAllErrors();
            for(ObjectError objectError : allErrors) {
                String msg = objectError.getDefaultMessage();
                // The comma is added only before the second and later messages, so the text has no
                // leading or trailing separator.
                if(paramErrorMsg.length() == 0) {
                    paramErrorMsg.append(msg);
                }
                else {
                    paramErrorMsg.append(',');
                    paramErrorMsg.append(msg);
                }
            }
        }
        logger.error("参数校验失败! uri:{},错误信息:{}", req.getRequestURI(), paramErrorMsg.toString());
        return BaseResponse.error(IError.PARAM_CHECK_FAILD, paramErrorMsg.toString());

    }

}
