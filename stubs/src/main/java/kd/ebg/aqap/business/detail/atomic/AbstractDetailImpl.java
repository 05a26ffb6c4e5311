/*
 * Stand-in for the host platform's transaction-detail service base. doBiz runs the service as the
 * platform would: with the page counter at "0", pack, send and parse, repeated while the service
 * supports paging and has not marked the last page.
 */
package kd.ebg.aqap.business.detail.atomic;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;

public abstract class AbstractDetailImpl extends AbstractBankXmlImpl {

    private String currentPage = "0";

    private boolean lastPage;

    public boolean isSupportPage() {
        return false;
    }

    public abstract String pack(BankDetailRequest request);

    public abstract EBBankDetailResponse parse(BankDetailRequest request, String response);

    public EBBankDetailResponse doBiz(BankDetailRequest request) {
        currentPage = "0";
        lastPage = false;
        List<DetailInfo> details = new ArrayList<>();
        do {
            details.addAll(parse(request, execute(pack(request))).getDetails());
        } while (isSupportPage() && !lastPage);
        return new EBBankDetailResponse(details);
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }
}
