/*
 * Stand-in for the host platform's payment model: the payer and payee, amount and texts the pay
 * classes send, the business type ("pay" or "pay_for_salary") pretreatment routes by, the
 * implementation class it chose, and the state, code and message the pay and query classes set.
 */
package kd.ebg.aqap.common.model;

import java.math.BigDecimal;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;

public class PaymentInfo {

    private String customID;

    private String bankBatchSeqID;

    private String bankDetailSeqID;

    private String businessType;

    private String accNo;

    private String accName;

    private String incomeAccNo;

    private String incomeAccName;

    private String incomeCnaps;

    private String incomeBankName;

    private String incomeCity;

    private BigDecimal amount;

    private String currency;

    private String abstractMsg;

    private String explanation;

    private String useCN;

    private String implClassName;

    private PaymentState paymentState;

    private String bankStatusCode;

    private String bankMsg;

    private boolean urgent;

    private boolean individual;

    private boolean sameBank;

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getBankBatchSeqID() {
        return bankBatchSeqID;
    }

    public void setBankBatchSeqID(String bankBatchSeqID) {
        this.bankBatchSeqID = bankBatchSeqID;
    }

    public String getBankDetailSeqID() {
        return bankDetailSeqID;
    }

    public void setBankDetailSeqID(String bankDetailSeqID) {
        this.bankDetailSeqID = bankDetailSeqID;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getIncomeAccNo() {
        return incomeAccNo;
    }

    public void setIncomeAccNo(String incomeAccNo) {
        this.incomeAccNo = incomeAccNo;
    }

    public String getIncomeAccName() {
        return incomeAccName;
    }

    public void setIncomeAccName(String incomeAccName) {
        this.incomeAccName = incomeAccName;
    }

    public String getIncomeCnaps() {
        return incomeCnaps;
    }

    public void setIncomeCnaps(String incomeCnaps) {
        this.incomeCnaps = incomeCnaps;
    }

    public String getIncomeBankName() {
        return incomeBankName;
    }

    public void setIncomeBankName(String incomeBankName) {
        this.incomeBankName = incomeBankName;
    }

    public String getIncomeCity() {
        return incomeCity;
    }

    public void setIncomeCity(String incomeCity) {
        this.incomeCity = incomeCity;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAbstractMsg() {
        return abstractMsg;
    }

    public void setAbstractMsg(String abstractMsg) {
        this.abstractMsg = abstractMsg;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getUseCN() {
        return useCN;
    }

    public void setUseCN(String useCN) {
        this.useCN = useCN;
    }

    public String getImplClassName() {
        return implClassName;
    }

    public void setImplClassName(String implClassName) {
        this.implClassName = implClassName;
    }

    public PaymentState getPaymentState() {
        return paymentState;
    }

    public void setPaymentState(PaymentState paymentState) {
        this.paymentState = paymentState;
    }

    public String getBankStatusCode() {
        return bankStatusCode;
    }

    public void setBankStatusCode(String bankStatusCode) {
        this.bankStatusCode = bankStatusCode;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }

    public boolean is2Urgent() {
        return urgent;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    public boolean is2Individual() {
        return individual;
    }

    public void setIndividual(boolean individual) {
        this.individual = individual;
    }

    public boolean is2SameBank() {
        return sameBank;
    }

    public void setSameBank(boolean sameBank) {
        this.sameBank = sameBank;
    }
}
