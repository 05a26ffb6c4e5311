/*
 * Tests HisBalanceImpl without a server. OfflineBank stores keys in a temporary certificate file
 * and seals hand-written replies with the bank's keys. The tests then call doBizWithPagePre, pack
 * and parse directly, in the order a paging run would. The impl keeps its current page between
 * calls, so each test calls doBizWithPagePre first to set the page to one before packing or
 * parsing.
 */
package kd.ebg.aqap.banks.prirarix.cmp.service.balance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.ebg.aqap.banks.prirarix.cmp.TestSupport.OfflineBank;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.egf.common.model.bank.BankAcnt;

class HisBalanceImplTest {

    @TempDir
    Path dir;

    private OfflineBank bank;

    /**
     * JUnit makes a new test instance per method, so each test gets an impl with fresh paging
     * state.
     */
    private final HisBalanceImpl impl = new HisBalanceImpl();

    /**
     * BankAcnt starts empty; the account number is filled in during setup, before any pack.
     */
    private final BankBalanceRequest request = new BankBalanceRequest(new BankAcnt(), LocalDate.of(2026, 11, 1), LocalDate.of(2026, 11, 25));

    @BeforeEach
    void exchangeKeys() throws Exception {
        bank = new OfflineBank(dir);
        request.getAcnt().setAccNo("6222000011112222");
    }

    /**
     * Wraps a plain JSON body as a 0000 reply sealed the way the bank would seal it.
     */
    private List<BalanceInfo> parse(String body) throws Exception {
        return impl.parse(request, bank.reply(JSON.parseObject(body))).getBalanceInfos();
    }

    /**
     * The request asks for pages of 10 over the whole range. With totalPages 3 the page counter
     * moves 1→2→3 after each parse. Parsing the last page leaves it at 3 rather than moving to 4.
     */
    @Test
    void pagingStartsAtPageOneAndStopsAtTheLastPage() throws Exception {
        impl.doBizWithPagePre(request);
        JSONObject sent = bank.opened(impl.pack(request));
        assertEquals(1, sent.getIntValue("currentPage"));
        assertEquals(10, sent.getIntValue("pageSize"));
        assertEquals("2026-11-01", sent.getString("startDate"));
        assertEquals("2026-11-25", sent.getString("endDate"));

        parse("{totalPages:3,data:[{balDate:'2026-11-01',balance:'1.00'}]}");
        assertEquals("2", impl.getCurrentPage());
        parse("{totalPages:3,data:[{balDate:'2026-11-11',balance:'1.00'}]}");
        assertEquals("3", impl.getCurrentPage());
        parse("{totalPages:3,data:[{balDate:'2026-11-21',balance:'1.00'}]}");
        assertEquals("3", impl.getCurrentPage());
    }

    /**
     * A reply without totalPages counts as a single page, so the counter stays at 1.
     */
    @Test
    void aReplyWithoutTotalPagesIsTheLastPage() throws Exception {
        impl.doBizWithPagePre(request);
        parse("{data:[{balDate:'2026-11-01',balance:'1.00'}]}");
        assertEquals("1", impl.getCurrentPage());
    }

    /**
     * usAbleBal becomes the available balance and currCode the currency. An item without balDate
     * is dated at parse time, so only its day is compared with today.
     */
    @Test
    void eachItemBecomesABalanceOfItsDayOrOfNow() throws Exception {
        impl.doBizWithPagePre(request);
        List<BalanceInfo> balances = parse("{totalPages:1,data:[{balDate:'2026-11-02',balance:'10.50',usAbleBal:'9.50',currCode:'CNY'},{balance:'11.00'}]}");
        assertEquals(LocalDate.of(2026, 11, 2).atStartOfDay(), balances.get(0).getBalanceDateTime());
        assertEquals(new BigDecimal("10.50"), balances.get(0).getCurrentBalance());
        assertEquals(new BigDecimal("9.50"), balances.get(0).getAvailableBalance());
        assertEquals("CNY", balances.get(0).getBankCurrency());
        assertEquals(LocalDate.now(), balances.get(1).getBalanceDateTime().toLocalDate());
    }

    /**
     * An empty data array fails instead of yielding an empty list.
     */
    @Test
    void anEmptyPageFails() {
        impl.doBizWithPagePre(request);
        RuntimeException e = assertThrows(RuntimeException.class, () -> parse("{totalPages:1,data:[]}"));
        assertEquals("历史余额查询结果为空", e.getMessage());
    }
}
