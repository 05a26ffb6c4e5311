/*
 * Stand-in for the host platform's today's-balance service type; doBiz is the host's entry.
 */
package kd.ebg.aqap.business.balance.atomic;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

public interface IBalance extends IBankService {

    EBBankBalanceResponse doBiz(BankBalanceRequest request);
}
