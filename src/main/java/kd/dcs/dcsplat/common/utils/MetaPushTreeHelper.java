/*
 * Fills a platform tree view with a cloud, application and content hierarchy. Each cloud in
 * cloudList becomes a child of the root, and each app whose bizcloud.id matches that cloud becomes
 * its child. Under each app come optional group nodes for app info, balance update rules, bill
 * conversions and KSC scripts, followed by form metadata nodes placed directly under the app.
 * Records are matched to parents by comparing id strings, and each leaf carries a data map or a
 * MetaType that the view can read back. Once the whole tree is built, metadata nodes whose number
 * equals viewCode are revealed, checked and focused.
 */
package kd.dcs.dcsplat.common.utils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.openapi.base.util.DynamicObjectUtil;
import kd.dcs.dcsplat.common.model.CrDataInfo;
import kd.dcs.dcsplat.common.model.MetaType;

/**
 * 构建树节点工具类
 */
public final class MetaPushTreeHelper {

    private MetaPushTreeHelper() {
    }

    /**
     * 构建树结构
     *
     * @param rootNode 根节点
     * @param treeView 树
     * @param metaList 树构建的元素
     * @param ksList kscript
     * @param appList 应用
     * @param cloudList 云
     * @param viewCode 目标节点
     */
    public static void fillTree(TreeNode rootNode, TreeView treeView, String isvCode, List<MetaType> metaList, DynamicObject[] ksList,
                                DynamicObject[] burList, CrDataInfo[] crList,  DynamicObject[] appList, DynamicObject[] cloudList, String viewCode) {

        // 选中的节点
        List<TreeNode> selectNodeList = new ArrayList<>();
        // isvCode, cloudList, appList, burList, crList and ksList must all be non-null, since they
        // are streamed or dereferenced without checks; only metaList may be null. selectNodeList
        // gathers matching metadata nodes across all clouds, and it is acted on only after the
        // whole tree exists.
        for (DynamicObject cloudInfo : cloudList) {
            String cloudName = cloudInfo.getString("name");
            String cloudNumber = cloudInfo.getString("number");
            String cloudId = cloudInfo.getString("id");

            // A cloud node is added for every cloud, whatever its isv. Only the info group below
            // depends on the isv matching isvCode.
            TreeNode cloudNode = new TreeNode(rootNode.getId(), cloudId, cloudName);
            // 添加云节点
            rootNode.addChild(cloudNode);

            String cloudISV = cloudInfo.getString("isv");
            if (isvCode.equals(cloudISV)) {
                appendCloudInfoNode(cloudNode, cloudInfo, cloudId, cloudNumber, cloudName);
            }

            // An app whose bizcloud.id matches no cloud in cloudList is left out of the tree.
            // appList is scanned once per cloud.
            List<DynamicObject> appInfoList = Arrays.stream(appList)
                .filter(c -> StringUtils.equals(c.getString("bizcloud.id"), cloudId))
                .collect(Collectors.toList());

            if (!appInfoList.isEmpty()) {
                for (DynamicObject app : appInfoList) {
                    appendAppBranch(cloudNode, app, isvCode, cloudISV, cloudId, cloudNumber, cloudName,
                        burList, crList, ksList, metaList, viewCode, selectNodeList);
                }
            }
        }

        // Selection runs last because it looks up APPINFO nodes by id in the finished tree.
        applySelectedNodes(rootNode, treeView, selectNodeList);
    }

    /**
     * Adds a 云信息 group under the cloud with a single CLOUDINFO-<id> leaf. The leaf's data is the
     * serialized cloud plus its number, name, modifier and modification date.
     */
    private static void appendCloudInfoNode(TreeNode cloudNode, DynamicObject cloudInfo, String cloudId, String cloudNumber, String cloudName) {
        SecureRandom sr = new SecureRandom();
        // The group id is the cloud id plus a random double, e.g. "42" + 0.731… gives "420.731…".
        // This keeps it distinct from the cloud node's own id "42", but the id changes on every
        // build and cannot be looked up later.
        TreeNode cloudView = new TreeNode(cloudNode.getId(), cloudId + sr.nextDouble(),
            ResManager.loadKDString("云信息", "MetaPushTreeHelper_0", "dcs-dcsplat-common"));
        cloudNode.addChild(cloudView);
        TreeNode cloudFileNode = new TreeNode(cloudView.getId(), "CLOUDINFO-" + cloudId, cloudName);
        // The added keys overwrite same-named serialized fields. So name is always the cloud name,
        // and version holds the modifydate value read as a string.
        Map<String, Object> cloudMap = DynamicObjectUtil.serializeToMap(cloudInfo);
        cloudMap.put("cloudNumber", cloudNumber);
        cloudMap.put("cloudName", cloudName);
        cloudMap.put("name", cloudName);
        cloudMap.put("version", cloudInfo.getString("modifydate"));
        cloudMap.put("modifier", cloudInfo.getString("modifier.name"));
        cloudFileNode.setData(cloudMap);
        cloudView.addChild(cloudFileNode);
    }

    /**
     * Builds one app node under its cloud, then its children in a fixed order. The order is: info
     * group (only when the app's isv equals isvCode), balance update rules, bill conversions, KSC
     * scripts, and finally the metadata leaves.
     */
    private static void appendAppBranch(TreeNode cloudNode, DynamicObject app, String isvCode, String cloudISV,
                                        String cloudId, String cloudNumber, String cloudName,
                                        DynamicObject[] burList, CrDataInfo[] crList, DynamicObject[] ksList,
                                        List<MetaType> metaList, String viewCode, List<TreeNode> selectNodeList) {
        String appName = app.getString("name");
        String appId = app.getString("id");
        String appNumber = app.getString("number");

        TreeNode appNode = new TreeNode(cloudNode.getId(), appId, appName);
        // This TreeMap holding cloudId is shared by the app node and, when it is built, the app
        // info group node. Both nodes therefore expose the same map instance.
        Map<String, Object> appTreeMap = new TreeMap<>();
        appTreeMap.put("cloudId", cloudId);
        appNode.setData(appTreeMap);
        cloudNode.addChild(appNode);

        String appISV = app.getString("isv");
        if (StringUtils.equals(isvCode, appISV)) {
            appendAppInfoNode(appNode, app, appId, appName, appNumber, cloudId, cloudNumber, cloudName, cloudISV, isvCode, appTreeMap);
        }

        appendBurBranch(appNode, app, appId, cloudId, cloudNumber, cloudName, appNumber, burList);
        appendCrBranch(appNode, app, appId, cloudId, cloudNumber, cloudName, appNumber, crList);
        appendKscBranch(appNode, app, appId, cloudId, cloudNumber, cloudName, appNumber, ksList);
        appendMetaBranch(appNode, appId, cloudId, cloudNumber, cloudName, appNumber, metaList, viewCode, selectNodeList);
    }

    /**
     * Its APPINFO-<appId> leaf is what applySelectedNodes looks up, so a selected form's app is
     * checked only when this node was built. cloudKd is set to "1" when the cloud's isv differs
     * from isvCode.
     */
    private static void appendAppInfoNode(TreeNode appNode, DynamicObject app, String appId, String appName,
                                          String appNumber, String cloudId, String cloudNumber,
                                          String cloudName, String cloudISV, String isvCode, Map<String, Object> appTreeMap) {
        SecureRandom sr = new SecureRandom();
        // The random suffix keeps this group's id apart from the app node id and from the other
        // group ids built from the same appId.
        TreeNode appView = new TreeNode(appNode.getId(), appId + sr.nextDouble(), ResManager.loadKDString("应用信息（包含菜单、功能分组）", "MetaPushTreeHelper_1", "dcs-dcsplat-common"));
        appView.setData(appTreeMap);
        appNode.addChild(appView);
        TreeNode appFileNode = new TreeNode(appView.getId(), "APPINFO-" + appId, appName);
        Map<String, Object> appMap = DynamicObjectUtil.serializeToMap(app);
        appMap.put("cloudNumber", cloudNumber);
        appMap.put("cloudName", cloudName);
        appMap.put("appNumber", appNumber);
        appMap.put("name", appName);
        appMap.put("modifier", app.getString("modifier.name"));
        appMap.put("version", app.getString("modifydate"));
        appMap.put("cloudId", cloudId);
        if(!isvCode.equals(cloudISV)){
            appMap.put("cloudKd", "1");
        }
        appFileNode.setData(appMap);
        appView.addChild(appFileNode);
    }

    /**
     * Collects balance rule records whose bizappid.id equals the app id. When there are none, no
     * 余额更新规则 group is added at all.
     */
    private static void appendBurBranch(TreeNode appNode, DynamicObject app, String appId,
                                        String cloudId, String cloudNumber, String cloudName, String appNumber,
                                        DynamicObject[] burList) {
        List<DynamicObject> burInfoList = Arrays.stream(burList)
            .filter(t -> StringUtils.equals(t.getString("bizappid.id"), appId)).collect(Collectors.toList());
        if (burInfoList.isEmpty()) {
            return;
        }
        // 余额
        SecureRandom sr = new SecureRandom();
        TreeNode appView = new TreeNode(appNode.getId(), appId + sr.nextDouble(), ResManager.loadKDString("余额更新规则", "MetaPushTreeHelper_2", "dcs-dcsplat-common"));
        Map<String, Object> burTreeMap = new TreeMap<>();
        burTreeMap.put("appId", appId);
        burTreeMap.put("cloudId", cloudId);
        appView.setData(burTreeMap);
        appNode.addChild(appView);
        // Each leaf gets the id BURINFO-<id>, and its version comes from modifytime rather than
        // modifydate. A "1" flag is stored when the app's isv differs from
        // MetaDataOperationUtil.getIsv(), which is compared here instead of the isvCode given to
        // fillTree.
        burInfoList.forEach(bur -> {
            TreeNode burTreeNode = new TreeNode(appView.getId(), "BURINFO-" + bur.getString("id"), bur.getString("name"));
            Map<String, Object> burMap = DynamicObjectUtil.serializeToMap(bur);
            burMap.put("cloudNumber", cloudNumber);
            burMap.put("cloudName", cloudName);
            burMap.put("appNumber", appNumber);
            burMap.put("id", bur.getString("id"));
            burMap.put("name", bur.getString("name"));
            burMap.put("appId", appId);
            burMap.put("version", bur.getString("modifytime"));
            burMap.put("cloudId", cloudId);
            if(!MetaDataOperationUtil.getIsv().equals(app.getString("isv"))){
                burMap.put("appKingdee", "1");
            }
            burTreeNode.setData(burMap);
            appView.addChild(burTreeNode);
        });
    }

    /**
     * Conversion records are CrDataInfo objects matched by getBizAppId. Their leaf data is a fresh
     * HashMap rather than a serialized record, so only the keys put below are present.
     */
    private static void appendCrBranch(TreeNode appNode, DynamicObject app, String appId,
                                        String cloudId, String cloudNumber, String cloudName, String appNumber,
                                        CrDataInfo[] crList) {
        List<CrDataInfo> crInfoList = Arrays.stream(crList)
            .filter(t -> StringUtils.equals(t.getBizAppId(), appId)).collect(Collectors.toList());
        if (crInfoList.isEmpty()) {
            return;
        }
        SecureRandom sr = new SecureRandom();
        TreeNode appView = new TreeNode(appNode.getId(), appId + sr.nextDouble(), ResManager.loadKDString("单据转换", "MetaPushTreeHelper_3", "dcs-dcsplat-common"));
        Map<String, Object> crTreeMap = new TreeMap<>();
        crTreeMap.put("appId", appId);
        crTreeMap.put("cloudId", cloudId);
        appView.setData(crTreeMap);
        appNode.addChild(appView);
        crInfoList.forEach(cr -> {
            TreeNode crTreeNode = new TreeNode(appView.getId(), "CRINFO-" + cr.getId(), cr.getName());
            // The f-prefixed keys carry the raw conversion fields next to the common keys.
            // fversion is the version turned into text with String.valueOf, while version holds
            // the modification date.
            Map<String, Object> crMap = new HashMap<>();
            crMap.put("cloudNumber", cloudNumber);
            crMap.put("cloudName", cloudName);
            crMap.put("appNumber", appNumber);
            crMap.put("id", cr.getId());
            crMap.put("number", cr.getNumber());
            crMap.put("name", cr.getName());
            crMap.put("appId", appId);
            crMap.put("fbizappid",cr.getBizAppId());
            crMap.put("fmodifydate",cr.getModifyDate());
            crMap.put("fmodifierid",cr.getModifierId());
            crMap.put("fenabled",cr.getEnabled());
            crMap.put("fisv",cr.getIsv());
            crMap.put("fversion",String.valueOf(cr.getVersion()));
            crMap.put("version", cr.getModifyDate());
            crMap.put("cloudId", cloudId);
            if(!MetaDataOperationUtil.getIsv().equals(app.getString("isv"))){
                crMap.put("appKingdee", "1");
            }
            crTreeNode.setData(crMap);
            appView.addChild(crTreeNode);
        });
    }

    /**
     * KSC scripts are matched on the plain bizappid field, not on bizappid.id as balance rules
     * are. Each node is labelled with txt_scriptname.
     */
    private static void appendKscBranch(TreeNode appNode, DynamicObject app, String appId,
                                        String cloudId, String cloudNumber, String cloudName, String appNumber, DynamicObject[] ksList) {
        List<DynamicObject> ksInfoList = Arrays.stream(ksList)
            .filter(t -> StringUtils.equals(t.getString("bizappid"), appId)).collect(Collectors.toList());
        if (ksInfoList.isEmpty()) {
            return;
        }
        SecureRandom sr = new SecureRandom();
        TreeNode appView = new TreeNode(appNode.getId(), appId + sr.nextDouble(), ResManager.loadKDString("KSC脚本", "MetaPushTreeHelper_4", "dcs-dcsplat-common"));
        Map<String, Object> kscTreeMap = new TreeMap<>();
        kscTreeMap.put("appId", appId);
        kscTreeMap.put("cloudId", cloudId);
        appView.setData(kscTreeMap);
        appNode.addChild(appView);
        ksInfoList.forEach(ks -> {
            TreeNode ksTreeNode = new TreeNode(appView.getId(), "KSINFO-" + ks.getString("id"), ks.getString("txt_scriptname"));
            Map<String, Object> kscMap = DynamicObjectUtil.serializeToMap(ks);
            kscMap.put("cloudNumber", cloudNumber);
            kscMap.put("cloudName", cloudName);
            kscMap.put("appNumber", appNumber);
            kscMap.put("id", ks.getString("id"));
            kscMap.put("name", ks.getString("txt_scriptname"));
            kscMap.put("version", ks.getString("modifydate"));
            kscMap.put("appId", appId);
            kscMap.put("cloudId", cloudId);
            if(!MetaDataOperationUtil.getIsv().equals(app.getString("isv"))){
                kscMap.put("appKingdee", "1");
            }
            ksTreeNode.setData(kscMap);
            appView.addChild(ksTreeNode);
        });
    }

    /**
     * Metadata leaves go straight under the app node, with no group node. Each uses the raw
     * metadata id as its node id, with no prefix.
     */
    private static void appendMetaBranch(TreeNode appNode, String appId, String cloudId, String cloudNumber,
                                         String cloudName, String appNumber, List<MetaType> metaList,
                                         String viewCode, List<TreeNode> selectNodeList) {
        if (metaList == null || metaList.isEmpty()) {
            return;
        }

        List<MetaType> metaInfoList = metaList.stream()
            .filter(c -> StringUtils.equals(c.getAppId(), appId)).collect(Collectors.toList());
        if (metaInfoList.isEmpty()) {
            return;
        }

        // The MetaType objects in metaList are changed in place with app and cloud details, so the
        // caller's list keeps those values after the call. The MetaType itself becomes the node
        // data, which applySelectedNodes later casts back.
        metaInfoList.forEach(meta -> {
            TreeNode metaNode = new TreeNode(appNode.getId(), meta.getId(), meta.getName());
            meta.setAppNumber(appNumber);
            meta.setCloudNumber(cloudNumber);
            meta.setCloudName(cloudName);
            meta.setCloudId(cloudId);
            appNode.addChild(metaNode);
            metaNode.setData(meta);
            // Selection needs a non-empty viewCode equal to the form number. Several forms with
            // that number under different apps are all selected.
            if (viewCode != null && !viewCode.isEmpty() && viewCode.equals(meta.getNumber())) {
                selectNodeList.add(metaNode);
            }
        });
    }

    /**
     * For each selected form node, reveals, checks, opens and focuses it, then also checks its
     * app's APPINFO node. Focus is applied per node in list order, so the last match ends up
     * focused.
     */
    private static void applySelectedNodes(TreeNode rootNode, TreeView treeView, List<TreeNode> selectNodeList) {
        for (TreeNode selectNode : selectNodeList) {
            treeView.showNode(selectNode.getId());
            treeView.checkNode(selectNode);
            selectNode.setIsOpened(true);
            treeView.focusNode(selectNode);

            if (selectNode.getData() == null) {
                continue;
            }

            // The cast holds because only metadata nodes, whose data is their MetaType, are added
            // to selectNodeList.
            String appId = ((MetaType) selectNode.getData()).getAppId();
            if (appId != null) {
                String nodeCheckAppId = "APPINFO-" + appId;
                // The lookup searches from the root by id. The null check covers apps whose isv
                // differed from isvCode, since those have no APPINFO node.
                TreeNode appNode = rootNode.getTreeNode(nodeCheckAppId);
                if (appNode != null) {
                    treeView.checkNode(appNode);
                }
            }
        }
    }
}
