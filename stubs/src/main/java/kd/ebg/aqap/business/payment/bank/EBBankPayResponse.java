/*
 * Stand-in for the host platform's payment response: the list a service returns.
 */
package kd.ebg.aqap.business.payment.bank;

import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;

public class EBBankPayResponse {

    private final List<PaymentInfo> items;

    public EBBankPayResponse(List<PaymentInfo> items) {
        this.items = items;
    }

    public List<PaymentInfo> getPaymentInfos() {
        return items;
    }
}
