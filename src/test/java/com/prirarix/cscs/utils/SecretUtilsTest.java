/*
 * Checks the two sealing schemes of SecretUtils by round trip. A JSON body encrypted under a
 * symmetric key and signed with a fresh SM2 private key must decrypt back to equal JSON when
 * verified with the matching public key. The customer-keyed SM4 scheme must undo itself for both
 * JSON bodies and plain strings.
 */
package com.prirarix.cscs.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.junit.jupiter.api.Test;

class SecretUtilsTest {

    private static final String CUST_ID = "CUST20261216001";

    private final JSONObject body = JSON.parseObject("{acctNo:'6222000011112222',amount:'1234.50',note:'工资'}");

    @Test
    void signedBodiesOpenWithTheSignersPublicKeyOnly() throws Exception {
        Map<String, String> signer = SM2.getInstance().SM2Generate(CUST_ID);
        // A second key pair for the same customer ID. Only its public key is used: it never signed
        // the body, so verification with it must fail.
        Map<String, String> other = SM2.getInstance().SM2Generate(CUST_ID);
        String sealed = SecretUtils.erpEncryptAndSign(body, "0123456789abcdef", CUST_ID, signer.get("private"));
        assertEquals(body, JSON.parseObject(SecretUtils.erpDecryptAndVerify(sealed, "0123456789abcdef", signer.get("public"))));
        // A failed signature check comes back as this returned string rather than an exception, so
        // a caller has to compare the result text to notice it.
        assertEquals("IPCTERROR000001 ver fail", SecretUtils.erpDecryptAndVerify(sealed, "0123456789abcdef", other.get("public")));
    }

    @Test
    void customerKeyedBodiesRoundTrip() throws Exception {
        assertEquals(body, JSON.parseObject(SecretUtils.decrytErpSM4(SecretUtils.encrytErpSM4(body, CUST_ID), CUST_ID)));
        assertEquals("公钥", SM4.getInstance().decryptErpSm4(SM4.getInstance().encryptErpSm4("公钥", CUST_ID), CUST_ID));
    }
}
