/* Stand-in for the host platform's script encryption: a plain reversible transform (bytes reversed, then Base64), not the host's. */
package kd.sdk.kingscript.lib.crypto.meta;

import java.util.Base64;

public class MetaCryptoUtil {
    public static byte[] encrypt(byte[] content) {
        byte[] r = new byte[content.length];
        for (int i = 0; i < content.length; i++) {
            r[i] = content[content.length - 1 - i];
        }
        return Base64.getEncoder().encode(r);
    }
}
