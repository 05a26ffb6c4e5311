/*
 * Stand-in for the host platform's certificate-content encryption. encryptProxyCert encrypts with
 * AES/GCM under a key derived from the customer ID and writes the cipher version before the Base64
 * text ("1$..."), as AESCipherSecurity reads it back; decryptProxyCert reverses it.
 */
package kd.ebg.egf.common.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {

    public static final int CIPHER_VERSION = 1;

    private static final int IV_LENGTH = 12;

    private DesUtil() {
    }

    public static String encryptProxyCert(byte[] plainBytes, String customID) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, customID, iv);
            byte[] encrypted = cipher.doFinal(plainBytes);
            byte[] stored = ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(iv).put(encrypted).array();
            return CIPHER_VERSION + "$" + Base64.getEncoder().encodeToString(stored);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("certificate encryption failed", e);
        }
    }

    public static byte[] decryptProxyCert(byte[] storedBytes, String customID, int cipherVersion, String certID) {
        if (cipherVersion != CIPHER_VERSION) {
            throw new IllegalArgumentException("unsupported cipher version " + cipherVersion + " of certificate " + certID);
        }
        try {
            byte[] iv = Arrays.copyOfRange(storedBytes, 0, IV_LENGTH);
            return cipher(Cipher.DECRYPT_MODE, customID, iv).doFinal(storedBytes, IV_LENGTH, storedBytes.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("certificate " + certID + " cannot be decrypted", e);
        }
    }

    private static Cipher cipher(int mode, String customID, byte[] iv) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(customID.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
