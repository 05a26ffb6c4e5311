/*
 * Registers this bank connector by supplying its metadata through overrides of
 * FBEMetaDataTemplate. It provides transport defaults, display names and version ID, the login
 * fields, the service classes for each operation, the per-account settings and the fields that
 * identify a unique detail record. Values come from PrirarixCmpConstants and sibling classes, so the
 * version ID used here, in BankBusinessConfig and in the constants stays one string. Most methods
 * build a fresh list or map on each call. Both sequence-ID creator lists are empty.
 */
package kd.ebg.aqap.banks.prirarix.cmp;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.prirarix.cmp.service.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.prirarix.cmp.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.prirarix.cmp.service.detail.TodayDetailImpl;
import kd.ebg.aqap.banks.prirarix.cmp.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.prirarix.cmp.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.prirarix.cmp.service.payment.company.QueryPayImpl;
import kd.ebg.aqap.banks.prirarix.cmp.service.payment.salary.SalaryPayImpl;
import kd.ebg.aqap.banks.prirarix.cmp.service.payment.salary.SalaryQueryPayImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * 银行-交通银行云跨行-元数据定义
 *
 */
public class PrirarixCmpMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        // Transport defaults are plain HTTP, UTF-8 text and a timeout setting of 3, with the
        // protocol not marked read-only.
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("UTF-8");
        setProtocolReadonly(false);
        // Sets only the label and description of the bank API address field; no address value is
        // supplied here.
        builder().ipName(new MultiLangEnumBridge("银行API地址", "PrirarixCmpMetaDataImpl_0", "ebg-aqap-banks-prirarix-cmp"))
                .ipDesc(new MultiLangEnumBridge("交通银行云跨行系统API接口的服务地址。", "PrirarixCmpMetaDataImpl_1", "ebg-aqap-banks-prirarix-cmp"))
                .build();
    }

    @Override
    public void metaDataInit() {
        // The bank name and the description load the same resource key, so they always show the
        // same text.
        setBankName(ResManager.loadKDString("交通银行云跨行", "PrirarixCmpMetaDataImpl_101", "ebg-aqap-banks-prirarix-cmp"));
        setBankVersionID(PrirarixCmpConstants.BANK_VERSION_ID);
        setBankShortName(PrirarixCmpConstants.BANK_SHORT_NAME);
        setBankVersionName(ResManager.loadKDString("交通银行云跨行系统", "PrirarixCmpMetaDataImpl_100", "ebg-aqap-banks-prirarix-cmp"));
        setDescription(ResManager.loadKDString("交通银行云跨行", "PrirarixCmpMetaDataImpl_101", "ebg-aqap-banks-prirarix-cmp"));
        setKeyNames(Lists.newArrayList(PrirarixCmpConstants.BANK_VERSION_ID));
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Six login fields: customer ID and name, operator ID and name, and external system ID and
        // name. Each is built with an empty default and the same two false flags.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("custId", new MultiLangEnumBridge("网银客户号", "PrirarixCmpMetaDataImpl_2", "ebg-aqap-banks-prirarix-cmp"), new MultiLangEnumBridge("标识企业身份，与网银的客户号一致。", "PrirarixCmpMetaDataImpl_3", "ebg-aqap-banks-prirarix-cmp"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("custNme", new MultiLangEnumBridge("网银客户名称", "PrirarixCmpMetaDataImpl_4", "ebg-aqap-banks-prirarix-cmp"), new MultiLangEnumBridge("标识企业身份，与网银的客户名称一致。", "PrirarixCmpMetaDataImpl_5", "ebg-aqap-banks-prirarix-cmp"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("userId", new MultiLangEnumBridge("操作员号", "PrirarixCmpMetaDataImpl_6", "ebg-aqap-banks-prirarix-cmp"), new MultiLangEnumBridge("用户号/操作员号/提交人号/审核IC卡的卡号。", "PrirarixCmpMetaDataImpl_7", "ebg-aqap-banks-prirarix-cmp"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("userNme", new MultiLangEnumBridge("操作员名称", "PrirarixCmpMetaDataImpl_8", "ebg-aqap-banks-prirarix-cmp"), new MultiLangEnumBridge("用户号/操作员号/提交人号/审核IC卡的名称。", "PrirarixCmpMetaDataImpl_9", "ebg-aqap-banks-prirarix-cmp"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("sysId", new MultiLangEnumBridge("外部系统唯一ID", "PrirarixCmpMetaDataImpl_10", "ebg-aqap-banks-prirarix-cmp"), new MultiLangEnumBridge("外部系统唯一ID，银行提供。", "PrirarixCmpMetaDataImpl_11", "ebg-aqap-banks-prirarix-cmp"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("sysName", new MultiLangEnumBridge("外部系统名称", "PrirarixCmpMetaDataImpl_12", "ebg-aqap-banks-prirarix-cmp"), new MultiLangEnumBridge("外部系统名称，银行提供。", "PrirarixCmpMetaDataImpl_13", "ebg-aqap-banks-prirarix-cmp"), "", false, false)
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Services offered for this bank are today's and historical balance, today's detail,
        // company payment and its query, salary payment and its query, and payment pretreatment.
        return Lists.newArrayList(TodayBalanceImpl.class, HisBalanceImpl.class, TodayDetailImpl.class,
                CompanyPayImpl.class,QueryPayImpl.class,
                SalaryPayImpl.class, SalaryQueryPayImpl.class,PretreatmentImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Returning empty lists here and below registers no batch or detail sequence-ID creator.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {

        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {

        // A new instance is returned on each call. The three bank items are static, so every
        // instance exposes the same items.
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps insertion order, so the fields come back as accNo, date, amtD, amtC,
        // tblUnqCd, each typed as a string. A capacity of 16 holds all five entries without
        // resizing.
        Map<String, String> param = new LinkedHashMap<>(16);
        param.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        param.put("date", DetailUniqueTypeEnum.STRING.getType());
        param.put("amtD", DetailUniqueTypeEnum.STRING.getType());
        param.put("amtC", DetailUniqueTypeEnum.STRING.getType());
        param.put("tblUnqCd", DetailUniqueTypeEnum.STRING.getType());
        return param;
    }
}
