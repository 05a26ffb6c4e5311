/*
 * Builds and reads the bank's payment-entry message for one payment at a time. pack turns the
 * first PaymentInfo of the request into a JSON body holding one payment record and wraps it with
 * business code C060100187. parse reads only the response head and marks every payment in the
 * request as submitted or unknown. The final outcome is left to QueryPayImpl, named by
 * defaultQueryClass, which looks the payment up again by the batch sequence and detail sequence
 * written here.
 */
package kd.ebg.aqap.banks.prirarix.cmp.service.payment.company;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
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
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;

public class CompanyPayImpl extends AbstractPayImpl implements IPay {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CompanyPayImpl.class);

    @Override
    public void configFactory(ConnectionFactory factory) {

        super.configFactory(factory);
        // Both this class and QueryPayImpl post to the same path with the same headers; only the
        // business code inside the message differs.
        factory.setHttpHeader("content-type", "application/x-www-form-urlencoded");
        factory.setHttpHeader("jumpcloud-Env", "BASE");
        factory.setUri(PrirarixCmpConstants.URI_BUSINESS);
    }

    @Override
    public int getBatchSize() {
        // One payment is sent per request, which is why pack reads only index 0 and sends recNum
        // 1.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return true;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo info = paymentInfos.get(0);

        String bankBatchSeqID = bankPayRequest.getBankBatchSeqID();

        // 交易请求参数内容
        JSONObject stdReqBody = new JSONObject();
        // The bank batch sequence becomes busNum, and QueryPayImpl later sends it back as busNum
        // to find this transfer.
        stdReqBody.put("busNum", bankBatchSeqID);
        // 每个企业的营业部机构号
        stdReqBody.put("instId", BankBusinessConfig.getINST_ID(info.getAccNo()));

        JSONObject paymentItem = new JSONObject();
        paymentItem.put("recNum", 1);
        paymentItem.put("payMode", "0");
        paymentItem.put("payAccNo", info.getAccNo());
        paymentItem.put("payAccName", info.getAccName());
        paymentItem.put("oppAccNo", info.getIncomeAccNo());
        paymentItem.put("oppAccName", info.getIncomeAccName());
        paymentItem.put("recBankCode", info.getIncomeCnaps());
        paymentItem.put("revBnk", info.getIncomeBankName());
        // Urgent payments are flagged Y and all others N. The payee account class is 1 for an
        // individual and 2 otherwise.
        paymentItem.put("paySon", info.is2Urgent() ? "Y" : "N");
        paymentItem.put("oppAccClass", info.is2Individual() ? "1" : "2");
        // One Date is formatted twice, so occDate and occTime describe the same instant even
        // across midnight.
        Date date = new Date();
        paymentItem.put("occDate", new SimpleDateFormat("yyyy-MM-dd").format(date));
        paymentItem.put("occTime", new SimpleDateFormat("HH:mm:ss").format(date));
        // The amount gets two fixed decimals and no grouping, e.g. 1234.5 becomes "1234.50".
        paymentItem.put("amount", new DecimalFormat("0.00").format(info.getAmount()));
        paymentItem.put("currency", info.getCurrency());
        paymentItem.put("purpose", "");
        paymentItem.put("summary", info.getAbstractMsg());// 摘要
        paymentItem.put("postscript", info.getExplanation());// 用途
        // The detail sequence is the transaction reference that QueryPayImpl quotes as refBusNo.
        paymentItem.put("refBusNo", info.getBankDetailSeqID());// 交易参考号
        paymentItem.put("recCityCode", info.getIncomeCity());// 收款城市

        JSONArray payment = new JSONArray();
        payment.add(paymentItem);
        stdReqBody.put("payment", payment);
        return PrirarixCmpMsgHelper.buildRequest(PrirarixCmpConstants.TR_CODE_PAY, stdReqBody);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseData) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        JSONObject stdRspHead = PrirarixCmpMsgHelper.parseResponseHead(responseData);

        // A 0000 return code only means the bank accepted the request, so the state is SUBMITED
        // rather than SUCCESS.
        if (stdRspHead != null && "0000".equals(stdRspHead.getString("returnCode"))) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, stdRspHead.getString("returnCode"), "", "");
        } else {
            String returnMsg = PrirarixCmpMsgHelper.getReturnMsg(stdRspHead);
            String returnCode = PrirarixCmpMsgHelper.getReturnCode(stdRspHead);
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
        // This value must match the code passed to buildRequest in pack.
        return PrirarixCmpConstants.TR_CODE_PAY;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("支付录入","CompanyPayImpl_0","ebg-aqap-banks-prirarix-cmp");
    }
}
