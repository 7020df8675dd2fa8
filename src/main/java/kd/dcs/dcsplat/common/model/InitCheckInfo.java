/*
 * Pairs a readable initialization message with a project initialization status so both can be
 * returned together, and both stay null until set.
 */
package kd.dcs.dcsplat.common.model;

import kd.dcs.dcsplat.common.constant.EnumInitStatus;

public class InitCheckInfo {
    //初始化消息
    private String message;
    //初始化工程状态
    private EnumInitStatus initStatus;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public EnumInitStatus getInitStatus() {
        return initStatus;
    }

    public void setInitStatus(EnumInitStatus initStatus) {
        this.initStatus = initStatus;
    }
}
