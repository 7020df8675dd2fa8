/* Stand-in for the host platform: the deployment mode service. Not the host's code. */
package kd.bos.license.api;

public interface ILicenseService {
    int getModeType();
}
