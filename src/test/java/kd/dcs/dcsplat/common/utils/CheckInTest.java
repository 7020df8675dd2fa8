/*
 * Checks DcsModelUtil.checkIn against a project repository built by RepoFixture, which also sets
 * up the login and the project. deployed() puts a cloud, an app and a form into the host metadata
 * store and the data centre under one timestamp. Each test serializes deploy files with Gson and
 * checks the pushed result: f.log() gives commit messages newest first, ending with the fixture's
 * seed commit, and f.head reads a file at the head commit.
 */
package kd.dcs.dcsplat.common.utils;

import static kd.dcs.dcsplat.common.utils.RepoFixture.T;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.Gson;

import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployFile;
import kd.dcs.dcsplat.common.api.exception.CheckInException;
import kd.dcs.dcsplat.common.api.exception.FliePathErrorException;
import kd.dcs.dcsplat.common.api.exception.NoPermissionException;

/** Job 9: check-in of a metadata, an app and a cloud into the project's bare repository. */
class CheckInTest {
    /**
     * The single repository folder where the app, the cloud and the metadata files all land.
     */
    private static final String DIR = "datamodel/c1/1.5/main/a1/metadata/";

    /** Deploys the files into the host's metadata store, as the data centre holds them. */
    private static Map<String, String> deployed(long t) {
        // appFiles maps each repository path to its expected XML; the path's extension decides
        // which MetadataDao deploy call receives it.
        Map<String, String> files = RepoFixture.appFiles("c1", "a1", "APP01", "CLD01", "FORM01", t);
        files.forEach((path, xml) -> {
            if (path.contains(".app")) {
                MetadataDao.deployAppMetadata(xml, null);
            } else if (path.contains(".cld")) {
                MetadataDao.deployCloud(xml);
            } else {
                MetadataDao.deployMetadata(xml, null, null);
            }
        });
        // The data-centre times are set to t as well, so the store and the data centre describe
        // the same version.
        RepoFixture.dataCentre(t, t, t);
        return files;
    }

    @Test
    void metadataIsCommittedWithItsAppAndCloud(@TempDir Path tmp) throws Exception {
        try (RepoFixture f = new RepoFixture(tmp, "all", Map.of())) {
            Map<String, String> files = deployed(T);
            // The metadata is checked out first, because a check-in is refused while the metadata
            // is held by someone else.
            DcsModelUtil.checkOut("a1_bill", "meta", "c1", "a1");
            String metaXml = new Gson().toJson(MetadataDao.getFormDeployFile("FORM01"));
            DcsModelUtil.checkIn(metaXml, "a1_bill", "meta", "c1", "a1", "first", false);

            // One metadata check-in produces three commits on top of the seed, carrying its app
            // and cloud along with it.
            assertEquals(List.of("dcs checkin->first", "dcs checkin->first", "dcs checkin->first", "seed"), f.log());
            for (Map.Entry<String, String> e : files.entrySet()) {
                assertEquals(e.getValue(), f.head(e.getKey()), e.getKey());
            }
            assertTrue(f.head("datamodel/c1/datamodel.xml").contains("pkname=\"c1-a1\""));
            assertTrue(f.head("datamodel/c1/1.5/main/a1/a1.xml").contains("dympath=\"metadata\""));
            // After a successful check-in, nobody holds the metadata any more.
            assertNull(DcsModelUtil.checkOutUserInfo("a1_bill", "meta", "c1", "a1"), "the hold is released");
        }
    }

    @Test
    void appAndCloudAreCheckedIn(@TempDir Path tmp) throws Exception {
        try (RepoFixture f = new RepoFixture(tmp, "all", Map.of())) {
            deployed(T);
            String appXml = new Gson().toJson(MetadataDao.getAppDeployFile("APP01"));
            // An app check-in makes two commits and writes the app and cloud files but no metadata
            // file.
            DcsModelUtil.checkIn(appXml, "a1", "app", "c1", "a1", "app", false);
            assertEquals(List.of("dcs checkin->app", "dcs checkin->app", "seed"), f.log());
            assertEquals(RepoFixture.app("APP01", "a1", T), f.head(DIR + "a1.app"));
            assertEquals(RepoFixture.cld("CLD01", "c1", T), f.head(DIR + "c1.cld"));
            assertNull(f.head(DIR + "a1_bill.dym"));

            // Redeploying with a timestamp 5000 ms later gives the cloud check-in a new version to
            // push.
            deployed(T + 5000);
            String cloudXml = new Gson().toJson(MetadataDao.getCloudDeployFile("CLD01"));
            // A cloud check-in passes null for the app.
            DcsModelUtil.checkIn(cloudXml, "c1", "cloud", "c1", null, "cloud", false);
            assertEquals("dcs checkin->cloud", f.log().get(0));
            assertEquals(RepoFixture.cld("CLD01", "c1", T + 5000), f.head(DIR + "c1.cld"));
        }
    }

    @Test
    void refusedCheckInsPushNothingUnlessForced(@TempDir Path tmp) throws Exception {
        try (RepoFixture f = new RepoFixture(tmp, "all", Map.of())) {
            String metaXml = new Gson().toJson(List.of(new DeployFile("a1_bill.dym", RepoFixture.dym("FORM01", "a1_bill", T))));
            // A login that is not a project member is refused with NoPermissionException.
            RepoFixture.login("stranger@example.com");
            assertThrows(NoPermissionException.class,
                    () -> DcsModelUtil.checkIn(metaXml, "a1_bill", "meta", "c1", "a1", "x", false));

            RepoFixture.login(RepoFixture.LEAD);
            DcsModelUtil.checkOut("a1_bill", "meta", "c1", "a1");
            RepoFixture.login(RepoFixture.DEV);
            // When another member holds the check-out, a non-forced check-in fails with
            // CheckInException.
            CheckInException e = assertThrows(CheckInException.class,
                    () -> DcsModelUtil.checkIn(metaXml, "a1_bill", "meta", "c1", "a1", "x", false));
            assertEquals("当前用户无权签入。", e.getMessage());

            // A deploy-file path that climbs out of the repository is rejected even with force
            // set.
            String escaping = new Gson().toJson(List.of(new DeployFile("../../../../x.dym", "x")));
            assertThrows(FliePathErrorException.class,
                    () -> DcsModelUtil.checkIn(escaping, "a1_bill", "meta", "c1", "a1", "x", true));
            // None of the refused attempts committed anything beyond the seed.
            assertEquals(List.of("seed"), f.log());

            // Forcing the check-in overrides the lead's check-out and pushes the file.
            DcsModelUtil.checkIn(metaXml, "a1_bill", "meta", "c1", "a1", "forced", true);
            assertEquals(List.of("dcs checkin->forced", "seed"), f.log());
            assertEquals(RepoFixture.dym("FORM01", "a1_bill", T), f.head(DIR + "a1_bill.dym"));
        }
    }
}
