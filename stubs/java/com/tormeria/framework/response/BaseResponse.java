package com.tormeria.framework.response;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stand-in for the maker's shared framework (not served by any registry):
 * the response envelope {code, desc, data} with the factories this service calls.
 */
@Data
@AllArgsConstructor
public class BaseResponse<T> {

    private String code;

    private String desc;

    private T data;

    public static <T> BaseResponse<T> success() {
        return new BaseResponse<>("200", "成功", null);
    }

    public static <T> BaseResponse<T> error(String desc) {
        return new BaseResponse<>("500", desc, null);
    }

    public static <T> BaseResponse<T> error(IError error, String desc) {
        return new BaseResponse<>(error.getCode(), desc, null);
    }
}
