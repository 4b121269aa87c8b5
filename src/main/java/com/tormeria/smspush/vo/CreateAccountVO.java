package com.tormeria.smspush.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * 添加子账户参数
 *
 */
@Data
@ApiModel(value = "添加子账户参数")
public class CreateAccountVO implements Serializable {

    @ApiModelProperty(value = "子账户用户名")
    private String username;

    @ApiModelProperty(value = "企业名称")
    private String corp;

    @ApiModelProperty(value = "子账户密码")
    private String password;

}
