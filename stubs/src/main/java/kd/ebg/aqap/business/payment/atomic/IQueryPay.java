/*
 * Stand-in for the host platform's payment-query service type; doBiz is the host's entry.
 */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

public interface IQueryPay extends IBankService {

    EBBankPayResponse doBiz(BankPayRequest request);
}
