/*
 * Queries the bank for the outcome of a salary batch and maps each returned detail status onto the
 * matching payment. pack sends the framework batch sequence ID as both busNum and refBusNo, the
 * same value SalaryPayImpl put in its summary request. parse accepts only a head returnCode of
 * "0000" and indexes the batch's payments by detail sequence ID. It then updates each payment
 * whose refBusNo appears in the result list, and any other reply marks the whole batch UNKNOWN.
 */
package kd.ebg.aqap.banks.prirarix.cmp.service.payment.salary;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.prirarix.cmp.PrirarixCmpConstants;
import kd.ebg.aqap.banks.prirarix.cmp.util.PrirarixCmpMsgHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 代发状态查询（C060100206）
 */
public class SalaryQueryPayImpl extends AbstractQueryPayImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(SalaryQueryPayImpl.class);

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Uses the same headers and endpoint path as the payment submission.
        super.configFactory(factory);
        factory.setHttpHeader("content-type", "application/x-www-form-urlencoded");
        factory.setHttpHeader("jumpcloud-Env", "BASE");
        factory.setUri(PrirarixCmpConstants.URI_BUSINESS);
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        String bankBatchSeqID = bankPayRequest.getBankBatchSeqID();
        JSONObject stdReqBody = new JSONObject();
        stdReqBody.put("busNum", bankBatchSeqID);
        stdReqBody.put("refBusNo", bankBatchSeqID);
        return PrirarixCmpMsgHelper.buildRequest(PrirarixCmpConstants.TR_CODE_SALARY_QUERY, stdReqBody);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String bankResp) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        JSONObject stdRspHead = PrirarixCmpMsgHelper.parseResponseHead(bankResp);
        if (stdRspHead != null && "0000".equals(stdRspHead.getString("returnCode"))) {
            JSONObject body = PrirarixCmpMsgHelper.parseResponseBody(bankResp);
            // A missing body and a missing or empty payperStatusList are treated the same way.
            JSONArray results = (body != null) ? body.getJSONArray("payperStatusList") : null;
            // An empty result throws a service exception instead of changing any payment state, so
            // the batch keeps whatever state it had.
            if (results == null || results.isEmpty()) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString(
                        "代发查询结果为空", "SalaryQueryPayImpl_2", "ebg-aqap-banks-prirarix-cmp"));
            }
            Map<String, PaymentInfo> paymentInfoMap = new HashMap<String, PaymentInfo>(1);
            // The keys are detail sequence IDs, the same values sent as refBusNo in the detail
            // rows, and if two payments share an ID the later one wins.
            for (PaymentInfo info : paymentInfos) {
                paymentInfoMap.put(info.getBankDetailSeqID(), info);
            }
            for (int i = 0; i < results.size(); i++) {
                JSONObject statusMap = results.getJSONObject(i);
                String status = statusMap.getString("status");
                String paySysRtnInf = statusMap.getString("paySysRtnInf");
                String oprRslt = statusMap.getString("oprRslt");
                String remark = statusMap.getString("remark");
                String refBusNo = statusMap.getString("refBusNo");
                // Results whose refBusNo matches no payment in this request are skipped, and
                // payments missing from the list are left unchanged.
                PaymentInfo matched = paymentInfoMap.get(refBusNo);
                if (matched != null) {
                    // The message records the raw status together with the row's paySysRtnInf,
                    // oprRslt and remark fields whatever the outcome.
                    String errorMsg = String.format(
                            ResManager.loadKDString("status:%1$s; 申请报错信息:%2$s;查询报错信息:%3$s;备注信息:%4$s。",
                                    "QueryPayImpl_10", "ebg-aqap-banks-prirarix-cmp"),
                            status, paySysRtnInf, oprRslt, remark);
                    // "0000" is the only success status. "3", "5" and "9999" fail, while "0", "1",
                    // "8", "0010", "0011" and "0020" stay SUBMITED. Anything else, such as "2" or
                    // a null status, becomes UNKNOWN.
                    if ("0000".equals(status)) {
                        EBGBusinessUtils.setPaymentState(matched, PaymentState.SUCCESS, status, "", errorMsg);
                    } else if ("3".equals(status)
                            || "5".equals(status)
                            || "9999".equals(status)) {
                        EBGBusinessUtils.setPaymentState(matched, PaymentState.FAIL, status, "", errorMsg);
                    } else if ("0".equals(status)
                            || "1".equals(status)
                            || "8".equals(status)
                            || "0010".equals(status)
                            || "0011".equals(status)
                            || "0020".equals(status)) {
                        EBGBusinessUtils.setPaymentState(matched, PaymentState.SUBMITED, status, "", errorMsg);
                    } else {
                        EBGBusinessUtils.setPaymentState(matched, PaymentState.UNKNOWN, status, "", errorMsg);
                    }
                }
            }
        } else {
            String returnMsg = PrirarixCmpMsgHelper.getReturnMsg(stdRspHead);
            String returnCode = PrirarixCmpMsgHelper.getReturnCode(stdRspHead);
            // An error head, or no head at all, is logged and leaves every payment UNKNOWN with
            // the bank's code and message.
            logger.error("代发结果查询接口返回异常。错误原因：{}", returnMsg);
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    returnCode, "", returnMsg);
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return PrirarixCmpConstants.TR_CODE_SALARY_QUERY;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查代发状态响应明细", "SalaryQueryPayImpl_0",
                "ebg-aqap-banks-prirarix-cmp");
    }
}
