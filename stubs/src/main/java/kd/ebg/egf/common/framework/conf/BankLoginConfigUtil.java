/*
 * Stand-in for the host platform's login-field factory. The two flags steer how the platform's
 * settings page shows the field; this host has no such page, so they are not kept.
 */
package kd.ebg.egf.common.framework.conf;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class BankLoginConfigUtil {

    private BankLoginConfigUtil() {
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       String defaultValue, boolean pageFlag, boolean otherPageFlag) {
        return new BankLoginConfig(key, name, desc, defaultValue);
    }
}
