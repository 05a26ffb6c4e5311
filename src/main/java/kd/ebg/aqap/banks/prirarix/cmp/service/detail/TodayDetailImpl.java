/*
 * Builds the paged request for the bank's same-day transaction detail query (business code
 * C010100001) and turns each response page into DetailInfo records for the requested account. pack
 * sends the page number held by the base class, and parse reads the reported total to decide
 * whether more pages remain, moving that shared page counter forward so the next pack asks for the
 * following page. Each transaction's debit or credit amount comes from its direction flag, and its
 * timestamp is required. Receipt numbers that repeat within one page get a numeric suffix so every
 * record keeps a distinct key.
 */
package kd.ebg.aqap.banks.prirarix.cmp.service.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.prirarix.cmp.PrirarixCmpConstants;
import kd.ebg.aqap.banks.prirarix.cmp.util.PrirarixCmpMsgHelper;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;

public class TodayDetailImpl extends AbstractDetailImpl implements IHisDetail, IDetail {

    /**
     * Rows requested per page; parse uses the same value to work out whether the current page is
     * the last one.
     */
    private static final int PAGE_SIZE = 10;

    @Override
    public boolean isSupportPage() {
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Every request to this service goes to the same endpoint as a form-encoded post; which
        // query runs is chosen by the business code packed into the body, not by the URI.
        factory.setHttpHeader("content-type", "application/x-www-form-urlencoded");
        factory.setHttpHeader("jumpcloud-Env", "BASE");
        factory.setUri(PrirarixCmpConstants.URI_BUSINESS);
    }

    @Override
    public String pack(BankDetailRequest request) {
        String busNum = Sequence.gen18Sequence();
        BankAcnt acnt = request.getAcnt();

        JSONObject stdReqBody = new JSONObject();
        stdReqBody.put("busNum", busNum);
        stdReqBody.put("startDate", request.getStartDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        stdReqBody.put("endDate", request.getEndDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        stdReqBody.put("acctNo", acnt.getAccNo());
        stdReqBody.put("acctNoNme", acnt.getAccName());
        stdReqBody.put("pageSize", PAGE_SIZE);
        // A page value of "0" means no page has been fetched yet, so the first request asks for
        // page 1; after that, the number that parse stored is sent as it is.
        stdReqBody.put("currentPage", "0".equals(getCurrentPage()) ? 1 : Integer.parseInt(getCurrentPage()));
        return PrirarixCmpMsgHelper.buildRequest(PrirarixCmpConstants.TR_CODE_DETAIL, stdReqBody);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String bankResp) {
        JSONObject body = PrirarixCmpMsgHelper.parseResponseBody(bankResp);
        JSONObject responseMap = body != null ? body.getJSONObject("response") : null;
        JSONObject data = responseMap != null ? responseMap.getJSONObject("data") : null;
        int totalCount = data != null ? data.getIntValue("totalCount") : 0;

        String currentPageStr = getCurrentPage();
        // Treats a null page the same way as "0", so the page number used here always matches the
        // one pack sent.
        int currentPage = currentPageStr != null && !"0".equals(currentPageStr)
                ? Integer.parseInt(currentPageStr) : 1;
        // Example: with totalCount 25, page 2 gives 20 < 25, so another page follows; page 3 gives
        // 30 >= 25, so it is the last. A missing data block gives a total of 0, which ends paging
        // at once.
        boolean isLastPage = (currentPage * PAGE_SIZE) >= totalCount;
        setLastPage(isLastPage);

        // The page counter only moves forward while pages remain, so the next pack call requests
        // currentPage + 1.
        if (!isLastPage) {
            setCurrentPage(String.valueOf(currentPage + 1));
        }

        JSONArray bizList = data != null ? data.getJSONArray("bizList") : null;
        // An absent or empty list ends in the "no transaction details found" exception below, not
        // in an empty response.
        if (bizList != null && !bizList.isEmpty()) {
            BankAcnt acnt = request.getAcnt();
            List<DetailInfo> detailInfoList = new ArrayList<>(1);
            Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(1);

            for (int i = 0; i < bizList.size(); i++) {
                JSONObject accountDetail = bizList.getJSONObject(i);

                DetailInfo info = new DetailInfo();

                info.setAccNo(acnt.getAccNo());
                info.setAccName(acnt.getAccName());
                info.setBankName(accountDetail.getString("bankBranchWo"));
                info.setCurrency(accountDetail.getString("ccyCd"));

                // Balance stays unset when the bank omits it; a value present but not numeric
                // makes BigDecimal throw.
                String acctBalStr = accountDetail.getString("acctBal");
                if (acctBalStr != null) {
                    info.setBalance(new BigDecimal(acctBalStr));
                }

                info.setOppAccNo(accountDetail.getString("bankAccDui"));
                info.setOppAccName(accountDetail.getString("accNameDui"));
                info.setOppBankName(accountDetail.getString("bankBranchDui"));
                info.setVouhNo(accountDetail.getString("payTxnSerialNo"));

                // Only the flag "D" counts as a debit; any other value, including a missing one,
                // is booked as a credit, and a missing amount becomes zero.
                if ("D".equals(accountDetail.getString("debitCdtFlg"))) {
                    String amtD = accountDetail.getString("amtD");
                    info.setDebitAmount(amtD != null ? new BigDecimal(amtD) : BigDecimal.ZERO);
                    info.setCreditAmount(BigDecimal.ZERO);
                } else {
                    info.setDebitAmount(BigDecimal.ZERO);
                    String amtC = accountDetail.getString("amtC");
                    info.setCreditAmount(amtC != null ? new BigDecimal(amtC) : BigDecimal.ZERO);
                }

                // Date and time must arrive together as yyyy-MM-dd HH:mm:ss; an empty value or one
                // that does not parse aborts the whole page with a service exception.
                String transDate = accountDetail.getString("date");
                if (StringUtils.isEmpty(transDate)) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("明细查询失败,原因：银行返回的交易时间为空.", "TodayDetailImpl_3", "ebg-aqap-banks-prirarix-cmp"));
                }
                try {
                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                    LocalDateTime transDateTime = LocalDateTime.parse(transDate, formatter);
                    info.setTransDate(transDateTime.toLocalDate());
                    info.setTransTime(transDateTime);
                } catch (Exception e) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("明细查询失败,原因：交易时间格式化异常.", "TodayDetailImpl_4", "ebg-aqap-banks-prirarix-cmp"), e);
                }

                // Keeps the bank's raw entry as JSON alongside the mapped fields.
                info.setJsonMap(JSONObject.toJSONString(accountDetail));
                info.setBankDetailNo(accountDetail.getString("tblUnqCd"));
                info.setPayBankDetailSeqID(accountDetail.getString("bsnId"));

                String tranNote = accountDetail.getString("bsnSumry");
                String fundsPurp = accountDetail.getString("fundsPurp");
                info.setExplanation(tranNote);
                info.setUseCN(fundsPurp);

                String accNo = request.getAcnt().getAccNo();
                String transDateStr = LocalDateUtil.formatDate(info.getTransDate());
                // Example of the de-duplication below: the first entry with a given receipt number
                // keeps it and records 0, the second becomes number-0001 and the third
                // number-0002. The count map lives only for this parse call, so repeats across
                // pages are not suffixed.
                String receiptNo = MatchRule.getInstance().getReceiptNo(accNo, transDateStr, accountDetail.toJSONString());

                if (countMap.containsKey(receiptNo)) {
                    int count = countMap.get(receiptNo) + 1;
                    countMap.put(receiptNo, count);
                    receiptNo = receiptNo + "-" + String.format("%04d", count);
                } else {
                    countMap.put(receiptNo, 0);
                }

                info.setReceiptNo(receiptNo);
                detailInfoList.add(info);
            }

            return new EBBankDetailResponse(detailInfoList);
        }
        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("未查询到交易明细", "TodayDetailImpl_2", "ebg-aqap-banks-prirarix-cmp"));
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Same code that pack sends as the request's business code.
        return PrirarixCmpConstants.TR_CODE_DETAIL;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("当日交易明细", "TodayDetailImpl_0", "ebg-aqap-banks-prirarix-cmp");
    }
}
