/*
 * Generates SM2 key pairs on the sm2p256v1 curve and signs or verifies data with SM2-with-SM3,
 * using one shared instance obtained through getInstance. SM2Generate returns Base64 of the keys'
 * standard encodings, X.509 for the public key and PKCS#8 for the private one. erpSign and
 * erpSignVerify decode exactly those formats, so strings from the map feed them directly. Both
 * turn every failure into a logged null or false rather than an exception.
 */
package com.prirarix.cscs.utils;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SM2 {
    private static final Logger logger = LoggerFactory.getLogger(SM2.class);
    //SM2算法使用的BC提供者
    private BouncyCastleProvider bouncyCastleProvider = new BouncyCastleProvider();

    private static volatile SM2 instance = null;

    /**
     * 私有化符合单例模式的构造函数
     */
    private SM2(){
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from each building
     * one; the volatile field ensures others see it fully constructed.
     */
    public static SM2 getInstance(){
        if (instance == null) {
            synchronized(SM2.class){
                if (instance == null) {
                    instance = new SM2();
                }
            }
        }
        return instance;
    }

    /**
     * 生成公私钥对
     * @throws NoSuchAlgorithmException
     * @throws InvalidAlgorithmParameterException
     */
    public Map<String, String> SM2Generate(String custId)
            throws InvalidAlgorithmParameterException, NoSuchAlgorithmException {
        Map<String,String> keyMap = new HashMap<>();
        KeyPair keyPair = getKeyPair();
        String publicKey = Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
        String privateKey = Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded());
        keyMap.put("public",publicKey);
        keyMap.put("private",privateKey);
        return keyMap;
    }

    /**
     * 产生密钥对
     * @throws NoSuchAlgorithmException
     * @throws InvalidAlgorithmParameterException
     */
    public KeyPair getKeyPair() throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        ECGenParameterSpec sm2Spec = new ECGenParameterSpec("sm2p256v1");
        // 获取一个椭圆曲线类型的密钥对生成器
        final KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC",bouncyCastleProvider);
        // 使用SM2算法域参数集执行密钥对生成器
        kpg.initialize(sm2Spec);
        // 获取密钥对
        SecureRandom random = new SecureRandom();
        // This second initialize replaces the first, and both name the same curve, so the
        // generator ends on sm2p256v1 drawing randomness from this SecureRandom.
        kpg.initialize(sm2Spec,random);
        return kpg.generateKeyPair();
    }

    /**
     * SM2签名，失败时返回null
     * @throws Exception
     */
    public byte[] erpSign(String plainText, String privkey) throws Exception {
        try {
            byte[] decodeBase64 = Base64.getDecoder().decode(privkey);
            // The provider object is handed straight to each getInstance call, so these lookups do
            // not depend on Bouncy Castle being registered with java.security.Security.
            KeyFactory keyFactory = KeyFactory.getInstance("EC", bouncyCastleProvider);
            PrivateKey pk = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(decodeBase64));
            // The algorithm is named by the dotted OID string of SM2-with-SM3, which the provider
            // maps to its SM2 signer; the verifier uses the same name so both sides agree.
            String sigAlg = GMObjectIdentifiers.sm2sign_with_sm3.toString();
            Signature signature = Signature.getInstance(sigAlg,bouncyCastleProvider);
            signature.initSign(pk);
            signature.update(plainText.getBytes(UTF_8));
            return signature.sign();
        }catch (Exception e){
            // Bad Base64, a key that is not PKCS#8 EC or a signing error all land here, so callers
            // get null and must check for it.
            logger.error("签名失败", e);
            return null;
        }
    }


    /**
     * SM2验签，失败时返回false
     * @throws Exception
     */
    public boolean erpSignVerify(byte[] plainText, byte[] signature, String pubkey) throws Exception {
        try{
            byte[] decodeBase64 = Base64.getDecoder().decode(pubkey);
            KeyFactory keyFactory = KeyFactory.getInstance("EC", bouncyCastleProvider);
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(decodeBase64));
            String sigAlg = GMObjectIdentifiers.sm2sign_with_sm3.toString();
            Signature sig = Signature.getInstance(sigAlg,bouncyCastleProvider);
            sig.initVerify(publicKey);
            sig.update(plainText);
            return sig.verify(signature);
        }catch (Exception e){
            // An unparsable key or any other error yields false just like a signature mismatch, so
            // false does not say which happened.
            logger.error("验签失败", e);
            return false;
        }
    }
}
