package com.tormeria.smspush.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * 查询子账户参数
 *
 */
@Data
@ApiModel(value = "查询子账户参数")
public class SearchAccountVO implements Serializable {

    @ApiModelProperty(value = "子账户用户名")
    private String username;

}
