/*
 * Stand-in for the host platform's payment service type: doBiz is the host's entry, and
 * defaultQueryClass names the service that later asks the bank for the payments' outcome.
 */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

public interface IPay extends IBankService {

    EBBankPayResponse doBiz(BankPayRequest request);

    Class<? extends IQueryPay> defaultQueryClass();
}
