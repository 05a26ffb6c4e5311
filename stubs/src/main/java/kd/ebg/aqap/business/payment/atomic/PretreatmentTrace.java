/*
 * Stand-in for the host platform's pretreatment base: tells a payment's kind by its business type
 * ("pay" or "pay_for_salary"), records the chosen implementation class on the payment, where the
 * host reads it, and logs the payment's route.
 */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.log.EBGLogger;

public class PretreatmentTrace {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(PretreatmentTrace.class);

    public boolean isPay(PaymentInfo paymentInfo) {
        return "pay".equals(paymentInfo.getBusinessType());
    }

    public boolean isPay_for_salary(PaymentInfo paymentInfo) {
        return "pay_for_salary".equals(paymentInfo.getBusinessType());
    }

    public void setImplClassName(PaymentInfo paymentInfo, String implClassName) {
        paymentInfo.setImplClassName(implClassName);
    }

    public void setPayRouteTrace(PaymentInfo paymentInfo) {
        logger.info("付款 {} 账户 {} 路由到 {}", paymentInfo.getBankDetailSeqID(), paymentInfo.getAccNo(),
                paymentInfo.getImplClassName());
    }
}
