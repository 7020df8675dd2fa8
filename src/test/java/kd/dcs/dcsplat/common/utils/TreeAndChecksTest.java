package kd.dcs.dcsplat.common.utils;

import static kd.dcs.dcsplat.common.utils.DataCentreQueryTest.FROM;
import static kd.dcs.dcsplat.common.utils.DataCentreQueryTest.TO;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.PlainFormView;
import kd.bos.form.control.TreeView;
import kd.dcs.dcsplat.common.Host;
import kd.dcs.dcsplat.common.model.CrDataInfo;
import kd.dcs.dcsplat.common.model.MetaType;
import stubs.server.DcsStandInServer;

/** Jobs 21 and 22: the metadata tree control, a form's custom parameter and the checks before a push. */
class TreeAndChecksTest {

    /**
     * Display texts of a node's direct children in order, so one assertion checks both which
     * children there are and their order.
     */
    private static List<String> texts(TreeNode node) {
        return node.getChildren().stream().map(TreeNode::getText).collect(Collectors.toList());
    }

    @Test
    void treeHoldsTheDataCentreAndSelectsTheViewedNode() {
        Host.reset(7L);
        DataCentreQueryTest.dataCentre();
        TreeNode root = new TreeNode(null, "root", "root");
        TreeView view = new TreeView();
        List<MetaType> forms = MetaPushQueryHelper.loadMetaInfos("7", FROM, TO, "isv1");
        // Fills the tree for isv1 with the loaded forms, scripts, balance update rules, conversion
        // rules, app infos for AP3 only and cloud infos for CL2 only, with a1_bill as the viewed
        // form.
        MetaPushTreeHelper.fillTree(root, view, "isv1", forms, MetaDataOperationUtil.getKingdeeScript("7", FROM, TO, "isv1"),
                MetaDataOperationUtil.getBurData("7", FROM, TO, "isv1"), MetaDataOperationUtil.getCrData("7", FROM, TO, "isv1"),
                MetaPushQueryHelper.loadAppInfosById(Set.of("AP3"), null, FROM, TO, "isv1"),
                MetaPushQueryHelper.loadCloudInfosById(List.of("CL2"), null, FROM, TO, "isv1"), "a1_bill");

        TreeNode c1 = root.getTreeNode("CL1");
        TreeNode c2 = root.getTreeNode("CL2");
        assertEquals(List.of("云信息", "App one"), texts(c1));
        assertEquals(List.of("App two", "Other app"), texts(c2));
        assertEquals("Cloud one", root.getTreeNode("CLOUDINFO-CL1").getText());
        assertNull(root.getTreeNode("CLOUDINFO-CL2"));
        // AP2 is isv1's own in another ISV's cloud; AP3 is not isv1's, so it has no info leaf
        assertEquals("1", ((Map<?, ?>) root.getTreeNode("APPINFO-AP2").getData()).get("cloudKd"));
        assertTrue(root.getTreeNode("AP3").getChildren().isEmpty());

        TreeNode a1 = root.getTreeNode("AP1");
        // An owned app lists its info leaf, balance update rules, bill conversions and KSC scripts
        // before its forms, and leaf ids join a kind prefix and the record id, as in BURINFO-B1.
        assertEquals(List.of("应用信息（包含菜单、功能分组）", "余额更新规则", "单据转换", "KSC脚本", "Bill one"), texts(a1));
        assertEquals("Balance rule one", root.getTreeNode("BURINFO-B1").getText());
        assertEquals("a1_bill_a1_order_CR1", ((Map<?, ?>) root.getTreeNode("CRINFO-CR1").getData()).get("number"));
        assertEquals("Script one", root.getTreeNode("KSINFO-S1").getText());
        assertEquals("c1", ((MetaType) root.getTreeNode("F1").getData()).getCloudNumber());
        assertNull(root.getTreeNode("F2"));

        TreeNode bill = root.getTreeNode("F1");
        // After the fill only F1, the viewed form, is shown, focused and opened, and the checked
        // nodes are that form followed by its app's info leaf.
        assertEquals(List.of("F1"), view.getShownNodeIds());
        assertSame(bill, view.getFocusNode());
        assertTrue(bill.isIsOpened());
        assertEquals(List.of(bill, root.getTreeNode("APPINFO-AP1")), view.getCheckedNodes());

        // the viewed form is in AP3, which isv1 does not own: there is no app info leaf to check
        MetaType other = new MetaType();
        other.setId("F3");
        other.setNumber("b1_bill");
        other.setAppId("AP3");
        TreeNode otherRoot = new TreeNode(null, "root", "root");
        TreeView otherView = new TreeView();
        MetaPushTreeHelper.fillTree(otherRoot, otherView, "isv1", List.of(other), new DynamicObject[0], new DynamicObject[0],
                new CrDataInfo[0], MetaPushQueryHelper.loadAppInfosById(Set.of("AP3"), null, FROM, TO, "isv1"),
                MetaPushQueryHelper.loadCloudInfosById(List.of("CL2"), null, FROM, TO, "isv1"), "b1_bill");
        assertEquals(List.of(otherRoot.getTreeNode("F3")), otherView.getCheckedNodes());
    }

    @Test
    void customParameterOfTheMainForm() {
        FormShowParameter main = new FormShowParameter();
        PlainFormView child = new PlainFormView(new FormShowParameter(), new PlainFormView(main, null));
        assertNull(MetaOperationUtil.getExpParamValue(child, "viewCode"));
        main.setCustomParam("viewCode", "a1_bill");
        main.setCustomParam("projectId", 1001L);
        // The child's own parameter is empty, so these values can only come from main, the
        // parameter of the parent view.
        assertEquals("a1_bill", MetaOperationUtil.getExpParamValue(child, "viewCode"));
        assertEquals("1001", MetaOperationUtil.getExpParamValue(child, "projectId"));
        assertNull(MetaOperationUtil.getExpParamValue(child, "other"));
    }

    /**
     * Flags are name, value pairs: "cloudingit", "0", "cloudNumber", "c1" sets cloudingit to "0"
     * and cloudNumber to "c1"; an odd count throws ArrayIndexOutOfBoundsException on the last
     * name.
     */
    private static DynamicObject entry(String metatype, String number, String name, String... flags) {
        DynamicObject row = new DynamicObject("entry");
        row.set("metatype", metatype);
        row.set("number", number);
        row.set("name", name);
        for (int i = 0; i < flags.length; i += 2) {
            row.set(flags[i], flags[i + 1]);
        }
        return row;
    }

    private static DynamicObjectCollection entries(DynamicObject... rows) {
        DynamicObjectCollection c = new DynamicObjectCollection();
        c.addAll(List.of(rows));
        return c;
    }

    @Test
    void entriesMissingTheirCloudOrApp() {
        DynamicObject a1 = entry("app", "a1", "App one", "cloudingit", "0", "cloudNumber", "c1");
        DynamicObject a2 = entry("app", "a2", "App two", "cloudingit", "0", "cloudNumber", "c2");
        DynamicObject c1 = entry("cloud", "c1", "Cloud one");
        // With c1's row present only a2 lacks its cloud row, so only App two is named; without any
        // cloud row both names are joined by a comma in entry order.
        assertEquals("App two", MetaDataOperationUtil.checkCloudInfoInEntry(entries(c1, a1, a2)));
        assertEquals("App one,App two", MetaDataOperationUtil.checkCloudInfoInEntry(entries(a1, a2)));
        assertNull(MetaDataOperationUtil.checkCloudInfoInEntry(entries(c1, entry("app", "a3", "In git", "cloudingit", "1"))));

        DynamicObject bill = entry("metadata", "a1_bill", "Bill one", "appingit", "0", "appNumber", "a1");
        DynamicObject list = entry("metadata", "a2_list", "List two", "appingit", "0", "appNumber", "a2");
        DynamicObject loose = entry("metadata", "x", "No app", "appingit", "0");
        // With a1 present only List two, whose app a2 is absent, is named; with no app row all
        // three names are joined by "、", a different separator from the cloud check.
        assertEquals("List two", MetaDataOperationUtil.checkAppinfoInEntry(entries(a1, bill, list, loose)));
        assertEquals("Bill one、List two、No app", MetaDataOperationUtil.checkAppinfoInEntry(entries(c1, bill, list, loose)));
        assertNull(MetaDataOperationUtil.checkAppinfoInEntry(entries(a1, a2, bill, list)));
    }

    @Test
    void sqlPatternAndStatusAgainstGit() {
        String pattern = "^\\s*(?i)(create|insert)\\s";
        // The whole script must pass: two statements starting with create or insert pass, one drop
        // statement fails it, bare semicolons fail, and an empty pattern lets even a drop
        // statement through.
        assertTrue(MetaDataOperationUtil.checkSqlByRegex("CREATE TABLE t (a INT);\ninsert into t values (1);", pattern));
        assertFalse(MetaDataOperationUtil.checkSqlByRegex("create table t (a int);\ndrop table t;", pattern));
        assertFalse(MetaDataOperationUtil.checkSqlByRegex(";;", pattern));
        assertTrue(MetaDataOperationUtil.checkSqlByRegex("drop table t;", ""));

        // Expected codes: different ids give "1" even with equal times; a blank first id gives
        // "0"; equal ids give "0" when the fourth argument is 0, "2" when the third is later (9000
        // against 6000) and "4" when it is earlier, including a third of 0.
        assertEquals("1", MetaDataOperationUtil.checkGitLabInfoStatus("dc1", "dc2", 5000L, 5000L));
        assertEquals("0", MetaDataOperationUtil.checkGitLabInfoStatus("", "dc2", 9000L, 6001L));
        assertEquals("0", MetaDataOperationUtil.checkGitLabInfoStatus("dc1", "dc1", 9000L, 0L));
        assertEquals("2", MetaDataOperationUtil.checkGitLabInfoStatus("dc1", "dc1", 9000L, 6000L));
        assertEquals("4", MetaDataOperationUtil.checkGitLabInfoStatus("dc1", "dc1", 6000L, 9000L));
        assertEquals("4", MetaDataOperationUtil.checkGitLabInfoStatus("dc1", "dc1", 0L, 9000L));
    }

    /**
     * Serves no projects or git accounts and the given custom values, and copies every setting
     * into SysParamsUtil, where MetaDataOperationUtil reads them; the caller must stop the server.
     */
    private static DcsStandInServer server(String customValues) throws Exception {
        DcsStandInServer s = DcsStandInServer.start(0, "{\"projects\": [], \"gitAccounts\": [], \"customValues\": " + customValues + "}");
        s.settings().forEach(SysParamsUtil::setValue);
        return s;
    }

    @Test
    void qingCheckIsOffOnlyWhenTheServerSaysSo() throws Exception {
        Host.reset(7L);
        DcsStandInServer off = server("{\"check_qing_param\": \"1\"}");
        try {
            assertFalse(MetaDataOperationUtil.isCheckQingExt());
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server up for the next
            // steps.
            off.stop();
        }
        // With that server stopped, and again with no value set, the check is on.
        assertTrue(MetaDataOperationUtil.isCheckQingExt());
        DcsStandInServer unset = server("{}");
        try {
            assertTrue(MetaDataOperationUtil.isCheckQingExt());
        } finally {
            unset.stop();
        }
    }
}
