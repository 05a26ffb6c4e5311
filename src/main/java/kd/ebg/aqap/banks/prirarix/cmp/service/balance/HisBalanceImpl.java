/*
 * Queries historical balances for one bank account page by page. doBizWithPagePre resets the
 * inherited page state to page 1. pack sends that page number, the request's date range and a
 * fixed page size. parse reads the reply, marks the last page or moves to the next, and turns each
 * data item into a BalanceInfo. The current page is held as a string and parsed to int in both
 * pack and parse, so the reset must run before the first pack.
 */
package kd.ebg.aqap.banks.prirarix.cmp.service.balance;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.prirarix.cmp.PrirarixCmpConstants;
import kd.ebg.aqap.banks.prirarix.cmp.util.PrirarixCmpMsgHelper;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.Sequence;

public class HisBalanceImpl extends AbstractBalanceImpl implements IHisBalance {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(HisBalanceImpl.class);
    /**
     * Sent as pageSize in every request; the totalPages value in the reply is then compared with
     * the current page.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Calls super first, then sets the form-urlencoded content type, an environment header and the
     * endpoint path used by every request of this service.
     */
    @Override
    public void configFactory(ConnectionFactory cf) {
        super.configFactory(cf);
        cf.setHttpHeader("content-type", "application/x-www-form-urlencoded");
        cf.setHttpHeader("jumpcloud-Env", "BASE");
        cf.setUri(PrirarixCmpConstants.URI_BUSINESS);
    }

    public String pack(BankBalanceRequest bankBalanceRequest) {
        String busNum = Sequence.gen18Sequence();
        BankAcnt bankAcnt = bankBalanceRequest.getAcnt();
        
        // 当前页码
        int currentPage = Integer.parseInt(getCurrentPage());
        
        // 构建标准请求报文
        JSONObject stdReqBody = new JSONObject();
        stdReqBody.put("busNum", busNum);
        stdReqBody.put("acctNo", bankAcnt.getAccNo());
        stdReqBody.put("acctNoNme", bankAcnt.getAccName());
        
        // Neither date is checked for null, so the request must carry both or the format calls
        // below throw.
        LocalDate startDate = bankBalanceRequest.getStartDate();
        LocalDate endDate = bankBalanceRequest.getEndDate();
        
        // Both dates are sent as yyyy-MM-dd text, the same pattern parse expects back in balDate.
        stdReqBody.put("startDate", startDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        stdReqBody.put("endDate", endDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        stdReqBody.put("pageSize", PAGE_SIZE);
        stdReqBody.put("currentPage", currentPage);
        
        // This service code must stay equal to the one getBizCode returns.
        return PrirarixCmpMsgHelper.buildRequest(PrirarixCmpConstants.TR_CODE_HIS_BALANCE, stdReqBody);
    }

    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String responseStr) {
        // 解析响应
        JSONObject responseBody = PrirarixCmpMsgHelper.parseResponseBody(responseStr);
        
        // fastjson's getIntValue gives 0 when totalPages is absent, so such a reply counts as the
        // last page because 1 >= 0.
        int totalPages = responseBody.getIntValue("totalPages");
        int currentPage = Integer.parseInt(getCurrentPage());
        
        // 判断是否是最后一页
        boolean isLastPage = (currentPage >= totalPages);
        // For example, page 2 of 3 is not last, so the next pack asks for page 3; page 3 of 3 ends
        // paging.
        setLastPage(isLastPage);
        
        // 如果不是最后一页，设置下一页
        if (!isLastPage) {
            setCurrentPage(String.valueOf(currentPage + 1));
        }
        
        // 解析数据
        JSONArray dataList = responseBody != null ? responseBody.getJSONArray("data") : null;
        // Page state is already updated at this point, so an empty page still ends or advances
        // paging before the exception is thrown; an empty result is treated as an error, not as an
        // empty response.
        if (dataList == null || dataList.isEmpty()) {
            throw EBExceiptionUtil.serviceException(
                ResManager.loadKDString("历史余额查询结果为空", 
                    "HisBalanceImpl_1", 
                    "ebg-aqap-banks-prirarix-cmp")
            );
        }
        
        List<BalanceInfo> balanceInfoList = new ArrayList<BalanceInfo>(1);
        
        for (int i = 0; i < dataList.size(); i++) {
            JSONObject item = dataList.getJSONObject(i);
            BalanceInfo balanceInfo = new BalanceInfo();
            
            // 银行账号
            setBankAcnt(balanceInfo, bankBalanceRequest.getAcnt());
            
            // 当前余额（balance）
            String balance = item.getString("balance");
            setCurrentBalance(balanceInfo, balance);
            
            // 可用余额（usAbleBal）
            String usAbleBal = item.getString("usAbleBal");
            setAvailableBalance(balanceInfo, usAbleBal);
            
            // 余额日期
            String balDate = item.getString("balDate");
            // A present balDate must match yyyy-MM-dd or parsing throws, and the balance is
            // stamped at midnight of that day; a missing date falls back to the time of parsing.
            if (balDate != null) {
                LocalDate localDate = LocalDate.parse(balDate, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                setBalanceDateTime(balanceInfo, localDate.atStartOfDay());
            } else {
                // 如果没有日期，使用当前时间
                setBalanceDateTime(balanceInfo, LocalDateTime.now());
            }
            
            // 币种
            String currCode = item.getString("currCode");
            setBankCurrency(balanceInfo, currCode);
            
            balanceInfoList.add(balanceInfo);
        }
        
        return new EBBankBalanceResponse(balanceInfoList);
    }

    public boolean isSupportPage(BankBalanceRequest bankBalanceRequest) {
        return true;
    }

    public LocalDate limitDate() {
        return null;
    }

    public int queryDays() {
        return 30;
    }

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        // Same code that pack passes to buildRequest.
        return PrirarixCmpConstants.TR_CODE_HIS_BALANCE;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("历史余额查询", 
            "HisBalanceImpl_0", 
            "ebg-aqap-banks-prirarix-cmp");
    }

    /**
     * Runs before a paged query so the first pack sends page 1 and a lastPage flag left over from
     * an earlier query is cleared.
     */
    public void doBizWithPagePre(BankBalanceRequest bankBalanceRequest) {
        // 初始化分页参数
        setCurrentPage("1");
        setLastPage(false);
    }
}
