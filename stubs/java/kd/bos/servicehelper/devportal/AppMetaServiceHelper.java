/* Stand-in for the host platform's app metadata service: the app files kept by MetadataDao; not the host's code. */
package kd.bos.servicehelper.devportal;

import java.util.List;

import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployFile;

public class AppMetaServiceHelper {
    public static List<DeployFile> getAppDeployFile(String bizAppId) {
        return MetadataDao.getAppDeployFile(bizAppId);
    }
}
