/*
 * Declares the three per-account settings this bank connector needs and reads their values back by
 * account number. Each item is built once as a static field and flagged isAccNo, so its value is
 * held per account. getAllPropertyConfigItems hands the framework the shared additional items with
 * these three appended. The static getters look up the current value for one account number.
 */
package kd.ebg.aqap.banks.prirarix.cmp;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Must be entered for every account. getINST_ID reads it back by account number.
     */
    private static final PropertyConfigItem PRIRARIX_CMP_INST_ID = PropertyConfigItem.builder()
            .key(PrirarixCmpConstants.CONFIG_INST_ID)
            .mlName(new MultiLangEnumBridge("机构编号", "BankBusinessConfig_0", "ebg-aqap-banks-prirarix-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("由银行提供，一个账号对应一个机构编号。", "BankBusinessConfig_1", "ebg-aqap-banks-prirarix-cmp")))
            .isAccNo(true).mustInput(true).build();

    /**
     * Optional (mustInput false), so accounts that have no business number set may have no value
     * stored for this item.
     */
    private static final PropertyConfigItem PRIRARIX_CMP_BUSINESS_NO = PropertyConfigItem.builder()
            .key(PrirarixCmpConstants.CONFIG_BUSINESS_NO)
            .mlName(new MultiLangEnumBridge("代发协议编号", "BankBusinessConfig_2", "ebg-aqap-banks-prirarix-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("做代发的账号需要维护。", "BankBusinessConfig_3", "ebg-aqap-banks-prirarix-cmp")))
            .isAccNo(true)
            .mustInput(false)
            .build();

    /**
     * A selectable item whose labels pair with sourceValues by position: the first label maps to
     * "0" and the second to "1". Unless changed, each account takes the default "0".
     */
    private static final PropertyConfigItem PRIRARIX_CMP_OPR_TYP = PropertyConfigItem.builder()
            .key(PrirarixCmpConstants.CONFIG_OPR_TYP)
            .mlName(new MultiLangEnumBridge("账户类型", "BankBusinessConfig_4", "ebg-aqap-banks-prirarix-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("由银行提供，内部户代发或普通代发。", "BankBusinessConfig_5", "ebg-aqap-banks-prirarix-cmp")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("普通代发", "BankBusinessConfig_6", "ebg-aqap-banks-prirarix-cmp"),
                    new MultiLangEnumBridge("内部户代发", "BankBusinessConfig_7", "ebg-aqap-banks-prirarix-cmp")))
            .sourceValues(Lists.newArrayList("0", "1"))
            .defaultValues(Lists.newArrayList("0"))
            .isAccNo(true).mustInput(true).build();

    @Override
    public String getBankVersionID() {
        return PrirarixCmpConstants.BANK_VERSION_ID;
    }

    /**
     * Each getter reads the value held for the given account number; all three share this pattern.
     */
    public static String getINST_ID(String accNo) {
        return PRIRARIX_CMP_INST_ID.getCurrentValueWithObjectID(accNo);
    }

    public static String getBUSINESS_NO(String accNo) {
        return PRIRARIX_CMP_BUSINESS_NO.getCurrentValueWithObjectID(accNo);
    }

    public static String getOPR_TYP(String accNo) {
        return PRIRARIX_CMP_OPR_TYP.getCurrentValueWithObjectID(accNo);
    }


    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {

        // Starts from the framework's additional items, with flags true, false and true, and
        // appends the three bank items. The bank items therefore come last in the returned list.
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems(true, false, true);
        list.addAll(Lists.newArrayList(PRIRARIX_CMP_INST_ID,
                PRIRARIX_CMP_BUSINESS_NO, PRIRARIX_CMP_OPR_TYP
        ));

        return list;
    }
}
