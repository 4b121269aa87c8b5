package com.tormeria.framework.response;

/**
 * Stand-in for the maker's shared framework (not served by any registry):
 * only the error code constant that this service uses.
 */
public interface IError {

    IError PARAM_CHECK_FAILD = () -> "400";

    String getCode();
}
