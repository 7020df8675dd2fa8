/*
 * Request for one custom parameter value: the common RequestBody fields plus the key to look up.
 */
package kd.dcs.dcsplat.common.request;

import java.io.Serializable;

/**
 * 获取自定义参数值
 */
public class GetCustomValueRequest extends RequestBody implements Serializable {

    /**
     * 参数key
     */
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
