/*
 * Submits a salary batch to the bank in two stages, both inside pack. First the detail rows are
 * sent at once through SalaryDetailImpl to get a bank batch number. Then a summary request
 * carrying that number as payno is built and returned, and the framework sends it over the
 * connection set up in configFactory. parse turns the summary reply into one state for the whole
 * batch, and SalaryQueryPayImpl, named as the default query class, reads the outcome of each
 * payment later.
 */
package kd.ebg.aqap.banks.prirarix.cmp.service.payment.salary;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.prirarix.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.prirarix.cmp.PrirarixCmpConstants;
import kd.ebg.aqap.banks.prirarix.cmp.util.PrirarixCmpMsgHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.usekeyword.UseKeyWordService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 代发概要录入
 */
public class SalaryPayImpl extends AbstractPayImpl implements IPay {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(SalaryPayImpl.class);

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The base configuration is applied first, and then the form-encoded content type, the
        // environment header and the endpoint path are set on top of it.
        super.configFactory(factory);
        factory.setHttpHeader("content-type", "application/x-www-form-urlencoded");
        factory.setHttpHeader("jumpcloud-Env", "BASE");
        factory.setUri(PrirarixCmpConstants.URI_BUSINESS);
    }

    @Override
    public int getBatchSize() {
        return 2000;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return SalaryQueryPayImpl.class;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Every payment is accepted here, with no filtering by payment attributes.
        return true;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        // 第 1 阶段：代发明细录入（同步返回 batchNo）
        String batchNo = SalaryDetailImpl.submitDetail(bankPayRequest.getPaymentInfos());
        // The batch number is checked again before the summary is built, because the summary links
        // to the detail rows only through it.
        if (batchNo == null || batchNo.isEmpty()) {
            throw EBExceiptionUtil.payFailException(ResManager.loadKDString(
                    "代发明细录入未返回batchNo，无法继续摘要提交",
                    "SalaryPayImpl_1", "ebg-aqap-banks-prirarix-cmp"));
        }
        // 第 2 阶段：代发概要录入
        return buildSummaryRequest(bankPayRequest, batchNo);
    }

    private String buildSummaryRequest(BankPayRequest bankPayRequest, String batchNo) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        String bankBatchSeqID = bankPayRequest.getBankBatchSeqID();
        String accNo = bankPayRequest.getHeader().getAcnt().getAccNo();

        // The total is the exact BigDecimal sum of all amounts and is formatted to two decimals
        // below, so 100.00 and 23.456 give 123.456, which is sent as "123.46".
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (PaymentInfo info : paymentInfos) {
            totalAmount = totalAmount.add(info.getAmount());
        }

        JSONObject stdReqBody = new JSONObject();
        // Operation type, business number and institution ID are looked up by the paying account,
        // so each payer account can carry its own values.
        stdReqBody.put("oprTyp", BankBusinessConfig.getOPR_TYP(accNo));
        stdReqBody.put("refBusNo", bankBatchSeqID);
        stdReqBody.put("totalAmount", new DecimalFormat("0.00").format(totalAmount));
        stdReqBody.put("totalCount", String.valueOf(paymentInfos.size()));
        stdReqBody.put("payMode", "1");
        stdReqBody.put("payAcc", accNo);
        stdReqBody.put("payAccName", bankPayRequest.getHeader().getAcnt().getAccName());
        stdReqBody.put("payno", batchNo);
        // The use code and the currency come from the first payment only, so the list must not be
        // empty, and that payment's values stand for the whole batch.
        String useCode = UseKeyWordService.getUseByKey(
                paymentInfos.get(0).getCustomID(),
                paymentInfos.get(0).getExplanation(),
                getBizCode(),
                "A147", PrirarixCmpConstants.BANK_VERSION_ID);
        stdReqBody.put("payperType", useCode);
        stdReqBody.put("currency", paymentInfos.get(0).getCurrency());
        stdReqBody.put("businessNo", BankBusinessConfig.getBUSINESS_NO(accNo));
        stdReqBody.put("instId", BankBusinessConfig.getINST_ID(accNo));
        stdReqBody.put("hidenShowTp", "0");
        stdReqBody.put("custId", PrirarixCmpMsgHelper.getLoginConfig("custId"));
        stdReqBody.put("custNme", PrirarixCmpMsgHelper.getLoginConfig("custNme"));
        stdReqBody.put("actopeBankNme", bankPayRequest.getHeader().getAcnt().getBankName());
        stdReqBody.put("userId", PrirarixCmpMsgHelper.getLoginConfig("userId"));
        stdReqBody.put("userNme", PrirarixCmpMsgHelper.getLoginConfig("userNme"));
        // busNum and refBusNo both reuse the framework batch sequence ID, which the status query
        // sends back to find this batch, while the detail stage used its own generated busNum.
        stdReqBody.put("busNum", bankBatchSeqID);

        return PrirarixCmpMsgHelper.buildRequest(PrirarixCmpConstants.TR_CODE_SALARY_SUMMARY, stdReqBody);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String bankResp) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        JSONObject stdRspHead = PrirarixCmpMsgHelper.parseResponseHead(bankResp);
        // Only a head returnCode of "0000" counts as accepted, and payments then become SUBMITED
        // rather than SUCCESS, because each payment's outcome is read from the status query.
        if (stdRspHead != null && "0000".equals(stdRspHead.getString("returnCode"))) {
            PrirarixCmpMsgHelper.parseResponseBody(bankResp);
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    stdRspHead.getString("returnCode"), "", "");
        } else {
            // Any other reply, including a missing head, leaves all payments UNKNOWN rather than
            // FAIL, so none of them is recorded as definitely rejected.
            String returnMsg = PrirarixCmpMsgHelper.getReturnMsg(stdRspHead);
            String returnCode = PrirarixCmpMsgHelper.getReturnCode(stdRspHead);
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
        return PrirarixCmpConstants.TR_CODE_SALARY_SUMMARY;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发概要录入", "SalaryPayImpl_0", "ebg-aqap-banks-prirarix-cmp");
    }
}
