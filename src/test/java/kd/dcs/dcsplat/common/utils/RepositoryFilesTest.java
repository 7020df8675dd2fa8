package kd.dcs.dcsplat.common.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.dom4j.Document;
import org.dom4j.Node;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.dao.MetadataDao;
import kd.dcs.dcsplat.common.Host;
import kd.dcs.dcsplat.common.model.MetaDataFileInfo;

/** Jobs 15 to 18: datamodel.xml, the app SQL xml, files and scripts, working paths, deploy files and path safety. */
class RepositoryFilesTest {
    static final String S = File.separator;

    @TempDir
    Path tmp;

    @BeforeEach
    void setUp() {
        Host.reset(7L);
    }

    @AfterEach
    void tearDown() {
        FileUtils.deleteQuietly(new File("/DCSTempGitPath/" + Host.TENANT));
    }

    static List<String> texts(String xmlPath, String xpath) {
        return MetaOperationUtil.getXmlDocument(xmlPath).selectNodes(xpath).stream().map(Node::getText).toList();
    }

    @Test
    void datamodelXmlListsAppsAndFollowsRenames() {
        String dir = tmp.toString();
        String xml = tmp.resolve("datamodel.xml").toString();
        MetaOperationUtil.createOrWriteDataModelXml("app1", "sys", dir);
        MetaOperationUtil.createOrWriteDataModelXml("app2", "sys", dir);
        MetaOperationUtil.createOrWriteDataModelXml("app2", "sys", dir);
        assertEquals(List.of("bos"), texts(xml, "Package/@name"));
        assertEquals(List.of("bos-app1", "bos-app2"), texts(xml, "Package/app/item/@pkname"));
        assertEquals(List.of("1.5"), texts(xml, "Package/ver"));

        MetaOperationUtil.modifyCloudDataModelXml("c2", dir);
        MetaOperationUtil.modifyAppNumberDataModelXml("app1", "app9", "c2", dir);
        assertEquals(List.of("c2"), texts(xml, "Package/@name"));
        assertEquals(List.of("c2-app9", "c2-app2"), texts(xml, "Package/app/item/@pkname"));
        assertEquals(List.of("main/app9", "main/app2"), texts(xml, "Package/app/item/@path"));
        assertEquals(List.of("app9", "app2"), MetaDataOperationUtil.getAppNumberListFromDatamodel(new File(xml)));

        String none = tmp.resolve("none").toString();
        assertThrows(KDBizException.class, () -> MetaOperationUtil.modifyCloudDataModelXml("c3", none));
        MetaOperationUtil.modifyAppNumberDataModelXml("a", "b", "c", none);
        assertEquals(List.of(), MetaDataOperationUtil.getAppNumberListFromDatamodel(new File(none)));
    }

    @Test
    void sqlXmlKeepsSchemaScriptsAheadOfPreinsertedData() throws Exception {
        String xml = tmp.resolve("app1.xml").toString();
        MetaOperationUtil.createOrWriteSQLXml(xml, List.of("dbschema/a.sql", "preinsdata/x.sql"), "sys", "dbschema");
        MetaOperationUtil.createOrWriteSQLXml(xml, List.of("dbschema/b.sql", "dbschema/a.sql", "dbschema/c.sql"), "sys", "dbschema");
        MetaOperationUtil.createOrWriteSQLXml(xml, List.of("preinsdata/y.sql"), "sys", "preinsdata");
        assertEquals(List.of("dbschema/a.sql", "dbschema/b.sql", "dbschema/c.sql", "preinsdata/x.sql", "preinsdata/y.sql"),
                texts(xml, "DataModel/SqlScript"));
        MetaOperationUtil.deleteSqlInfoFromappXml(xml, List.of("app1/dbschema/b.sql", "preinsdata/x.sql"));
        assertEquals(List.of("dbschema/a.sql", "dbschema/c.sql", "preinsdata/y.sql"), texts(xml, "DataModel/SqlScript"));
        assertThrows(KDBizException.class,
                () -> MetaOperationUtil.deleteSqlInfoFromappXml(tmp.resolve("no.xml").toString(), List.of("a.sql")));

        assertEquals("app3.xml", MetaOperationUtil.createAppXml("app3", tmp.toString()));
        assertNull(MetaOperationUtil.createAppXml("app3", tmp.toString()));
        assertEquals(List.of("preinsdata/xml"), texts(tmp.resolve("app3.xml").toString(), "DataModel/@xmlpath"));
    }

    @Test
    void savePathPreparesAnAppOnce() throws Exception {
        String repo = tmp.toString();
        List<String> commit = new ArrayList<>();
        MetaOperationUtil.savePath(repo, "c1", "app1", "1.5", commit);
        MetaOperationUtil.savePath(repo, "c1", "app2", "1.5", commit);
        assertEquals(List.of(".gitkeep", "datamodel.xml", "app1.xml", ".gitkeep", "datamodel.xml", "app2.xml"), commit);
        String app = MetaPushGitFileHelper.appDir(repo, "c1", "1.5", "app1");
        assertTrue(new File(MetaPushGitFileHelper.metadataRepo(repo, "c1", "1.5", "app1"), ".gitkeep").exists());
        assertEquals(List.of(), texts(app + S + "app1.xml", "DataModel/SqlScript"));
        assertEquals(List.of("app1", "app2"),
                MetaDataOperationUtil.getAppNumberListFromDatamodel(new File(MetaPushGitFileHelper.cloudDatamodelXml(repo, "c1"))));
        commit.clear();
        MetaOperationUtil.savePath(repo, "c1", "app1", "1.5", commit);
        assertEquals(List.of(), commit);
    }

    @Test
    void filesAreSavedAndReadBack() throws Exception {
        String dir = tmp.resolve("x").toString();
        assertTrue(MetaPushGitOperationUtil.saveFile("f.xml", "<a><b>first</b></a>", dir));
        MetaPushGitOperationUtil.saveFile("f.xml", "<a><b>é</b></a>", dir);
        assertEquals("<a><b>é</b></a>", MetaPushGitOperationUtil.readFromRepository(dir, "f.xml"));
        assertEquals("nofile", MetaPushGitOperationUtil.readFromRepository(dir, "none.xml"));
        assertEquals("<a><b>é</b></a>", MetaOperationUtil.getContent(new File(dir, "f.xml")));
        assertNull(MetaOperationUtil.getContent(new File(dir, "none.xml")));
        Document doc = MetaOperationUtil.getXmlDocument(dir + S + "f.xml");
        assertEquals("é", doc.selectSingleNode("a/b").getText());
        MetaPushGitOperationUtil.saveFile("bad.xml", "<a>", dir);
        assertNull(MetaOperationUtil.getXmlDocument(dir + S + "bad.xml"));
        assertNull(MetaOperationUtil.getXmlDocument(dir + S + "none.xml"));
    }

    @Test
    void scriptFilesGoUnderTheProjectPath() throws Exception {
        List<String> commit = new ArrayList<>();
        List<MetaDataFileInfo> build = new ArrayList<>();
        MetaOperationUtil.saveKSCFile("p1", "main", "c1", "app1", "k1", "ksc body".getBytes(StandardCharsets.UTF_8), commit, build);
        MetaOperationUtil.saveTSFile("p1", "main", "c1", "app1", "t1", "ts body", "galaxy", commit);
        String root = MetaOperationUtil.getProjectGitPath("p1", "main");
        String ksc = "ks" + S + ".datamodel" + S + "c1" + S + "1.5" + S + "main" + S + "app1" + S + "metadata" + S + "k1.ksc";
        assertEquals(List.of("k1.ksc", "t1.ts"), commit);
        assertEquals(ksc, build.get(0).getFileName());
        assertEquals("ksc body", MetaPushGitOperationUtil.readFromRepository(root, ksc));
        assertEquals("ts body", MetaPushGitOperationUtil.readFromRepository(root, "ks/src/galaxy/c1/app1/t1.ts"));
    }

    @Test
    void consoleScriptIsExportedEncrypted() {
        DynamicObject row = Host.row("ScriptEntity", "number", "MyScript", "enginetype", "1", "script", "console.log(1)");
        DynamicObject script = MetaOperationUtil.getScripts(String.valueOf(row.getPkValue()));
        assertEquals("console.log(1)", script.getString("script"));
        assertNull(MetaOperationUtil.getScripts("999"));
        // the host stand-in's script encryption: bytes reversed, then Base64
        byte[] plain = Base64.getDecoder().decode(MetaOperationUtil.exportScriptCallBack(script));
        ArrayUtils.reverse(plain);
        String text = new String(plain, StandardCharsets.UTF_8);
        assertTrue(text.contains("<number>MyScript</number>") && text.contains("<script>console.log(1)</script>"), text);
    }

    @Test
    void workingPathsAndTheirCleanUp() throws Exception {
        String base = S + "DCSTempGitPath" + S + Host.TENANT + S + "dc1" + S;
        assertEquals(base + "NEW" + S + "p1" + S + "main" + S, MetaOperationUtil.getProjectGitPath("p1", "main"));
        MetaOperationUtil.createNewGitSign();
        String sign = SysParamsUtil.getValue("gitCurrentSign");
        String root = base + "NEW" + S + "p1" + sign + S + "main" + S;
        assertEquals(root, MetaOperationUtil.getProjectGitPath("p1", "main"));
        assertEquals(root + "datamodel" + S + "c1" + S + "1.5" + S + "main" + S + "a1" + S, MetaOperationUtil.getAppPath("p1", "main", "c1", "a1"));
        assertEquals(MetaOperationUtil.getAppPath("p1", "main", "c1", "a1") + "metadata" + S, MetaOperationUtil.getMetaDataPath("p1", "main", "c1", "a1"));
        assertEquals(base + "NEW" + S + "p17" + S, MetaOperationUtil.getProjectGitPathOld("p1", "7"));
        assertEquals(base + "NEW" + S + "p1" + S, MetaOperationUtil.getProjectGitPathOld("p1", null));

        // a working copy made under sign 11, then the sign changed
        SysParamsUtil.setValue("gitCurrentSign", "11");
        File old = new File(MetaOperationUtil.getProjectGitPath("p1", "main"), "sub/f.txt");
        FileUtils.writeStringToFile(old, "x", StandardCharsets.UTF_8);
        SysParamsUtil.setValue("gitCurrentSign", sign);
        SysParamsUtil.setValue("gitOldSign", "11_12");
        MetaOperationUtil.deleteOldPath("p1");
        assertFalse(old.exists());
        assertFalse(new File(MetaOperationUtil.getProjectGitPathOld("p1", "11")).exists());
        assertEquals(sign, SysParamsUtil.getValue("gitOldSign"));

        MetaPushGitOperationUtil.saveFile("f.txt", "x", root);
        assertTrue(MetaOperationUtil.deleteGitPath());
        assertFalse(new File(base).exists());
        assertFalse(MetaOperationUtil.deleteAllFilesOfDir(tmp.resolve("none").toFile()));
        File single = tmp.resolve("single.txt").toFile();
        FileUtils.writeStringToFile(single, "x", StandardCharsets.UTF_8);
        assertTrue(MetaOperationUtil.deleteAllFilesOfDir(single));
        assertFalse(single.exists());
    }

    @Test
    void pathBuilders() {
        assertEquals(S + "r" + S + "a" + S + "b", MetaPushGitFileHelper.join(S + "r" + S, "a", null, "b"));
        assertNull(MetaPushGitFileHelper.join(null));
        assertEquals("a", MetaPushGitFileHelper.join(null, "a"));
        assertEquals("r" + S + "datamodel", MetaPushGitFileHelper.datamodelDir("r"));
        assertEquals("d" + S + "datamodel.xml", MetaPushGitFileHelper.datamodelXml("d"));
        assertEquals("datamodel" + S + "c1" + S + "1.5" + S + "main" + S + "a1", MetaPushGitFileHelper.appRelativePath("c1", "1.5", "a1"));
    }

    @Test
    void deployFilesOfPageAppAndCloudJoinTheCommitLists() throws Exception {
        MetadataDao.deployMetadata("<DeployMetadata>\n<Id>F1</Id>\n<Number>demo_bill</Number>\n<Version>1</Version>\n</DeployMetadata>", null, null);
        MetadataDao.deployAppMetadata("<DeployAppMetadata>\n<Id>A1</Id>\n<Number>app1</Number>\n<DesignMetas><DesignAppMeta>\n<Id>A1</Id>\n</DesignAppMeta></DesignMetas>\n</DeployAppMetadata>", null);
        MetadataDao.deployCloud("<DeployMetadata>\n<Id>C1</Id>\n<Number>kdc1</Number>\n<DesignMetas><DesignCloudMeta>\n<Id>C1</Id>\n</DesignCloudMeta></DesignMetas>\n</DeployMetadata>");
        String repo = tmp.resolve("r1").toString();
        String repo2 = tmp.resolve("r2").toString();
        List<String> names = new ArrayList<>();
        List<MetaDataFileInfo> build = new ArrayList<>();
        MetaPushGitFileHelper.addPageToCommitFiles("F1", repo, names, "b", build, "c1", "app1");
        MetaPushGitFileHelper.addAppToCommitFiles("A1", repo, names, "b", build, "c1", "app1");
        assertEquals(List.of("demo_bill.dym", "app1.app"), names);
        assertEquals(List.of("b" + S + "demo_bill.dym", "b" + S + "app1.app"), build.stream().map(MetaDataFileInfo::getFileName).toList());
        assertTrue(MetaPushGitOperationUtil.readFromRepository(repo, "demo_bill.dym").contains("<Number>demo_bill</Number>"));

        MetaPushGitOperationUtil.saveFile("kdc1.cld", "old", repo2);
        names.clear();
        build.clear();
        MetaPushGitFileHelper.addCloudToCommitFiles("C1", List.of(repo, repo2), names, "d", build, "KDC1", null);
        assertEquals(List.of("KDC1.cld", "kdc1.cld", "KDC1.cld"), names);
        assertEquals(List.of("d" + S + "KDC1.cld"), build.stream().map(MetaDataFileInfo::getFileName).toList());
        assertArrayEquals(new String[]{"KDC1.cld"}, new File(repo2).list());
        assertTrue(MetaPushGitOperationUtil.readFromRepository(repo2, "KDC1.cld").contains("<Number>kdc1</Number>"));
    }

    @Test
    void unsafePathsAreRefused() throws Exception {
        String root = tmp.toString();
        assertEquals(tmp.toFile().getCanonicalFile().toPath().resolve("a/b.txt").toFile(), MetaOperationUtil.resolveSafeFile(root, "/a/b.txt"));
        for (String bad : new String[]{"../x", "a/../../x", "c:/x", "\\\\srv\\s", "//srv/s", " ", "a\u0000b"}) {
            assertThrows(KDBizException.class, () -> MetaOperationUtil.resolveSafeFile(root, bad), bad);
        }
        assertThrows(KDBizException.class, () -> MetaOperationUtil.validateRelativePath(null, "a"));
        Files.createSymbolicLink(tmp.resolve("out"), tmp.resolve("..").toAbsolutePath().normalize());
        assertThrows(KDBizException.class, () -> MetaOperationUtil.resolveSafeFile(root, "out/f"));
    }
}
