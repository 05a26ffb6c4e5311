/*
 * Tests TodayDetailImpl against sealed hand-made replies. It covers the request the impl packs,
 * paging driven by the reply's totalCount, how each bizList row becomes a DetailInfo, and the ways
 * parsing fails. Replies nest the rows under response.data, and page() builds that shape. The impl
 * keeps its page counter between pack and parse, and a fresh impl packs page one without any setup
 * call.
 */
package kd.ebg.aqap.banks.prirarix.cmp.service.detail;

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
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.model.bank.BankAcnt;

class TodayDetailImplTest {

    @TempDir
    Path dir;

    private OfflineBank bank;

    private final TodayDetailImpl impl = new TodayDetailImpl();

    /**
     * BankAcnt starts empty; the account number is set in setup before any pack.
     */
    private final BankDetailRequest request = new BankDetailRequest(new BankAcnt(), LocalDate.of(2026, 11, 1), LocalDate.of(2026, 11, 30));

    @BeforeEach
    void exchangeKeys() throws Exception {
        bank = new OfflineBank(dir);
        request.getAcnt().setAccNo("6222000011112222");
    }

    /**
     * totalCount is written separately from the rows, so a test can claim more rows than the page
     * holds to force further pages. page(25, entry) claims 25 rows while sending one.
     */
    private static String page(int totalCount, String... entries) {
        return "{response:{data:{totalCount:" + totalCount + ",bizList:[" + String.join(",", entries) + "]}}}";
    }

    private List<DetailInfo> parse(String body) throws Exception {
        return impl.parse(request, bank.reply(JSON.parseObject(body))).getDetails();
    }

    /**
     * With 25 rows claimed the counter moves 1→2→3 after each parse and stays at 3 on the last
     * page. The next packed request always asks for the counter's current page.
     */
    @Test
    void pagesAreCountedFromZeroAsPageOneUntilAllRowsAreRead() throws Exception {
        JSONObject sent = bank.opened(impl.pack(request));
        assertEquals(1, sent.getIntValue("currentPage"));
        assertEquals("2026-11-01", sent.getString("startDate"));
        String entry = "{date:'2026-11-02 10:00:00',debitCdtFlg:'C',amtC:'1.00'}";
        parse(page(25, entry));
        assertEquals("2", impl.getCurrentPage());
        assertEquals(2, bank.opened(impl.pack(request)).getIntValue("currentPage"));
        parse(page(25, entry));
        assertEquals("3", impl.getCurrentPage());
        parse(page(25, entry));
        assertEquals("3", impl.getCurrentPage());
    }

    /**
     * debitCdtFlg picks the side. D takes amtD as the debit and sets credit to zero; C takes amtC
     * as the credit and sets debit to zero. The other side's amount is ignored even when present,
     * so 99.00 appears nowhere. A row with no flag gets zero credit. acctBal becomes the row's
     * balance, and the time is read as date plus hours, minutes and seconds.
     */
    @Test
    void theDirectionFlagChoosesTheAmountSide() throws Exception {
        List<DetailInfo> details = parse(page(3,
                "{date:'2026-11-02 10:00:00',debitCdtFlg:'D',amtD:'12.30',amtC:'99.00',acctBal:'100.00'}",
                "{date:'2026-11-02 11:00:00',debitCdtFlg:'C',amtC:'4.56',amtD:'99.00'}",
                "{date:'2026-11-02 12:00:00'}"));
        assertEquals(new BigDecimal("12.30"), details.get(0).getDebitAmount());
        assertEquals(BigDecimal.ZERO, details.get(0).getCreditAmount());
        assertEquals(new BigDecimal("100.00"), details.get(0).getBalance());
        assertEquals(new BigDecimal("4.56"), details.get(1).getCreditAmount());
        assertEquals(BigDecimal.ZERO, details.get(1).getDebitAmount());
        assertEquals(BigDecimal.ZERO, details.get(2).getCreditAmount());
        assertEquals(LocalDate.of(2026, 11, 2).atTime(11, 0), details.get(1).getTransTime());
    }

    /**
     * A row with no date fails with one message, and a date without a time fails with another. A
     * page with totalCount 0 and no rows fails as "nothing found" instead of returning an empty
     * list.
     */
    @Test
    void aMissingOrUnreadableTimeOrAnEmptyPageFails() {
        assertEquals("明细查询失败,原因：银行返回的交易时间为空.",
                assertThrows(RuntimeException.class, () -> parse(page(1, "{debitCdtFlg:'C',amtC:'1.00'}"))).getMessage());
        assertEquals("明细查询失败,原因：交易时间格式化异常.",
                assertThrows(RuntimeException.class, () -> parse(page(1, "{date:'2026-11-02',amtC:'1.00'}"))).getMessage());
        assertEquals("未查询到交易明细", assertThrows(RuntimeException.class, () -> parse(page(0))).getMessage());
    }

    /**
     * The first row keeps its receipt number. Later rows with the same number get a four-digit
     * running suffix: the second gets -0001 and the third -0002. A different tblUnqCd gives a
     * different number with no suffix.
     */
    @Test
    void repeatedReceiptNumbersGetASuffix() throws Exception {
        String same = "{date:'2026-11-02 10:00:00',debitCdtFlg:'C',amtC:'1.00',tblUnqCd:'T1'}";
        List<DetailInfo> details = parse(page(4, same, same, same, "{date:'2026-11-02 10:00:00',debitCdtFlg:'C',amtC:'1.00',tblUnqCd:'T2'}"));
        String receiptNo = details.get(0).getReceiptNo();
        assertEquals(receiptNo + "-0001", details.get(1).getReceiptNo());
        assertEquals(receiptNo + "-0002", details.get(2).getReceiptNo());
        assertEquals(false, details.get(3).getReceiptNo().startsWith(receiptNo));
    }
}
