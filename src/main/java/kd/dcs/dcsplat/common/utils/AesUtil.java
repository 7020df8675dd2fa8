/*
 * Encrypts and decrypts text with AES-GCM under a Base64 key that generateAESKey can make. encrypt
 * and decrypt both build their Cipher through cipher, which fixes the 128-bit tag length.
 */
package kd.dcs.dcsplat.common.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM for the saved GitLab account. The key is Base64 text; each cipher text is the Base64 of
 * a fresh 12-byte IV followed by the encrypted bytes and tag.
 */
public class AesUtil {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH = 128;

    /**
     * 生成随机AES密钥(128位)，Base64编码
     */
    public static String generateAESKey() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        // 128 bits is 16 bytes, which Base64 writes as 24 characters.
        generator.init(128);
        return Base64.getEncoder().encodeToString(generator.generateKey().getEncoded());
    }

    public static String encrypt(String content, String key) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(content.getBytes(StandardCharsets.UTF_8));
        // A 5-byte text gives 12 IV bytes, 5 encrypted bytes and a 16-byte tag, 33 bytes in all,
        // which Base64 writes as 44 characters. A fresh random IV on each call makes the output
        // differ from call to call for the same text.
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(IV_LENGTH + out.length).put(iv).put(out).array());
    }

    public static String decrypt(String content, String key) throws Exception {
        byte[] all = Base64.getDecoder().decode(content);
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(all, IV_LENGTH));
        // The first 12 bytes are the IV and the rest is cipher text plus tag; a wrong key or
        // altered input makes doFinal throw rather than return text.
        return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"), new GCMParameterSpec(TAG_LENGTH, iv));
        return cipher;
    }
}
