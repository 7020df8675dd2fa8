/*
 * Converts error codes returned by the DCS API into localized messages. Each constant pairs a code
 * string with a MultiLangEnumBridge that holds a default Chinese text, a resource key and a
 * project name, and the instance getName loads the text through that bridge. The static getName
 * scans all constants for an exact, case-sensitive code match. convertToKDString builds on it and
 * hands back the raw input when nothing matches, so unknown codes reach the caller unchanged.
 */
package kd.dcs.dcsplat.common.constant;

/**
 * dcsapi返回的错误码，通过该枚举类进行转换多语言
 */
public enum DcsApiResponseEnum {

    /**
     * Every code string here equals its constant's name, and the resource keys run from
     * DcsApiResponseEnum_0 to DcsApiResponseEnum_24 in declaration order, all under the same
     * project name.
     */
    GITLABACCOUNTERROR("GITLABACCOUNTERROR", new MultiLangEnumBridge("GitLab账号密码错误，请重新输入后再次尝试。", "DcsApiResponseEnum_0", "dcs-dcsplat-common")),
    PROJECTIDNULL("PROJECTIDNULL",new MultiLangEnumBridge("项目id不能为空。", "DcsApiResponseEnum_1", "dcs-dcsplat-common")),
    PROJECTNOTEXIST("PROJECTNOTEXIST",new MultiLangEnumBridge("项目不存在，请检查项目ID是否正确。", "DcsApiResponseEnum_2", "dcs-dcsplat-common")),
    ACCOUNTNOTACTIVATION("ACCOUNTNOTACTIVATION",new MultiLangEnumBridge("当前GitLab账号未在该项目成员列表中，请先在DCS项目中配置。", "DcsApiResponseEnum_3", "dcs-dcsplat-common")),
    PROJECTNOTLINK("PROJECTNOTLINK",new MultiLangEnumBridge("当前数据中心未关联该项目，请先确认关联。", "DcsApiResponseEnum_4", "dcs-dcsplat-common")),
    DBIDNULL("DBIDNULL",new MultiLangEnumBridge("数据中心唯一标识和数据中心id不能为空。", "DcsApiResponseEnum_5", "dcs-dcsplat-common")),
    PROJECTNOBUILDRECORD("PROJECTNOBUILDRECORD",new MultiLangEnumBridge("当前项目未找到构建记录。", "DcsApiResponseEnum_6", "dcs-dcsplat-common")),
    PROJECTBUILDING("PROJECTBUILDING",new MultiLangEnumBridge("当前项目构建中。", "DcsApiResponseEnum_7", "dcs-dcsplat-common")),
    NOFINDBUILDLOG("NOFINDBUILDLOG",new MultiLangEnumBridge("当前项目未找到构建记录的构建日志。", "DcsApiResponseEnum_8", "dcs-dcsplat-common")),
    BUILDBRANCHNULL("BUILDBRANCHNULL",new MultiLangEnumBridge("构建分支不能为空。", "DcsApiResponseEnum_9", "dcs-dcsplat-common")),
    METALISTNULL("METALISTNULL",new MultiLangEnumBridge("元数据信息列表不能为空。", "DcsApiResponseEnum_10", "dcs-dcsplat-common")),
    GITLABHOUSENULL("GITLABHOUSENULL",new MultiLangEnumBridge("该项目仓库为空。", "DcsApiResponseEnum_11", "dcs-dcsplat-common")),
    METASAVEFAIL("METASAVEFAIL",new MultiLangEnumBridge("仓库中部分元数据文件列表保存失败。", "DcsApiResponseEnum_12", "dcs-dcsplat-common")),
    INFOLACK("INFOLACK",new MultiLangEnumBridge("项目id、制品包id、租户域名不能为空。", "DcsApiResponseEnum_13", "dcs-dcsplat-common")),
    BUILDPACKNOEXIST("BUILDPACKNOEXIST",new MultiLangEnumBridge("制品包不存在。", "DcsApiResponseEnum_14", "dcs-dcsplat-common")),
    PROJECTNOLINKTENANT("PROJECTNOLINKTENANT",new MultiLangEnumBridge("该项目未关联环境。", "DcsApiResponseEnum_15", "dcs-dcsplat-common")),
    NOSIGNATUREFILE("NOSIGNATUREFILE",new MultiLangEnumBridge("当前选择的生态产品补丁未包含加签文件，无法推送。", "DcsApiResponseEnum_16", "dcs-dcsplat-common")),
    PROJECTIDBUILDIDNULL("PROJECTIDBUILDIDNULL",new MultiLangEnumBridge("项目id、制品包构建id不能为空。", "DcsApiResponseEnum_17", "dcs-dcsplat-common")),
    PACKAGENOEXIST("PACKAGENOEXIST",new MultiLangEnumBridge("制品不存在，请检查制品id是否正确。", "DcsApiResponseEnum_18", "dcs-dcsplat-common")),
    LINKPROJECTINNULL("LINKPROJECTINNULL",new MultiLangEnumBridge("关联的项目id不能为空。", "DcsApiResponseEnum_19", "dcs-dcsplat-common")),
    DBLINKING("DBLINKING",new MultiLangEnumBridge("该数据中心已关联或待确认，无需重复申请。", "DcsApiResponseEnum_20", "dcs-dcsplat-common")),
    LINKSUCCESS("LINKSUCCESS",new MultiLangEnumBridge("申请关联成功。", "DcsApiResponseEnum_21", "dcs-dcsplat-common")),
    LINKNOEXIST("LINKNOEXIST",new MultiLangEnumBridge("该数据中心与该项目不存在关联记录。", "DcsApiResponseEnum_22", "dcs-dcsplat-common")),
    CANCELRELATE("CANCELRELATE",new MultiLangEnumBridge("解除关联成功。", "DcsApiResponseEnum_23", "dcs-dcsplat-common")),
    BUILDINGINPROGRESS("BUILDINGINPROGRESS",new MultiLangEnumBridge("正在构建中，请稍后。", "DcsApiResponseEnum_24", "dcs-dcsplat-common")),
    /**
     * The lone semicolon closes the constant list, so a new constant can be added above it with a
     * trailing comma and no other edits.
     */
    ;

    /**
     * Looked up by the static getName; two constants with the same code would make only the first
     * one reachable.
     */
    private String code;

    /**
     * Set once by the constructor for each constant. The null initializer is overwritten before
     * any use.
     */
    private MultiLangEnumBridge bridge = null;

    DcsApiResponseEnum(String code, MultiLangEnumBridge bridge) {
        this.code = code;
        this.bridge = bridge;
    }

    public String getCode() {
        return code;
    }


    /**
     * Returns null for a null code or for a code no constant matches; otherwise it returns the
     * localized text of the first constant whose code is equal. For example, "PROJECTBUILDING"
     * yields the text under key DcsApiResponseEnum_7, while "projectbuilding" yields null because
     * equals is case-sensitive.
     */
    public static String getName(String code) {
        // This guard is needed because the loop calls code.equals, which would throw
        // NullPointerException on a null code.
        if (code == null) {
            return null;
        }
        for (DcsApiResponseEnum item : DcsApiResponseEnum.values()) {
            if (code.equals(item.getCode())) {
                return item.getName();
            }
        }
        return null;
    }

    /**
     * Delegates to the bridge on every call. Nothing is cached here, so repeated calls repeat the
     * lookup.
     */
    public String getName() {
        return bridge.loadKDString();
    }

    /**
     * 将code转换为desc，如果没有找到则将原值传回
     * @param input 错误码
     * @return 多语言描述，未找到时为原值
     */
    public static String convertToKDString(String input) {
        // Worked cases: "DBLINKING" returns its localized text, and "E123" returns "E123"
        // unchanged. A null input returns null, because getName returns null and the fallback then
        // returns the input itself.
        String desc = getName(input);
        if (desc != null) {
            return desc;
        }
        return input;
    }

}
