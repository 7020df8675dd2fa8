/* Stand-in for the host platform: tenant properties, read from the JVM's system properties. Not the host's code. */
package kd.bos.session;

public class SystemPropertyUtils {
    public static String getProptyByTenant(String key, String tenantId) {
        return System.getProperty(key);
    }
}
