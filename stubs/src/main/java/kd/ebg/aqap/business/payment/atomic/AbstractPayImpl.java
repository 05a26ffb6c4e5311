/*
 * Stand-in for the host platform's payment service base; doBiz runs pack, send and parse once.
 */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;

public abstract class AbstractPayImpl extends AbstractBankXmlImpl implements IPay {

    public abstract int getBatchSize();

    public abstract boolean match(PaymentInfo paymentInfo);

    public abstract String pack(BankPayRequest request);

    public abstract EBBankPayResponse parse(BankPayRequest request, String response);

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        return parse(request, execute(pack(request)));
    }
}
