/*
 * Checks the cloud, app and metadata tree that WarehouseUtil reads from a repository's files. Each
 * test copies the resources/repotree fixture into project p1's git path for branch main.
 * getGitFile lists the clouds and their apps, and loadMetaDataAndSql then fills each app's
 * metadata, SQL, script, balance-rule and cr lists, which stay unset until it runs. Helpers index
 * the result by number so that assertions can look items up, and the global language is reset
 * afterwards because one test switches it to en_US.
 */
package kd.dcs.dcsplat.common.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.lang.Lang;
import kd.dcs.dcsplat.common.Host;
import kd.dcs.dcsplat.common.model.MetaDataFileInfo;
import kd.dcs.dcsplat.common.model.gitfile.AppGitInfo;
import kd.dcs.dcsplat.common.model.gitfile.CloudGitInfo;
import kd.dcs.dcsplat.common.model.gitfile.GitlabFile;
import kd.dcs.dcsplat.common.model.gitfile.MetaDataGitInfo;
import kd.dcs.dcsplat.common.model.gitfile.MetaTypeEnum;

/** Job 19: the repository's cloud / app / metadata tree (test data: resources/repotree). */
class RepositoryTreeTest {
    /**
     * The metadata folder of app a1 in cloud c1 under "1.5/main"; the expected relative file names
     * are built from it.
     */
    private static final String META = "datamodel/c1/1.5/main/a1/metadata/";

    @TempDir
    Path tmp;
    /**
     * The project folder with a trailing separator; the fixture is copied here and it is passed to
     * loadMetaDataAndSql as the root.
     */
    private String git;

    @BeforeEach
    void copyRepository() throws Exception {
        // getProjectGitPath is "<fixed root>/<tenant>/<data centre>/NEW/<project>/<branch>/" with the fixed root
        // /DCSTempGitPath; a tenant id leading back out of that root puts the project folder in the temp dir.
        Files.createDirectories(Path.of(File.separator + "DCSTempGitPath"));
        Host.reset(7L).setTenantId(".." + tmp);
        git = MetaOperationUtil.getProjectGitPath("p1", "main");
        // tmp is new for each test, so a file that one test breaks or deletes never reaches the
        // next test.
        FileUtils.copyDirectory(new File(getClass().getResource("/repotree").toURI()), new File(git));
    }

    @AfterEach
    void defaultLang() {
        // Lang is process-wide, so leaving en_US set would change the names that other tests read.
        Lang.set(Lang.zh_CN);
    }

    /** getGitFile, then each app loaded as the tree loads it when opened. */
    private Map<String, CloudGitInfo> load() {
        List<CloudGitInfo> clouds = WarehouseUtil.getGitFile("p1", "main");
        for (CloudGitInfo cloud : clouds) {
            for (AppGitInfo app : cloud.getAppInfoList()) {
                WarehouseUtil.loadMetaDataAndSql(app.getAppXmlPath(), git, cloud, app, "p1", "main");
            }
        }
        // Collectors.toMap throws on a duplicate cloud number, so two clouds with the same number
        // would fail the test here.
        return clouds.stream().collect(Collectors.toMap(CloudGitInfo::getCloudNumber, c -> c));
    }

    private static Map<String, AppGitInfo> apps(CloudGitInfo cloud) {
        return cloud.getAppInfoList().stream().collect(Collectors.toMap(AppGitInfo::getAppNumber, a -> a));
    }

    private static MetaDataGitInfo meta(AppGitInfo app, MetaTypeEnum type) {
        // orElseThrow fails the test when an app has no entry of the type asked for.
        return app.getMetaDataInfoList().stream().filter(m -> m.getMetaType() == type).findFirst().orElseThrow();
    }

    @Test
    void treeIsReadFromTheRepositoryFiles() {
        // These rows supply names for the cloud c2 and the app a2; the app b1 has no row and no
        // name, so its name is its number.
        Host.row("bos_devportal_bizcloud", "number", "c2", "name", "Cloud two");
        Host.row("bos_devportal_bizapp", "number", "a2", "name", "App two");
        Map<String, CloudGitInfo> clouds = load();

        assertEquals("Cloud one", clouds.get("c1").getName());
        assertEquals("Cloud two", clouds.get("c2").getName());
        Map<String, AppGitInfo> apps = apps(clouds.get("c1"));
        assertEquals("App two", apps.get("a2").getName());
        assertEquals("b1", apps(clouds.get("c2")).get("b1").getName());
        AppGitInfo a1 = apps.get("a1");
        assertEquals("App one", a1.getName());
        assertEquals("GRP01", a1.getAppGroupInfoList().get(0).getAppGroupId());

        MetaDataGitInfo bill = meta(a1, MetaTypeEnum.METADATA);
        assertEquals("a1_bill", bill.getNumber());
        assertEquals("Bill one", bill.getName());
        assertEquals("FORM01", bill.getId());
        // Versions are millisecond timestamps taken from the modify date in the metadata file.
        assertEquals(1700000400000L, bill.getVersion());
        assertEquals("Group one", bill.getAppGroupInfo().getAppGroupName());
        assertEquals(META + "a1_bill.dym", bill.getRelativeFileName());
        MetaDataGitInfo cloud = meta(a1, MetaTypeEnum.CLOUD);
        assertEquals("CLD01", cloud.getId());
        assertEquals(1700000300000L, cloud.getVersion());
        assertEquals(META + "c1.zh_CN.cldx", cloud.getLangFileList().get(0).getRelativeFileName());
        // the app has no modify date: its version is the create date
        assertEquals(1700000100000L, meta(a1, MetaTypeEnum.APP).getVersion());

        // The SQL number joins cloud, app and file name with hyphens: c1, a1 and a1_t.sql give
        // "c1-a1-a1_t.sql".
        assertEquals("c1-a1-a1_t.sql", a1.getSqlInfoList().get(0).getNumber());
        assertEquals("datamodel/c1/1.5/main/a1/dbschema/a1_t.sql", a1.getSqlInfoList().get(0).getRelativeFileName());
        // Script files are found under a "ks/." prefix in front of the app's metadata path.
        assertEquals("ks/.datamodel/c1/1.5/main/a1/metadata/a1_script.ksc", a1.getKscInfoList().get(0).getRelativeFileName());
        assertEquals("Balance rule one", a1.getBurInfoList().get(0).getName());
        assertEquals(1700000500000L, a1.getBurInfoList().get(0).getVersion());
        assertEquals("CR01", a1.getCrInfoList().get(0).getId());
        assertEquals(1700000600000L, a1.getCrInfoList().get(0).getVersion());

        List<CloudGitInfo> list = List.copyOf(clouds.values());
        assertSame(a1.getBurInfoList().get(0), WarehouseUtil.findMetaDataFromCloudList(list, "a1_bur", MetaTypeEnum.BUR));
        // Cloud, app and number are matched ignoring case, and the very same instance held in the
        // tree is returned.
        assertSame(bill, WarehouseUtil.getGitFileInfoByCloudList(list, "C1", "A1", "metadata", "A1_BILL"));
        GitlabFile cr = WarehouseUtil.getGitFileInfoByCloudList(list, "c1", "a1", "cr", "a1_cr");
        // A cr entry expands into its main file followed by its language file.
        assertEquals(List.of(META + "a1_cr.cr", META + "a1_cr.zh_CN.crx"), WarehouseUtil.getMetaDataByGitFile(cr, "c1", "a1")
                .stream().map(MetaDataFileInfo::getFileName).collect(Collectors.toList()));
    }

    @Test
    void userLanguagePicksTheLanguageFileElseTheNumber() {
        Lang.set(Lang.en_US);
        Map<String, CloudGitInfo> clouds = load();
        assertEquals("App one (en)", apps(clouds.get("c1")).get("a1").getName());
        // en_US has no language file for the clouds, so each cloud's name falls back to its number
        // and the bill's name is null.
        assertEquals("c1", clouds.get("c1").getName());
        assertEquals("c2", clouds.get("c2").getName());
        assertNull(meta(apps(clouds.get("c1")).get("a1"), MetaTypeEnum.METADATA).getName());
    }

    @Test
    void unreadableFilesAndMissesAreSkipped() throws Exception {
        // The empty c3 folder produces no cloud, and the bad XML still produces an entry whose
        // number comes from its file name but whose id is null.
        Files.createDirectories(Path.of(git, "datamodel", "c3"));
        Files.writeString(Path.of(git, META, "a1_bad.dym"), "not xml");
        FileUtils.deleteDirectory(new File(git, "ks"));
        Map<String, CloudGitInfo> clouds = load();
        assertEquals(2, clouds.size());
        MetaDataGitInfo bad = apps(clouds.get("c1")).get("a1").getMetaDataInfoList().stream()
                .filter(m -> "a1_bad".equals(m.getNumber())).findFirst().orElseThrow();
        assertNull(bad.getId());

        List<CloudGitInfo> list = List.copyOf(clouds.values());
        // The lookup also filters by type: a1_bill is METADATA, so asking for it as BUR gives
        // null.
        assertNull(WarehouseUtil.findMetaDataFromCloudList(list, "a1_bill", MetaTypeEnum.BUR));
        assertNull(WarehouseUtil.getGitFileInfoByCloudList(list, "c9", "a1", "metadata", "a1_bill"));
        // an app with no ks/ script folder yet: a script of the data centre is not in git
        assertNull(WarehouseUtil.getGitFileInfoByCloudList(list, "c1", "a1", "ksc", "a1_script"));
        // an app not loaded yet has none of its lists
        List<CloudGitInfo> unloaded = WarehouseUtil.getGitFile("p1", "main");
        for (String type : List.of("sql", "ksc", "bur", "cr", "metadata")) {
            assertNull(WarehouseUtil.getGitFileInfoByCloudList(unloaded, "c1", "a1", type, "a1_bill"), type);
        }
        // A blank app number gives an empty list, and p2 has no folder, so its tree is empty.
        assertTrue(WarehouseUtil.getMetaDataByGitFile(bad, "c1", " ").isEmpty());
        assertTrue(WarehouseUtil.getGitFile("p2", "main").isEmpty());
    }
}
