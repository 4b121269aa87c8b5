/*
 * Request body for changing a prescription's review status, with Lombok generating accessors.
 */
package com.tormeria.smspush.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * 修改处方状态参数
 *
 */
@Data
@ApiModel(value = "修改处方状态参数")
public class UpdateMainStatusVO implements Serializable {

    @ApiModelProperty(value = "处方id")
    private String mainId;

    /**
     * Boxed Integer, so it stays null when the value is not supplied.
     */
    @ApiModelProperty(value = "审核状态 审核成功 20  审核失败 30  调配成功 40  调配失败 50")
    private Integer examineStatus;

}
