/*
 * Stand-in for the host platform's payment-state helper: sets state, bank code and message on one
 * payment or on each of a list. The platform's third text (a sub-code) is not kept by this host.
 */
package kd.ebg.aqap.business.payment.utils;

import java.util.List;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

public class EBGBusinessUtils {

    private EBGBusinessUtils() {
    }

    public static void setPaymentState(List<PaymentInfo> paymentInfos, PaymentState state, String code,
                                       String subCode, String message) {
        for (PaymentInfo info : paymentInfos) {
            setPaymentState(info, state, code, subCode, message);
        }
    }

    public static void setPaymentState(PaymentInfo info, PaymentState state, String code, String subCode, String message) {
        info.setPaymentState(state);
        info.setBankStatusCode(code);
        info.setBankMsg(message);
    }
}
