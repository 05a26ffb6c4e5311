/*
 * Stand-in for the host platform's login-field factory. The description and the two flags serve
 * the platform's settings page; this host has no such page, so they are not kept.
 */
package kd.ebg.egf.common.framework.conf;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class BankLoginConfigUtil {

    private BankLoginConfigUtil() {
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       String defaultValue, boolean pageFlag, boolean otherPageFlag) {
        return new BankLoginConfig(key, name, defaultValue);
    }
}
