/*
 * Stand-in for the host platform's balance request: the account and, for past balances, the range.
 */
package kd.ebg.aqap.business.balance.bank;

import java.time.LocalDate;

import kd.ebg.egf.common.model.bank.BankAcnt;

public class BankBalanceRequest {

    private final BankAcnt acnt;

    private final LocalDate startDate;

    private final LocalDate endDate;

    public BankBalanceRequest(BankAcnt acnt, LocalDate startDate, LocalDate endDate) {
        this.acnt = acnt;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public BankAcnt getAcnt() {
        return acnt;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }
}
