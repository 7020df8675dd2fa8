/*
 * Exercises GitLab login, DCS-mode detection, linked-project look-ups and request-body building in
 * DcsModelUtil and MetaDataOperationUtil against one DcsStandInServer shared by the whole class.
 * The @BeforeAll step seeds a bare repository whose a1.app carries a ModifyDate derived from
 * APP_VERSION, then starts the server with four projects and one git account; only p_all points
 * its warehouseUrl at that repository. Before each test Host.connect wires the host to the server.
 * Tests then link projects by adding dcsplat_linkproject rows, and log in either through
 * DcsModelUtil.login or by writing a GitLabLoginInfo straight into AppCacheUtil.
 */
package kd.dcs.dcsplat.common.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ISVInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.dcs.dcsplat.common.Host;
import kd.dcs.dcsplat.common.api.DcsLoginUserInfo;
import kd.dcs.dcsplat.common.api.DcsProject;
import kd.dcs.dcsplat.common.api.exception.NetDownException;
import kd.dcs.dcsplat.common.api.exception.NoLoginException;
import kd.dcs.dcsplat.common.api.exception.NoPermissionException;
import kd.dcs.dcsplat.common.api.exception.ParameterException;
import kd.dcs.dcsplat.common.model.GitLabLoginInfo;
import kd.dcs.dcsplat.common.model.RelatedProjectInfo;
import kd.dcs.dcsplat.common.request.RequestBody;
import stubs.server.DcsStandInServer;

/** Jobs 6 and 7: GitLab login through the platform, DCS mode, the user's linked projects and the look-ups. */
class AccountsAndProjectsTest {
    /**
     * The approval status is left as a format slot so the same account can be approved ("1") in
     * most projects and not approved ("0") in p_part.
     */
    static final String DEV = "{memberEMail:'dev@example.com',memberName:'Dev One',userCheckStatus:'%s'}";
    static final String LEAD = "{memberEMail:'lead@example.com',memberName:'Lead Two',userCheckStatus:'1'}";
    /**
     * Timestamp.valueOf turns this into the millisecond ModifyDate written into a1.app; the same
     * value is later used as the data-centre app's modifydate, so both sides then agree.
     */
    static final String APP_VERSION = "2024-01-02 03:04:05";

    @TempDir
    static Path tmp;
    static DcsStandInServer server;

    @BeforeAll
    static void start() throws Exception {
        File bare = tmp.resolve("p_all.git").toFile();
        // The initial branch is master because p_all's branchName is master.
        Git.init().setBare(true).setDirectory(bare).setInitialBranch("master").call().close();
        // The working clone exists only to make the seed commit and is closed by
        // try-with-resources once the push is done.
        try (Git git = Git.cloneRepository().setURI(bare.toURI().toString()).setDirectory(tmp.resolve("w").toFile()).call()) {
            // The layout is datamodel/<cloud>/datamodel.xml plus
            // 1.5/main/<app>/metadata/<app>.app, the same folder that CheckInTest writes into.
            Path cloud = tmp.resolve("w/datamodel/c1");
            Files.createDirectories(cloud.resolve("1.5/main/a1/metadata"));
            Files.writeString(cloud.resolve("datamodel.xml"), "<Package><app><a name=\"a1\"/></app></Package>");
            Files.writeString(cloud.resolve("1.5/main/a1/metadata/a1.app"),
                    "<App>\n<ModifyDate>" + Timestamp.valueOf(APP_VERSION).getTime() + "</ModifyDate>\n</App>\n");
            git.add().addFilepattern(".").call();
            git.commit().setMessage("init").setAuthor("t", "t@example.com").setCommitter("t", "t@example.com").call();
            // Without this push the bare repository would have no commits, and p_all's repository
            // would hold no a1.app to compare against the data centre.
            git.push().call();
        }
        String p = "{projectId:%d,projectNumber:'%s',projectName:'%s',isvCodeBack:'%s',linkStatus:'%s',controlScope:'%s',"
                + "branchName:'%s',openDcsMode:%s,warehouseUrl:'%s',memberInfoList:[%s]%s}";
        // Four projects: p_all (related, scope all, DCS mode open, both members approved), p_part
        // (related, limited to cloud c2 and app a2, DCS mode closed, dev account not approved),
        // p_gone (unrelated) and p_other (another ISV code). The only git account the server
        // accepts is the dev account.
        server = DcsStandInServer.start(0, "{projects:["
                + String.format(p, 1001, "p_all", "All", "isv1", "related", "all", "master", true, bare.toURI(),
                        String.format(DEV, "1") + "," + LEAD, "") + ","
                + String.format(p, 1002, "p_part", "Part", "isv1", "related", "part", "dev", false, "",
                        String.format(DEV, "0") + "," + LEAD,
                        ",limitClouds:[{limitCloudNumber:'c2',limitType:'part',limitAppList:[{limitAppNumber:'a2'}]}]") + ","
                + String.format(p, 1003, "p_gone", "Gone", "isv1", "unrelated", "all", "master", false, "",
                        String.format(DEV, "1"), "") + ","
                + String.format(p, 1004, "p_other", "Other", "isv2", "related", "all", "master", true, "",
                        String.format(DEV, "1"), "")
                + "],gitAccounts:[{email:'dev@example.com',password:'dev-secret'}]}");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @BeforeEach
    void setUp() {
        // Every test begins by asserting the unlinked, logged-out state, for example
        // getProjectInfoList returning null. This per-test connect must therefore leave no links
        // or login behind from earlier tests.
        Host.connect(server);
    }

    /**
     * Each id becomes one dcsplat_linkproject row, and the call order is the link order that later
     * lists follow.
     */
    static void link(long... projectIds) {
        for (long id : projectIds) {
            Host.row("dcsplat_linkproject", "project", id);
        }
    }

    /**
     * This writes the cache directly with the password "pw". It bypasses the platform check, so no
     * dcsplat_gitlabaccount row is saved.
     */
    static void loginAs(String email) {
        AppCacheUtil.setGitLabLoginInfo(new GitLabLoginInfo(email, "pw"));
    }

    /**
     * The numbers are kept in the returned order, so the assertions check the order as well as the
     * membership.
     */
    static List<String> numbers(List<RelatedProjectInfo> list) {
        return list.stream().map(RelatedProjectInfo::getProjectNumber).collect(Collectors.toList());
    }

    @Test
    void loginChecksThePlatformThenCachesAndSavesEncrypted() throws Exception {
        // The format check happens before any platform call: a value without "@" is answered with
        // a message, not an exception.
        assertEquals("请按照邮箱格式填写GitLab账号。", DcsModelUtil.login("dev.example.com", "dev-secret", true));
        // A wrong password is also reported as a returned message. The next two lines show that it
        // caches no login and saves no account row.
        assertEquals("账号或密码错误。", DcsModelUtil.login("dev@example.com", "wrong", true));
        assertThrows(NoLoginException.class, DcsModelUtil::checkLogin);
        assertTrue(BusinessDataServiceHelper.rows("dcsplat_gitlabaccount").isEmpty());

        // A successful login returns null; the last argument asks for the account to be
        // remembered.
        assertNull(DcsModelUtil.login("dev@example.com", "dev-secret", true));
        assertEquals("dev-secret", DcsModelUtil.checkLogin().getPwd());
        // Logging in again with remember still leaves exactly one saved row for the user, not a
        // duplicate.
        assertNull(DcsModelUtil.login("dev@example.com", "dev-secret", true));
        List<DynamicObject> saved = BusinessDataServiceHelper.rows("dcsplat_gitlabaccount");
        assertEquals(1, saved.size());
        String key = SysParamsUtil.getValue("secret_key");
        // User 7 is the current host user, the same id the request-body test reads back.
        assertEquals(7L, saved.get(0).getLong("user"));
        // Both the user and the password are stored encrypted with the secret_key system
        // parameter, and decrypting them gives the entered values back.
        assertEquals("dev@example.com", AesUtil.decrypt(saved.get(0).getString("gitlabuser"), key));
        assertEquals("dev-secret", AesUtil.decrypt(saved.get(0).getString("gitlabpwd"), key));

        // Logging in with remember false deletes the saved row but still caches the login.
        assertNull(DcsModelUtil.login("dev@example.com", "dev-secret", false));
        assertTrue(BusinessDataServiceHelper.rows("dcsplat_gitlabaccount").isEmpty());
        assertEquals("dev@example.com", DcsModelUtil.checkLogin().getUser());

        SysParamsUtil.setValue("urlPrefix", "http://127.0.0.1:1");
        assertThrows(NetDownException.class, () -> DcsModelUtil.login("dev@example.com", "dev-secret", true));
    }

    @Test
    void currentUserIsNamedByTheProjectMembers() {
        assertThrows(NoLoginException.class, DcsModelUtil::getCurrentUserInfo);
        loginAs("LEAD@example.com");
        // The display name comes only from members of linked projects, so with nothing linked it
        // is null even though the login is cached.
        assertNull(DcsModelUtil.getCurrentUserInfo().getDcsName());
        link(1001);
        DcsLoginUserInfo info = DcsModelUtil.getCurrentUserInfo();
        // The email is returned exactly as entered, in upper case, while the name is still found
        // among the lower-case member emails.
        assertEquals("LEAD@example.com", info.getGitEmail());
        assertEquals("Lead Two", info.getDcsName());
    }

    @Test
    void dcsModeNeedsEveryRelatedProjectToOpenIt() {
        // With no project linked there is nothing to forbid DCS mode.
        assertTrue(DcsModelUtil.enableDcsMode());
        link(1001, 1003);
        assertTrue(DcsModelUtil.enableDcsMode()); // not logged in
        loginAs("dev@example.com");
        assertTrue(DcsModelUtil.enableDcsMode()); // p_gone is closed but unrelated
        // With a login, only related linked projects are listed, so p_gone is dropped.
        assertEquals(List.of("p_all"), numbers(MetaDataOperationUtil.getProjectInfoList(false)));
        link(1002);
        // p_part has openDcsMode false, so linking it turns the whole mode off.
        assertFalse(DcsModelUtil.enableDcsMode());
    }

    @Test
    void linkedProjectsComeFromThePlatformAndThenFromTheCache() {
        // With nothing linked, both the refreshing and the cached call return null rather than an
        // empty list.
        assertNull(MetaDataOperationUtil.getProjectInfoList(true));
        assertNull(MetaDataOperationUtil.getProjectInfoList(false));
        link(1001, 1002, 1003);
        // The refresh fetches from the platform and caches the linked related projects in link
        // order, leaving out p_gone.
        assertEquals(List.of("p_all", "p_part"), numbers(MetaDataOperationUtil.refreshExistProject()));
        SysParamsUtil.setValue("urlPrefix", "http://127.0.0.1:1"); // the platform is gone; the cache answers
        assertEquals(List.of("p_all", "p_part"), numbers(MetaDataOperationUtil.getProjectInfoList(false)));
        // With nobody logged in, the part-scope filter keeps both projects.
        assertEquals(List.of("p_all", "p_part"), numbers(MetaDataOperationUtil.filterPartInProject(false)));
        loginAs("DEV@example.com");
        // The dev account's status in p_part is "0", so once it is logged in p_part is filtered
        // out; the upper-case email still matches.
        assertEquals(List.of("p_all"), numbers(MetaDataOperationUtil.filterPartInProject(false)));
        // Passing true forces a platform call, which now fails instead of falling back to the
        // cache.
        assertThrows(NetDownException.class, () -> MetaDataOperationUtil.getProjectInfoList(true));
    }

    @Test
    void projectListOfTheIsvWithApprovedMembersAndNeedUpdate() throws Exception {
        assertNull(DcsModelUtil.getProjectList());
        assertNull(DcsModelUtil.login("dev@example.com", "dev-secret", true));
        // p_other is linked but never appears in the result, because its ISV code differs from the
        // other two projects.
        link(1001, 1002, 1004);
        MetaDataOperationUtil.refreshExistProject();
        List<DcsProject> list = DcsModelUtil.getProjectList();
        assertEquals(List.of("p_all", "p_part"),
                list.stream().map(DcsProject::getProjectNumber).collect(Collectors.toList()));
        assertEquals("Lead Two", list.get(1).getMemberList().get(0).getMemberName());
        // Only approved members are listed: in p_part the lead remains and the dev account (status
        // "0") is dropped.
        assertEquals(1, list.get(1).getMemberList().size());
        assertTrue(list.get(0).isNeedUpdate()); // app a1 is in the repository, not in the data centre

        // A data-centre app with the same modify date as the repository's ModifyDate means the
        // project no longer needs updating.
        Host.row("bos_devportal_bizapp", "number", "a1", "isv", "isv1", "modifydate", Timestamp.valueOf(APP_VERSION));
        assertFalse(DcsModelUtil.getProjectList().get(0).isNeedUpdate());
    }

    @Test
    void lookUpsByIdNumberBranchAndControlScope() {
        link(1001, 1002, 1004);
        MetaDataOperationUtil.refreshExistProject();
        // With no list passed, the look-up uses the linked projects refreshed above, so the
        // unrelated p_gone (1003) is not found.
        assertEquals("p_part", MetaDataOperationUtil.getProjectByProjectId(null, 1002L).getProjectNumber());
        assertNull(MetaDataOperationUtil.getProjectByProjectId(null, 1003L));
        assertEquals(1001L, MetaDataOperationUtil.getProjectByProjectNumber(null, "p_all").getProjectId());
        assertEquals("dev", MetaDataOperationUtil.getBranchByProjectId(1002L));
        // An unknown id or number falls back to the branch "main".
        assertEquals("main", MetaDataOperationUtil.getBranchByProjectId(9L));
        assertEquals("master", MetaDataOperationUtil.getBranchByProjectNumber("p_all"));
        assertEquals("main", MetaDataOperationUtil.getBranchByProjectNumber("nope"));

        List<RelatedProjectInfo> all = MetaDataOperationUtil.getProjectInfoList(false);
        // getProjectInfoList returns p_all, p_part, p_other in link order, so this sublist holds
        // p_part alone.
        List<RelatedProjectInfo> part = all.subList(1, 2);
        // Without a login, control-scope matching returns null even for a cloud and app that
        // p_part limits.
        assertNull(MetaDataOperationUtil.getProjectByControlScope(null, "c2", "a2")); // not logged in
        loginAs("lead@example.com");
        // No part-scope project claims c9/a9, so the all-scope p_all takes it.
        assertEquals("p_all", MetaDataOperationUtil.getProjectByControlScope(null, "c9", "a9").getProjectNumber());
        assertEquals("p_part", MetaDataOperationUtil.getProjectByControlScope(part, "c2", "a2").getProjectNumber());
        // A part-scope project matches only when both the cloud and an app under it are listed in
        // limitClouds.
        assertNull(MetaDataOperationUtil.getProjectByControlScope(part, "c2", "a9"));
        assertNull(MetaDataOperationUtil.getProjectByControlScope(part, "c9", "a2"));
        assertNull(MetaDataOperationUtil.getProjectByControlScope(all.subList(2, 3), "c1", "a1")); // other ISV
        loginAs("dev@example.com");
        // The dev account is not approved in p_part; the UncheckUser variant skips that member
        // check and still finds the project.
        assertNull(MetaDataOperationUtil.getProjectByControlScope(part, "c2", "a2")); // not approved
        assertEquals("p_part", MetaDataOperationUtil.getProjectByControlScopeUncheckUser(part, "c2", "a2").getProjectNumber());
        // With no ISV info, both control-scope variants return null.
        ISVServiceHelper.setISVInfo(null);
        assertNull(MetaDataOperationUtil.getProjectByControlScope(null, "c9", "a9"));
        assertNull(MetaDataOperationUtil.getProjectByControlScopeUncheckUser(part, "c2", "a2"));
        ISVServiceHelper.setISVInfo(new ISVInfo("isv1"));
        // p_other appears in the cloud look-up here, so it is not filtered by ISV; part-scope
        // p_part appears only for the cloud it limits.
        assertEquals(List.of("p_all", "p_part", "p_other"), numbers(MetaDataOperationUtil.getProjectByCloudProject(null, "c2")));
        assertEquals(List.of("p_all", "p_other"), numbers(MetaDataOperationUtil.getProjectByCloudProject(null, "c9")));
    }

    @Test
    void projectsOfACloudOrAppForAnApprovedMember() {
        link(1001, 1002);
        MetaDataOperationUtil.refreshExistProject();
        loginAs("lead@example.com");
        // The "cloud" type returns every project covering c2, and each member list carries
        // approved members only.
        List<DcsProject> byCloud = DcsModelUtil.getProjectListByCloudAppNumber("c2", "cloud", null);
        assertEquals(List.of("p_all", "p_part"),
                byCloud.stream().map(DcsProject::getProjectNumber).collect(Collectors.toList()));
        assertEquals(1, byCloud.get(1).getMemberList().size());
        assertEquals("p_all", DcsModelUtil.getProjectListByCloudAppNumber("a2", "app", "c2").get(0).getProjectNumber());
        // Any type other than "cloud" or "app" is rejected with ParameterException.
        assertThrows(ParameterException.class, () -> DcsModelUtil.getProjectListByCloudAppNumber("m", "meta", "c2"));
        loginAs("dev@example.com");
        // The dev account is unapproved in p_part, one of the matching projects, and the whole
        // call fails with NoPermissionException rather than skipping that project.
        assertThrows(NoPermissionException.class, () -> DcsModelUtil.getProjectListByCloudAppNumber("c2", "cloud", null));
    }

    @Test
    void requestBodyCarriesTheContext() {
        // The body is filled from the host context; with no login, the git account stays null.
        RequestBody body = MetaDataOperationUtil.getRequestBody(new RequestBody());
        assertNull(body.getGitAccount());
        assertEquals("DC01", body.getDbNumber());
        assertEquals("dc1", body.getDbId());
        assertEquals(7L, body.getUserId());
        assertEquals("user7", body.getUserName());
        assertEquals(Host.TENANT, body.getTenant());
        assertEquals("galaxy", body.getProductType());
        loginAs("dev@example.com");
        // Passing the same body back after login adds the cached password.
        assertEquals("pw", MetaDataOperationUtil.getRequestBody(body).getGitPassword());
    }
}
