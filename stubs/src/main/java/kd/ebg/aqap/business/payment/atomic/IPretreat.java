/*
 * Stand-in for the host platform's payment pretreatment type: appendData runs on each payment
 * before the host picks the class that pays it.
 */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.api.IBankService;

public interface IPretreat extends IBankService {

    void appendData(PaymentInfo paymentInfo);

    BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo);

    EBBankPayResponse doBiz(BankPayRequest request);

    boolean match(PaymentInfo paymentInfo);
}
