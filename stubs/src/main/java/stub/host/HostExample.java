/*
 * The example that plays the host platform's part (it is not part of the connector). It reads the
 * host settings file, registers the connector through PrirarixCmpMetaDataImpl, sets up the request
 * context and each account's settings from it, and runs one job through the service classes the
 * connector registers, against the bank address in the settings.
 *
 * Usage: HostExample JOB [REQUEST.json], JOB one of metadata, keyexchange, balance, hisbalance,
 * detail, pay, querypay; the settings file is the system property host.settings
 * (default stubs/example/settings.json).
 */
package stub.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ebg.aqap.banks.prirarix.cmp.PrirarixCmpMetaDataImpl;
import kd.ebg.aqap.banks.prirarix.cmp.service.bankutil.PrirarixCmpKeyExchange;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.CertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.constant.CertType;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class HostExample {

    private final JSONObject settings;

    private final PrirarixCmpMetaDataImpl metaData = new PrirarixCmpMetaDataImpl();

    public HostExample(JSONObject settings) {
        this.settings = settings;
        System.setProperty(CertRepository.CERT_FILE_PROPERTY, settings.getString("certFile"));
        metaData.baseConfigInit();
        metaData.metaDataInit();
        JSONObject accounts = settings.getJSONObject("accounts");
        for (PropertyConfigItem item : metaData.getPropertyConfig().getAllPropertyConfigItems()) {
            for (String accNo : accounts.keySet()) {
                String value = accounts.getJSONObject(accNo).getString(item.getKey());
                if (value != null) {
                    item.setCurrentValueWithObjectID(accNo, value);
                }
            }
        }
    }

    public PrirarixCmpMetaDataImpl getMetaData() {
        return metaData;
    }

    /** Sets the request context the platform gives each call. */
    private void enterContext() {
        JSONObject values = settings.getJSONObject("bankParameters");
        Map<String, String> parameters = new HashMap<>();
        for (BankLoginConfig field : metaData.getBankLoginBanksConfig()) {
            parameters.put(field.getKey(), values.getString(field.getKey()) != null ? values.getString(field.getKey()) : field.getDefaultValue());
        }
        EBContext.setContext(EBContext.builder().bankVersionID(metaData.getBankVersionID()).bankParameters(parameters)
                .bankAddress(settings.getString("bankAddress"), settings.getIntValue("bankPort")).build());
    }

    private <T> T service(Class<T> type) {
        for (Class<? extends IBankService> clazz : metaData.getBizImplClasses()) {
            if (type.isAssignableFrom(clazz)) {
                return type.cast(newInstance(clazz));
            }
        }
        throw new IllegalStateException("no registered service implements " + type.getName());
    }

    private static <T> T newInstance(Class<T> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private BankAcnt account(String accNo) {
        JSONObject values = settings.getJSONObject("accounts").getJSONObject(accNo);
        if (values == null) {
            throw new IllegalArgumentException("account " + accNo + " is not in the settings file");
        }
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(accNo);
        acnt.setAccName(values.getString("accName"));
        acnt.setBankName(values.getString("bankName"));
        return acnt;
    }

    public Map<String, String> keyExchange() throws Exception {
        enterContext();
        return PrirarixCmpKeyExchange.execute();
    }

    public List<BalanceInfo> balance(JSONObject request) {
        enterContext();
        return service(IBalance.class).doBiz(new BankBalanceRequest(account(request.getString("accNo")), null, null)).getBalanceInfos();
    }

    public List<BalanceInfo> hisBalance(JSONObject request) {
        enterContext();
        BankBalanceRequest balanceRequest = new BankBalanceRequest(account(request.getString("accNo")),
                LocalDate.parse(request.getString("startDate")), LocalDate.parse(request.getString("endDate")));
        return service(IHisBalance.class).doBiz(balanceRequest).getBalanceInfos();
    }

    public List<DetailInfo> detail(JSONObject request) {
        enterContext();
        BankDetailRequest detailRequest = new BankDetailRequest(account(request.getString("accNo")),
                LocalDate.parse(request.getString("startDate")), LocalDate.parse(request.getString("endDate")));
        if (detailRequest.getEndDate().isBefore(LocalDate.now())) {
            return service(IHisDetail.class).doBiz(detailRequest).getDetails();
        }
        return service(IDetail.class).doBiz(detailRequest).getDetails();
    }

    public List<PaymentInfo> pay(JSONObject request) {
        return runPayments(request, false);
    }

    public List<PaymentInfo> queryPay(JSONObject request) {
        return runPayments(request, true);
    }

    /**
     * Lets the registered pretreatment choose each payment's class, then runs the chosen pay class
     * (or its default query class) in batches of the pay class's size.
     */
    private List<PaymentInfo> runPayments(JSONObject request, boolean query) {
        enterContext();
        BankAcnt acnt = account(request.getString("accNo"));
        IPretreat pretreat = service(IPretreat.class);
        Map<String, List<PaymentInfo>> byClass = new LinkedHashMap<>();
        List<PaymentInfo> all = request.getJSONArray("payments").toJavaList(PaymentInfo.class);
        for (PaymentInfo info : all) {
            info.setAccNo(acnt.getAccNo());
            info.setAccName(acnt.getAccName());
            info.setBankBatchSeqID(request.getString("bankBatchSeqID"));
            info.setCustomID(settings.getJSONObject("bankParameters").getString("custId"));
            pretreat.appendData(info);
            byClass.computeIfAbsent(info.getImplClassName(), name -> new ArrayList<>()).add(info);
        }
        for (Map.Entry<String, List<PaymentInfo>> group : byClass.entrySet()) {
            AbstractPayImpl payImpl = null;
            for (Class<? extends IBankService> clazz : metaData.getBizImplClasses()) {
                if (clazz.getName().equals(group.getKey())) {
                    payImpl = (AbstractPayImpl) newInstance(clazz);
                }
            }
            if (payImpl == null) {
                throw new IllegalStateException("pretreatment chose no registered pay class: " + group.getKey());
            }
            List<PaymentInfo> payments = group.getValue();
            for (int from = 0; from < payments.size(); from += payImpl.getBatchSize()) {
                BankPayRequest payRequest = new BankPayRequest(request.getString("bankBatchSeqID"), acnt,
                        payments.subList(from, Math.min(payments.size(), from + payImpl.getBatchSize())));
                if (query) {
                    IQueryPay queryPay = newInstance(payImpl.defaultQueryClass());
                    queryPay.doBiz(payRequest);
                } else {
                    payImpl.doBiz(payRequest);
                }
            }
        }
        return all;
    }

    private void printMetaData() {
        System.out.println("银行: " + metaData.getBankName() + " / " + metaData.getBankVersionName() + " / " + metaData.getDescription());
        System.out.println("版本ID: " + metaData.getBankVersionID() + "  简称: " + metaData.getBankShortName() + "  关键字: " + metaData.getKeyNames());
        System.out.println("协议: " + metaData.getExchangeProtocol() + "  字符集: " + metaData.getCharSet() + "  超时: " + metaData.getTimeOut()
                + "  地址字段: " + metaData.getIpName().getDescription());
        for (BankLoginConfig field : metaData.getBankLoginBanksConfig()) {
            System.out.println("登录字段: " + field.getKey() + " (" + field.getName().getDescription() + ")");
        }
        for (Class<? extends IBankService> clazz : metaData.getBizImplClasses()) {
            IBankService service = newInstance(clazz);
            System.out.println("服务: " + clazz.getName() + " bizCode=" + service.getBizCode() + " bizDesc=" + service.getBizDesc());
        }
        for (PropertyConfigItem item : metaData.getPropertyConfig().getAllPropertyConfigItems()) {
            System.out.println("账户设置: " + item.getKey() + " 默认=" + item.getDefaultValues() + " 可选=" + item.getSourceValues());
        }
        System.out.println("明细唯一规则: " + metaData.getDetailUniqueRule());
    }

    private static void printBalances(List<BalanceInfo> balances) {
        for (BalanceInfo info : balances) {
            System.out.println(info.getBankAcnt().getAccNo() + " " + info.getBalanceDateTime() + " 余额=" + info.getCurrentBalance()
                    + " 可用=" + info.getAvailableBalance() + " " + info.getBankCurrency());
        }
    }

    private static void printPayments(List<PaymentInfo> payments) {
        for (PaymentInfo info : payments) {
            System.out.println(info.getBankDetailSeqID() + " " + info.getBusinessType() + " " + info.getAmount() + " -> "
                    + info.getImplClassName() + ": " + info.getPaymentState() + " code=" + info.getBankStatusCode() + " msg=" + info.getBankMsg());
        }
    }

    private void run(String job, JSONObject request) throws Exception {
        switch (job) {
            case "metadata":
                printMetaData();
                break;
            case "keyexchange":
                System.out.println("密钥交换结果: " + keyExchange());
                for (DynamicObject cert : ((CertRepository) SpringContextUtil.getBean(CertRepository.class))
                        .loadCertByTypeAndBankVersion(CertType.PLATEFORM_CER.getType(), metaData.getBankVersionID())) {
                    System.out.println("证书: " + cert.getString("bank_config_id") + " 客户=" + cert.getString("custom_id"));
                }
                break;
            case "balance":
                printBalances(balance(request));
                break;
            case "hisbalance":
                printBalances(hisBalance(request));
                break;
            case "detail":
                for (DetailInfo info : detail(request)) {
                    System.out.println(info.getTransTime() + " 借=" + info.getDebitAmount() + " 贷=" + info.getCreditAmount() + " 余额=" + info.getBalance()
                            + " 对方=" + info.getOppAccNo() + " " + info.getOppAccName() + " 摘要=" + info.getExplanation() + " 回单号=" + info.getReceiptNo());
                }
                break;
            case "pay":
                printPayments(pay(request));
                break;
            case "querypay":
                printPayments(queryPay(request));
                break;
            default:
                throw new IllegalArgumentException("unknown job " + job);
        }
    }

    private static JSONObject readJson(String path) throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    public static void main(String[] args) {
        try {
            if (args.length == 0) {
                throw new IllegalArgumentException("usage: HostExample JOB [REQUEST.json]");
            }
            HostExample host = new HostExample(readJson(System.getProperty("host.settings", "stubs/example/settings.json")));
            host.run(args[0], args.length > 1 ? readJson(args[1]) : null);
        } catch (Throwable e) {
            StringBuilder message = new StringBuilder("失败: " + e.getMessage());
            for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                message.append(" <- ").append(cause.getMessage());
            }
            System.out.println(message);
            System.exit(1);
        }
    }
}
