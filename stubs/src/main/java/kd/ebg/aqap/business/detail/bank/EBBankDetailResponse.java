/*
 * Stand-in for the host platform's transaction detail response: the list a service returns.
 */
package kd.ebg.aqap.business.detail.bank;

import java.util.List;

import kd.ebg.aqap.common.model.DetailInfo;

public class EBBankDetailResponse {

    private final List<DetailInfo> items;

    public EBBankDetailResponse(List<DetailInfo> items) {
        this.items = items;
    }

    public List<DetailInfo> getDetails() {
        return items;
    }
}
