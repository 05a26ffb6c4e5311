/*
 * The stand-in bank's books: one customer, its accounts and their transactions, loaded from the
 * JSON data file and kept in memory. Each account's balance in the file is the balance now; the
 * opening balance is worked back from it, and every later balance (after a transaction, at the
 * close of a day) is worked forward from that opening balance. Not thread-safe by itself: the
 * server calls it only while holding its own lock.
 */
package stub.bank;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Ledger {

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final class Txn {
        final LocalDateTime time;
        final boolean debit;
        final BigDecimal amount;
        final String oppAcctNo;
        final String oppAcctName;
        final String oppBranch;
        final String sumry;
        final String pscpt;
        final String purpose;
        final String serialNo;
        final String bsnId;
        long seq;
        String uniqueId;

        Txn(LocalDateTime time, boolean debit, BigDecimal amount, String oppAcctNo, String oppAcctName,
            String oppBranch, String sumry, String pscpt, String purpose, String serialNo, String bsnId) {
            this.time = time;
            this.debit = debit;
            this.amount = amount;
            this.oppAcctNo = oppAcctNo;
            this.oppAcctName = oppAcctName;
            this.oppBranch = oppBranch == null ? "" : oppBranch;
            this.sumry = sumry;
            this.pscpt = pscpt;
            this.purpose = purpose;
            this.serialNo = serialNo;
            this.bsnId = bsnId;
        }
    }

    static final class Account {
        String acctNo;
        String name;
        String currency;
        String branch;
        BigDecimal opening = BigDecimal.ZERO;
        final List<Txn> txns = new ArrayList<>();
    }

    final String custId;
    final String userId;
    final String sysId;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    private long seq;
    private long serial;

    private Ledger(JSONObject customer) {
        custId = text(customer, "custId");
        userId = text(customer, "userId");
        sysId = text(customer, "sysId");
    }

    static Ledger load(Path file) throws IOException {
        JSONObject root = JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        JSONObject customer = root.getJSONObject("customer");
        if (customer == null || text(customer, "custId").isEmpty()) {
            throw new IOException("data file has no customer.custId: " + file);
        }
        Ledger ledger = new Ledger(customer);
        JSONArray accounts = root.getJSONArray("accounts");
        for (int i = 0; accounts != null && i < accounts.size(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            Account acct = new Account();
            acct.acctNo = text(a, "acctNo");
            acct.name = text(a, "acctName");
            acct.currency = text(a, "currency").isEmpty() ? "CNY" : text(a, "currency");
            acct.branch = text(a, "branch");
            BigDecimal net = BigDecimal.ZERO;
            JSONArray txns = a.getJSONArray("transactions");
            for (int j = 0; txns != null && j < txns.size(); j++) {
                JSONObject t = txns.getJSONObject(j);
                String serialNo = text(t, "serialNo");
                Txn txn = new Txn(LocalDateTime.parse(text(t, "dateTime"), DATE_TIME),
                        "D".equalsIgnoreCase(text(t, "dcFlag")), new BigDecimal(text(t, "amount")),
                        text(t, "oppAcctNo"), text(t, "oppAcctName"), text(t, "oppBranch"), text(t, "bsnSumry"),
                        text(t, "custPscpt"), text(t, "fundsPurp"), serialNo,
                        text(t, "bsnId").isEmpty() ? serialNo : text(t, "bsnId"));
                net = net.add(txn.debit ? txn.amount.negate() : txn.amount);
                ledger.add(acct, txn);
            }
            acct.opening = new BigDecimal(text(a, "balance")).subtract(net);
            ledger.accounts.put(acct.acctNo, acct);
        }
        return ledger;
    }

    private void add(Account acct, Txn txn) {
        txn.seq = ++seq;
        txn.uniqueId = acct.acctNo.substring(Math.max(0, acct.acctNo.length() - 4)) + String.format("%08d", txn.seq);
        acct.txns.add(txn);
        acct.txns.sort(Comparator.comparing((Txn t) -> t.time).thenComparingLong(t -> t.seq));
    }

    /** Balance now: the opening balance plus every booked transaction. */
    BigDecimal balance(Account acct) {
        return closing(acct, LocalDateTime.MAX);
    }

    /** Closing balance of a day: every transaction dated on or before that day counts. */
    BigDecimal closingOn(Account acct, LocalDate day) {
        return closing(acct, day.plusDays(1).atStartOfDay().minusNanos(1));
    }

    private BigDecimal closing(Account acct, LocalDateTime until) {
        BigDecimal bal = acct.opening;
        for (Txn t : acct.txns) {
            if (t.time.isAfter(until)) {
                break;
            }
            bal = bal.add(t.debit ? t.amount.negate() : t.amount);
        }
        return bal;
    }

    /** The account's transactions dated within [from, to], each with its balance-after, in time order. */
    List<JSONObject> details(Account acct, LocalDate from, LocalDate to) {
        List<JSONObject> rows = new ArrayList<>();
        BigDecimal bal = acct.opening;
        for (Txn t : acct.txns) {
            bal = bal.add(t.debit ? t.amount.negate() : t.amount);
            LocalDate day = t.time.toLocalDate();
            if (day.isBefore(from) || day.isAfter(to)) {
                continue;
            }
            JSONObject e = new JSONObject(true);
            e.put("date", t.time.format(DATE_TIME));
            e.put("debitCdtFlg", t.debit ? "D" : "C");
            e.put("amtD", money(t.debit ? t.amount : BigDecimal.ZERO));
            e.put("amtC", money(t.debit ? BigDecimal.ZERO : t.amount));
            e.put("acctBal", money(bal));
            e.put("ccyCd", acct.currency);
            e.put("bankBranchWo", acct.branch);
            e.put("bankAccDui", t.oppAcctNo);
            e.put("accNameDui", t.oppAcctName);
            e.put("bankBranchDui", t.oppBranch);
            e.put("payTxnSerialNo", t.serialNo);
            e.put("tblUnqCd", t.uniqueId);
            e.put("bsnId", t.bsnId);
            e.put("bsnSumry", t.sumry);
            e.put("custPscpt", t.pscpt);
            e.put("fundsPurp", t.purpose);
            rows.add(e);
        }
        return rows;
    }

    /**
     * Moves money out of the payer account now: a debit on the payer and, when the payee account
     * is one of this bank's, a credit on it. Returns false, booking nothing, when the payer's
     * balance does not cover the amount.
     */
    boolean transfer(Account payer, String oppNo, String oppName, String oppBranch, BigDecimal amount,
                     String sumry, String pscpt, String purpose, String bsnId) {
        if (balance(payer).compareTo(amount) < 0) {
            return false;
        }
        LocalDateTime now = LocalDateTime.now().withNano(0);
        String serialNo = "PS" + now.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + String.format("%08d", ++serial);
        Account payee = accounts.get(oppNo);
        String payeeBranch = payee != null ? payee.branch : oppBranch;
        add(payer, new Txn(now, true, amount, oppNo, oppName, payeeBranch, sumry, pscpt, purpose, serialNo, bsnId));
        if (payee != null) {
            add(payee, new Txn(now, false, amount, payer.acctNo, payer.name, payer.branch, sumry, pscpt, purpose, serialNo, bsnId));
        }
        return true;
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String text(JSONObject o, String key) {
        String v = o == null ? null : o.getString(key);
        return v == null ? "" : v.trim();
    }
}
