/*
 * Checks the git utilities against a real bare repository that each test builds afresh in its own
 * temp folder. setUp gives the bare repository a main branch and a dev branch, and both hold the
 * commit "init" with A at "v1". pushFromSeed then moves dev ahead on the remote, and onRemote and
 * remoteHeadMessage read dev straight from the bare repository, so the assertions never depend on
 * the utilities under test. The project working copy is a folder under /DCSTempGitPath that work()
 * names, which is outside the temp folder, so tearDown deletes it by hand.
 */
package kd.dcs.dcsplat.common.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.cache.AppCache;
import kd.bos.exception.KDBizException;
import kd.dcs.dcsplat.common.Host;
import kd.dcs.dcsplat.common.model.GitLabLoginInfo;
import kd.dcs.dcsplat.common.model.RelatedProjectInfo;

/** Jobs 13 and 14 on a real local bare repository (branches main and dev) reached by a file:// URL. */
class RepositoryGitTest {
    /**
     * The text the clone utilities return or throw when a remote or branch can't be reached; test
     * unreachableRemoteOrBranchIsReported expects exactly this string.
     */
    static final String EXPIRED = "登录已过期，请回到项目管理界面重新登录";
    /**
     * The only file the seed commits. It is relative to the repository root and holds "v1" on both
     * branches until a test changes it.
     */
    static final String A = "datamodel/c1/a.dym";

    @TempDir
    Path tmp;
    File bare;
    File seed;
    String url;

    @BeforeEach
    void setUp() throws Exception {
        Host.reset(7L);
        bare = tmp.resolve("remote.git").toFile();
        // Only the directory of the bare repository is needed afterwards, so its Git handle is
        // closed at once.
        Git.init().setBare(true).setInitialBranch("main").setDirectory(bare).call().close();
        // A file URI lets JGit push and clone through the local file transport, so no server is
        // needed.
        url = bare.toURI().toString();
        seed = tmp.resolve("seed").toFile();
        try (Git g = Git.init().setInitialBranch("main").setDirectory(seed).call()) {
            write(seed.getPath(), A, "v1");
            g.add().addFilepattern(".").call();
            g.commit().setMessage("init").setAuthor("t", "t@x").call();
            // dev is created at the "init" commit, so main and dev start with the same history.
            g.branchCreate().setName("dev").call();
            // dev is checked out so that later commits made by pushFromSeed land on dev and leave
            // main alone.
            g.checkout().setName("dev").call();
            // Pushing main before dev matches the order that getBranchs is expected to return them
            // in.
            g.push().setRemote(url).add("main").add("dev").call();
        }
    }

    @AfterEach
    void tearDown() {
        // Clones made through getProjectGitPath live outside tmp, so @TempDir never removes them;
        // deleteQuietly does nothing when the folder is absent.
        FileUtils.deleteQuietly(new File("/DCSTempGitPath/" + Host.TENANT));
    }

    /**
     * Creates any missing parent folders and overwrites an existing file, so tests can change a
     * file's content in place.
     */
    static void write(String root, String rel, String text) throws Exception {
        Path p = Path.of(root, rel);
        Files.createDirectories(p.getParent());
        Files.writeString(p, text);
    }

    /**
     * Moves only the remote's dev ahead by one commit, which gives a later pull something new to
     * fetch.
     */
    void pushFromSeed(String rel, String text) throws Exception {
        try (Git g = Git.open(seed)) {
            write(seed.getPath(), rel, text);
            g.add().addFilepattern(".").call();
            g.commit().setMessage("seed " + rel).setAuthor("t", "t@x").call();
            g.push().setRemote(url).add("dev").call();
        }
    }

    /** The file's content on the bare repository's dev branch, or null. */
    String onRemote(String rel) throws Exception {
        // TreeWalk.forPath returns null when the path is absent from dev's tree, and that null
        // becomes the method's null result. Content is decoded with the default charset, which is
        // enough for the ASCII test strings.
        try (Git g = Git.open(bare); Repository r = g.getRepository();
             TreeWalk w = TreeWalk.forPath(r, rel, r.parseCommit(r.resolve("dev")).getTree())) {
            return w == null ? null : new String(r.open(w.getObjectId(0)).getBytes());
        }
    }

    String remoteHeadMessage() throws Exception {
        try (Git g = Git.open(bare)) {
            // Takes the first line of the message of dev's tip commit in the bare repository, not
            // in the working copy.
            return g.getRepository().parseCommit(g.getRepository().resolve("dev")).getShortMessage();
        }
    }

    String work() {
        String p = MetaOperationUtil.getProjectGitPath("p1", "dev");
        // getProjectGitPath ends in a separator; dropping the last character turns ".../p1/dev/"
        // into ".../p1/dev" for File and Path calls.
        return p.substring(0, p.length() - 1);
    }

    @Test
    void projectBranchIsClonedThenPulled() throws Exception {
        assertEquals(List.of("main", "dev"), MetaPushGitOperationUtil.getBranchs(url, "u", "p"));
        // No working copy exists yet, so this first pull has to clone dev.
        MetaOperationUtil.pullGitByProject("p1", "dev", url, "u", "p");
        try (Git g = Git.open(new File(work()))) {
            assertEquals("dev", g.getRepository().getBranch());
        }
        assertEquals("v1", MetaPushGitOperationUtil.readFromRepository(work(), A));

        pushFromSeed("b.dym", "bee");
        write(work(), "code/x.java", "x");
        MetaOperationUtil.pullGitByProject("p1", "dev", url, "u", "p");
        assertEquals("bee", MetaPushGitOperationUtil.readFromRepository(work(), "b.dym"));
        assertFalse(new File(work(), "code").exists());
    }

    @Test
    void cloneOfAllBranchesThenPullSwitchesToTrackedBranch() throws Exception {
        String dir = tmp.resolve("all").toString();
        assertEquals("success", MetaPushGitOperationUtil.cloneRepository(url, dir, null, null, "u", "p"));
        try (Git g = Git.open(new File(dir))) {
            assertTrue(MetaPushGitOperationUtil.branchNameExist(g, "main"));
            assertFalse(MetaPushGitOperationUtil.branchNameExist(g, "dev"));
        }
        pushFromSeed("b.dym", "bee");
        // Pulling dev must create the local dev branch, check it out and bring in the commit that
        // pushFromSeed just added.
        MetaPushGitOperationUtil.pull(dir, "dev", "u", "p");
        try (Git g = Git.open(new File(dir))) {
            assertEquals("dev", g.getRepository().getBranch());
        }
        assertEquals("bee", MetaPushGitOperationUtil.readFromRepository(dir, "b.dym"));
    }

    @Test
    void pullToABranchWhoseNameIsPartOfAnother() throws Exception {
        try (Git g = Git.open(seed)) {
            g.branchCreate().setName("develop").call();
            g.push().setRemote(url).add("develop").call();
        }
        String dir = tmp.resolve("develop").toString();
        // The clone starts on develop, a name that begins with "dev", so the pull must switch to
        // dev itself instead of treating develop as a match.
        assertEquals("success", MetaPushGitOperationUtil.cloneRepository(url, dir, "develop", null, "u", "p"));
        MetaPushGitOperationUtil.pull(dir, "dev", "u", "p");
        try (Git g = Git.open(new File(dir))) {
            assertEquals("dev", g.getRepository().getBranch());
        }
    }

    @Test
    void unreachableRemoteOrBranchIsReported() throws Exception {
        String none = tmp.resolve("none.git").toUri().toString();
        // An unreachable remote makes cloneRepository return EXPIRED instead of throwing, while
        // cloneGitByProject throws with the same message when the branch is missing.
        assertEquals(EXPIRED, MetaPushGitOperationUtil.cloneRepository(none, tmp.resolve("c").toString(), "main", null, "u", "p"));
        assertEquals(EXPIRED, assertThrows(Exception.class,
                () -> MetaOperationUtil.cloneGitByProject("p1", "nope", url, "u", "p")).getMessage());
        assertThrows(Exception.class, () -> MetaPushGitOperationUtil.getBranchs(none, "u", "p"));
        MetaOperationUtil.pullGitByProject("p1", "dev", url, "u", "p");
        // The working copy exists but "gone" is not on the remote, so pull fails with
        // KDBizException.
        assertThrows(KDBizException.class, () -> MetaPushGitOperationUtil.pull(work(), "gone", "u", "p"));
    }

    @Test
    void chosenFilesAreCommittedAndPushedWithHistory() throws Exception {
        MetaOperationUtil.pullGitByProject("p1", "dev", url, "u", "p");
        write(work(), A, "v2");
        write(work(), "datamodel/c1/b.dym", "bee");
        write(work(), "datamodel/c1/other.dym", "not chosen");
        assertEquals("success_commitandpush",
                MetaPushGitOperationUtil.commitAndPush(work(), "u", "p", "check in a", List.of("a.dym", "b.dym")));
        assertEquals("check in a", remoteHeadMessage());
        assertEquals("v2", onRemote(A));
        assertEquals("bee", onRemote("datamodel/c1/b.dym"));
        assertNull(onRemote("datamodel/c1/other.dym"));
        // A name that matches no changed file gives "nochange" and no commit.
        assertEquals("nochange", MetaPushGitOperationUtil.commit(work(), "x", List.of("zzz.dym"), "u"));

        // a commit that fails (the index is locked) is not reported as pushed
        write(work(), A, "v3");
        // The lock file makes the commit fail, and the remote must still hold v2; the lock is
        // removed afterwards so the history reads below can run.
        Files.createFile(Path.of(work(), ".git", "index.lock"));
        assertNotEquals("success_commitandpush", MetaPushGitOperationUtil.commitAndPush(work(), "u", "p", "locked", List.of("a.dym")));
        assertEquals("v2", onRemote(A));
        Files.delete(Path.of(work(), ".git", "index.lock"));

        List<String> contents = new ArrayList<>();
        // The history of A lists the newest commit first, so reading each commit's content gives
        // v2 and then v1.
        for (RevCommit c : MetaPushGitOperationUtil.getCommitHistory(work(), A)) {
            contents.add(MetaPushGitOperationUtil.getcontentByCommitId(work(), A, c.getName()));
        }
        assertEquals(List.of("v2", "v1"), contents);
        String head = MetaPushGitOperationUtil.getCommitHistory(work(), A).iterator().next().getName();
        // A file absent from that commit reads as null, while an unknown commit id or a folder
        // that isn't a repository throws KDBizException.
        assertNull(MetaPushGitOperationUtil.getcontentByCommitId(work(), "datamodel/c1/other.dym", head));
        assertThrows(KDBizException.class, () -> MetaPushGitOperationUtil.getcontentByCommitId(work(), A, "deadbeef"));
        assertThrows(KDBizException.class, () -> MetaPushGitOperationUtil.getCommitHistory(tmp.toString(), A));
    }

    @Test
    void deletedFileIsRemovedOnTheRemote() throws Exception {
        MetaOperationUtil.pullGitByProject("p1", "dev", url, "u", "p");
        // deleteFile takes the folder with a trailing separator and repository-relative paths;
        // missing.dym doesn't exist and still doesn't stop it returning "success".
        assertEquals("success", MetaPushGitOperationUtil.deleteFile(work() + File.separator, "u", "p", List.of(A, "missing.dym")));
        assertFalse(new File(work(), A).exists());
        // Naming "a.dym" is enough for commitAndPush to stage and push the file's deletion.
        assertEquals("success_commitandpush", MetaPushGitOperationUtil.commitAndPush(work(), "u", "p", "drop a", List.of("a.dym")));
        assertEquals("drop a", remoteHeadMessage());
        assertNull(onRemote(A));
    }

    @Test
    void gitignoreOfDatamodelStopsThePush() throws Exception {
        MetaOperationUtil.pullGitByProject("p1", "dev", url, "u", "p");
        // The checkout has no .gitignore yet, and that case counts as allowed.
        assertTrue(MetaPushGitOperationUtil.checkIgnoreFile(work()));
        // The datamodel/ entry is padded with spaces, yet it still blocks the push, and the remote
        // keeps v1.
        write(work(), ".gitignore", "target\n datamodel/ \n");
        write(work(), A, "v2");
        assertEquals(".gitignore禁止元数据上传",
                MetaPushGitOperationUtil.commitAndPush(work(), "u", "p", "x", List.of("a.dym", ".gitignore")));
        assertEquals("v1", onRemote(A));
        // "datamodel2" is a different folder, so the check passes again.
        write(work(), ".gitignore", "datamodel2\n");
        assertTrue(MetaPushGitOperationUtil.checkIgnoreFile(work()));
    }

    @Test
    void pullGitNeedsLoginAndALinkedProject() throws Exception {
        // Each failure is checked in order: first no GitLab login, then no cached link list, then
        // a project number that is absent from the list.
        assertEquals("加载数据失败，GitLab账号未登录。", MetaDataOperationUtil.pullGit("dev", "p1"));
        SysParamsUtil.setValue("secret_key", AesUtil.generateAESKey());
        AppCacheUtil.setGitLabLoginInfo(new GitLabLoginInfo("u", "p"));
        assertEquals("当前项目已解除关联，无法操作，请退出当前界面重新进入。", MetaDataOperationUtil.pullGit("dev", "p1"));
        RelatedProjectInfo p = new RelatedProjectInfo();
        p.setProjectId(1L);
        p.setProjectNumber("p1");
        p.setLinkStatus("related");
        p.setWarehouseUrl(url);
        // The cached list links p1 to the bare repository's URL, which is what lets the pull for
        // p1 succeed.
        AppCache.get("dcs").put("link_project_list", JSON.toJSONString(List.of(p)));
        assertEquals("关联项目已被修改，请退出当前页面重新进入。", MetaDataOperationUtil.pullGit("dev", "p2"));

        // A successful pull returns null rather than a message, and it leaves dev checked out in
        // p1's working copy.
        assertNull(MetaDataOperationUtil.pullGit("dev", "p1"));
        assertEquals("v1", MetaPushGitOperationUtil.readFromRepository(work(), A));

        // a branch deleted on the remote
        try (Git g = Git.open(bare)) {
            // Removing dev on the remote makes the next pull report the deleted branch and not a
            // general failure.
            g.branchDelete().setBranchNames("dev").setForce(true).call();
        }
        assertEquals("当前分支已被删除，请联系项目管理员切换分支。", MetaDataOperationUtil.pullGit("dev", "p1"));
    }
}
