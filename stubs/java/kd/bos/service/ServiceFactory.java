/* Stand-in for the host platform: hands out the host services the project asks for. Not the host's code.
 * The deployment mode comes from the system property "licenseModeType" (default 2); it gates nothing. */
package kd.bos.service;

import kd.bos.license.api.ILicenseService;

public class ServiceFactory {
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (type == ILicenseService.class) {
            ILicenseService service = () -> Integer.parseInt(System.getProperty("licenseModeType", "2"));
            return (T) service;
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }
}
