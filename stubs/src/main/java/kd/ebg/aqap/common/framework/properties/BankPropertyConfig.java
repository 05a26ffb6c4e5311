/*
 * Stand-in for the host platform's per-bank settings declaration. The flags ask for the platform's
 * own shared items; this host has none, so the list starts empty (and mutable, for the connector's
 * items).
 */
package kd.ebg.aqap.common.framework.properties;

import java.util.ArrayList;
import java.util.List;

public abstract class BankPropertyConfig {

    public abstract String getBankVersionID();

    public abstract List<PropertyConfigItem> getAllPropertyConfigItems();

    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems(boolean first, boolean second, boolean third) {
        return new ArrayList<>();
    }
}
