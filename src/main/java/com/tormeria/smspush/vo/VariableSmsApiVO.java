package com.tormeria.smspush.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * 变量发送参数
 *
 */
@Data
@ApiModel(value = "变量发送参数")
public class VariableSmsApiVO implements Serializable {

    @ApiModelProperty(value = "主账户appkey")
    private String appKey;

    @ApiModelProperty(value = "主账户appsecret")
    private String appSecret;

    @ApiModelProperty(value = "短信id")
    private String smsid;

    @ApiModelProperty(value = "手机号码")
    private String mobile;

    @ApiModelProperty(value = "短信内容")
    private String content;

    @ApiModelProperty(value = "扩展子号")
    private String subport;

    @ApiModelProperty(value = "定时发送时间")
    private String sendtime;

    @ApiModelProperty(value = "发送结果回调地址")
    private String callBackUrl;

    @ApiModelProperty(value = "调用方请求标识")
    private String uuid;

}
