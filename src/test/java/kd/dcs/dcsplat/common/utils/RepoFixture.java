/*
 * Builds one test's surroundings: a seed git repository committed from a map of path to text, a
 * bare clone of it on master, and a DcsStandInServer loaded with project p1, which points at that
 * clone, plus two git accounts. The constructor then connects Host to the server, starts a new
 * working-copy sign, logs in DEV, links project 1001 and refreshes the project list, so tests can
 * call DcsModelUtil straight away. Static builders produce the XML texts for forms, apps, clouds
 * and language files. head and log read the bare repository after DcsModelUtil has pushed, and
 * close stops the server.
 */
package kd.dcs.dcsplat.common.utils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.dcs.dcsplat.common.Host;
import kd.dcs.dcsplat.common.model.GitLabLoginInfo;
import stubs.server.DcsStandInServer;

/** Jobs 9-12: one project p1 (cloud c1, apps a1 a2) on the stand-in server, its bare repository, the user logged in. */
final class RepoFixture implements AutoCloseable {
    /**
     * DEV and LEAD are both project members and both git accounts, with the same password, so
     * either can log in.
     */
    static final String DEV = "dev@example.com";
    static final String LEAD = "lead@example.com";
    /**
     * META is the metadata folder of app a1 in standardRepo, relative to the repository root.
     */
    static final String META = "datamodel/c1/1.5/main/a1/metadata/";
    /**
     * T is the version and modify date written into every repository file, and dataCentre dates
     * are compared against it.
     */
    static final long T = 1700000000000L;

    /**
     * The bare clone is the only remote: DcsModelUtil pushes to it, and head and log read from it.
     */
    final Path bare;
    final DcsStandInServer server;

    /** scope "all" or "part" (c1 with a1, a2); files (repository path -> text) make the first commit. */
    RepoFixture(Path tmp, String scope, Map<String, String> files) throws Exception {
        // The seed is an ordinary repository used only to make the first commit; it is cloned bare
        // because git refuses by default to push into a checked-out branch of a non-bare
        // repository.
        Path seed = tmp.resolve("seed");
        bare = tmp.resolve("p1.git");
        // The map is copied, so the caller's map is left unchanged and insertion order is kept;
        // README.md makes sure the first commit is never empty.
        Map<String, String> all = new LinkedHashMap<>(files);
        all.put("README.md", "p1");
        try (Git g = Git.init().setDirectory(seed.toFile()).setInitialBranch("master").call()) {
            for (Map.Entry<String, String> f : all.entrySet()) {
                Path p = seed.resolve(f.getKey());
                // Parent directories must exist before writeString, since nested repository paths
                // are the norm.
                Files.createDirectories(p.getParent());
                Files.writeString(p, f.getValue());
            }
            g.add().addFilepattern(".").call();
            // The message "seed" is the oldest entry that log returns.
            g.commit().setMessage("seed").setAuthor("seed", "seed@example.com").call();
        }
        Git.cloneRepository().setURI(seed.toUri().toString()).setDirectory(bare.toFile()).setBare(true).call().close();
        // Map.of takes at most ten pairs, and this project row uses all ten, so another key would
        // need Map.ofEntries. controlScope carries the scope argument.
        Map<String, Object> project = Map.of("projectId", 1001, "projectNumber", "p1", "projectName", "Project one",
                "isvCodeBack", "isv1", "linkStatus", "related", "controlScope", scope, "branchName", "master",
                "warehouseUrl", bare.toUri().toString(),
                "limitClouds", List.of(Map.of("limitCloudNumber", "c1", "limitType", "part",
                        "limitAppList", List.of(Map.of("limitAppNumber", "a1"), Map.of("limitAppNumber", "a2")))),
                "memberInfoList", List.of(member(DEV, "Dev One"), member(LEAD, "Lead Two")));
        // Port 0 lets the server pick a free port, so parallel fixtures do not collide.
        server = DcsStandInServer.start(0, JSON.toJSONString(Map.of("projects", List.of(project),
                "gitAccounts", List.of(Map.of("email", DEV, "password", "pw"), Map.of("email", LEAD, "password", "pw")))));
        // Host is connected before the sign, login and link calls below.
        Host.connect(server);
        MetaOperationUtil.createNewGitSign(); // a fresh working copy for this repository
        login(DEV);
        // The linked id 1001 matches projectId in the server's project row.
        Host.row("dcsplat_linkproject", "project", 1001L);
        // The refresh runs last, after the login and the link row exist.
        MetaDataOperationUtil.refreshExistProject();
    }

    /** The data centre's rows of cloud c1, app a1 and form a1_bill (in a1), dated as given. */
    static void dataCentre(long cloudDate, long appDate, long formVersion) {
        // The app row references the cloud row object, and the unit relation ties FORM01 to that
        // app; the form's version is the same number as its modifydate, written as text.
        DynamicObject cloud = Host.row("bos_devportal_bizcloud", "id", "CLD01", "number", "c1", "name", "Cloud one",
                "isv", "isv1", "modifydate", new Date(cloudDate));
        DynamicObject app = Host.row("bos_devportal_bizapp", "id", "APP01", "number", "a1", "name", "App one",
                "isv", "isv1", "bizcloud", cloud, "modifydate", new Date(appDate));
        Host.row("bos_formmeta", "id", "FORM01", "number", "a1_bill", "name", "Bill one", "isv", "isv1",
                "version", String.valueOf(formVersion), "modifydate", new Date(formVersion));
        Host.row("bos_devportal_unitrelform", "bizapp", app, "form", "FORM01");
    }

    private static Map<String, String> member(String mail, String name) {
        // Every member gets userCheckStatus "1".
        return Map.of("memberEMail", mail, "memberName", name, "userCheckStatus", "1");
    }

    static void login(String mail) {
        // The password "pw" matches both entries in gitAccounts.
        AppCacheUtil.setGitLabLoginInfo(new GitLabLoginInfo(mail, "pw"));
    }

    /** A repository holding c1 with a1 (app, cloud, form a1_bill, each with its zh_CN file) and a2 (app only). */
    static Map<String, String> standardRepo() {
        Map<String, String> m = new LinkedHashMap<>();
        // The datamodel.xml lists a1 and a2 with pkname in the form cloud-app and path main/app,
        // matching the 1.5/main folders below.
        m.put("datamodel/c1/datamodel.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Package name=\"c1\">\n"
                + "<ver>1.5</ver>\n<app>\n<item id=\"a1\" name=\"a1\" pkname=\"c1-a1\" path=\"main/a1\"/>\n"
                + "<item id=\"a2\" name=\"a2\" pkname=\"c1-a2\" path=\"main/a2\"/>\n</app>\n</Package>\n");
        // a1.xml names the metadata folder and the preinsdata/xml path.
        m.put("datamodel/c1/1.5/main/a1/a1.xml", "<DataModel dympath=\"metadata\" xmlpath=\"preinsdata/xml\"/>\n");
        m.putAll(appFiles("c1", "a1", "APP01", "CLD01", "FORM01", T));
        // a2 has only its .app file, with no cloud, form or language files.
        m.put("datamodel/c1/1.5/main/a2/metadata/a2.app", app("APP02", "a2", T));
        return m;
    }

    /** Repository path -> text of an app's, its cloud's and one form's files, dated t. */
    static Map<String, String> appFiles(String cloud, String app, String appId, String cloudId, String formId, long t) {
        // The cloud's .cld and .cldx files are placed inside the app's metadata folder, so c1.cld
        // lives under a1.
        String dir = "datamodel/" + cloud + "/1.5/main/" + app + "/metadata/";
        Map<String, String> m = new LinkedHashMap<>();
        m.put(dir + app + ".app", app(appId, app, t));
        m.put(dir + app + ".zh_CN.appx", lang("DeployAppMetadata", "DesignAppMetaL", appId, app, "App one"));
        m.put(dir + cloud + ".cld", cld(cloudId, cloud, t));
        m.put(dir + cloud + ".zh_CN.cldx", lang("DeployMetadata", "DesignCloudMetaL", cloudId, cloud, "Cloud one"));
        // The form number is always the app number plus "_bill".
        m.put(dir + app + "_bill.dym", dym(formId, app + "_bill", t));
        m.put(dir + app + "_bill.zh_CN.dymx", lang("DeployMetadata", "DesignMetaL", formId, app + "_bill", "Bill one"));
        return m;
    }

    private static String xml(String root, String id, String number, String body) {
        // Every file has the root element, then Id, then Number, then the given body.
        return "<" + root + ">\n<Id>" + id + "</Id>\n<Number>" + number + "</Number>\n" + body + "</" + root + ">\n";
    }

    private static String design(String el, String id, String body) {
        return "<DesignMetas>\n<" + el + ">\n<Id>" + id + "</Id>\n" + body + "</" + el + ">\n</DesignMetas>\n";
    }

    /**
     * Forms carry their version in Version, while apps and clouds carry ModifyDate inside
     * DesignMetas; t goes straight into these.
     */
    static String dym(String id, String number, long version) {
        return xml("DeployMetadata", id, number, "<Version>" + version + "</Version>\n");
    }

    static String app(String id, String number, long date) {
        return xml("DeployAppMetadata", id, number, design("DesignAppMeta", id, "<ModifyDate>" + date + "</ModifyDate>\n"));
    }

    static String cld(String id, String number, long date) {
        return xml("DeployMetadata", id, number, design("DesignCloudMeta", id, "<ModifyDate>" + date + "</ModifyDate>\n"));
    }

    static String lang(String root, String el, String id, String number, String name) {
        // Language files repeat Id and Number and add the language zh_CN and the display name.
        return xml(root, id, number, design(el, id, "<Lang>zh_CN</Lang>\n<Name>" + name + "</Name>\n"));
    }

    /** The file's text at the tip of master in the bare repository, or null. */
    String head(String path) throws Exception {
        // Reads the commit at refs/heads/master, not a working tree, so it sees exactly what was
        // pushed.
        try (Git g = Git.open(bare.toFile()); RevWalk w = new RevWalk(g.getRepository())) {
            Repository r = g.getRepository();
            RevCommit c = w.parseCommit(r.resolve("refs/heads/master"));
            try (TreeWalk t = TreeWalk.forPath(r, path, c.getTree())) {
                // TreeWalk.forPath returns null when the path is absent from that tree, which
                // becomes the null result.
                return t == null ? null : new String(r.open(t.getObjectId(0)).getBytes(), StandardCharsets.UTF_8);
            }
        }
    }

    /** Commit messages of master in the bare repository, newest first. */
    List<String> log() throws Exception {
        List<String> out = new ArrayList<>();
        try (Git g = Git.open(bare.toFile())) {
            // Starts from HEAD of the bare repository, which points at master.
            g.log().call().forEach(c -> out.add(c.getShortMessage()));
        }
        return out;
    }

    @Override
    public void close() {
        // Only the server needs stopping; JUnit's TempDir removes the repositories.
        server.stop();
    }
}
