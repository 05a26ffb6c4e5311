/*
 * Runs a two-request key exchange with the bank's cash-management service. It first gets an
 * authorization code. It then creates a local SM2 key pair and sends the SM4-encrypted public key
 * together with that code. Finally it decrypts the reply to get the bank's public key and a new
 * symmetric key. Both requests read the same bank parameters from the request context, share one
 * header builder and one sender that only swaps the URI, and pass each reply through the same
 * return-code check. The order is fixed, because the second request carries the code from the
 * first. The two returned keys and the local private key are stored as platform-level
 * certificates.
 */
package kd.ebg.aqap.banks.prirarix.cmp.service.bankutil;

import com.alibaba.fastjson.JSON;
import com.prirarix.cscs.utils.SM2;
import com.prirarix.cscs.utils.SM4;
import com.prirarix.cscs.utils.SecretUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.prirarix.cmp.PrirarixCmpConstants;
import kd.ebg.aqap.banks.prirarix.cmp.util.PrirarixCmpSender;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.constant.CertSource;
import kd.ebg.aqap.common.model.constant.CertTypeEnum;
import kd.ebg.aqap.common.model.repository.CertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.constant.CertType;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.DesUtil;
import kd.ebg.egf.common.utils.JsonUtil;

/**
 * 交通银行财资易银企密钥交换工具类
 * <p>
 *   1、erpPubKeyChange  银企密钥交换（SM2 密钥对生成 + SM4 加密公钥 + 对称密钥交换）
 * 密钥说明：
 *   - 对称密钥（SM4）：用于 stdReqBody/stdRspBody 加密解密
 * <p>
 */
public class PrirarixCmpKeyExchange {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(PrirarixCmpKeyExchange.class);

    /**
     * Every member is static, so the class is never instantiated.
     */
    private PrirarixCmpKeyExchange() {
    }

    /**
     * 执行完整流程：获取授权码 → 密钥交换
     * 授权码 + SM2 client 密钥对 → server 返回 clientPubKey + erpNewSymmetryKey
     *
     * @return Map 包含: code("0"=成功), authCode
     */
    public static Map<String, String> execute() throws Exception {

        // Step 1: 获取授权码
        String authCode = fetchAuthCode();
        logger.info("获取授权码成功");

        // Step 2: 密钥交换
        Map<String, String> keyResult = exchangeKey(authCode);
        // exchangeKey returns a mutable map that holds only code "0", because the keys are stored
        // rather than returned. Adding authCode here gives the caller both entries.
        keyResult.put("authCode", authCode);
        logger.info("密钥交换完成，clientPubKey 已获取");
        return keyResult;
    }

    // ==================== 获取授权码 ====================

    /**
     * 获取授权码。
     * 发送报文含 stdReqHead 与 stdReqBody（不加密）。
     * 返回报文的 stdRspHead 中含 authCode。
     */
    private static String fetchAuthCode() {
        // These values come from the bank configuration in the current request context. They are
        // not checked for absence here; whatever is read goes straight into the request.
        String custId = RequestContextUtils.getBankParameterValue("custId");
        String custNme = RequestContextUtils.getBankParameterValue("custNme");
        String userId = RequestContextUtils.getBankParameterValue("userId");
        String userNme = RequestContextUtils.getBankParameterValue("userNme");
        String sysName = RequestContextUtils.getBankParameterValue("sysName");
        String sysId = RequestContextUtils.getBankParameterValue("sysId");

        // 构建请求报文
        Map<String, Object> reqHead = new HashMap<>();
        // TRAN_PROCESS repeats the transaction name that also appears as trCode in stdReqHead and
        // in the URI. TRAN_ID is left empty for this call.
        reqHead.put("TRAN_PROCESS", PrirarixCmpConstants.TR_CODE_INSERT_AUTH_CODE);
        reqHead.put("TRAN_ID", "");

        Map<String, Object> stdReqHead = buildStdReqHead(PrirarixCmpConstants.TR_CODE_INSERT_AUTH_CODE, custId, custNme, userId, userNme, sysId);

        // For this step stdReqBody is sent as a plain JSON object, unlike the key-exchange step,
        // where it becomes an encrypted string.
        Map<String, Object> stdReqBody = new HashMap<>();
        stdReqBody.put("sysName", sysName);
        stdReqBody.put("sysId", sysId);

        Map<String, Object> reqBody = new HashMap<>();
        reqBody.put("stdReqHead", stdReqHead);
        reqBody.put("stdReqBody", stdReqBody);

        Map<String, Object> reqDataMap = new HashMap<>();
        reqDataMap.put("REQ_HEAD", reqHead);
        reqDataMap.put("REQ_BODY", reqBody);

        // The payload is form style: the literal prefix REQ_MESSAGE= followed by the JSON of
        // REQ_HEAD and REQ_BODY.
        String reqData = "REQ_MESSAGE=" + JSON.toJSONString(reqDataMap);

        logger.info("获取授权码请求报文：{}", reqData);

        String response = sendWithUri(PrirarixCmpConstants.URI_INSERT_AUTH_CODE, reqData);

        logger.info("获取授权码响应报文：{}", response);

        // 解析响应
        Map<String, Object> resMap = JSON.parseObject(response);
        // fastjson returns nested objects as JSONObject, which implements Map, so this cast holds
        // for an object-valued RSP_BODY. Each missing level raises its own service exception.
        Map<String, Object> rspBody = resMap == null ? null : (Map<String, Object>) resMap.get("RSP_BODY");
        if (rspBody == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取授权码失败：响应缺少 RSP_BODY", "PrirarixCmpKeyExchange_1", "ebg-aqap-banks-prirarix-cmp"));
        }
        Map<String, Object> stdRspHead = (Map<String, Object>) rspBody.get("stdRspHead");
        if (stdRspHead == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取授权码失败：响应缺少 stdRspHead", "PrirarixCmpKeyExchange_2", "ebg-aqap-banks-prirarix-cmp"));
        }

        // The return code is checked before authCode is read, so a bank-side failure reports its
        // returnCode and returnMsg instead of a generic missing-authCode error.
        checkReturnCode(stdRspHead,  ResManager.loadKDString("获取授权码", "PrirarixCmpKeyExchange_3", "ebg-aqap-banks-prirarix-cmp"));

        String authCode = (String) stdRspHead.get("authCode");
        // An empty authCode is rejected the same way as an absent one.
        if (authCode == null || authCode.isEmpty()) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取授权码失败：银行未返回 authCode", "PrirarixCmpKeyExchange_4", "ebg-aqap-banks-prirarix-cmp"));
        }
        return authCode;
    }


    // ==================== 密钥交换 ====================

    /**
     * 密钥交换。
     * 流程：
     * 1.本地生成 SM2 密钥对（client keypair）
     * 2.用 SM4 加密 SM2 client 公钥 → erpPubKey
     * 3.把 authCode + erpPubKey + sysId 打包到 stdReqBody，整体用 SM4 加密
     * 4.发送到 /erpPubKeyChange.bocms
     * 5.解密响应的 stdRspBody，获取 clientPubKey + erpNewSymmetryKey
     *
     * @param authCode 授权码
     */
    private static Map<String, String> exchangeKey(String authCode) throws Exception {
        // These are the same context reads as in fetchAuthCode. custId is then passed to key
        // generation, to both SM4 calls and to certificate storage.
        String custId = RequestContextUtils.getBankParameterValue("custId");
        String custNme = RequestContextUtils.getBankParameterValue("custNme");
        String userId = RequestContextUtils.getBankParameterValue("userId");
        String userNme = RequestContextUtils.getBankParameterValue("userNme");
        String sysId = RequestContextUtils.getBankParameterValue("sysId");

        // 1. 生成 SM2 密钥对
        Map<String, String> keypair;
        try {
            // The key pair is read from the "private" and "public" entries of the returned map.
            keypair = SM2.getInstance().SM2Generate(custId);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("生成 SM2 密钥对失败：", "PrirarixCmpKeyExchange_5", "ebg-aqap-banks-prirarix-cmp"), e);
        }
        // The private key never leaves this process in a request. It is held only until
        // savePlatformCerts stores it.
        String privateKey = keypair.get("private");
        String publicKey = keypair.get("public");

        // 2. 用 SM4 加密 client SM2 公钥
        String erpPubKey = SM4.getInstance().encryptErpSm4(publicKey, custId);

        // 3. 构建请求
        Map<String, Object> reqHead = new HashMap<>();
        reqHead.put("TRAN_PROCESS", PrirarixCmpConstants.TR_CODE_ERP_PUB_KEY_CHANGE);
        reqHead.put("TRAN_ID", "");

        Map<String, Object> stdReqHead = buildStdReqHead(PrirarixCmpConstants.TR_CODE_ERP_PUB_KEY_CHANGE, custId, custNme, userId, userNme, sysId);

        // stdReqBody 需要 SM4 加密
        Map<String, Object> stdReqBodyPlain = new HashMap<>();
        // The body carries the already encrypted public key, sysId and the authCode from the first
        // step. The whole map is then encrypted again by SecretUtils.
        stdReqBodyPlain.put("erpPubKey", erpPubKey);
        stdReqBodyPlain.put("sysId", sysId);
        stdReqBodyPlain.put("authCode", authCode);

        String encryptedBody;
        try {
            encryptedBody = SecretUtils.encrytErpSM4(stdReqBodyPlain, custId);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("密钥交换加密 body 失败：", "PrirarixCmpKeyExchange_6", "ebg-aqap-banks-prirarix-cmp"), e);
        }

        Map<String, Object> reqBodyMap = new HashMap<>();
        reqBodyMap.put("stdReqHead", stdReqHead);
        // Here stdReqBody is a ciphertext string rather than a nested object.
        reqBodyMap.put("stdReqBody", encryptedBody);

        Map<String, Object> reqDataMap = new HashMap<>();
        reqDataMap.put("REQ_HEAD", reqHead);
        reqDataMap.put("REQ_BODY", reqBodyMap);

        String reqData = "REQ_MESSAGE=" + JSON.toJSONString(reqDataMap);

        // Only a fixed message is logged for this request, not its content.
        logger.info("密钥交换请求报文（已加密 body）");

        String response = sendWithUri(PrirarixCmpConstants.URI_ERP_PUB_KEY_CHANGE, reqData);

        logger.info("密钥交换响应报文：{}", response);

        // 5. 解析响应
        Map<String, Object> resMap = JSON.parseObject(response);
        Map<String, Object> rspBody = resMap == null ? null : (Map<String, Object>) resMap.get("RSP_BODY");
        if (rspBody == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("密钥交换失败：响应缺少 RSP_BODY", "PrirarixCmpKeyExchange_7", "ebg-aqap-banks-prirarix-cmp"));
        }
        Map<String, Object> stdRspHead = (Map<String, Object>) rspBody.get("stdRspHead");
        if (stdRspHead == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("密钥交换失败：响应缺少 stdRspHead", "PrirarixCmpKeyExchange_8", "ebg-aqap-banks-prirarix-cmp"));
        }

        // Same check as in the first step. A non-"0000" code stops the exchange before any
        // decryption or storage.
        checkReturnCode(stdRspHead,  ResManager.loadKDString("密钥交换", "PrirarixCmpKeyExchange_9", "ebg-aqap-banks-prirarix-cmp"));

        // 6. 解密 stdRspBody，获取 clientPubKey + erpNewSymmetryKey
        String stdRspBodyEncrypted = (String) rspBody.get("stdRspBody");
        // A null or empty stdRspBody is rejected before decryption is attempted.
        if (stdRspBodyEncrypted == null || stdRspBodyEncrypted.isEmpty()) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("密钥交换失败：响应 stdRspBody 为空", "PrirarixCmpKeyExchange_10", "ebg-aqap-banks-prirarix-cmp"));
        }

        String decryptedBody;
        try {
            // Decryption uses the same custId argument as the request encryption. Any library
            // failure is wrapped in a service exception that keeps the cause.
            decryptedBody = SecretUtils.decrytErpSM4(stdRspBodyEncrypted, custId);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("密钥交换解密响应失败：", "PrirarixCmpKeyExchange_11", "ebg-aqap-banks-prirarix-cmp"), e);
        }

        Map<String, Object> bodyMap = JSON.parseObject(decryptedBody);
        String clientPubKey = (String) bodyMap.get("clientPubKey");
        String erpNewSymmetryKey = (String) bodyMap.get("erpNewSymmetryKey");

        // Only null values are rejected here; an empty string would still be stored.
        if (clientPubKey == null || erpNewSymmetryKey == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("密钥交换失败：银行未返回 clientPubKey 或 erpNewSymmetryKey", "PrirarixCmpKeyExchange_12", "ebg-aqap-banks-prirarix-cmp"));
        }

        // The result map is filled only after all three keys are saved. If saving throws, no
        // result is returned and the caller gets the exception.
        Map<String, String> result = new HashMap<>();
        // 7. 三个密钥入库：银行公钥、新对称密钥、SM2私钥
        savePlatformCerts(custId, clientPubKey, erpNewSymmetryKey, privateKey);

        result.put("code", "0");
        return result;
    }


    // ==================== 密钥入库 ====================

    /**
     * 将银行公钥、新对称密钥、SM2私钥入库为平台级证书
     */
    private static void savePlatformCerts(String custId, String clientPubKey,
                                           String erpNewSymmetryKey, String privateKey) {
        // The repository is looked up from the Spring context on each call.
        CertRepository certRepository = (CertRepository) SpringContextUtil.getBean(CertRepository.class);
        // All three certificates share this fixed bank version ID, which is also used to load the
        // existing ones.
        String bankVersionID = PrirarixCmpConstants.BANK_VERSION_ID;

        // 已有证书缓存
        DynamicObject[] existingCerts = certRepository.loadCertByTypeAndBankVersion(
                CertType.PLATEFORM_CER.getType(), bankVersionID);
        Map<String, DynamicObject> certMap = new HashMap<>();
        if (existingCerts != null) {
            for (DynamicObject cert : existingCerts) {
                certMap.put((String) cert.get("bank_config_id"), cert);
            }
        }

        // The repository calls run with an EBContext; an empty one is built and set when none is
        // present, and only that one is destroyed afterwards.
        EBContext ebContext = EBContext.getContext();
        boolean contextCreated = ebContext == null;
        if (contextCreated) {
            ebContext = EBContext.builder().build();
            EBContext.setContext(ebContext);
        }
        // The three saves run in sequence without a shared rollback here. If a later save throws,
        // the earlier ones stay stored, and the finally block still destroys a context built here.
        try {
            // 银行公钥
            saveOneCert(certRepository, certMap, custId, bankVersionID,
                    PrirarixCmpConstants.CERT_KEY_CLIENT_PUB_KEY,
                    new MultiLangEnumBridge("银行公钥", "PrirarixCmpKeyExchange_cert_1", "ebg-aqap-banks-prirarix-cmp"), clientPubKey);

            // 新对称密钥
            saveOneCert(certRepository, certMap, custId, bankVersionID,
                    PrirarixCmpConstants.CERT_KEY_SYMMETRY_KEY,
                    new MultiLangEnumBridge("新对称密钥", "PrirarixCmpKeyExchange_cert_2", "ebg-aqap-banks-prirarix-cmp"), erpNewSymmetryKey);

            // SM2 私钥
            saveOneCert(certRepository, certMap, custId, bankVersionID,
                    PrirarixCmpConstants.CERT_KEY_PRIVATE_KEY,
                    new MultiLangEnumBridge("SM2私钥", "PrirarixCmpKeyExchange_cert_3", "ebg-aqap-banks-prirarix-cmp"), privateKey);
        } finally {
            if (contextCreated) {
                EBContext.destroy();
            }
        }
        logger.info("密钥已保存到平台级证书，bankVersionID={}", bankVersionID);
    }

    private static void saveOneCert(CertRepository certRepository,
                                    Map<String, DynamicObject> certMap,
                                    String custId, String bankVersionID,
                                    String key, MultiLangEnumBridge nameBridge,
                                    String content) {
        // The display name is stored as the JSON form of the multilingual bridge.
        String name = JsonUtil.toJsonLine(nameBridge);
        CertInfo certInfo = new CertInfo();
        certInfo.setCustomID(custId);
        // The file name is the fixed key string, the same value matched against bank_config_id of
        // existing certificates.
        certInfo.setFileName(key);
        // 证书内容入库前用 DesUtil 加密
        byte[] plainBytes = content.getBytes(StandardCharsets.UTF_8);
        // The key text is converted to UTF-8 bytes and encrypted with DesUtil under custId before
        // storage, so the stored content is never the plain key.
        String encryptedContent = DesUtil.encryptProxyCert(plainBytes, custId);
        certInfo.setFileContent(encryptedContent);
        // Both type and source are numeric codes that the CertInfo setters take as strings, hence
        // the concatenation with an empty string.
        certInfo.setCertType(CertTypeEnum.PLATEFORM.getType() + "");
        certInfo.setCertSource(CertSource.SYSTEM.getSource() + "");

        DynamicObject existing = certMap.get(key);
        // On a match the existing record is updated, keeping its is_alert and alert_day. Otherwise
        // a new certificate is added. Repeating the exchange therefore replaces the three keys
        // instead of duplicating them.
        if (existing != null) {
            // 更新：保留原证书的 isAlert/alertDay
            certInfo.setAlert(existing.getBoolean("is_alert"));
            certInfo.setAlertDay(existing.getString("alert_day"));
            certRepository.updateCert(existing, key, name, bankVersionID, certInfo, CertType.PLATEFORM_CER.getType());
        } else {
            certRepository.addCert(key, name, bankVersionID, certInfo, CertType.PLATEFORM_CER.getType());
        }
    }

    // ==================== 工具方法 ====================


    /**
     * 发送请求到指定 uri
     * 使用匿名子类复用 PrirarixCmpSender.configFactory，并覆写 uri
     */
    private static String sendWithUri(String uri, String reqData) {
        // A new anonymous sender is created per call. Its configFactory runs the parent
        // configuration first and then sets the URI, so the URI given here takes effect over any
        // the parent sets.
        return new PrirarixCmpSender() {
            @Override
            public void configFactory(ConnectionFactory factory) {
                super.configFactory(factory); // 复用父类配置，uri 随后被覆写
                factory.setUri(uri);
            }
        }.execute(reqData);
    }


    /**
     * 构建标准请求头 stdReqHead。
     * custId/custNme/userId/userNme/sysId 从请求上下文获取，channel 固定 "04"，systemType 固定 "01"。
     */
    private static Map<String, Object> buildStdReqHead(String trCode, String custId,
                                                        String custNme, String userId,
                                                        String userNme, String sysId) {
        // channel "04" and systemType "01" are fixed for both transactions; the other fields come
        // from the caller.
        Map<String, Object> head = new HashMap<>();
        head.put("trCode", trCode);
        head.put("channel", PrirarixCmpConstants.CHANNEL);
        head.put("systemType", PrirarixCmpConstants.SYSTEM_TYPE);
        head.put("custId", custId);
        head.put("custNme", custNme);
        head.put("userId", userId);
        head.put("userNme", userNme);
        head.put("sysId", sysId);
        return head;
    }

    /**
     * 校验 returnCode，非 "0000" 则抛出异常。
     */
    private static void checkReturnCode(Map<String, Object> stdRspHead, String step) {
        String returnCode = (String) stdRspHead.get("returnCode");
        String returnMsg = (String) stdRspHead.get("returnMsg");
        // The check is written as constant.equals, so a missing returnCode (null) also fails. For
        // example, step "密钥交换" with returnCode "0001" and returnMsg "x" gives, with the default
        // template, "密钥交换失败：returnCode=0001, returnMsg=x。".
        if (!"0000".equals(returnCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("%1$s失败：returnCode=%2$s, returnMsg=%3$s。", "PrirarixCmpKeyExchange_13", "ebg-aqap-banks-prirarix-cmp"),
                    step, returnCode, returnMsg));
        }
    }

}
