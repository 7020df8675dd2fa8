/*
 * Runs the library end to end in one process. main fills the request context, the data centre
 * account and the ISV. It builds a bare Git repository with one commit on main and starts
 * DcsStandInServer with its data rewritten to point at that repository. It deploys cloud, app and
 * form metadata, then calls DcsModelUtil in the order the library needs: login, DCS mode check,
 * project list, check out, check in, version check and repository tree. Between check in and the
 * version check it reads the bare repository to show what the check-in pushed, and at the end it
 * removes what it made.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.transport.RefSpec;
import org.eclipse.jgit.treewalk.TreeWalk;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.ISVInfo;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.dcs.dcsplat.common.utils.AppCacheUtil;
import kd.dcs.dcsplat.common.utils.DcsModelUtil;
import kd.dcs.dcsplat.common.utils.MetaOperationUtil;
import kd.dcs.dcsplat.common.utils.SysParamsUtil;
import kd.dcs.dcsplat.common.utils.WarehouseUtil;
import stubs.server.DcsStandInServer;

/**
 * Example: the host's part on the stand-ins, the stand-in server and a local bare repository as the project's GitLab
 * repository, then the library's own calls: login, project list, check out, check in, version check, repository tree.
 */
public class DcsExample {
    public static void main(String[] args) throws Exception {
        // the host's part: current user, ISV, data centre
        RequestContext rc = new RequestContext();
        rc.setCurrUserId(1L);
        rc.setUserName("dev");
        // The process id makes the tenant unique for each run; the cleanup at the end deletes the
        // directory kept under this tenant id.
        rc.setTenantId("example" + ProcessHandle.current().pid());
        rc.setTenantCode(rc.getTenantId());
        rc.setAccountId("dc1");
        RequestContext.set(rc);
        AccountUtils.addAccount(new Account("dc1", "DC01", "Data centre 1"));
        ISVServiceHelper.setISVInfo(new ISVInfo("isv1"));

        // the project's GitLab repository: a local bare repository with a first commit on branch main
        File work = Files.createTempDirectory("dcs-example").toFile();
        File bare = new File(work, "demo.git");
        // The seed repository below pushes main:main so the bare repository has a commit; without
        // one, resolve("main") near the end would have no commit to parse.
        Git.init().setBare(true).setInitialBranch("main").setDirectory(bare).call().close();
        try (Git seed = Git.init().setInitialBranch("main").setDirectory(new File(work, "seed")).call()) {
            Files.writeString(new File(work, "seed/README.md").toPath(), "demo\n");
            seed.add().addFilepattern("README.md").call();
            seed.commit().setMessage("init").setAuthor("dev", "dev@example.com").call();
            seed.push().setRemote(bare.toURI().toString()).setRefSpecs(new RefSpec("main:main")).call();
        }

        // the collaboration platform: the stand-in server, its settings stored as system parameters
        String data = Files.readString(new File("stubs/server-data.json").toPath())
                .replace("file:///tmp/dcs-demo/demo_project.git", bare.toURI().toString())
                .replace("\"master\"", "\"main\"").replace("demoisv", "isv1");
        // data is the file's text after three replacements: the repository URL becomes this bare
        // repository's file URI, the branch becomes main and the ISV becomes isv1, matching the
        // ISV set above. The file path is relative, so the example must run from the directory
        // holding stubs.
        DcsStandInServer server = DcsStandInServer.start(0, data);
        // Each entry of settings() becomes a system parameter; the client's calls read the server
        // address and signing values from these.
        server.settings().forEach(SysParamsUtil::setValue);
        // save persists the row, while row alone only builds it; 1001 is the linked project id the
        // DCS mode check loads later.
        save(row("dcsplat_linkproject", "project", 1001L));

        // the data centre: the cloud, the app and a form, deployed
        long now = System.currentTimeMillis();
        save(row("bos_devportal_bizcloud", "id", "CLD01", "number", "democloud", "name", "Demo cloud", "isv", "isv1"));
        // The nested row only refers to the cloud by id and number; it is never saved on its own.
        save(row("bos_devportal_bizapp", "id", "APP01", "number", "demoapp", "name", "Demo app", "isv", "isv1",
                "bizcloud", row("bos_devportal_bizcloud", "id", "CLD01", "number", "democloud")));
        MetadataDao.deployCloud(meta("DeployMetadata", "CLD01", "democloud", "<Id>CLD01</Id>\n<ModifyDate>" + now
                + "</ModifyDate>\n<CreateDate>" + now + "</CreateDate>", "DesignCloudMeta", "Demo cloud", "DesignCloudMetaL"));
        MetadataDao.deployAppMetadata(meta("DeployAppMetadata", "APP01", "demoapp", "<Id>APP01</Id>\n<ModifyDate>" + now
                + "</ModifyDate>\n<CreateDate>" + now + "</CreateDate>", "DesignAppMeta", "Demo app", "DesignAppMetaL"), null);
        // a form in the data centre: its main file (.dym) and its language file (.dymx)
        MetadataDao.deployMetadata("<DeployMetadata>\n<Id>FORM01</Id>\n<Number>demo_bill</Number>\n<Version>" + now
                + "</Version>\n</DeployMetadata>\n", null, null);
        MetadataDao.deployMetadata(meta("DeployMetadata", "FORM01", "demo_bill", null, null, "Demo bill", "DesignMetaL"),
                null, null);
        save(row("bos_formmeta", "id", "FORM01", "number", "demo_bill", "name", "Demo bill", "version", now,
                "bizappid", "APP01", "isv", "isv1"));

        // opening the login form looks for a saved login first; on first use this makes the key the login is saved under
        System.out.println("logged in before: " + AppCacheUtil.getGitLabLoginInfo());
        System.out.println("login error (null when logged in): " + DcsModelUtil.login("dev@example.com", "dev-secret", true));
        // the DCS mode check loads the linked projects from the platform into the cache the project list reads
        System.out.println("DCS mode open on every linked project (or none linked): " + DcsModelUtil.enableDcsMode());
        System.out.println("projects: " + JSON.toJSONString(DcsModelUtil.getProjectList()));
        // The object is addressed by number, metadata type, cloud number and app number, the same
        // four values checkOutUserInfo and checkMetaVersion take.
        DcsModelUtil.checkOut("demo_bill", "meta", "democloud", "demoapp");
        System.out.println("checked out by: " + DcsModelUtil.checkOutUserInfo("demo_bill", "meta", "democloud", "demoapp").getGitEmail());
        List<DeployFile> files = MetadataDao.getFormDeployFile("FORM01");
        DcsModelUtil.checkIn(JSON.toJSONString(files), "demo_bill", "meta", "democloud", "demoapp", "example", false);
        try (Git git = Git.open(bare); TreeWalk walk = new TreeWalk(git.getRepository())) {
            git.log().call().forEach(c -> System.out.println("commit in the bare repository: " + c.getShortMessage()));
            walk.addTree(git.getRepository().parseCommit(git.getRepository().resolve("main")).getTree());
            // Recursive mode descends into subdirectories and reports only files, so each printed
            // path is a file in the tree of main after the check-in.
            walk.setRecursive(true);
            while (walk.next()) {
                System.out.println("file in the bare repository: " + walk.getPathString());
            }
        }
        System.out.println("version check: " + JSON.toJSONString(DcsModelUtil.checkMetaVersion("demo_bill", "meta", "democloud", "demoapp")));
        System.out.println("repository tree: " + JSON.toJSONString(WarehouseUtil.getGitFile("demo_project", "main")));
        // Cleanup order: stop the server, run deleteGitPath and delete the tenant directory, then
        // remove the temporary directory that holds both repositories.
        server.stop();
        MetaOperationUtil.deleteGitPath();
        new File(File.separator + "DCSTempGitPath" + File.separator + rc.getTenantId()).delete();
        org.apache.commons.io.FileUtils.deleteQuietly(work);
    }

    /**
     * Builds deployable metadata XML with one language element, omitting the design element when
     * design is null. For example, meta("DeployMetadata", "FORM01", "demo_bill", null, null, "Demo
     * bill", "DesignMetaL") gives a DeployMetadata with Id FORM01 and Number demo_bill. Its
     * DesignMetas then holds a single DesignMetaL with Id FORM01, Lang zh_CN and Name Demo bill.
     */
    private static String meta(String root, String id, String number, String design, String designType, String name,
            String langType) {
        return "<" + root + ">\n<Id>" + id + "</Id>\n<Number>" + number + "</Number>\n<DesignMetas>\n"
                + (design == null ? "" : "<" + designType + ">\n" + design + "\n</" + designType + ">\n")
                + "<" + langType + ">\n<Id>" + id + "</Id>\n<Lang>zh_CN</Lang>\n<Name>" + name + "</Name>\n</" + langType
                + ">\n</DesignMetas>\n</" + root + ">\n";
    }

    /**
     * Builds an unsaved row from name-value pairs; the count must be even and the names Strings,
     * or the i + 1 index or the cast throws.
     */
    private static DynamicObject row(String entity, Object... nameValues) {
        DynamicObject row = new DynamicObject(entity);
        for (int i = 0; i < nameValues.length; i += 2) {
            row.set((String) nameValues[i], nameValues[i + 1]);
        }
        return row;
    }

    private static void save(DynamicObject row) {
        SaveServiceHelper.save(new DynamicObject[]{row});
    }
}
