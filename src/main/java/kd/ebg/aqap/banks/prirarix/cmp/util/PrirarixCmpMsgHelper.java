/*
 * Builds and reads the JSON messages exchanged with the bank. An outgoing request gets a fixed
 * REQ_HEAD and a stdReqHead filled from the bank parameters of the current request context, and
 * its stdReqBody is replaced by an encrypted, signed string before serialization. A reply is
 * checked for RSP_BODY and stdRspHead and rejected unless returnCode is "0000", and then its
 * stdRspBody is decrypted and verified into a JSONObject. Keys for both directions come from
 * GetStore, so a request context with its certificates configured must exist before any call.
 */
package kd.ebg.aqap.banks.prirarix.cmp.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirarix.cscs.utils.SecretUtils;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.prirarix.cmp.PrirarixCmpConstants;
import kd.ebg.aqap.banks.prirarix.cmp.service.login.LoginImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 交通银行云直联报文工具类
 * <p>
 * 请求报文格式：
 * REQ_MESSAGE={"REQ_HEAD":{"TRAN_PROCESS":"","TRAN_ID":""},"REQ_BODY":{...}}
 * <p>
 * 返回报文格式：
 * {"RSP_BODY":{"stdRspHead":{...},"stdRspBody":"..."}}
 *
 */
public class PrirarixCmpMsgHelper {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(PrirarixCmpMsgHelper.class);

    private PrirarixCmpMsgHelper() {
    }

    /**
     * 获取直联配置信息
     */
    public static String getLoginConfig(String key) {
        // Reads from the bank parameters of the current request context; no default is applied
        // here.
        return RequestContextUtils.getBankParameterValue(key);
    }

    /**
     * 构建标准请求头 stdReqHead
     *
     * @param trCode 交易号
     * @return stdReqHead
     */
    public static JSONObject buildStdReqHead(String trCode) {
        // channel and systemType are constants, while the customer fields and sysId are read from
        // the bank parameters on every call.
        JSONObject stdReqHead = new JSONObject();
        stdReqHead.put("trCode", trCode);
        stdReqHead.put("channel", PrirarixCmpConstants.CHANNEL);
        stdReqHead.put("custId", getLoginConfig("custId"));
        stdReqHead.put("custNme", getLoginConfig("custNme"));
        stdReqHead.put("userNme", getLoginConfig("userNme"));
        stdReqHead.put("userId", getLoginConfig("userId"));
        stdReqHead.put("systemType", PrirarixCmpConstants.SYSTEM_TYPE);
        stdReqHead.put("sysId", getLoginConfig("sysId"));
        return stdReqHead;
    }

    /**
     * 构建请求报文
     *
     * @param trCode     交易号
     * @param stdReqBody 标准请求体（明文业务内容）
     * @return REQ_MESSAGE=xxx 格式的请求字符串
     */
    public static String buildRequest(String trCode, JSONObject stdReqBody) {
        // LoginImpl 建连
        new LoginImpl().doLogin();
        // A new LoginImpl runs doLogin before every request is assembled; if it throws, no message
        // is built.
        JSONObject request = new JSONObject();

        // REQ_HEAD
        JSONObject reqHead = new JSONObject();
        // Both REQ_HEAD fields are always sent as empty strings.
        reqHead.put("TRAN_PROCESS", "");
        reqHead.put("TRAN_ID", "");
        request.put("REQ_HEAD", reqHead);

        // REQ_BODY
        JSONObject reqBody = new JSONObject();
        reqBody.put("stdReqHead", buildStdReqHead(trCode));
        // The plain body is stored first so that the log line below shows the readable message; it
        // is overwritten with the ciphertext once encryption succeeds.
        reqBody.put("stdReqBody", stdReqBody);
        request.put("REQ_BODY", reqBody);

        logger.info("加密前 请求报文：{}", JSON.toJSONString(request));
        // 调用sdk对stdReqBody进行加密
        String encryptStdReqBodyString;
        try {
            // The same custId parameter used in the header goes to the SDK together with the
            // symmetric and private keys, and any exception inside this try is rethrown as a
            // payment failure with the cause kept.
            encryptStdReqBodyString = SecretUtils.erpEncryptAndSign(stdReqBody
                    , GetStore.getSymmetryKey()
                    , getLoginConfig("custId")
                    , GetStore.getPrivateKey());
        } catch (Exception e) {
            throw EBExceiptionUtil.payFailException(ResManager.loadKDString("加密stdReqBody异常：", "PrirarixCmpMsgHelper_1", "ebg-aqap-banks-prirarix-cmp"), e);
        }
        // Only stdReqBody changes, and stdReqHead stays plain, so the result looks like
        // REQ_MESSAGE={"REQ_HEAD":{...},"REQ_BODY":{"stdReqHead":{...},"stdReqBody":"<ciphertext>"}}.
        reqBody.put("stdReqBody", encryptStdReqBodyString);
        request.put("REQ_BODY", reqBody);

        return "REQ_MESSAGE=" + JSON.toJSONString(request);
    }

    /**
     * 解析响应报文，返回标准响应体 JSON 字符串
     *
     * @param bankResp 银行返回的报文
     * @return 标准响应体 JSON 字符串
     */
    public static String parseResponse(String bankResp) {
        JSONObject body = parseResponseBody(bankResp);
        // Null means the reply passed every check but carried no stdRspBody; all error cases throw
        // instead.
        if (body == null) {
            return null;
        }
        return body.toJSONString();
    }

    /**
     * 解析响应报文为 JSONObject
     *
     * @param bankResp 银行返回的报文
     * @return 标准响应体 JSONObject
     */
    public static JSONObject parseResponseBody(String bankResp) {
        // The checks run in order: RSP_BODY, then stdRspHead, then returnCode, then decryption.
        // Only the last step needs keys, so an error reply is reported without reading any
        // certificate.
        JSONObject resMap = JSONObject.parseObject(bankResp);
        JSONObject rspBody = resMap == null ? null : resMap.getJSONObject("RSP_BODY");
        if (rspBody == null){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("返回报文格式错误，缺少RSP_BODY", "PrirarixCmpMsgHelper_2", "ebg-aqap-banks-prirarix-cmp"));
        }
        JSONObject stdRspHead = rspBody.getJSONObject("stdRspHead");
        if (stdRspHead == null){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("返回报文格式错误，缺少stdRspHead", "PrirarixCmpMsgHelper_3", "ebg-aqap-banks-prirarix-cmp"));
        }
        // 判断返回码
        String returnCode = stdRspHead.getString("returnCode");
        String returnMsg = stdRspHead.getString("returnMsg");
        // For example, returnCode "1001" with returnMsg "x" throws with both values in the text; a
        // missing returnCode is null, also throws and shows as returnCode=null.
        if (!"0000".equals(returnCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行接口返回异常。returnCode=%1$s, returnMsg=%2$s", "PrirarixCmpMsgHelper_4", "ebg-aqap-banks-prirarix-cmp"), returnCode, returnMsg));
        }
        // 解密
        String stdRspBodyEncrypted = rspBody.getString("stdRspBody");
        if (stdRspBodyEncrypted==null || stdRspBodyEncrypted.isEmpty()){
            return null;
        }
        String decryptString;
        try {
            // Verification uses the symmetric key with the public key from GetStore, not the
            // private key used when sending.
            decryptString = SecretUtils.erpDecryptAndVerify(stdRspBodyEncrypted
                    , GetStore.getSymmetryKey()
                    , GetStore.getPublicKey());
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解密stdRspBody异常：", "PrirarixCmpMsgHelper_5", "ebg-aqap-banks-prirarix-cmp"), e);
        }
        logger.info("解密后 返回报文：{}", decryptString);
        return JSONObject.parseObject(decryptString);
    }

    /**
     * 解析响应报文头部信息
     *
     * @param bankResp 银行返回的报文
     * @return stdRspHead JSONObject
     */
    public static JSONObject parseResponseHead(String bankResp) {
        // Unlike parseResponseBody, this neither checks returnCode nor decrypts, and it returns
        // null when RSP_BODY is missing.
        JSONObject resMap = JSONObject.parseObject(bankResp);
        JSONObject rspBody = resMap == null ? null : resMap.getJSONObject("RSP_BODY");
        if (rspBody == null) {
            return null;
        }
        return rspBody.getJSONObject("stdRspHead");
    }

    /**
     * 获取响应码
     */
    public static String getReturnCode(JSONObject stdRspHead) {
        // A null head gives an empty string, while a head without returnCode gives null.
        return stdRspHead != null ? stdRspHead.getString("returnCode") : "";
    }

    /**
     * 获取响应消息
     */
    public static String getReturnMsg(JSONObject stdRspHead) {
        return stdRspHead != null ? stdRspHead.getString("returnMsg") : "";
    }
}
