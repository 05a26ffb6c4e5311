/*
 * Queries the current balance of one account in a single call. pack sends the account number and
 * name with a fixed prmsnId and no date range. parse takes the first entry of the reply's results
 * and builds one BalanceInfo, stamped with the local time of parsing, because no time is read from
 * the reply. There is no paging, so one response always yields exactly one BalanceInfo.
 */
package kd.ebg.aqap.banks.prirarix.cmp.service.balance;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.prirarix.cmp.PrirarixCmpConstants;
import kd.ebg.aqap.banks.prirarix.cmp.util.PrirarixCmpMsgHelper;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.Sequence;

public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);

    /**
     * Calls super first, then sets the same content type, environment header and endpoint path as
     * the historical query.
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
        
        // 构建标准请求报文
        JSONObject stdReqBody = new JSONObject();
        stdReqBody.put("busNum", busNum);
        stdReqBody.put("acctNo", bankAcnt.getAccNo());
        stdReqBody.put("acctNoNme", bankAcnt.getAccName());
        // prmsnId is always "0"; no other value is ever sent.
        stdReqBody.put("prmsnId", "0");
        
        // This service code must stay equal to the one getBizCode returns.
        return PrirarixCmpMsgHelper.buildRequest(PrirarixCmpConstants.TR_CODE_TODAY_BALANCE, stdReqBody);
    }

    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String responseStr) {
        // 解析响应
        JSONObject responseBody = PrirarixCmpMsgHelper.parseResponseBody(responseStr);
        
        // A missing body or a missing or empty results list both end in the service exception
        // below, not in an empty response.
        JSONArray results = responseBody != null ? responseBody.getJSONArray("results") : null;
        if (results == null || results.isEmpty()) {
            throw EBExceiptionUtil.serviceException(
                ResManager.loadKDString("当日余额查询结果为空", 
                    "TodayBalanceImpl_1", 
                    "ebg-aqap-banks-prirarix-cmp")
            );
        }
        
        // Only the first entry is read; any further entries in results are ignored.
        JSONObject result = results.getJSONObject(0);
        BalanceInfo balanceInfo = new BalanceInfo();
        
        // 银行账号
        setBankAcnt(balanceInfo, bankBalanceRequest.getAcnt());
        
        // 当前余额
        String acctBal = result.getString("acctBal");
        setCurrentBalance(balanceInfo, acctBal);
        
        // 可用余额
        String avlBal = result.getString("avlBal");
        setAvailableBalance(balanceInfo, avlBal);
        
        // 余额时间（使用当前时间）
        setBalanceDateTime(balanceInfo, LocalDateTime.now());
        
        // 币种
        String ccyCd = result.getString("ccyCd");
        // The currency code is passed on as the bank returns it, with no mapping here.
        setBankCurrency(balanceInfo, ccyCd);
        
        // The list always holds exactly this one BalanceInfo.
        List<BalanceInfo> balanceInfoList = new ArrayList<BalanceInfo>();
        balanceInfoList.add(balanceInfo);
        
        return new EBBankBalanceResponse(balanceInfoList);
    }

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        // Same code that pack passes to buildRequest.
        return PrirarixCmpConstants.TR_CODE_TODAY_BALANCE;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("当日余额查询", 
            "TodayBalanceImpl_0", 
            "ebg-aqap-banks-prirarix-cmp");
    }
}
