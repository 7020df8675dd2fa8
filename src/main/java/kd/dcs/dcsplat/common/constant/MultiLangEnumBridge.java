/*
 * loadKDString asks ResManager for the text on every call rather than once at construction, so one
 * instance gives text in whatever language is current when it is read.
 */
package kd.dcs.dcsplat.common.constant;

import kd.bos.dataentity.resource.ResManager;

/**
 * 枚举的多语言描述：原文、资源key与资源所在项目，取值时再按当前语言加载
 */
public class MultiLangEnumBridge {

    private String description;

    private String resourceID;

    private String systemType;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceID, systemType);
    }
}
