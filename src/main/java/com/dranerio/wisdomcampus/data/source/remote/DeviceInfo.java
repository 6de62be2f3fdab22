/*
 * Carries the device record posted by the device-save endpoint, built through the Lombok builder
 * or either constructor.
 */
package com.dranerio.wisdomcampus.data.source.remote;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
public class DeviceInfo {
    /**
     * 设备id
     */
    private String deviceId;
    /**
     * 设备名称
     */
    private String remark;
    /**
     * 用户的id
     */
    private String userId;
    /**
     * 用户名字
     */
    private String userName;

    /**
     * Written out by hand, so Lombok's Data does not generate its own; it lists the four fields
     * through their getters.
     */
    @Override
    public String toString() {
        return "DeviceInfo(deviceId=" + this.getDeviceId() + ", remark=" + this.getRemark() + ", userId=" + this.getUserId() + ", userName=" + this.getUserName() + ")";
    }
}
