/*
 * Turns short codes into localized display strings for test report pages. Each method switches on
 * its code and returns ResManager.loadKDString with a default text, a resource id and the project
 * name dcs-dcsplat-common. Codes that are not listed return null.
 */
package kd.dcs.dcsplat.common.utils;

import kd.bos.dataentity.resource.ResManager;

public class TestReportUtil {

    /**
     * 根据操作编码获取操作名称
     * @param operationKey 操作编码
     * @return 操作名称
     */
    public static String getOperationNameByKey(String operationKey) {
        // A switch on a String throws NullPointerException when operationKey is null, so callers
        // must pass a non-null key.
        switch (operationKey) {
            case "bar_submit":
                return ResManager.loadKDString("提交","TestReportUtil_0",
                        "dcs-dcsplat-common",new Object[0]);
            case "bar_unsubmit":
                return ResManager.loadKDString("反提交","TestReportUtil_1",
                        "dcs-dcsplat-common",new Object[0]);
            case "bar_audit":
                return ResManager.loadKDString("审核通过","TestReportUtil_2",
                        "dcs-dcsplat-common",new Object[0]);
            // The key baritemap, with no bar_ prefix, selects the audit-not-passed label.
            case "baritemap":
                return ResManager.loadKDString("审核不通过","TestReportUtil_3",
                        "dcs-dcsplat-common",new Object[0]);
            default:
                return null;
        }
    }

    /**
     * 根据检查项ID获取"检查项"节点的检查内容名称
     * @param checkId 检查项ID
     * @return 检查内容
     */
    public static String getCheckcontentByCheckId(int checkId) {
        // Check ids 1 to 5 here pair with the same ids in getEventdescByCheckId, so an item's
        // content and event text come from the same number. Any other int returns null.
        switch (checkId) {
            case 1:
                return ResManager.loadKDString("需求评审","TestReportUtil_4",
                        "dcs-dcsplat-common",new Object[0]);
            case 2:
                return ResManager.loadKDString("设计评审","TestReportUtil_5",
                        "dcs-dcsplat-common",new Object[0]);
            case 3:
                // The resource ids are not in case order (id 3 uses TestReportUtil_18). Each id
                // must stay unique, because the id together with the project name identifies the
                // translated string.
                return ResManager.loadKDString("代码质量扫描","TestReportUtil_18",
                        "dcs-dcsplat-common",new Object[0]);
            case 4:
                return ResManager.loadKDString("高危、中危缺陷清0","TestReportUtil_19",
                        "dcs-dcsplat-common",new Object[0]);
            case 5:
                return ResManager.loadKDString("项目资料归档","TestReportUtil_8",
                        "dcs-dcsplat-common",new Object[0]);
            default:
                return null;
        }
    }

    /**
     * 根据检查项ID获取"检查事件"节点的检查事件描述
     * @param checkId 检查项ID
     * @return 检查事件描述
     */
    public static String getEventdescByCheckId(int checkId) {
        // Uses the same numbering as getCheckcontentByCheckId, so a new check item needs a case in
        // both methods.
        switch (checkId) {
            case 1:
                return ResManager.loadKDString("敏感业务需求有提供需求评审记录，且开发负责人/系统架构师评审通过","TestReportUtil_20",
                        "dcs-dcsplat-common",new Object[0]);
            case 2:
                return ResManager.loadKDString("系统架构师或开发负责人需参与功能质量评审记录并判断评审状态。","TestReportUtil_10",
                        "dcs-dcsplat-common",new Object[0]);
            case 3:
                return ResManager.loadKDString("待发版补丁有进行代码规范扫描，且符合质量门禁要求（不具备扫描能力项目除外）","TestReportUtil_21",
                        "dcs-dcsplat-common",new Object[0]);
            case 4:
                return ResManager.loadKDString("待发版补丁高危、中危级缺陷已清0，需延期缺陷有经过开发负责人与业务负责人同意","TestReportUtil_22",
                        "dcs-dcsplat-common",new Object[0]);
            case 5:
                return ResManager.loadKDString("定制开发开发资产已按项目与客户要求进行归档和发送。（包含：安装包、第三方组件、代码、元数据、脚本等）","TestReportUtil_13",
                        "dcs-dcsplat-common",new Object[0]);
            default:
                return null;
        }
    }

    /**
     * Maps a single-letter status code (A to D, as listed below) to its label. A null item throws
     * NullPointerException, and any other letter returns null.
     */
    public static String getStatusByItem(String item){
        // '已保存','A'
        //'已提交','B'
        //'评审通过','C'
        //'评审不通过'  'D'
        switch (item) {
            case "A":
                return ResManager.loadKDString("已保存","TestReportUtil_14",
                        "dcs-dcsplat-common",new Object[0]);
            case "B":
                return ResManager.loadKDString("已提交","TestReportUtil_15",
                        "dcs-dcsplat-common",new Object[0]);
            case "C":
                return ResManager.loadKDString("评审通过","TestReportUtil_16",
                        "dcs-dcsplat-common",new Object[0]);
            case "D":
                return ResManager.loadKDString("评审不通过","TestReportUtil_17",
                        "dcs-dcsplat-common",new Object[0]);
            default:
                return null;
        }
    }

}
