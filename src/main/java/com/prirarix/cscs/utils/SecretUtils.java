/*
 * Builds and parses the ERP message envelope on top of the shared SM4 and SM2 instances. A Map is
 * serialized to JSON and SM4-encrypted, and the ciphertext hex is hex-encoded again. That is
 * joined with other fields as raw bytes, the whole array is hex-encoded, and eight-digit
 * zero-padded lengths go at the front and back. The decoders read those lengths, get the remaining
 * field by subtraction and undo both hex layers before decrypting.
 */
package com.prirarix.cscs.utils;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.StringUtils;

public class SecretUtils {


    public static String encryptSm4NoKey(String data) throws Exception {
        SM4 sm4 = SM4.getInstance();
        return sm4.encrytSm4NoKey(data);
    }

    public static String decryptSm4NoKey(String data) throws Exception {
        SM4 sm4 = SM4.getInstance();
        return sm4.decryptSm4NoKey(data);
    }

    /**
     * 信息协议(ERP)相关的服务接口的请求与响应报文中的密文（ENC）以SM4加密,
     * 秘钥由custId派生,custId以明文及16进制编码格式随密文传输
     * @throws Exception
     */
    public static String encrytErpSM4(Map body, String custId) throws Exception {
        //1.将body的结果进行json转换生成String
        String bodyString = JSON.toJSONString(body);
        //2.获取SM4实例
        SM4 sm4 = SM4.getInstance();

        //3.SM4加密后将密文再16进制化
        String sm4Secret = sm4.encryptErpSm4(bodyString, custId);
        // The ciphertext is already hex, so this second layer doubles it: a 20-byte JSON body pads
        // to 32 bytes, shows as 64 hex characters and becomes 128 characters here.
        String bodyToHex = Hex.encodeHexString(sm4Secret.getBytes(UTF_8));

        //4.转成bytes
        byte[] bodyStrBytes = bodyToHex.getBytes(UTF_8);
        //5.custId明文及其16进制形式转成bytes
        byte[] custIdBytes = custId.getBytes(UTF_8);
        String custIdToHexString = Hex.encodeHexString(custIdBytes);
        byte[] custIdToHexBytes = custIdToHexString.getBytes(UTF_8);

        //6.拼接：CustID(明文)|secret（SM4加密）|custID（16进制）
        int bodyInt = bodyStrBytes.length;
        int custIdInt = custIdBytes.length;
        int idInt = custIdToHexBytes.length;
        // Layout is plain custId, body, then custId's hex; a 10-byte custId with the 128-byte body
        // above gives 10 + 128 + 20 = 158 bytes, or 316 hex characters.
        byte[] final16Bytes = new byte[bodyInt + custIdInt + idInt];

        System.arraycopy(custIdBytes, 0, final16Bytes, 0, custIdInt);
        System.arraycopy(bodyStrBytes, 0, final16Bytes, custIdInt, bodyInt);
        // The headers that follow hold idInt and bodyInt as eight-digit decimals, 00000020 and
        // 00000128 in the example, for a 332-character result; leftPad never truncates, so each
        // length must fit in eight digits for the decoder's fixed-width parse.
        System.arraycopy(custIdToHexBytes, 0, final16Bytes, custIdInt + bodyInt, idInt);

        //主要需要转成长度为8的字符串，当位数不够时，在字符串前粘接0 (custid的部分)
        String head = StringUtils.leftPad(String.valueOf(idInt), 8, '0');
        //主要需要转成长度为8的字符串，当位数不够时，在字符串前粘接0 (body的部分)
        String tail = StringUtils.leftPad(String.valueOf(bodyInt), 8,'0');
        //最后将拼接结果16进制化，前后加上长度
        return head + Hex.encodeHexString(final16Bytes) + tail;
    }


    /**
     * 解密并获得Body体内
     * 信息协议(ERP)相关的服务接口的请求与响应报文中的密文（ENC）以SM4加密,
     * 秘钥由custId派生,custId以明文及16进制编码格式随密文传输
     * @throws Exception
     */
    public static String decrytErpSM4(String bodystring,String custId) throws Exception {
        int bodyLength = Integer.parseInt(bodystring.substring(bodystring.length() - 8));
        int headLength = Integer.parseInt(bodystring.substring(0, 8));
        String middleHex = bodystring.substring(8, bodystring.length() - 8);
        byte[] decodeHex = Hex.decodeHex(middleHex.toCharArray());
        // What remains after the body and the hex custId is the leading plain custId, 158 - 128 -
        // 20 = 10 in the example; the key comes from the custId argument, not the embedded copy.
        int prefixLength = decodeHex.length - bodyLength - headLength;
        byte[] body16Bytes = new byte[bodyLength];
        System.arraycopy(decodeHex,prefixLength,body16Bytes,0,bodyLength);
        //前后各8位为长度，headLength是custId16进制部分的长度，bodyLength是body部分的长度，长度不足8时在前面补0
        String decoderBody = new String(body16Bytes, UTF_8);
        byte[] body16Bytes2 = Hex.decodeHex(decoderBody.toCharArray());
        String body16BytesString = new String(body16Bytes2,UTF_8);
        SM4 sm4 = SM4.getInstance();
        return sm4.decryptErpSm4(body16BytesString, custId);
    }


    /**
     * 新SM4加密与签名
     * 信息协议(ERP)相关的服务接口的请求与响应报文
     * @throws Exception
     */
    public static String erpEncryptAndSign(Map body, String randomKey,String custId,String privateKey) throws Exception {
        //1.将body的结果进行json转换生成String
        String bodyString = JSON.toJSONString(body);
        //2.获取SM4实例
        SM4 sm4 = SM4.getInstance();

        //3.SM4加密后将密文再16进制化
        String sm4Secret = sm4.encryptErpNewSm4(bodyString, randomKey);
        String bodyToHex = Hex.encodeHexString(sm4Secret.getBytes(UTF_8));

        //4.转成bytes
        byte[] bodyStrBytes = bodyToHex.getBytes(UTF_8);

        //5.使用SM2私钥对未加密前的body的JSON串进行签名（签名结果不需要加密，直接这样用）
        SM2 sm2 = SM2.getInstance();
        // The signature covers the JSON before encryption, so a receiver must decrypt first and
        // verify the resulting text.
        byte[] sign = sm2.erpSign(bodyString,privateKey);


        //6.使用实例内固定密钥加密随机密钥，结果为Hex格式的String，转Bytes后随密文传输
        String encryptSm4NoKey = sm4.encrytSm4NoKey(randomKey);
        // The random key travels encrypted under the key SM4 generated for this instance; a
        // 16-character ASCII key pads to 32 bytes, so keyInt is 64.
        byte [] encryptSm4NoKeyToBytes = encryptSm4NoKey.getBytes();

        //7.按 签名|body|随机密钥 拼接
        int bodyInt = bodyStrBytes.length;
        int signInt = sign.length;
        int keyInt = encryptSm4NoKeyToBytes.length;
        byte[] final16Bytes = new byte[bodyInt + signInt + keyInt];

        // Order is signature, body, encrypted key, but only the key and body lengths are written;
        // the decoder recovers the signature length as what is left over.
        System.arraycopy(sign, 0, final16Bytes, 0, signInt);
        System.arraycopy(bodyStrBytes, 0, final16Bytes, signInt, bodyInt);
        System.arraycopy(encryptSm4NoKeyToBytes, 0, final16Bytes, signInt + bodyInt, keyInt);

        //主要需要转成长度为8的字符串，当位数不够时，在字符串前粘接0 (随机密钥的部分)
        String head = StringUtils.leftPad(String.valueOf(keyInt), 8, '0');
        //主要需要转成长度为8的字符串，当位数不够时，在字符串前粘接0 (body的部分)
        String tail = StringUtils.leftPad(String.valueOf(bodyInt), 8,'0');
        //最后将拼接结果16进制化，前后加上长度
        return head + Hex.encodeHexString(final16Bytes) + tail;
    }

    /**
     * 解密并验签
     * 信息协议(ERP)相关的服务接口的请求与响应报文
     * @throws Exception
     */
    public static String erpDecryptAndVerify(String bodystring,String symmetryKey, String publicKey) throws Exception {
        int bodyLength = Integer.parseInt(bodystring.substring(bodystring.length() - 8));
        int headLength = Integer.parseInt(bodystring.substring(0, 8));
        String middleHex = bodystring.substring(8, bodystring.length() - 8);
        byte[] decodeHex = Hex.decodeHex(middleHex.toCharArray());
        int signLength = decodeHex.length - bodyLength - headLength;
        byte[] signBytes = new byte[signLength];
        byte[] bodyBytes = new byte[bodyLength];
        byte[] symmetryKeyHexBytes = new byte[headLength];

        System.arraycopy(decodeHex,0,signBytes,0,signLength);
        System.arraycopy(decodeHex,signLength,bodyBytes,0,bodyLength);
        System.arraycopy(decodeHex,signLength+bodyLength,symmetryKeyHexBytes,0,headLength);

        String decoderBody = new String(bodyBytes);
        byte[] body16Bytes = Hex.decodeHex(decoderBody.toCharArray());
        String body16BytesString = new String(body16Bytes);
        // Decryption uses the symmetryKey argument after the body passes through both hex layers,
        // as in decrytErpSM4.
        String body = SM4.getInstance().decryptErpNewSm4(body16BytesString, symmetryKey);

        byte[] bodyBytesToSign = body.getBytes(UTF_8);

        boolean verify = SM2.getInstance().erpSignVerify(bodyBytesToSign,signBytes,publicKey);
        if(verify){
            return body;
        }else {
            // A failed check, including any error erpSignVerify turned into false, returns this
            // fixed marker instead of throwing, so callers must compare against it.
            return "IPCTERROR000001 ver fail";
        }
    }

}
