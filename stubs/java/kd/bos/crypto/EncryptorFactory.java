/* Stand-in for the host platform's symmetric encryptor factory: plain javax.crypto; not the host's code. */
package kd.bos.crypto;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptorFactory {
    private static final int IV_LENGTH = 12;

    public static Encryptor getEncryptor(String transformation) {
        return new Encryptor(transformation);
    }

    /** GCM cipher keyed by the key text's UTF-8 bytes; the text is Base64 of the IV followed by the cipher text. */
    public static class Encryptor {
        private final String transformation;

        Encryptor(String transformation) {
            this.transformation = transformation;
        }

        public String encrypt(String content, String key, int tagLength) throws Exception {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv, tagLength).doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + out.length).put(iv).put(out).array());
        }

        public String decrypt(String content, String key, int tagLength) throws Exception {
            byte[] all = Base64.getDecoder().decode(content);
            Cipher c = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(all, IV_LENGTH), tagLength);
            return new String(c.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), StandardCharsets.UTF_8);
        }

        private Cipher cipher(int mode, String key, byte[] iv, int tagLength) throws Exception {
            String algorithm = transformation.split("/")[0];
            Cipher c = Cipher.getInstance(transformation);
            c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm), new GCMParameterSpec(tagLength, iv));
            return c;
        }
    }
}
