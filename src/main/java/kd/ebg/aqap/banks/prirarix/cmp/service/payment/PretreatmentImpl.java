/*
 * Chooses which payment implementation handles a payment before it is sent. appendData asks
 * getBusiImplInfo to record an implementation class name on the PaymentInfo, then records the
 * account and route trace. A plain payment goes to CompanyPayImpl and a salary payment goes to
 * SalaryPayImpl. The remaining IPretreat methods return fixed empty values.
 */
package kd.ebg.aqap.banks.prirarix.cmp.service.payment;

import kd.ebg.aqap.banks.prirarix.cmp.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.prirarix.cmp.service.payment.salary.SalaryPayImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public class PretreatmentImpl extends PretreatmentTrace implements IPretreat {

    @Override
    public void appendData(PaymentInfo paymentInfo) {
        /** 更新方法信息**/
        getBusiImplInfo(paymentInfo);
        /** 设置账户和线路轨迹**/
        setPayRouteTrace(paymentInfo);

    }

    @Override
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {

        BusiImplInfo info = new BusiImplInfo();
        // The plain-payment check runs first, so a payment that passes both checks goes to
        // CompanyPayImpl. One that passes neither gets no class name set here.
        if (isPay(paymentInfo)) {
            setImplClassName(paymentInfo, CompanyPayImpl.class.getName());
        } else if (isPay_for_salary(paymentInfo)) {
            setImplClassName(paymentInfo, SalaryPayImpl.class.getName());
        }
        // The selection is stored on the PaymentInfo itself; the returned BusiImplInfo is a new
        // instance with nothing set on it here.
        return info;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
