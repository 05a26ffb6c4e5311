/*
 * Checks that PrirarixCmpMsgHelper builds a REQ_MESSAGE request whose stdReqHead carries the trade
 * code and customer id, and whose sealed body an OfflineBank holding the stored keys can open and
 * answer. Parsing the reply gives back the body, or null when the reply has no payload. A
 * non-"0000" return code, a reply without RSP_BODY or stdRspHead, or a payload signed with another
 * key each raise a RuntimeException. GetStore asks for certificates when none are configured.
 */
package kd.ebg.aqap.banks.prirarix.cmp.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirarix.cscs.utils.SM2;
import com.prirarix.cscs.utils.SecretUtils;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.ebg.aqap.banks.prirarix.cmp.PrirarixCmpConstants;
import kd.ebg.aqap.banks.prirarix.cmp.TestSupport;
import kd.ebg.aqap.banks.prirarix.cmp.TestSupport.OfflineBank;
import kd.ebg.aqap.common.model.repository.CertRepository;
import kd.ebg.egf.common.context.EBContext;

class PrirarixCmpMsgHelperTest {

    /**
     * JUnit gives each test its own empty directory, so no state carries from one test to the
     * next.
     */
    @TempDir
    Path dir;

    @Test
    void requestsAreSealedWithTheStoredKeysAndRepliesOpened() throws Exception {
        OfflineBank bank = new OfflineBank(dir);
        // The Chinese note makes the round trip cover non-ASCII text as well.
        JSONObject body = JSON.parseObject("{acctNo:'6222000011112222',note:'中文'}");
        String request = PrirarixCmpMsgHelper.buildRequest("C010100026", body);
        // The request is the text "REQ_MESSAGE=" followed by JSON, so the prefix is cut off before
        // the head is read from REQ_BODY.stdReqHead.
        JSONObject head = JSON.parseObject(request.substring("REQ_MESSAGE=".length())).getJSONObject("REQ_BODY").getJSONObject("stdReqHead");
        assertEquals("C010100026", head.getString("trCode"));
        assertEquals(TestSupport.CUST_ID, head.getString("custId"));
        assertEquals(body, bank.opened(request));
        assertEquals(body, PrirarixCmpMsgHelper.parseResponseBody(bank.reply(body)));
        // A success reply with a null payload parses to null rather than failing.
        assertNull(PrirarixCmpMsgHelper.parseResponse(OfflineBank.reply("0000", "交易成功", null)));
    }

    @Test
    void refusedMalformedAndForgedRepliesFail() throws Exception {
        OfflineBank bank = new OfflineBank(dir);
        // Any return code other than "0000" fails, and both the code and the bank's message appear
        // in the exception text.
        assertEquals("银行接口返回异常。returnCode=1001, returnMsg=x", assertThrows(RuntimeException.class,
                () -> PrirarixCmpMsgHelper.parseResponseBody(OfflineBank.reply("1001", "x", null))).getMessage());
        assertEquals("返回报文格式错误，缺少RSP_BODY", assertThrows(RuntimeException.class,
                () -> PrirarixCmpMsgHelper.parseResponseBody("{}")).getMessage());
        assertEquals("返回报文格式错误，缺少stdRspHead", assertThrows(RuntimeException.class,
                () -> PrirarixCmpMsgHelper.parseResponseBody("{RSP_BODY:{}}")).getMessage());
        // A fresh SM2 key pair for the same customer id. The payload is encrypted with the bank's
        // real symmetric key but signed with this foreign private key, so only the signature check
        // can reject it.
        String forgerKey = SM2.getInstance().SM2Generate(TestSupport.CUST_ID).get("private");
        String forged = SecretUtils.erpEncryptAndSign(new JSONObject(), bank.symmetryKey, TestSupport.CUST_ID, forgerKey);
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> PrirarixCmpMsgHelper.parseResponseBody(OfflineBank.reply("0000", "交易成功", forged)));
        assertTrue(e.getMessage().contains("ver fail"));
    }

    @Test
    void missingCertificatesAskToConfigureThem() {
        // The temp directory is new and empty, so empty.json does not exist and no certificate can
        // be found.
        System.setProperty(CertRepository.CERT_FILE_PROPERTY, dir.resolve("empty.json").toString());
        EBContext.setContext(EBContext.builder()
                .bankVersionID(PrirarixCmpConstants.BANK_VERSION_ID).unitTest(true).build());
        assertEquals("获取公钥证书失败，联系银企云管理员配置公钥证书。", assertThrows(RuntimeException.class, GetStore::getPublicKey).getMessage());
        assertEquals("获取私钥证书失败，请先配置私钥证书。", assertThrows(RuntimeException.class, GetStore::getPrivateKey).getMessage());
    }
}
