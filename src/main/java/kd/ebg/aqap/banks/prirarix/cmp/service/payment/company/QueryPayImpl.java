/*
 * Asks the bank for the result of a payment sent by CompanyPayImpl and maps the answer onto
 * payment states. pack sends the first payment's transaction reference and original batch sequence
 * under business code C060100189, with a new query serial on each call. parse checks the response
 * head, then reads the first status record from the body. It sets SUCCESS, FAIL, SUBMITED or
 * UNKNOWN on every payment in the request.
 */
package kd.ebg.aqap.banks.prirarix.cmp.service.payment.company;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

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
import kd.ebg.egf.common.utils.Sequence;

public class QueryPayImpl extends AbstractQueryPayImpl {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayImpl.class);

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("content-type", "application/x-www-form-urlencoded");
        factory.setHttpHeader("jumpcloud-Env", "BASE");
        factory.setUri(PrirarixCmpConstants.URI_BUSINESS);
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        // A fresh serial is drawn on each call; the payment itself is identified by refBusNo and
        // busNum below.
        String bsnId = Sequence.gen14Sequence();

        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();

        PaymentInfo info = paymentInfos.get(0);

        JSONObject paymentItem = new JSONObject();
        // These two values are the refBusNo and busNum that CompanyPayImpl put in the original
        // payment message.
        paymentItem.put("refBusNo", info.getBankDetailSeqID());// 交易参考号
        paymentItem.put("busNum", info.getBankBatchSeqID());// 初始交易请求流水号

        JSONArray batchPaymentStatus = new JSONArray();
        batchPaymentStatus.add(paymentItem);

        JSONObject stdReqBody = new JSONObject();
        stdReqBody.put("bsnId", bsnId);
        stdReqBody.put("batchPaymentStatus", batchPaymentStatus);

        return PrirarixCmpMsgHelper.buildRequest(PrirarixCmpConstants.TR_CODE_QUERY_PAY, stdReqBody);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseData) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        JSONObject stdRspHead = PrirarixCmpMsgHelper.parseResponseHead(responseData);

        if (stdRspHead != null && "0000".equals(stdRspHead.getString("returnCode"))) {
            JSONObject root = PrirarixCmpMsgHelper.parseResponseBody(responseData);
            // A 0000 head with no status records counts as an error. The method throws instead of
            // setting any state, so this call changes no payment state.
            if (root == null || root.getJSONArray("batchPaymentStatusRsp") == null
                    || root.getJSONArray("batchPaymentStatusRsp").isEmpty()) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("付款结果查询结果为空","QueryPayImpl_2","ebg-aqap-banks-prirarix-cmp"));
            }
            // Only the first record is read, and its state is applied to all payments in the
            // request.
            JSONObject result = root.getJSONArray("batchPaymentStatusRsp").getJSONObject(0);
            //请求结果状态
            String status = result.getString("status");
            //入账系统返回信息
            String paySysRtnInf = result.getString("paySysRtnInf");
            String oprRslt = result.getString("oprRslt");
            //备注信息
            String remark = result.getString("remark");

            // All four bank fields are joined into one message, which is stored with whichever
            // state is chosen below, including success.
            String errorMsg = String.format(ResManager.loadKDString("status:%1$s; 申请报错信息:%2$s;查询报错信息:%3$s;备注信息:%4$s。","QueryPayImpl_10","ebg-aqap-banks-prirarix-cmp"),
                    status,paySysRtnInf,oprRslt,remark);

            // 0000 is success; 3, 5 and 9999 are failures; 0, 1, 8, 0010, 0011 and 0020 mean the
            // payment is still in progress. Any other value, e.g. 7, gives UNKNOWN.
            if ("0000".equals(status)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, status, "", errorMsg);
            } else if ("3".equals(status) || "5".equals(status) || "9999".equals(status)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, status, "", errorMsg);
            } else if ("0".equals(status) || "1".equals(status) || "8".equals(status) || "0010".equals(status) || "0011".equals(status) || "0020".equals(status)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, status, "", errorMsg);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, status, "", errorMsg);
            }
        } else {
            // When the head is missing or not 0000 the body is not read, so every payment gets
            // UNKNOWN with the head's code and message.
            String returnMsg = PrirarixCmpMsgHelper.getReturnMsg(stdRspHead);
            String returnCode = PrirarixCmpMsgHelper.getReturnCode(stdRspHead);

            logger.error("支付结果查询接口返回异常。错误原因：{}", returnMsg);
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, returnCode, "", returnMsg);
        }

        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return PrirarixCmpConstants.TR_CODE_QUERY_PAY;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("支付结果查询","QueryPayImpl_0","ebg-aqap-banks-prirarix-cmp");
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
