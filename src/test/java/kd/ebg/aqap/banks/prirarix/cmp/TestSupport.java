package kd.ebg.aqap.banks.prirarix.cmp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prirarix.cscs.utils.SM2;
import com.prirarix.cscs.utils.SecretUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.repository.CertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.constant.CertType;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.DesUtil;
import stub.bank.BankServer;
import stub.host.HostExample;

/**
 * Joins the connector as the example host does: the bank stand-in on a free loopback port, and the
 * example's settings pointed at it and at a certificate file in a temporary folder. OfflineBank
 * stands in for a finished key exchange, for tests that feed the connector hand-made replies.
 */
public final class TestSupport {

    public static final String CUST_ID = "CUST20261216001";

    private TestSupport() {
    }

    public static BankServer startBank() {
        return BankServer.start(0, Paths.get("stubs/bank-data.json"));
    }

    public static JSONObject exampleFile(String name) throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/example", name)), StandardCharsets.UTF_8));
    }

    public static JSONObject settings(BankServer bank, Path dir) throws IOException {
        JSONObject settings = exampleFile("settings.json");
        settings.put("bankPort", bank.getPort());
        settings.put("certFile", dir.resolve("certs.json").toString());
        return settings;
    }

    public static HostExample host(BankServer bank, Path dir) throws IOException {
        return new HostExample(settings(bank, dir));
    }

    /** An example batch file with its batch and detail sequence IDs renamed, so it can be paid again. */
    public static JSONObject batch(String name, String bankBatchSeqID) throws IOException {
        JSONObject batch = exampleFile(name);
        batch.put("bankBatchSeqID", bankBatchSeqID);
        JSONArray payments = batch.getJSONArray("payments");
        for (int i = 0; i < payments.size(); i++) {
            payments.getJSONObject(i).put("bankDetailSeqID", bankBatchSeqID + "-" + (i + 1));
        }
        return batch;
    }

    public static class OfflineBank {

        public final String symmetryKey = "K7mQ2xW9pL4vT8nR";

        private final Map<String, String> bankKeys;

        private final Map<String, String> clientKeys;

        /** Stores the three keys as the key exchange would and opens a unit-test request context. */
        public OfflineBank(Path dir) throws Exception {
            System.setProperty(CertRepository.CERT_FILE_PROPERTY, dir.resolve("certs.json").toString());
            bankKeys = SM2.getInstance().SM2Generate(CUST_ID);
            clientKeys = SM2.getInstance().SM2Generate(CUST_ID);
            store(PrirarixCmpConstants.CERT_KEY_CLIENT_PUB_KEY, bankKeys.get("public"));
            store(PrirarixCmpConstants.CERT_KEY_SYMMETRY_KEY, symmetryKey);
            store(PrirarixCmpConstants.CERT_KEY_PRIVATE_KEY, clientKeys.get("private"));
            Map<String, String> parameters = new HashMap<>();
            parameters.put("custId", CUST_ID);
            parameters.put("userId", "U0001");
            parameters.put("sysId", "SYS001");
            EBContext.setContext(EBContext.builder().bankVersionID(PrirarixCmpConstants.BANK_VERSION_ID)
                    .bankParameters(parameters).unitTest(true).build());
        }

        private static void store(String key, String content) {
            CertInfo certInfo = new CertInfo();
            certInfo.setCustomID(CUST_ID);
            certInfo.setFileContent(DesUtil.encryptProxyCert(content.getBytes(StandardCharsets.UTF_8), CUST_ID));
            ((CertRepository) SpringContextUtil.getBean(CertRepository.class)).addCert(key, key,
                    PrirarixCmpConstants.BANK_VERSION_ID, certInfo, CertType.PLATEFORM_CER.getType());
        }

        /** A bank reply with head 0000 and the body sealed with the bank's keys. */
        public String reply(JSONObject body) throws Exception {
            return reply("0000", "交易成功", SecretUtils.erpEncryptAndSign(body, symmetryKey, CUST_ID, bankKeys.get("private")));
        }

        public static String reply(String returnCode, String returnMsg, String sealedBody) {
            JSONObject head = new JSONObject();
            head.put("returnCode", returnCode);
            head.put("returnMsg", returnMsg);
            JSONObject rspBody = new JSONObject();
            rspBody.put("stdRspHead", head);
            rspBody.put("stdRspBody", sealedBody);
            JSONObject reply = new JSONObject();
            reply.put("RSP_BODY", rspBody);
            return reply.toJSONString();
        }

        /** The business body of a request the connector packed, opened as the bank would. */
        public JSONObject opened(String request) throws Exception {
            JSONObject message = JSON.parseObject(request.substring("REQ_MESSAGE=".length()));
            String sealed = message.getJSONObject("REQ_BODY").getString("stdReqBody");
            return JSON.parseObject(SecretUtils.erpDecryptAndVerify(sealed, symmetryKey, clientKeys.get("public")));
        }
    }
}
