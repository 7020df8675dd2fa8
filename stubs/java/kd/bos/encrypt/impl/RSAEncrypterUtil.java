/* Stand-in for the host platform's RSA helper: plain javax.crypto RSA with Base64 text; not the host's code. */
package kd.bos.encrypt.impl;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class RSAEncrypterUtil {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /** The public key from its Base64 X.509 encoding. */
    public static PublicKey getPublicKey(String base64Key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64Key)));
    }

    /** Encrypts with either key of the pair (the client uses the public key, the server its private key). */
    public static String encrypt(String content, Key key) throws Exception {
        Cipher c = Cipher.getInstance(TRANSFORMATION);
        c.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(c.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    /** Decrypts with the other key of the pair. */
    public static String decrypt(String content, Key key) throws Exception {
        Cipher c = Cipher.getInstance(TRANSFORMATION);
        c.init(Cipher.DECRYPT_MODE, key);
        return new String(c.doFinal(Base64.getDecoder().decode(content)), StandardCharsets.UTF_8);
    }
}
