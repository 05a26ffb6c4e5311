/*
 * Submits the per-employee detail rows of a salary batch to the bank as the first of two stages
 * and returns the batch number the bank assigns. submitDetail builds the request from the payment
 * list, sends it right away through its own PrirarixCmpSender and passes the raw reply to
 * parseResponse. parseResponse either returns the batch number or throws a pay-fail exception.
 */
package kd.ebg.aqap.banks.prirarix.cmp.service.payment.salary;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.prirarix.cmp.PrirarixCmpConstants;
import kd.ebg.aqap.banks.prirarix.cmp.util.PrirarixCmpMsgHelper;
import kd.ebg.aqap.banks.prirarix.cmp.util.PrirarixCmpSender;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;

/**
 * 代发明细录入
 *
 */
public class SalaryDetailImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(SalaryDetailImpl.class);

    /**
     * Holds only static helpers, so no instances are created.
     */
    private SalaryDetailImpl() {
    }

    /**
     * @return 成功时，返回batchNo
     */
    public static String submitDetail(List<PaymentInfo> paymentInfos) {
        String reqData = buildRequest(paymentInfos);
        PrirarixCmpSender sender = new PrirarixCmpSender();
        String bankResp = sender.execute(reqData);
        return parseResponse(bankResp);
    }

    private static String buildRequest(List<PaymentInfo> paymentInfos) {
        // 生成14位批次号
        String busNum = Sequence.gen14Sequence();
        DecimalFormat df = new DecimalFormat("0.00");
        JSONArray seleRows = new JSONArray();
        for (PaymentInfo info : paymentInfos) {
            JSONObject row = new JSONObject();
            // Each row carries the payment's detail sequence ID as refBusNo, and the status query
            // later matches bank results back to payments by this same value.
            String refBusNo = info.getBankDetailSeqID();
            row.put("refBusNo", refBusNo);
            row.put("oppAccNo", info.getIncomeAccNo());
            row.put("oppAccName", info.getIncomeAccName());
            row.put("recBankCode", info.getIncomeCnaps());
            // Amounts are always written with exactly two decimals, so 1234.5 becomes "1234.50".
            row.put("amount", df.format(info.getAmount()));
            row.put("currency", info.getCurrency());
            // bankFlag is "0" when payer and payee are at the same bank and "1" otherwise.
            row.put("bankFlag", info.is2SameBank() ? "0" : "1");
            // A null purpose or postscript is sent as an empty string rather than left out.
            row.put("purpose", info.getUseCN() != null ? info.getUseCN() : "");
            row.put("postscript", info.getExplanation() != null ? info.getExplanation() : "");
            seleRows.add(row);
        }
        JSONObject stdReqBody = new JSONObject();
        stdReqBody.put("busNum", busNum);
        stdReqBody.put("seleRows", seleRows);
        return PrirarixCmpMsgHelper.buildRequest(PrirarixCmpConstants.TR_CODE_SALARY_DETAIL, stdReqBody);
    }

    private static String parseResponse(String bankResp) {
        JSONObject body = PrirarixCmpMsgHelper.parseResponseBody(bankResp);
        if (body == null) {
            throw EBExceiptionUtil.payFailException(ResManager.loadKDString("代发明细录入响应体为空",
                    "SalaryDetailImpl_1", "ebg-aqap-banks-prirarix-cmp"));
        }
        String batchNo = body.getString("batchNo");
        // A reply that has a body but no batchNo, or an empty one, is treated as a failure,
        // because the summary stage cannot go on without it.
        if (batchNo == null || batchNo.isEmpty()) {
            throw EBExceiptionUtil.payFailException(ResManager.loadKDString("代发明细录入成功，但银行未返回batchNo",
                    "SalaryDetailImpl_2", "ebg-aqap-banks-prirarix-cmp"));
        }
        logger.info("代发明细录入成功，batchNo={}", batchNo);
        return batchNo;
    }
}
