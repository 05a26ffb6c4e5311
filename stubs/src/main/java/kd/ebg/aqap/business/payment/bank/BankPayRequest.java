/*
 * Stand-in for the host platform's payment request: one batch of payments from one paying account.
 */
package kd.ebg.aqap.business.payment.bank;

import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class BankPayRequest {

    private final String bankBatchSeqID;

    private final Header header;

    private final List<PaymentInfo> paymentInfos;

    public BankPayRequest(String bankBatchSeqID, BankAcnt acnt, List<PaymentInfo> paymentInfos) {
        this.bankBatchSeqID = bankBatchSeqID;
        this.header = new Header(acnt);
        this.paymentInfos = paymentInfos;
    }

    public String getBankBatchSeqID() {
        return bankBatchSeqID;
    }

    public Header getHeader() {
        return header;
    }

    public List<PaymentInfo> getPaymentInfos() {
        return paymentInfos;
    }

    public static class Header {

        private final BankAcnt acnt;

        public Header(BankAcnt acnt) {
            this.acnt = acnt;
        }

        public BankAcnt getAcnt() {
            return acnt;
        }
    }
}
