/*
 * Runs each connector job end to end through HostExample against one local BankServer, which is
 * started and keyed once for the whole class. The tests share that server, the host, the
 * certificate file in the temporary folder and the connector's cache, so their order matters.
 * Later tests depend on the daily login flag set by the first balance call, on payments that move
 * account balances, and on batch IDs the bank has already seen; OrderAnnotation fixes that
 * sequence. Requests come from the example files through TestSupport. The stored certificates are
 * read straight from the file to check what key exchange wrote.
 */
package kd.ebg.aqap.banks.prirarix.cmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import kd.ebg.aqap.banks.prirarix.cmp.service.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.prirarix.cmp.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.prirarix.cmp.service.detail.TodayDetailImpl;
import kd.ebg.aqap.banks.prirarix.cmp.service.login.LoginImpl;
import kd.ebg.aqap.banks.prirarix.cmp.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.prirarix.cmp.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.prirarix.cmp.service.payment.company.QueryPayImpl;
import kd.ebg.aqap.banks.prirarix.cmp.service.payment.salary.SalaryPayImpl;
import kd.ebg.aqap.banks.prirarix.cmp.service.payment.salary.SalaryQueryPayImpl;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.CertRepository;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import stub.bank.BankServer;
import stub.host.HostExample;

/** One test a job, through the connector as the example host joins it, against the bank stand-in. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JobsTest {

    private static final String ACC_1 = "6222000011112222";

    private static final String ACC_2 = "6222000033334444";

    /**
     * Static because the BeforeAll method is static. JUnit then gives one folder to every test of
     * the class, and settings point the host's certificate file, certs.json, into it.
     */
    @TempDir
    static Path dir;

    private static BankServer bank;

    private static HostExample host;

    /**
     * Key exchange has to come before any business request. The last test shows that without the
     * stored keys a balance request fails for lack of the symmetric key certificate.
     */
    @BeforeAll
    static void startBankAndExchangeKeys() throws Exception {
        bank = TestSupport.startBank();
        host = TestSupport.host(bank, dir);
        host.keyExchange();
    }

    @AfterAll
    static void stopBank() {
        bank.stop();
    }

    private static JSONObject account(String accNo) {
        JSONObject request = new JSONObject();
        request.put("accNo", accNo);
        return request;
    }

    /**
     * Reads the records the key exchange wrote. The file is a JSON array whose entries carry
     * bank_config_id, id and file_content.
     */
    private static JSONArray certs() throws Exception {
        return JSON.parseArray(new String(Files.readAllBytes(dir.resolve("certs.json")), StandardCharsets.UTF_8));
    }

    /**
     * Takes the first entry of the balance list as the account's balance. It is used to measure
     * how far a successful payment moves that account.
     */
    private static BigDecimal balanceOf(String accNo) {
        return host.balance(account(accNo)).get(0).getCurrentBalance();
    }

    /**
     * Lists are compared in order, so the login config keys, the implementation classes and the
     * property keys must keep exactly this sequence.
     */
    @Test
    @Order(1)
    void registrationGivesTheHostEverythingItReads() {
        PrirarixCmpMetaDataImpl metaData = host.getMetaData();
        assertEquals("PRIRARIX_CMP", metaData.getBankVersionID());
        assertEquals("交通银行云跨行", metaData.getBankName());
        assertEquals("HTTP", metaData.getExchangeProtocol());
        assertEquals("UTF-8", metaData.getCharSet());
        assertEquals(Arrays.asList("custId", "custNme", "userId", "userNme", "sysId", "sysName"),
                metaData.getBankLoginBanksConfig().stream().map(BankLoginConfig::getKey).collect(Collectors.toList()));
        assertEquals(Arrays.asList(TodayBalanceImpl.class, HisBalanceImpl.class, TodayDetailImpl.class, CompanyPayImpl.class,
                QueryPayImpl.class, SalaryPayImpl.class, SalaryQueryPayImpl.class, PretreatmentImpl.class), metaData.getBizImplClasses());
        List<PropertyConfigItem> items = metaData.getPropertyConfig().getAllPropertyConfigItems();
        assertEquals(Arrays.asList("bcmcms_instId", "bcmcms_businessNo", "bcmcms_oprTyp"),
                items.stream().map(PropertyConfigItem::getKey).collect(Collectors.toList()));
        // The business number is looked up per account from configuration. An account with no
        // entry still gets an operation type, "0", rather than null or an error.
        assertEquals("DF2026000001", BankBusinessConfig.getBUSINESS_NO(ACC_2));
        assertEquals("0", BankBusinessConfig.getOPR_TYP("no-such-account"));
        // The unique rule's keys are compared in order, so its map has to keep insertion order; a
        // hash-ordered map would make this assertion depend on hashing.
        assertEquals(Arrays.asList("accNo", "date", "amtD", "amtC", "tblUnqCd"), Arrays.asList(metaData.getDetailUniqueRule().keySet().toArray()));
    }

    /**
     * A second exchange must not add records: the same three ids sit at the same positions with
     * new content, so keys are replaced in place. The index-wise check also relies on the file
     * keeping record order across writes.
     */
    @Test
    @Order(2)
    void keyExchangeStoresThreeCertificatesAndASecondOneUpdatesThem() throws Exception {
        JSONArray first = certs();
        assertEquals(new HashSet<>(Arrays.asList("prirarix_cmp_client_pub_key", "prirarix_cmp_symmetry_key", "prirarix_cmp_private_key")),
                first.stream().map(cert -> ((JSONObject) cert).getString("bank_config_id")).collect(Collectors.toSet()));
        assertEquals("0", host.keyExchange().get("code"));
        JSONArray second = certs();
        assertEquals(3, second.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(first.getJSONObject(i).getString("id"), second.getJSONObject(i).getString("id"));
            assertNotEquals(first.getJSONObject(i).getString("file_content"), second.getJSONObject(i).getString("file_content"));
        }
    }

    /**
     * The flag is still unset here because the earlier tests only read metadata and exchanged
     * keys. Key exchange alone does not mark the day as logged in; the first balance request does,
     * and stores "1".
     */
    @Test
    @Order(3)
    void theFirstRequestOfTheDayLogsIn() {
        assertNull(CosmicCache.get(LoginImpl.getDailyLoginKey()));
        host.balance(account(ACC_1));
        assertEquals("1", CosmicCache.get(LoginImpl.getDailyLoginKey()));
    }

    /**
     * Runs before any payment test, so the balance of the second account is still the bank data's
     * starting value. Available balance equals current balance because nothing is pending.
     */
    @Test
    @Order(4)
    void todaysBalanceIsTheBanksBalance() {
        List<BalanceInfo> balances = host.balance(account(ACC_2));
        assertEquals(1, balances.size());
        assertEquals(new BigDecimal("80000.00"), balances.get(0).getCurrentBalance());
        assertEquals(new BigDecimal("80000.00"), balances.get(0).getAvailableBalance());
        assertEquals("CNY", balances.get(0).getBankCurrency());
        assertEquals(ACC_2, balances.get(0).getBankAcnt().getAccNo());
    }

    /**
     * The host walks every page of the range in hisbalance.json. The result holds one closing
     * balance per calendar day, consecutive and ascending, so entry i is the start day plus i
     * days. For example, index 4 is the fifth day of the range.
     */
    @Test
    @Order(5)
    void historicalBalanceGivesOneClosingBalancePerDayAcrossPages() throws Exception {
        List<BalanceInfo> balances = host.hisBalance(TestSupport.exampleFile("hisbalance.json"));
        assertEquals(21, balances.size());
        for (int i = 0; i < balances.size(); i++) {
            assertEquals(LocalDate.of(2026, 11, 20).plusDays(i), balances.get(i).getBalanceDateTime().toLocalDate());
        }
        assertEquals(new BigDecimal("448531.24"), balances.get(0).getCurrentBalance());
        assertEquals(new BigDecimal("412250.74"), balances.get(4).getCurrentBalance());
        assertEquals(new BigDecimal("500000.00"), balances.get(20).getCurrentBalance());
    }

    /**
     * A credit row gets a debit of BigDecimal.ZERO, not null, so sums over details need no null
     * checks. All twelve receipt numbers are distinct, so none of these rows triggered the
     * duplicate suffix.
     */
    @Test
    @Order(6)
    void detailsGiveEveryTransactionOfTheRange() throws Exception {
        List<DetailInfo> details = host.detail(TestSupport.exampleFile("detail.json"));
        assertEquals(12, details.size());
        DetailInfo first = details.get(0);
        assertEquals(LocalDate.of(2026, 11, 20).atTime(9, 15, 22), first.getTransTime());
        assertEquals(new BigDecimal("120000.00"), first.getCreditAmount());
        assertEquals(BigDecimal.ZERO, first.getDebitAmount());
        assertEquals("客户甲贸易有限公司", first.getOppAccName());
        assertEquals(new BigDecimal("35000.00"), details.get(1).getDebitAmount());
        assertEquals(new BigDecimal("413531.24"), details.get(1).getBalance());
        assertEquals(12, details.stream().map(DetailInfo::getReceiptNo).distinct().count());
    }

    /**
     * appendData chooses the implementation from businessType: "pay" goes to CompanyPayImpl and
     * "pay_for_salary" to SalaryPayImpl. host.pay routes through the same step. Paying
     * pay-overdraft.json here uses up its batch IDs with the bank, which is why the query test
     * pays it again under renamed IDs.
     */
    @Test
    @Order(7)
    void pretreatmentRoutesPlainAndSalaryPayments() throws Exception {
        IPretreat pretreat = new PretreatmentImpl();
        PaymentInfo plain = new PaymentInfo();
        plain.setBusinessType("pay");
        PaymentInfo salary = new PaymentInfo();
        salary.setBusinessType("pay_for_salary");
        pretreat.appendData(plain);
        pretreat.appendData(salary);
        assertEquals(CompanyPayImpl.class.getName(), plain.getImplClassName());
        assertEquals(SalaryPayImpl.class.getName(), salary.getImplClassName());
        assertEquals(CompanyPayImpl.class.getName(), host.pay(TestSupport.exampleFile("pay-overdraft.json")).get(0).getImplClassName());
    }

    /**
     * Resending pay.json with the same batch and detail IDs is refused by the bank with E2003. The
     * connector keeps that code and message but leaves the payment UNKNOWN, not FAIL.
     */
    @Test
    @Order(8)
    void companyPaymentIsSubmittedAndARefusalLeavesItUnknown() throws Exception {
        PaymentInfo paid = host.pay(TestSupport.exampleFile("pay.json")).get(0);
        assertEquals("SUBMITED", paid.getPaymentState().name());
        assertEquals("0000", paid.getBankStatusCode());
        PaymentInfo repeated = host.pay(TestSupport.exampleFile("pay.json")).get(0);
        assertEquals("UNKNOWN", repeated.getPaymentState().name());
        assertEquals("E2003", repeated.getBankStatusCode());
        assertTrue(repeated.getBankMsg().startsWith("重复提交"));
    }

    @Test
    @Order(9)
    void paymentQueryGivesSuccessOrFailure() throws Exception {
        // Renamed IDs keep the bank from refusing this batch as a repeat of earlier tests.
        JSONObject pay = TestSupport.batch("pay.json", "PAY-QUERY-1");
        // The balance is read first so the exact debit can be checked. If the account holds X
        // before, it must hold X − 1234.50 after the successful query.
        BigDecimal before = balanceOf(ACC_1);
        host.pay(pay);
        PaymentInfo success = host.queryPay(pay).get(0);
        assertEquals("SUCCESS", success.getPaymentState().name());
        // bankMsg is assembled as "status:<code>;
        // 申请报错信息:<paySysRtnInf>;查询报错信息:<oprRslt>;备注信息:<remark>。" from the fields of the bank's
        // row.
        assertEquals("status:0000; 申请报错信息:入账成功;查询报错信息:查询成功;备注信息:交易成功。", success.getBankMsg());
        assertEquals(before.subtract(new BigDecimal("1234.50")), balanceOf(ACC_1));

        // The overdraft batch is accepted at submit time. Only the query reports status "3", which
        // maps to FAIL.
        JSONObject overdraft = TestSupport.batch("pay-overdraft.json", "PAY-QUERY-2");
        host.pay(overdraft);
        PaymentInfo fail = host.queryPay(overdraft).get(0);
        assertEquals("FAIL", fail.getPaymentState().name());
        assertEquals("3", fail.getBankStatusCode());
    }

    /**
     * Every payment of the three-row batch is routed to SalaryPayImpl and marked SUBMITED. A
     * resend with the same IDs is refused with E2003 and left UNKNOWN, as with company payments.
     */
    @Test
    @Order(10)
    void salaryBatchIsSubmittedOnceWithTheBanksBatchNumber() throws Exception {
        List<PaymentInfo> payments = host.pay(TestSupport.exampleFile("salary.json"));
        assertEquals(3, payments.size());
        for (PaymentInfo payment : payments) {
            assertEquals(SalaryPayImpl.class.getName(), payment.getImplClassName());
            assertEquals("SUBMITED", payment.getPaymentState().name());
        }
        PaymentInfo repeated = host.pay(TestSupport.exampleFile("salary.json")).get(0);
        assertEquals("UNKNOWN", repeated.getPaymentState().name());
        assertEquals("E2003", repeated.getBankStatusCode());
    }

    @Test
    @Order(11)
    void salaryQueryGivesEachPaymentItsRowsState() throws Exception {
        // Renamed batch and detail IDs, so the bank accepts this batch and the rows can be matched
        // back to their payments.
        JSONObject salary = TestSupport.batch("salary.json", "SAL-QUERY-1");
        host.pay(salary);
        List<PaymentInfo> payments = host.queryPay(salary);
        // Each payment gets the state of its own row. Here the third row fails for lack of funds
        // while the first two succeed.
        assertEquals(Arrays.asList("SUCCESS", "SUCCESS", "FAIL"),
                payments.stream().map(payment -> payment.getPaymentState().name()).collect(Collectors.toList()));
        assertEquals("status:3; 申请报错信息:入账失败;查询报错信息:查询成功;备注信息:账户余额不足。", payments.get(2).getBankMsg());
    }

    @Test
    @Order(12)
    void businessRequestsNeedTheStoredKeysAndFailOnARefusal() {
        // The certificate file is chosen through a system property, read on each request. Pointing
        // it at a file that does not exist makes the key lookup fail. The finally block restores
        // the property because the shared host and every later test read the same property.
        String certFile = System.getProperty(CertRepository.CERT_FILE_PROPERTY);
        System.setProperty(CertRepository.CERT_FILE_PROPERTY, dir.resolve("no-certs.json").toString());
        try {
            RuntimeException e = assertThrows(RuntimeException.class, () -> host.balance(account(ACC_1)));
            // The missing-key error arrives wrapped, so its message is on the cause, not on the
            // thrown exception.
            assertEquals("获取对称密钥证书失败，请先配置对称密钥证书。", e.getCause().getMessage());
        } finally {
            System.setProperty(CertRepository.CERT_FILE_PROPERTY, certFile);
        }
        // A range whose start is after its end is sent to the bank unchanged. The refusal, E2002,
        // becomes an exception whose message carries both returnCode and returnMsg.
        JSONObject backwards = new JSONObject();
        backwards.put("accNo", ACC_1);
        backwards.put("startDate", "2026-12-10");
        backwards.put("endDate", "2026-12-01");
        RuntimeException refused = assertThrows(RuntimeException.class, () -> host.hisBalance(backwards));
        assertEquals("银行接口返回异常。returnCode=E2002, returnMsg=起始日期不能晚于结束日期", refused.getMessage());
    }
}
