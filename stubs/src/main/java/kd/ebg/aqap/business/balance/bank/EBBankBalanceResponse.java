/*
 * Stand-in for the host platform's balance response: the list a service returns.
 */
package kd.ebg.aqap.business.balance.bank;

import java.util.List;

public class EBBankBalanceResponse {

    private final List<BalanceInfo> items;

    public EBBankBalanceResponse(List<BalanceInfo> items) {
        this.items = items;
    }

    public List<BalanceInfo> getBalanceInfos() {
        return items;
    }
}
