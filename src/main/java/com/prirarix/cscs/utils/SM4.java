/*
 * Encrypts and decrypts strings with SM4 in ECB mode with PKCS#5 padding through Bouncy Castle,
 * handing ciphertext out as lowercase hex and reading it back from hex. Three key sources share
 * the private encrypt/decrypt pair: a random key made when the shared instance is built, a key
 * derived from a custId, and a key string from the caller. Each decrypt method undoes its matching
 * encrypt only with the same key.
 */
package com.prirarix.cscs.utils;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.security.SecureRandom;
import java.security.Security;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SM4 {

    private static final String ALGORITHM = "SM4/ECB/PKCS5Padding";
    private static final String PROVIDER = "BC";

    private static volatile SM4 instance = null;
    /**
     * Sixteen bytes because SM4 takes a 128-bit key; it is filled once in the constructor and kept
     * only in memory, so text from encrytSm4NoKey decrypts only through this instance in the same
     * process.
     */
    private final byte[] noKeyFixedKey = new byte[16];

    static {
        // Registers Bouncy Castle under "BC" once per JVM, since Cipher.getInstance below looks
        // the provider up by that name and would fail without it.
        if (Security.getProvider(PROVIDER) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 私有化符合单例模式的构造函数，用于生成noKey加密用的固定密钥
     */
    private SM4(){
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(noKeyFixedKey);
    }

    public static SM4 getInstance(){
        if (instance == null) {
            synchronized(SM4.class){
                if (instance == null) {
                    instance = new SM4();
                }
            }
        }
        return instance;
    }

    /**
     * 使用指定密钥加密
     * @param data byte加密数据
     * @param key byte加密密钥
     * @return byte加密数据
     */
    private byte[] encrypt(byte[] data, byte[] key) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, "SM4");
        Cipher cipher = Cipher.getInstance(ALGORITHM, PROVIDER);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        // PKCS#5 padding rounds the length up to the next multiple of 16 and adds a whole block
        // when already aligned: 20 bytes give 32, and 16 bytes also give 32.
        return cipher.doFinal(data);
    }

    /**
     * 使用指定密钥解密
     * @param data byte加密数据
     * @param key byte加密密钥
     * @return byte解密后数据
     */
    private byte[] decrypt(byte[] data, byte[] key) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, "SM4");
        Cipher cipher = Cipher.getInstance(ALGORITHM, PROVIDER);
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        return cipher.doFinal(data);

    }

    /**
     * 使用实例内属性固定密钥对字符串进行SM4加密（不接受外部指定密钥）
     * @param  data String加密数据
     * @return String加密数据
     */
    public String encrytSm4NoKey(String data) throws Exception {
        byte[] encrypted = this.encrypt(data.getBytes(UTF_8),noKeyFixedKey);
        return Hex.encodeHexString(encrypted);
    }

    /**
     * 使用实例内属性固定密钥对字符串进行SM4解密（不接受外部指定密钥）
     * @param  data String解密数据
     * @return String解密数据
     */
    public String decryptSm4NoKey(String data) throws Exception {
        byte[] encrypted = Hex.decodeHex(data.toCharArray());
        byte[] decrypted = decrypt(encrypted,noKeyFixedKey);
        return new String(decrypted, UTF_8);
    }

    // 取custId的Base64编码前16位作为密钥
    public String getErpSymmetryKey(String custId){
        // Base64 of custId cut to 16 ASCII characters gives the 16-byte SM4 key. custId needs at
        // least 10 UTF-8 bytes: 9 bytes encode to only 12 characters and substring throws, while
        // 12 bytes encode to exactly 16, used whole.
        return Base64.getEncoder().encodeToString(custId.getBytes(UTF_8)).substring(0,16);
    }

    /**
     * 使用由custId派生的密钥对字符串进行SM4加密
     * @param  data String加密数据
     * @return String加密数据
     */
    public String encryptErpSm4(String data, String custId) throws Exception {
        String key = getErpSymmetryKey(custId);
        byte[] encrypted = this.encrypt(data.getBytes(UTF_8), key.getBytes(UTF_8));
        return Hex.encodeHexString(encrypted);
    }

    /**
     * 使用由custId派生的密钥对字符串进行SM4解密
     * @param  data String解密数据
     * @return String解密数据
     */
    public String decryptErpSm4(String data, String custId) throws Exception {
        String key = getErpSymmetryKey(custId);
        byte[] encrypted = Hex.decodeHex(data.toCharArray());
        byte[] decrypted = decrypt(encrypted,key.getBytes(UTF_8));
        return new String(decrypted, UTF_8);
    }

    /**
     * 使用随机密钥对字符串进行SM4加密(新)
     * @param  data String加密数据
     * @return String加密数据
     */
    public String encryptErpNewSm4(String data,String rdmKey) throws Exception {
        // The key string's UTF-8 bytes are used as the key directly, so it must encode to exactly
        // 16 bytes, for example 16 ASCII characters, for SM4 to accept it.
        byte[] encrypted = this.encrypt(data.getBytes(UTF_8), rdmKey.getBytes(UTF_8));
        return Hex.encodeHexString(encrypted);
    }

    /**
     * 使用随机密钥对字符串进行SM4解密
     * @param  data String解密数据
     * @return String解密数据
     */
    public String decryptErpNewSm4(String data,String rdmKey) throws Exception {
        byte[] encrypted = Hex.decodeHex(data.toCharArray());
        byte[] decrypted = decrypt(encrypted,rdmKey.getBytes(UTF_8));
        return new String(decrypted, UTF_8);
    }

}
