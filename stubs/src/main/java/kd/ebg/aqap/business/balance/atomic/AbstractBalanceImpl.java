/*
 * Stand-in for the host platform's balance service base. doBiz runs the service as the platform
 * would: a paging historical service gets its pre-paging hook and then pack, send and parse until
 * it marks the last page; any other service runs pack, send and parse once.
 */
package kd.ebg.aqap.business.balance.atomic;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.model.bank.BankAcnt;

public abstract class AbstractBalanceImpl extends AbstractBankXmlImpl {

    private String currentPage = "0";

    private boolean lastPage;

    public abstract String pack(BankBalanceRequest request);

    public abstract EBBankBalanceResponse parse(BankBalanceRequest request, String response);

    public EBBankBalanceResponse doBiz(BankBalanceRequest request) {
        currentPage = "0";
        lastPage = false;
        boolean paging = this instanceof IHisBalance && ((IHisBalance) this).isSupportPage(request);
        if (paging) {
            ((IHisBalance) this).doBizWithPagePre(request);
        }
        List<BalanceInfo> balances = new ArrayList<>();
        do {
            balances.addAll(parse(request, execute(pack(request))).getBalanceInfos());
        } while (paging && !lastPage);
        return new EBBankBalanceResponse(balances);
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public void setBankAcnt(BalanceInfo info, BankAcnt acnt) {
        info.setBankAcnt(acnt);
    }

    public void setCurrentBalance(BalanceInfo info, String balance) {
        info.setCurrentBalance(balance == null ? null : new BigDecimal(balance));
    }

    public void setAvailableBalance(BalanceInfo info, String balance) {
        info.setAvailableBalance(balance == null ? null : new BigDecimal(balance));
    }

    public void setBalanceDateTime(BalanceInfo info, LocalDateTime dateTime) {
        info.setBalanceDateTime(dateTime);
    }

    public void setBankCurrency(BalanceInfo info, String currency) {
        info.setBankCurrency(currency);
    }
}
