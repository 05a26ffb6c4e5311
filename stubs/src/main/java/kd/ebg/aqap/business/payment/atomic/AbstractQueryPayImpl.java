/*
 * Stand-in for the host platform's payment-query service base; doBiz runs pack, send and parse once.
 */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;

public abstract class AbstractQueryPayImpl extends AbstractBankXmlImpl implements IQueryPay {

    public abstract int getBatchSize();

    public abstract String pack(BankPayRequest request);

    public abstract EBBankPayResponse parse(BankPayRequest request, String response);

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        return parse(request, execute(pack(request)));
    }
}
