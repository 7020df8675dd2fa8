/*
 * Checks check-out holding, holder look-up and the per-app and per-project check-out lists. Each
 * test starts its own DcsStandInServer from DATA, links p2 and then p1, refreshes the cached
 * projects and logs in as user 7 with the dev account. loginAs switches the request-context user
 * id and name together with the cached GitLab login, so the holder of a check-out can be changed
 * between calls.
 */
package kd.dcs.dcsplat.common.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.ISVInfo;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.dcs.dcsplat.common.Host;
import kd.dcs.dcsplat.common.api.exception.CheckOutException;
import kd.dcs.dcsplat.common.api.exception.NoLoginException;
import kd.dcs.dcsplat.common.api.exception.NoPermissionException;
import kd.dcs.dcsplat.common.api.exception.ProjectNoFoundException;
import kd.dcs.dcsplat.common.model.GitLabLoginInfo;
import kd.dcs.dcsplat.common.response.CheckOutObject;
import stubs.server.DcsStandInServer;

/** Job 8: check out a metadata, who holds it, an app's check-outs, a project's check-out list. */
class CheckOutTest {
    /** p2 (scope "part": cloud c2, app a2) is linked first, so c2/a2 goes to p2 and anything else to p1 (scope "all"). */
    static final String DATA = "{projects:["
            + "{projectId:1002,projectNumber:'p2',isvCodeBack:'isv1',linkStatus:'related',controlScope:'part',branchName:'b2',"
            + "limitClouds:[{limitCloudNumber:'c2',limitType:'part',limitAppList:[{limitAppNumber:'a2'}]}],"
            + "memberInfoList:[{memberEMail:'dev@example.com',memberName:'Dev One',userCheckStatus:'1'}]},"
            + "{projectId:1001,projectNumber:'p1',isvCodeBack:'isv1',linkStatus:'related',controlScope:'all',branchName:'b1',"
            + "memberInfoList:[{memberEMail:'dev@example.com',memberName:'Dev One',userCheckStatus:'1'},"
            + "{memberEMail:'lead@example.com',memberName:'Lead Two',userCheckStatus:'1'},"
            + "{memberEMail:'guest@example.com',memberName:'Guest',userCheckStatus:'0'}]}],gitAccounts:[]}";

    /**
     * A new server per test, stopped after each one, so check-outs never carry over between tests.
     */
    DcsStandInServer server;

    @BeforeEach
    void setUp() throws Exception {
        server = DcsStandInServer.start(0, DATA);
        Host.connect(server);
        Host.row("dcsplat_linkproject", "project", 1002L);
        Host.row("dcsplat_linkproject", "project", 1001L);
        // The refresh caches the linked projects so that cloud and app look-ups can route a
        // check-out to p1 or p2.
        MetaDataOperationUtil.refreshExistProject();
        loginAs(7L, "dev@example.com");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    static void loginAs(long userId, String email) {
        RequestContext.get().setCurrUserId(userId);
        RequestContext.get().setUserName("user" + userId);
        AppCacheUtil.setGitLabLoginInfo(new GitLabLoginInfo(email, "pw"));
    }

    @Test
    void checkOutHoldsTheMetadataForItsHolder() throws Exception {
        assertNull(DcsModelUtil.checkOutUserInfo("m1", "meta", "c1", "a1"));
        DcsModelUtil.checkOut("m1", "meta", "c1", "a1");
        // Checking out again as the holder does not throw.
        DcsModelUtil.checkOut("m1", "meta", "c1", "a1"); // again by the holder: fine
        assertEquals("Dev One", DcsModelUtil.checkOutUserInfo("m1", "meta", "c1", "a1").getDcsName());

        loginAs(8L, "lead@example.com");
        // A different user trying to take a held metadata gets CheckOutException, and the original
        // holder stays recorded.
        CheckOutException e = assertThrows(CheckOutException.class, () -> DcsModelUtil.checkOut("m1", "meta", "c1", "a1"));
        assertEquals("元数据已经被签出", e.getMessage());
        assertEquals("dev@example.com", DcsModelUtil.checkOutUserInfo("m1", "meta", "c1", "a1").getGitEmail());
    }

    @Test
    void checkOutGoesToTheProjectOfItsCloudAndApp() throws Exception {
        DcsModelUtil.checkOut("m1", "meta", "c1", "a1");
        DcsModelUtil.checkOut("m2", "meta", "c2", "a2");
        // An app check-out is accepted but never appears in the check-out list, which keeps only
        // metadata.
        DcsModelUtil.checkOut("a3", "app", "c1", "a3"); // only a metadata is held
        List<CheckOutObject> p1 = WarehouseUtil.getCheckOutObjectList("p1");
        assertEquals(1, p1.size());
        assertEquals("m1", p1.get(0).getNumber());
        assertEquals("a1", p1.get(0).getAppNumber());
        assertEquals("m2", WarehouseUtil.getCheckOutObjectList("p2").get(0).getNumber());

        assertTrue(DcsModelUtil.hasCheckOutByApp("c1", "a1"));
        // An app with nothing held reports false.
        assertFalse(DcsModelUtil.hasCheckOutByApp("c1", "a9"));
        assertFalse(DcsModelUtil.hasCheckOutByApp("c1", "a2")); // a2 held in p2, not p1
    }

    @Test
    void checkOutNeedsALoginAnApprovedMemberAndAProject() {
        loginAs(9L, "guest@example.com");
        // The guest has status "0" in p1, so it is refused with NoPermissionException.
        assertThrows(NoPermissionException.class, () -> DcsModelUtil.checkOut("m1", "meta", "c1", "a1"));
        // Only the user id changes while the cached login stays. checkOut then reports
        // NoLoginException, so that login is not honoured for a different user id.
        RequestContext.get().setCurrUserId(10L);
        assertThrows(NoLoginException.class, () -> DcsModelUtil.checkOut("m1", "meta", "c1", "a1"));
        // hasCheckOutByApp reports the same failure as a RuntimeException carrying a fixed
        // message.
        assertEquals("获取应用签出列表失败",
                assertThrows(RuntimeException.class, () -> DcsModelUtil.hasCheckOutByApp("c1", "a1")).getMessage());
        loginAs(7L, "dev@example.com");
        // Under isv2 no linked project matches, so the look-up throws ProjectNoFoundException.
        ISVServiceHelper.setISVInfo(new ISVInfo("isv2"));
        assertThrows(ProjectNoFoundException.class, () -> DcsModelUtil.checkOutUserInfo("m1", "meta", "c1", "a1"));
    }

    @Test
    void checkOutListNeedsTheProjectStillLinked() {
        // A project number that is not among the cached projects gets one message.
        RuntimeException e = assertThrows(RuntimeException.class, () -> WarehouseUtil.getCheckOutObjectList("p9"));
        assertEquals("关联项目已被修改，请退出当前页面重新进入。", e.getMessage());
        // Removing both ids from the cached link list makes a known project number fail with a
        // different message.
        AppCacheUtil.deleteLinkProjectList(1001L);
        AppCacheUtil.deleteLinkProjectList(1002L);
        e = assertThrows(RuntimeException.class, () -> WarehouseUtil.getCheckOutObjectList("p1"));
        assertEquals("当前项目已解除关联，无法操作，请退出当前界面重新进入。", e.getMessage());
    }
}
