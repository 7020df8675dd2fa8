/*
 * Checks SysParamsUtil and AppCacheUtil against rows and caches kept by Host, which each test
 * resets with 7 as the current user's id. System parameters sit in a single row, and the
 * data-centre id decides whether project links survive. GitLab accounts are saved encrypted with
 * the secret-key parameter and cached per user after the first read. The cached project list and
 * the current data centre are read from AppCache, and the product type depends on JVM system
 * properties.
 */
package kd.dcs.dcsplat.common.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dc.api.model.Account;
import kd.bos.entity.cache.AppCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.dcs.dcsplat.common.Host;
import kd.dcs.dcsplat.common.model.GitLabLoginInfo;
import kd.dcs.dcsplat.common.model.RelatedProjectInfo;
import com.alibaba.fastjson.JSON;

/** Jobs 1 to 3: system parameters, the GitLab login of the current user, data centre and cached projects. */
class SettingsAndSessionTest {

    @BeforeEach
    void setUp() {
        Host.reset(7L);
    }

    @Test
    void systemParameterIsWrittenOnceAndUpdated() {
        assertNull(SysParamsUtil.getValue("urlPrefix"));
        assertTrue(SysParamsUtil.setValue("urlPrefix", "http://a"));
        assertTrue(SysParamsUtil.setValue("urlPrefix", "http://b"));
        assertEquals("http://b", SysParamsUtil.getValue("urlPrefix"));
        assertEquals(1, BusinessDataServiceHelper.rows(SysParamsUtil.DCS_PLAT_KEY_PARAMS).size());
        // An empty key reads as null instead of throwing.
        assertNull(SysParamsUtil.getValue(""));
    }

    @Test
    void changedDataCentreDropsProjectLinks() {
        Host.row("dcsplat_linkproject", "project", 1L);
        // The stored value is the centre id plus "_" and a suffix; the same id again keeps that
        // value and the link rows.
        assertTrue(SysParamsUtil.setDbUniqueId("dc1"));
        String first = SysParamsUtil.getDbIdUniqueId();
        assertTrue(first.startsWith("dc1_"));
        assertTrue(SysParamsUtil.setDbUniqueId("dc1"));
        assertEquals(first, SysParamsUtil.getDbIdUniqueId());
        assertEquals(1, BusinessDataServiceHelper.rows("dcsplat_linkproject").size());

        // A different centre gets a new value, and every dcsplat_linkproject row is deleted.
        assertTrue(SysParamsUtil.setDbUniqueId("dc2"));
        assertTrue(SysParamsUtil.getDbIdUniqueId().startsWith("dc2_"));
        assertTrue(BusinessDataServiceHelper.rows("dcsplat_linkproject").isEmpty());

        // a data centre id with an underscore of its own
        assertTrue(SysParamsUtil.setDbUniqueId("dc_3"));
        String third = SysParamsUtil.getDbIdUniqueId();
        Host.row("dcsplat_linkproject", "project", 1L);
        // Repeating "dc_3" must keep the value and the new link row, so a centre id that contains
        // its own underscore still matches what was stored.
        assertTrue(SysParamsUtil.setDbUniqueId("dc_3"));
        assertEquals(third, SysParamsUtil.getDbIdUniqueId());
        assertEquals(1, BusinessDataServiceHelper.rows("dcsplat_linkproject").size());
    }

    @Test
    void envTypeFollowsLinksAndGlobalDeploy() {
        System.setProperty("IsGlobalDeploy", "true");
        // initEnvType stores the type it computes, and getEnvType returns that stored type.
        assertEquals(SysParamsUtil.ENVTYPE_GALAXY_CG, SysParamsUtil.initEnvType());
        assertEquals(SysParamsUtil.ENVTYPE_GALAXY_CG, SysParamsUtil.getEnvType());
        Host.row("dcsplat_linkproject", "project", 1L);
        // Once any linked-project row exists, the global-deploy flag no longer yields the CG type.
        assertEquals(SysParamsUtil.ENVTYPE_GALAXY, SysParamsUtil.initEnvType());
    }

    @Test
    void gitLabLoginIsDecryptedFromTheSavedAccountAndLoggedOut() throws Exception {
        Host.row("dcsplat_gitlabaccount", "user", 7L, "gitlabuser", "old", "gitlabpwd", "old");
        // first use: no key yet, so saved accounts are dropped and a key is made
        assertNull(AppCacheUtil.getGitLabLoginInfo());
        assertTrue(BusinessDataServiceHelper.rows("dcsplat_gitlabaccount").isEmpty());
        String key = SysParamsUtil.getValue(SysParamsUtil.SECRET_KEY);
        assertNotNull(key);

        // Saved accounts are encrypted with the key that the first call created; reading them
        // decrypts the user and password and caches them under "gitlab_login_info_" plus the user
        // id.
        Host.row("dcsplat_gitlabaccount", "user", 7L, "gitlabuser", AesUtil.encrypt("dev@example.com", key),
                "gitlabpwd", AesUtil.encrypt("pw", key));
        GitLabLoginInfo info = AppCacheUtil.getGitLabLoginInfo();
        assertEquals("dev@example.com", info.getUser());
        assertEquals("pw", info.getPwd());
        assertEquals("pw", AppCacheUtil.getValue("gitlab_login_info_7", GitLabLoginInfo.class).getPwd());

        // Logging out clears the cached login and also deletes the saved account rows.
        AppCacheUtil.logoutAccount();
        assertNull(AppCacheUtil.getGitLabLoginInfo());
        assertTrue(BusinessDataServiceHelper.rows("dcsplat_gitlabaccount").isEmpty());
    }

    @Test
    void currentCenterIsLookedUpOnceAndCached() {
        Account account = AppCacheUtil.getCurrentCenter();
        assertEquals("DC01", account.getAccountNumber());
        RequestContext.get().setAccountId("unknown");
        // The account is cached after the first lookup, so changing the request's account id
        // afterwards still returns dc1.
        assertEquals("dc1", AppCacheUtil.getCurrentCenter().getAccountId());
    }

    @Test
    void removingAProjectFromTheCachedList() {
        RelatedProjectInfo a = new RelatedProjectInfo();
        a.setProjectId(1L);
        RelatedProjectInfo b = new RelatedProjectInfo();
        b.setProjectId(2L);
        AppCache.get("dcs").put("link_project_list", JSON.toJSONString(Arrays.asList(a, b)));
        // Entries are removed by project id; when the last one goes, the cached list becomes null,
        // not an empty array.
        AppCacheUtil.deleteLinkProjectList(1L);
        List<RelatedProjectInfo> left = JSON.parseArray(AppCacheUtil.getLinkProjectList(), RelatedProjectInfo.class);
        assertEquals(1, left.size());
        assertEquals(2L, left.get(0).getProjectId());
        AppCacheUtil.deleteLinkProjectList(2L);
        assertNull(AppCacheUtil.getLinkProjectList());
    }

    @Test
    void productTypeFollowsModeAndGlobalDeploy() {
        assertEquals("galaxy", AppCacheUtil.getProductType());
        System.setProperty("IsGlobalDeploy", "true");
        // licenseModeType "1" yields "cosmic" even while IsGlobalDeploy is still "true", so the
        // mode takes precedence over the deploy flag.
        assertEquals("galaxycg", AppCacheUtil.getProductType());
        System.setProperty("licenseModeType", "1");
        assertEquals("cosmic", AppCacheUtil.getProductType());
    }
}
