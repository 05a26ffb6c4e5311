/*
 * A stand-in for the bank's cash-management server, for local runs and tests. It speaks the same
 * wire format as the real service (POST of "REQ_MESSAGE=" followed by raw JSON, JSON replies) and
 * computes every reply from the request and from the in-memory state of the bank, which is loaded
 * from a JSON data file and lives as long as the process. The bank's side of the cryptography uses
 * the connector's own SM2/SM4/SecretUtils classes.
 *
 * Refusal codes: E1001 unknown customer/user/system, E1002 bad or missing auth code, E1003 bad
 * message format or failed decryption, E1004 keys not exchanged, E1005 not logged in today,
 * E1006 signature verification failed, E2001 account not the customer's, E2002 bad parameter,
 * E2003 duplicate submission, E2004 unknown payment or batch, E2005 salary totals do not match,
 * E9001 unknown path or trCode, E9999 internal error.
 */
package stub.bank;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prirarix.cscs.utils.SM2;
import com.prirarix.cscs.utils.SM4;
import com.prirarix.cscs.utils.SecretUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves a single customer, system and operator taken from the data file, and keeps keys, logins,
 * payments and salary batches only in memory, so a restart forgets all of them. The bank's own
 * service is reached by many customers over the network.
 */
public final class BankServer {

    private static final Logger logger = LoggerFactory.getLogger(BankServer.class);
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT);
    private static final List<String> PATHS = Arrays.asList(
            "/insertAuthCode.bocms", "/erpPubKeyChange.bocms", "/erpLogin.bocms", "/erpToCbbp.bocms");
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** A refusal: answered with its code and message in stdRspHead and no stdRspBody. */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Refusal(String code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    /** A salary batch: detail rows kept under batchNo, then booked once by a summary. */
    private static final class SalaryBatch {
        final String batchNo;
        final List<JSONObject> rows;
        final List<JSONObject> results = new ArrayList<>();
        boolean used;

        SalaryBatch(String batchNo, List<JSONObject> rows) {
            this.batchNo = batchNo;
            this.rows = rows;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Ledger ledger;
    private final SecureRandom random = new SecureRandom();

    // Session state of the single customer; guarded by this.
    private String pendingAuthCode;
    private String customerPublicKey;
    private String bankPublicKey;
    private String bankPrivateKey;
    private String symmetricKey;
    private LocalDate loginDay;
    private final Map<String, JSONObject> payments = new LinkedHashMap<>();
    private final Map<String, SalaryBatch> detailBatches = new HashMap<>();
    private final Map<String, SalaryBatch> salaryByBusNum = new HashMap<>();
    private long batchCounter;

    private BankServer(HttpServer server, ExecutorService executor, Ledger ledger) {
        this.server = server;
        this.executor = executor;
        this.ledger = ledger;
    }

    /** Loads the data file and starts serving; an unreadable file or a busy port throws UncheckedIOException. */
    public static BankServer start(int port, Path dataFile) {
        Ledger ledger;
        HttpServer http;
        try {
            ledger = Ledger.load(dataFile);
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "bank-stand-in");
            t.setDaemon(true);
            return t;
        });
        BankServer bank = new BankServer(http, pool, ledger);
        http.createContext("/", bank::handle);
        http.setExecutor(pool);
        http.start();
        return bank;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: BankServer <port> <data-file>");
            System.exit(2);
        }
        BankServer bank = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Bank stand-in listening on http://127.0.0.1:" + bank.getPort() + " (data " + args[1] + ")");
        new CountDownLatch(1).await();
    }

    // ==================== HTTP ====================

    private void handle(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        JSONObject reply;
        try {
            if (!PATHS.contains(path)) {
                throw new Refusal("E9001", "未知的交易路径：" + path);
            }
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                throw new Refusal("E1003", "仅支持POST请求");
            }
            String raw = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            JSONObject reqBody = parseMessage(raw);
            synchronized (this) {
                reply = dispatch(path, reqBody);
            }
        } catch (Refusal r) {
            logger.info("refused {}: {} {}", path, r.code, r.getMessage());
            reply = reply(r.code, r.getMessage(), null);
        } catch (Throwable t) {
            logger.error("internal error on " + path, t);
            reply = reply("E9999", "银行系统内部错误", null);
        }
        byte[] out = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
        try {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (IOException e) {
            logger.warn("could not write reply on {}: {}", path, e.getMessage());
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    /** Takes "REQ_MESSAGE={...}" (raw JSON, as the connector sends it) and returns REQ_BODY. */
    private static JSONObject parseMessage(String raw) {
        String text = raw.trim();
        if (text.startsWith("REQ_MESSAGE=")) {
            text = text.substring("REQ_MESSAGE=".length()).trim();
        }
        try {
            JSONObject body = JSON.parseObject(text).getJSONObject("REQ_BODY");
            if (body != null && body.get("stdReqHead") instanceof JSONObject) {
                return body;
            }
        } catch (Exception e) {
            // falls through to the refusal below
        }
        throw new Refusal("E1003", "报文格式错误：缺少REQ_BODY或stdReqHead");
    }

    private static JSONObject reply(String code, String msg, Object body) {
        JSONObject head = new JSONObject(true);
        head.put("returnCode", code);
        head.put("returnMsg", msg);
        JSONObject rsp = new JSONObject(true);
        rsp.put("stdRspHead", head);
        if (body != null) {
            rsp.put("stdRspBody", body);
        }
        JSONObject root = new JSONObject(true);
        root.put("RSP_BODY", rsp);
        return root;
    }

    private static JSONObject ok(Object body) {
        return reply("0000", "交易成功", body);
    }

    private JSONObject dispatch(String path, JSONObject reqBody) throws Exception {
        JSONObject head = reqBody.getJSONObject("stdReqHead");
        switch (path) {
            case "/insertAuthCode.bocms":
                return insertAuthCode(head, reqBody.get("stdReqBody"));
            case "/erpPubKeyChange.bocms":
                return pubKeyChange(head, reqBody.get("stdReqBody"));
            case "/erpLogin.bocms":
                return login(head);
            case "/erpToCbbp.bocms":
                return business(head, reqBody.get("stdReqBody"));
            default:
                throw new Refusal("E9001", "未知的交易路径：" + path);
        }
    }

    // ==================== session: auth code, key exchange, login ====================

    private void requireCustomer(JSONObject head) {
        if (!ledger.custId.equals(Ledger.text(head, "custId"))) {
            throw new Refusal("E1001", "客户号不存在");
        }
    }

    private JSONObject insertAuthCode(JSONObject head, Object body) {
        requireCustomer(head);
        String bodySysId = body instanceof JSONObject ? Ledger.text((JSONObject) body, "sysId") : "";
        String sysId = bodySysId.isEmpty() ? Ledger.text(head, "sysId") : bodySysId;
        if (!ledger.sysId.equals(sysId)) {
            throw new Refusal("E1001", "系统编号与客户不匹配");
        }
        pendingAuthCode = String.format("%06d", random.nextInt(1000000));
        JSONObject rsp = ok(null);
        rsp.getJSONObject("RSP_BODY").getJSONObject("stdRspHead").put("authCode", pendingAuthCode);
        return rsp;
    }

    private JSONObject pubKeyChange(JSONObject head, Object body) throws Exception {
        requireCustomer(head);
        String custId = ledger.custId;
        JSONObject plain;
        String customerKey;
        try {
            plain = JSON.parseObject(SecretUtils.decrytErpSM4((String) body, custId));
            customerKey = SM4.getInstance().decryptErpSm4(Ledger.text(plain, "erpPubKey"), custId);
            KeyFactory.getInstance("EC", "BC").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(customerKey)));
        } catch (Exception e) {
            throw new Refusal("E1003", "密钥交换报文解密失败");
        }
        if (!ledger.sysId.equals(Ledger.text(plain, "sysId"))) {
            throw new Refusal("E1001", "系统编号与客户不匹配");
        }
        if (pendingAuthCode == null || !pendingAuthCode.equals(Ledger.text(plain, "authCode"))) {
            throw new Refusal("E1002", "授权码无效或已使用");
        }
        pendingAuthCode = null;
        Map<String, String> pair = SM2.getInstance().SM2Generate(custId);
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
        }
        customerPublicKey = customerKey;
        bankPublicKey = pair.get("public");
        bankPrivateKey = pair.get("private");
        symmetricKey = key.toString();
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("clientPubKey", bankPublicKey);
        out.put("erpNewSymmetryKey", symmetricKey);
        return ok(SecretUtils.encrytErpSM4(out, custId));
    }

    private JSONObject login(JSONObject head) {
        requireCustomer(head);
        if (!ledger.userId.equals(Ledger.text(head, "userId"))) {
            throw new Refusal("E1001", "操作员不存在");
        }
        loginDay = LocalDate.now();
        JSONObject body = new JSONObject();
        body.put("erplogincheck", "1");
        return ok(body);
    }

    // ==================== business: erpToCbbp ====================

    private JSONObject business(JSONObject head, Object body) throws Exception {
        requireCustomer(head);
        if (symmetricKey == null || customerPublicKey == null) {
            throw new Refusal("E1004", "客户尚未完成密钥交换");
        }
        if (!LocalDate.now().equals(loginDay)) {
            throw new Refusal("E1005", "客户当日尚未登录");
        }
        if (!(body instanceof String)) {
            throw new Refusal("E1003", "报文格式错误：stdReqBody应为密文字符串");
        }
        String plain;
        try {
            plain = SecretUtils.erpDecryptAndVerify((String) body, symmetricKey, customerPublicKey);
        } catch (Exception e) {
            plain = null;
        }
        if (plain == null || plain.startsWith("IPCTERROR")) {
            throw new Refusal("E1006", "验签失败：请求报文签名校验未通过");
        }
        JSONObject req;
        try {
            req = JSON.parseObject(plain);
        } catch (Exception e) {
            req = null;
        }
        if (req == null) {
            throw new Refusal("E1003", "报文格式错误：业务请求体不是JSON对象");
        }
        String trCode = Ledger.text(head, "trCode");
        JSONObject result;
        switch (trCode) {
            case "C010100026":
                result = todayBalance(req);
                break;
            case "C010100005":
                result = hisBalance(req);
                break;
            case "C010100001":
                result = details(req);
                break;
            case "C060100187":
                result = companyPay(req);
                break;
            case "C060100189":
                result = queryPay(req);
                break;
            case "C060100204":
                result = salaryDetail(req);
                break;
            case "C060100203":
                result = salarySummary(req);
                break;
            case "C060100206":
                result = salaryQuery(req);
                break;
            default:
                throw new Refusal("E9001", "不支持的交易码：" + trCode);
        }
        return ok(SecretUtils.erpEncryptAndSign(result, symmetricKey, ledger.custId, bankPrivateKey));
    }

    private Ledger.Account account(String acctNo) {
        Ledger.Account acct = ledger.accounts.get(acctNo);
        if (acct == null) {
            throw new Refusal("E2001", "账号" + acctNo + "不属于该客户");
        }
        return acct;
    }

    private JSONObject todayBalance(JSONObject req) {
        Ledger.Account acct = account(Ledger.text(req, "acctNo"));
        String bal = Ledger.money(ledger.balance(acct));
        JSONObject item = new JSONObject(true);
        item.put("acctBal", bal);
        item.put("avlBal", bal);
        item.put("ccyCd", acct.currency);
        JSONArray results = new JSONArray();
        results.add(item);
        JSONObject out = new JSONObject();
        out.put("results", results);
        return out;
    }

    private JSONObject hisBalance(JSONObject req) {
        Ledger.Account acct = account(Ledger.text(req, "acctNo"));
        LocalDate[] range = dateRange(req);
        List<JSONObject> days = new ArrayList<>();
        for (LocalDate d = range[0]; !d.isAfter(range[1]); d = d.plusDays(1)) {
            String bal = Ledger.money(ledger.closingOn(acct, d));
            JSONObject e = new JSONObject(true);
            e.put("balDate", d.format(DATE));
            e.put("balance", bal);
            e.put("usAbleBal", bal);
            e.put("currCode", acct.currency);
            days.add(e);
        }
        int size = intParam(req, "pageSize", 10);
        int page = intParam(req, "currentPage", 1);
        JSONObject out = new JSONObject(true);
        out.put("totalPages", (days.size() + size - 1) / size);
        out.put("currentPage", page);
        out.put("data", page(days, size, page));
        return out;
    }

    private JSONObject details(JSONObject req) {
        Ledger.Account acct = account(Ledger.text(req, "acctNo"));
        LocalDate[] range = dateRange(req);
        List<JSONObject> rows = ledger.details(acct, range[0], range[1]);
        JSONObject data = new JSONObject(true);
        data.put("totalCount", rows.size());
        data.put("bizList", page(rows, intParam(req, "pageSize", 10), intParam(req, "currentPage", 1)));
        JSONObject response = new JSONObject();
        response.put("data", data);
        JSONObject out = new JSONObject();
        out.put("response", response);
        return out;
    }

    private JSONObject companyPay(JSONObject req) {
        String busNum = required(req, "busNum");
        JSONArray items = req.getJSONArray("payment");
        if (items == null || items.isEmpty()) {
            throw new Refusal("E2002", "参数错误：payment不能为空");
        }
        List<BigDecimal> amounts = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            JSONObject p = items.getJSONObject(i);
            account(Ledger.text(p, "payAccNo"));
            amounts.add(amount(p.getString("amount"), "付款金额"));
            String key = busNum + "|" + required(p, "refBusNo");
            if (payments.containsKey(key) || keys.contains(key)) {
                throw new Refusal("E2003", "重复提交：该交易流水号与交易参考号的支付已受理");
            }
            keys.add(key);
        }
        for (int i = 0; i < items.size(); i++) {
            JSONObject p = items.getJSONObject(i);
            boolean done = ledger.transfer(ledger.accounts.get(Ledger.text(p, "payAccNo")),
                    Ledger.text(p, "oppAccNo"), Ledger.text(p, "oppAccName"), Ledger.text(p, "revBnk"),
                    amounts.get(i), Ledger.text(p, "summary"), Ledger.text(p, "postscript"),
                    Ledger.text(p, "purpose"), busNum);
            JSONObject status = status(Ledger.text(p, "refBusNo"), done);
            status.put("busNum", busNum);
            payments.put(keys.get(i), status);
        }
        JSONObject out = new JSONObject();
        out.put("busNum", busNum);
        return out;
    }

    private JSONObject queryPay(JSONObject req) {
        JSONArray items = req.getJSONArray("batchPaymentStatus");
        if (items == null || items.isEmpty()) {
            throw new Refusal("E2002", "参数错误：batchPaymentStatus不能为空");
        }
        JSONArray rsp = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            JSONObject q = items.getJSONObject(i);
            JSONObject p = payments.get(Ledger.text(q, "busNum") + "|" + Ledger.text(q, "refBusNo"));
            if (p == null) {
                throw new Refusal("E2004", "未找到支付记录：busNum=" + Ledger.text(q, "busNum")
                        + ", refBusNo=" + Ledger.text(q, "refBusNo"));
            }
            JSONObject e = new JSONObject(true);
            e.put("refBusNo", p.getString("refBusNo"));
            e.put("busNum", p.getString("busNum"));
            e.put("status", p.getString("status"));
            e.put("paySysRtnInf", p.getString("paySysRtnInf"));
            e.put("oprRslt", "查询成功");
            e.put("remark", p.getString("remark"));
            rsp.add(e);
        }
        JSONObject out = new JSONObject();
        out.put("batchPaymentStatusRsp", rsp);
        return out;
    }

    private JSONObject salaryDetail(JSONObject req) {
        JSONArray rows = req.getJSONArray("seleRows");
        if (rows == null || rows.isEmpty()) {
            throw new Refusal("E2002", "参数错误：代发明细seleRows不能为空");
        }
        List<JSONObject> kept = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            amount(row.getString("amount"), "第" + (i + 1) + "笔代发金额");
            kept.add(row);
        }
        String batchNo = "PB" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)
                + String.format("%06d", ++batchCounter);
        detailBatches.put(batchNo, new SalaryBatch(batchNo, kept));
        JSONObject out = new JSONObject();
        out.put("batchNo", batchNo);
        return out;
    }

    private JSONObject salarySummary(JSONObject req) {
        String busNum = required(req, "busNum");
        if (salaryByBusNum.containsKey(busNum)) {
            throw new Refusal("E2003", "重复提交：该代发流水号已受理");
        }
        SalaryBatch batch = detailBatches.get(Ledger.text(req, "payno"));
        if (batch == null) {
            throw new Refusal("E2004", "代发批次号不存在：" + Ledger.text(req, "payno"));
        }
        if (batch.used) {
            throw new Refusal("E2003", "该代发批次已提交过，不能重复使用");
        }
        if (intParam(req, "totalCount", -1) != batch.rows.size()) {
            throw new Refusal("E2005", "总笔数与代发明细笔数不符");
        }
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject row : batch.rows) {
            sum = sum.add(new BigDecimal(Ledger.text(row, "amount")));
        }
        BigDecimal total;
        try {
            total = new BigDecimal(Ledger.text(req, "totalAmount"));
        } catch (NumberFormatException e) {
            throw new Refusal("E2002", "参数错误：总金额格式不正确");
        }
        if (total.compareTo(sum) != 0) {
            throw new Refusal("E2005", "总金额与代发明细金额合计不符");
        }
        Ledger.Account payer = account(Ledger.text(req, "payAcc"));
        for (JSONObject row : batch.rows) {
            boolean done = ledger.transfer(payer, Ledger.text(row, "oppAccNo"), Ledger.text(row, "oppAccName"), "",
                    new BigDecimal(Ledger.text(row, "amount")), "代发工资", Ledger.text(row, "postscript"),
                    Ledger.text(row, "purpose"), busNum);
            batch.results.add(status(Ledger.text(row, "refBusNo"), done));
        }
        batch.used = true;
        salaryByBusNum.put(busNum, batch);
        JSONObject out = new JSONObject(true);
        out.put("busNum", busNum);
        out.put("batchNo", batch.batchNo);
        return out;
    }

    private JSONObject salaryQuery(JSONObject req) {
        SalaryBatch batch = salaryByBusNum.get(Ledger.text(req, "busNum"));
        if (batch == null) {
            throw new Refusal("E2004", "未找到代发批次：busNum=" + Ledger.text(req, "busNum"));
        }
        JSONArray list = new JSONArray();
        for (JSONObject r : batch.results) {
            JSONObject e = new JSONObject(true);
            e.put("refBusNo", r.getString("refBusNo"));
            e.put("status", r.getString("status"));
            e.put("paySysRtnInf", r.getString("paySysRtnInf"));
            e.put("oprRslt", "查询成功");
            e.put("remark", r.getString("remark"));
            list.add(e);
        }
        JSONObject out = new JSONObject();
        out.put("payperStatusList", list);
        return out;
    }

    // ==================== helpers ====================

    private static JSONObject status(String refBusNo, boolean done) {
        JSONObject s = new JSONObject(true);
        s.put("refBusNo", refBusNo);
        s.put("status", done ? "0000" : "3");
        s.put("paySysRtnInf", done ? "入账成功" : "入账失败");
        s.put("remark", done ? "交易成功" : "账户余额不足");
        return s;
    }

    private static String required(JSONObject req, String key) {
        String v = Ledger.text(req, key);
        if (v.isEmpty()) {
            throw new Refusal("E2002", "参数错误：" + key + "不能为空");
        }
        return v;
    }

    /** A positive amount with at most two decimals, else a refusal naming what is wrong. */
    private static BigDecimal amount(String text, String what) {
        BigDecimal v;
        try {
            v = new BigDecimal(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            throw new Refusal("E2002", what + "格式不正确");
        }
        if (v.signum() <= 0 || v.stripTrailingZeros().scale() > 2) {
            throw new Refusal("E2002", what + "必须为大于零且最多两位小数的数字");
        }
        return v;
    }

    private static LocalDate[] dateRange(JSONObject req) {
        LocalDate start;
        LocalDate end;
        try {
            start = LocalDate.parse(Ledger.text(req, "startDate"), DATE);
            end = LocalDate.parse(Ledger.text(req, "endDate"), DATE);
        } catch (Exception e) {
            throw new Refusal("E2002", "日期格式错误，应为yyyy-MM-dd");
        }
        if (start.isAfter(end)) {
            throw new Refusal("E2002", "起始日期不能晚于结束日期");
        }
        if (start.plusYears(1).isBefore(end)) {
            throw new Refusal("E2002", "查询区间不能超过一年");
        }
        return new LocalDate[] {start, end};
    }

    private static int intParam(JSONObject req, String key, int dflt) {
        String v = Ledger.text(req, key);
        if (v.isEmpty()) {
            return dflt;
        }
        int n;
        try {
            n = Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Refusal("E2002", "参数错误：" + key + "应为整数");
        }
        if (n <= 0) {
            throw new Refusal("E2002", "参数错误：" + key + "应大于零");
        }
        return n;
    }

    private static <T> List<T> page(List<T> all, int size, int page) {
        int from = (int) Math.min((long) (page - 1) * size, all.size());
        int to = (int) Math.min((long) from + size, all.size());
        return new ArrayList<>(all.subList(from, to));
    }
}
