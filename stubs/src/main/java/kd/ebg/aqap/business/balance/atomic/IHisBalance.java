/*
 * Stand-in for the host platform's historical-balance service type: doBiz is the host's entry,
 * and the service says whether it pages and prepares its paging before the first request.
 */
package kd.ebg.aqap.business.balance.atomic;

import java.time.LocalDate;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

public interface IHisBalance extends IBankService {

    EBBankBalanceResponse doBiz(BankBalanceRequest request);

    boolean isSupportPage(BankBalanceRequest request);

    LocalDate limitDate();

    int queryDays();

    void doBizWithPagePre(BankBalanceRequest request);
}
