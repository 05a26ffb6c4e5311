/*
 * Tests the payment classes without a server. It covers what CompanyPayImpl, QueryPayImpl and
 * SalaryQueryPayImpl pack, and how the two query classes map bank status codes and refusals onto
 * each PaymentInfo. Each test gets fresh keys from OfflineBank and builds a request in batch B1.
 * It then opens the packed body as the bank would, or parses replies sealed with the bank's keys.
 */
package kd.ebg.aqap.banks.prirarix.cmp.service.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.ebg.aqap.banks.prirarix.cmp.TestSupport.OfflineBank;
import kd.ebg.aqap.banks.prirarix.cmp.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.prirarix.cmp.service.payment.company.QueryPayImpl;
import kd.ebg.aqap.banks.prirarix.cmp.service.payment.salary.SalaryQueryPayImpl;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.model.bank.BankAcnt;

/** The pay classes' messages and the query classes' mapping of bank statuses onto payment states. */
class PaymentRulesTest {

    @TempDir
    Path dir;

    private OfflineBank bank;

    @BeforeEach
    void exchangeKeys() throws Exception {
        bank = new OfflineBank(dir);
    }

    /**
     * One payment per given detail ID, all in batch B1 from the same account. The amount 1234.5
     * has a single decimal so the packed formatting can be checked.
     */
    private static BankPayRequest request(String... bankDetailSeqIDs) {
        List<PaymentInfo> payments = new ArrayList<>();
        for (String id : bankDetailSeqIDs) {
            PaymentInfo info = new PaymentInfo();
            info.setBankDetailSeqID(id);
            info.setBankBatchSeqID("B1");
            info.setAccNo("6222000011112222");
            info.setAmount(new BigDecimal("1234.5"));
            payments.add(info);
        }
        return new BankPayRequest("B1", new BankAcnt(), payments);
    }

    /**
     * States are collected in payment order. A payment that parse never touched shows up as null.
     */
    private static List<PaymentState> states(BankPayRequest request) {
        List<PaymentState> states = new ArrayList<>();
        for (PaymentInfo info : request.getPaymentInfos()) {
            states.add(info.getPaymentState());
        }
        return states;
    }

    /**
     * A refusal: a non-0000 head with no sealed body.
     */
    private static String refused() {
        return OfflineBank.reply("E2004", "未找到支付记录", null);
    }

    /**
     * The batch ID becomes busNum and the detail ID refBusNo. The amount is packed with two
     * decimals, so 1234.5 is sent as "1234.50".
     */
    @Test
    void companyPaymentSendsOnePaymentWithATwoDecimalAmount() throws Exception {
        CompanyPayImpl impl = new CompanyPayImpl();
        BankPayRequest request = request("D1");
        JSONObject sent = bank.opened(impl.pack(request));
        assertEquals("B1", sent.getString("busNum"));
        JSONObject payment = sent.getJSONArray("payment").getJSONObject(0);
        assertEquals("1234.50", payment.getString("amount"));
        assertEquals("D1", payment.getString("refBusNo"));
        assertEquals("6222000011112222", payment.getString("payAccNo"));
    }

    @Test
    void paymentQueryMapsEachStatusGroup() throws Exception {
        QueryPayImpl impl = new QueryPayImpl();
        BankPayRequest request = request("D1");
        JSONObject sent = bank.opened(impl.pack(request)).getJSONArray("batchPaymentStatus").getJSONObject(0);
        assertEquals("D1", sent.getString("refBusNo"));
        assertEquals("B1", sent.getString("busNum"));
        // One code from each group: 0000 maps to SUCCESS, 5 to FAIL, 0011 to SUBMITED and 7 to
        // UNKNOWN. The same request is parsed four times, and each parse overwrites the previous
        // state and code.
        String[][] cases = {{"0000", "SUCCESS"}, {"5", "FAIL"}, {"0011", "SUBMITED"}, {"7", "UNKNOWN"}};
        for (String[] statusAndState : cases) {
            impl.parse(request, bank.reply(JSON.parseObject("{batchPaymentStatusRsp:[{status:'" + statusAndState[0]
                    + "',paySysRtnInf:'P',oprRslt:'O',remark:'R'}]}")));
            assertEquals(statusAndState[1], request.getPaymentInfos().get(0).getPaymentState().name());
            assertEquals(statusAndState[0], request.getPaymentInfos().get(0).getBankStatusCode());
        }
        // After the last case the message holds status 7 followed by the P, O and R fields in that
        // order.
        assertEquals("status:7; 申请报错信息:P;查询报错信息:O;备注信息:R。", request.getPaymentInfos().get(0).getBankMsg());

        // A refusal head does not throw. The payment becomes UNKNOWN and takes the bank's
        // returnMsg. A 0000 reply with an empty status list does throw.
        impl.parse(request, refused());
        assertEquals(PaymentState.UNKNOWN, request.getPaymentInfos().get(0).getPaymentState());
        assertEquals("未找到支付记录", request.getPaymentInfos().get(0).getBankMsg());
        assertEquals("付款结果查询结果为空", assertThrows(RuntimeException.class,
                () -> impl.parse(request, bank.reply(JSON.parseObject("{batchPaymentStatusRsp:[]}")))).getMessage());
    }

    /**
     * Rows are matched to payments by refBusNo, not by position. D2's row with status 3 gives
     * FAIL, and D1's row with status 1 gives SUBMITED. The D9 row matches no payment and is
     * ignored. D3 has no row, so its state and status code stay null.
     */
    @Test
    void salaryQueryMatchesRowsToPaymentsByRefBusNo() throws Exception {
        SalaryQueryPayImpl impl = new SalaryQueryPayImpl();
        BankPayRequest request = request("D1", "D2", "D3");
        JSONObject sent = bank.opened(impl.pack(request));
        assertEquals("B1", sent.getString("busNum"));
        impl.parse(request, bank.reply(JSON.parseObject("{payperStatusList:["
                + "{refBusNo:'D2',status:'3',paySysRtnInf:'入账失败',oprRslt:'查询成功',remark:'账户余额不足'},"
                + "{refBusNo:'D9',status:'0000'},"
                + "{refBusNo:'D1',status:'1'}]}")));
        assertEquals(Arrays.asList(PaymentState.SUBMITED, PaymentState.FAIL, null), states(request));
        assertEquals("status:3; 申请报错信息:入账失败;查询报错信息:查询成功;备注信息:账户余额不足。", request.getPaymentInfos().get(1).getBankMsg());
        assertNull(request.getPaymentInfos().get(2).getBankStatusCode());

        // A refusal marks every payment of the batch UNKNOWN, including one that got no row
        // before.
        impl.parse(request, refused());
        assertEquals(Arrays.asList(PaymentState.UNKNOWN, PaymentState.UNKNOWN, PaymentState.UNKNOWN), states(request));
        assertEquals("代发查询结果为空", assertThrows(RuntimeException.class,
                () -> impl.parse(request, bank.reply(JSON.parseObject("{payperStatusList:[]}")))).getMessage());
    }
}
