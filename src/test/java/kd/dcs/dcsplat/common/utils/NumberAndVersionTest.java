/*
 * Exercises DcsModelUtil's number checks, number changes, metadata XML and pulls, and version
 * comparison against a fresh RepoFixture per test. Each fixture holds a bare repository seeded
 * from standardRepo and a DcsStandInServer describing project p1, with DEV logged in. Outcomes are
 * read back through the fixture's head and log on master of the bare repository, through
 * MetadataDao for deployed files, and through checkOutUserInfo for who holds a checkout. A
 * metadata number check throws unless the form is checked out first, which is why most tests start
 * with checkOut. The "part" tests repeat key paths with the project's control scope limited to
 * cloud c1 and apps a1 and a2.
 */
package kd.dcs.dcsplat.common.utils;

import static kd.dcs.dcsplat.common.utils.RepoFixture.META;
import static kd.dcs.dcsplat.common.utils.RepoFixture.T;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alibaba.fastjson.JSON;

import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployFile;
import kd.dcs.dcsplat.common.api.VerCheck;
import kd.dcs.dcsplat.common.api.exception.CheckOutException;
import kd.dcs.dcsplat.common.response.DuplicateInfo;

/** Jobs 10-12: number checks, number changes, metadata xml and deployment, version comparison. */
class NumberAndVersionTest {

    /**
     * Joins all eight name fields in project, cloud, app and metadata order, so one string
     * comparison covers the whole report; a null report stays null.
     */
    private static String names(DuplicateInfo d) {
        return d == null ? null : String.join(",", d.getProjectNumber(), d.getProjectName(), d.getCloudNumber(),
                d.getCloudName(), d.getAppNumber(), d.getAppName(), d.getMetaNumber(), d.getMetaName());
    }

    /**
     * Returns the git email of whoever holds the checkout of the form, or null when nobody holds
     * it.
     */
    private static String holder(String number) throws Exception {
        var info = DcsModelUtil.checkOutUserInfo(number, "meta", "c1", "a1");
        return info == null ? null : info.getGitEmail();
    }

    @Test
    void sameNumberInAnotherAppIsReportedWithNames(@TempDir Path tmp) throws Exception {
        // try-with-resources makes close stop the server even when an assertion fails.
        try (RepoFixture f = new RepoFixture(tmp, "all", RepoFixture.standardRepo())) {
            DcsModelUtil.checkOut("a1_bill", "meta", "c1", "a1");
            // The number's own id, FORM01 in app a1, is not a duplicate, so the result is null.
            assertNull(DcsModelUtil.checkMetaNumber("a1_bill", "FORM01", "meta", "c1", "a1", false));
            // Asked with another id from app a2, the existing a1_bill in a1 is reported with its
            // full chain of numbers and names.
            DuplicateInfo d = DcsModelUtil.checkMetaNumber("a1_bill", "FORM99", "meta", "c1", "a2", true);
            assertEquals("p1,Project one,c1,Cloud one,a1,App one,a1_bill,Bill one", names(d));
        }
    }

    @Test
    void numberChecksFollowTheirRules(@TempDir Path tmp) throws Exception {
        try (RepoFixture f = new RepoFixture(tmp, "all", RepoFixture.standardRepo())) {
            // With no checkout at all, the check throws instead of returning a result.
            CheckOutException none = assertThrows(CheckOutException.class,
                    () -> DcsModelUtil.checkMetaNumber("a1_bill", "FORM01", "meta", "c1", "a1", false));
            assertEquals("当前单据未被签出。", none.getMessage());
            // LEAD checks out and DEV then checks, so the message names LEAD's email as the
            // holder.
            RepoFixture.login(RepoFixture.LEAD);
            DcsModelUtil.checkOut("a1_bill", "meta", "c1", "a1");
            RepoFixture.login(RepoFixture.DEV);
            CheckOutException other = assertThrows(CheckOutException.class,
                    () -> DcsModelUtil.checkMetaNumber("a1_bill", "FORM01", "meta", "c1", "a1", false));
            assertEquals("当前单据已被lead@example.com签出。", other.getMessage());

            var login = DcsModelUtil.checkLogin();
            // A number owned by one id counts as a duplicate only when queried with a different
            // id; for an app or a cloud, the last two fields repeat that app or cloud itself.
            assertEquals("p1,Project one,c1,Cloud one,a1,App one,a1_bill,Bill one",
                    names(DcsModelUtil.checkDuplicateNumber("a1_bill", "FORM99", "meta", "c1", "a1", login)));
            assertEquals("p1,Project one,c1,Cloud one,a1,App one,a1,App one",
                    names(DcsModelUtil.checkDuplicateNumber("a1", "APP99", "app", "c1", null, login)));
            assertNull(DcsModelUtil.checkDuplicateNumber("a1", "APP01", "app", "c1", null, login));
            assertEquals("p1,Project one,c1,Cloud one,a1,App one,c1,Cloud one",
                    names(DcsModelUtil.checkDuplicateNumber("c1", "CLD99", "cloud", null, null, login)));
            assertNull(DcsModelUtil.checkDuplicateNumber("c1", "CLD01", "cloud", null, null, login));

            // True only where the number is free: a1_bill is found even when asked under app a2,
            // a1_doc is absent, a2 and c1 exist, and a9 and c9 do not.
            assertFalse(DcsModelUtil.checkModifyNumber("a1_bill", "meta", "c1", "a1"));
            assertFalse(DcsModelUtil.checkModifyNumber("a1_bill", "meta", "c1", "a2"));
            assertTrue(DcsModelUtil.checkModifyNumber("a1_doc", "meta", "c1", "a1"));
            assertFalse(DcsModelUtil.checkModifyNumber("a2", "app", "c1", null));
            assertTrue(DcsModelUtil.checkModifyNumber("a9", "app", "c1", null));
            assertFalse(DcsModelUtil.checkModifyNumber("c1", "cloud", null, null));
            assertTrue(DcsModelUtil.checkModifyNumber("c9", "cloud", null, null));
        }
    }

    @Test
    void metadataNumberChangeRenamesFilesAndTheHold(@TempDir Path tmp) throws Exception {
        try (RepoFixture f = new RepoFixture(tmp, "all", RepoFixture.standardRepo())) {
            DcsModelUtil.checkOut("a1_bill", "meta", "c1", "a1");
            // A form rename moves both the .dym and its zh_CN .dymx file and adds one commit on
            // top of the seed.
            DcsModelUtil.modifyNumber("a1_bill", "a1_doc", "meta", "c1", "a1");
            assertEquals(List.of("dcs modifynumber:", "seed"), f.log());
            // The file content is carried over unchanged, so the moved .dym still names a1_bill;
            // only the paths change.
            assertEquals(RepoFixture.dym("FORM01", "a1_bill", T), f.head(META + "a1_doc.dym"));
            assertNotNull(f.head(META + "a1_doc.zh_CN.dymx"));
            assertNull(f.head(META + "a1_bill.dym"));
            assertNull(f.head(META + "a1_bill.zh_CN.dymx"));
            // The checkout moves with the rename, to the new number.
            assertEquals(RepoFixture.DEV, holder("a1_doc"));
            assertNull(holder("a1_bill"));
        }
    }

    @Test
    void appAndCloudNumberChangesRenameFoldersAndDatamodel(@TempDir Path tmp) throws Exception {
        try (RepoFixture f = new RepoFixture(tmp, "all", RepoFixture.standardRepo())) {
            // An app rename needs no checkout and moves the whole app folder, including forms and
            // the cloud file, to the new app number.
            DcsModelUtil.modifyNumber("a1", "a9", "app", "c1", "a1");
            String a9 = "datamodel/c1/1.5/main/a9/";
            // As with forms, the .app content keeps the old number; only its location changes.
            assertEquals(RepoFixture.app("APP01", "a1", T), f.head(a9 + "metadata/a9.app"));
            assertNotNull(f.head(a9 + "metadata/a9.zh_CN.appx"));
            assertNotNull(f.head(a9 + "metadata/a1_bill.dym"));
            assertNotNull(f.head(a9 + "a9.xml"));
            assertNull(f.head(META + "a1.app"));
            String model = f.head("datamodel/c1/datamodel.xml");
            // The item's id, name, pkname and path all take the new number, and no attribute equal
            // to "a1" remains.
            assertTrue(model.contains("<item id=\"a9\" name=\"a9\" pkname=\"c1-a9\" path=\"main/a9\"/>") && !model.contains("\"a1\""), model);

            // The cloud rename moves the whole cloud folder and rewrites the Package name and
            // every pkname prefix, including a2's, which was never touched.
            DcsModelUtil.modifyNumber("c1", "c9", "cloud", null, null);
            // Newest first: the cloud change commits with a "dcc" message, after the earlier app
            // change.
            assertEquals(List.of("dcc modifynumber:", "dcs modifynumber:", "seed"), f.log());
            assertEquals(RepoFixture.cld("CLD01", "c1", T), f.head("datamodel/c9/1.5/main/a9/metadata/c9.cld"));
            model = f.head("datamodel/c9/datamodel.xml");
            assertTrue(model.contains("<Package name=\"c9\">") && model.contains("pkname=\"c9-a2\""), model);
            assertNull(f.head("datamodel/c1/datamodel.xml"));
        }
    }

    @Test
    void failedPushRenamesTheHoldBack(@TempDir Path tmp) throws Exception {
        Map<String, String> files = RepoFixture.standardRepo();
        // Ignoring datamodel makes the push of the renamed files fail, which this test relies on.
        files.put(".gitignore", "datamodel\n");
        try (RepoFixture f = new RepoFixture(tmp, "all", files)) {
            DcsModelUtil.checkOut("a1_bill", "meta", "c1", "a1");
            RuntimeException e = assertThrows(RuntimeException.class,
                    () -> DcsModelUtil.modifyNumber("a1_bill", "a1_doc", "meta", "c1", "a1"));
            assertTrue(e.getMessage().contains(".gitignore禁止元数据上传"), e.getMessage());
            // After the failure the checkout is back on the old number and master has only the
            // seed commit, so nothing of the rename survives.
            assertEquals(RepoFixture.DEV, holder("a1_bill"));
            assertNull(holder("a1_doc"));
            assertEquals(List.of("seed"), f.log());
        }
    }

    @Test
    void metaXmlIsPulledIntoTheDataCentre(@TempDir Path tmp) throws Exception {
        try (RepoFixture f = new RepoFixture(tmp, "all", RepoFixture.standardRepo())) {
            // The result is a JSON array of DeployFile, language file first and then the .dym,
            // whose content equals the repository file.
            List<DeployFile> xml = JSON.parseArray(DcsModelUtil.getMetaXml("a1_bill", "meta", "c1", "a1"), DeployFile.class);
            assertEquals(List.of("a1_bill.zh_CN.dymx", "a1_bill.dym"),
                    xml.stream().map(DeployFile::getFileName).collect(Collectors.toList()));
            assertEquals(f.head(META + "a1_bill.dym"), xml.get(1).getFileContent());

            // Version 1 copies go into the data centre first, so the pull must replace each with
            // the repository text dated T.
            MetadataDao.deployMetadata(RepoFixture.dym("FORM01", "a1_bill", 1), null, null);
            MetadataDao.deployAppMetadata(RepoFixture.app("APP01", "a1", 1), null);
            MetadataDao.deployCloud(RepoFixture.cld("CLD01", "c1", 1));
            DcsModelUtil.pullMetaDataFromGit("a1_bill", "meta", "c1", "a1");
            assertTrue(MetadataDao.getFormDeployFile("FORM01").stream().anyMatch(d -> d.getFileContent().equals(RepoFixture.dym("FORM01", "a1_bill", T))));
            assertTrue(MetadataDao.getAppDeployFile("APP01").stream().anyMatch(d -> d.getFileContent().equals(RepoFixture.app("APP01", "a1", T))));
            assertTrue(MetadataDao.getCloudDeployFile("CLD01").stream().anyMatch(d -> d.getFileContent().equals(RepoFixture.cld("CLD01", "c1", T))));

            // Clouds and apps present in the repository give true and absent ones false; the
            // expected result for a form is false even though its file exists.
            assertTrue(DcsModelUtil.checkMetaExistGit("c1", "cloud", null, null));
            assertFalse(DcsModelUtil.checkMetaExistGit("c9", "cloud", null, null));
            assertTrue(DcsModelUtil.checkMetaExistGit("a1", "app", "c1", null));
            assertFalse(DcsModelUtil.checkMetaExistGit("a3", "app", "c1", null));
            assertFalse(DcsModelUtil.checkMetaExistGit("a1_bill", "meta", "c1", "a1"));
        }
    }

    /**
     * Renders each VerCheck as "type number result" so a whole list compares as strings.
     */
    private static List<String> results(List<VerCheck> list) {
        List<String> out = new ArrayList<>();
        list.forEach(v -> out.add(v.getMetaType() + " " + v.getNumber() + " " + v.getVersionResult()));
        return out;
    }

    @Test
    void versionsAreComparedWithTheDataCentre(@TempDir Path tmp) throws Exception {
        try (RepoFixture f = new RepoFixture(tmp, "all", RepoFixture.standardRepo())) {
            // in the repository, not yet in the data centre
            assertEquals(List.of("meta a1_bill 1"), results(DcsModelUtil.checkMetaVersion("a1_bill", "meta", "c1", "a1")));
            RepoFixture.dataCentre(T, T - 60000, T + 60000); // cloud the same, app older, form newer than git
            // Equal dates give 0, an older data centre gives 1 and a newer one gives -1; a2 has no
            // data centre row, so it also gives 1.
            assertEquals(List.of("cloud c1 0", "app a1 1", "app a2 1"), results(DcsModelUtil.checkMetaVersion("p1", "project", null, null)));
            assertEquals(List.of("app a1 1", "app a2 1"), results(DcsModelUtil.checkMetaVersion("c1", "cloud", null, null)));
            // An app check lists its forms before the app itself, while project and cloud checks
            // list only the cloud and apps.
            assertEquals(List.of("meta a1_bill -1", "app a1 1"), results(DcsModelUtil.checkMetaVersion("a1", "app", "c1", null)));
            assertEquals(List.of("meta a1_bill -1"), results(DcsModelUtil.checkMetaVersion("a1_bill", "meta", "c1", "a1")));
        }
    }

    @Test
    void partScopeMetaNumberChangeFindsTheProjectByTheApp(@TempDir Path tmp) throws Exception {
        // Under the "part" scope the project is found through app a1 in its limit list, so the
        // rename still lands in the repository.
        try (RepoFixture f = new RepoFixture(tmp, "part", RepoFixture.standardRepo())) {
            DcsModelUtil.checkOut("a1_bill", "meta", "c1", "a1");
            DcsModelUtil.modifyNumber("a1_bill", "a1_doc", "meta", "c1", "a1");
            assertNotNull(f.head(META + "a1_doc.dym"));
        }
    }

    @Test
    void partScopeDuplicateWithoutAppNumberSearchesTheCloud(@TempDir Path tmp) throws Exception {
        // With no app number given, the search covers the whole cloud and still finds a1_bill
        // under a1.
        try (RepoFixture f = new RepoFixture(tmp, "part", RepoFixture.standardRepo())) {
            assertEquals("p1,Project one,c1,Cloud one,a1,App one,a1_bill,Bill one", names(
                    DcsModelUtil.checkDuplicateNumber("a1_bill", "FORM99", "meta", "c1", null, DcsModelUtil.checkLogin())));
        }
    }

    @Test
    void partScopePullDeploysTheCloudFoundByItsNumber(@TempDir Path tmp) throws Exception {
        try (RepoFixture f = new RepoFixture(tmp, "part", RepoFixture.standardRepo())) {
            // Only the cloud is deployed beforehand; the pull finds it by the number c1 and
            // refreshes it to the repository text.
            MetadataDao.deployCloud(RepoFixture.cld("CLD01", "c1", 1));
            DcsModelUtil.pullMetaDataFromGit("a1_bill", "meta", "c1", "a1");
            assertTrue(MetadataDao.getCloudDeployFile("CLD01").stream().anyMatch(d -> d.getFileContent().equals(RepoFixture.cld("CLD01", "c1", T))));
        }
    }
}
