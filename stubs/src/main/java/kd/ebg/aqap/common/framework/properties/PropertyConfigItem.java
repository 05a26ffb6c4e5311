/*
 * Stand-in for the host platform's settings item. The host holds each object's (here each
 * account's) value on the item; an object with no value gets the first default value, else null.
 */
package kd.ebg.aqap.common.framework.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class PropertyConfigItem {

    private String key;

    private MultiLangEnumBridge mlName;

    private List<MultiLangEnumBridge> mlDesc = new ArrayList<>();

    private List<MultiLangEnumBridge> mlSourceNames = new ArrayList<>();

    private List<String> sourceValues = new ArrayList<>();

    private List<String> defaultValues = new ArrayList<>();

    private boolean accNo;

    private boolean mustInput;

    private final Map<String, String> valuesByObjectID = new ConcurrentHashMap<>();

    public static Builder builder() {
        return new Builder();
    }

    public String getCurrentValueWithObjectID(String objectID) {
        String value = objectID == null ? null : valuesByObjectID.get(objectID);
        if (value != null) {
            return value;
        }
        return defaultValues.isEmpty() ? null : defaultValues.get(0);
    }

    public void setCurrentValueWithObjectID(String objectID, String value) {
        valuesByObjectID.put(objectID, value);
    }

    public String getKey() {
        return key;
    }

    public List<String> getSourceValues() {
        return sourceValues;
    }

    public List<String> getDefaultValues() {
        return defaultValues;
    }

    public boolean isAccNo() {
        return accNo;
    }

    public static class Builder {

        private final PropertyConfigItem item = new PropertyConfigItem();

        public Builder key(String key) {
            item.key = key;
            return this;
        }

        public Builder mlName(MultiLangEnumBridge mlName) {
            item.mlName = mlName;
            return this;
        }

        public Builder mlDesc(List<MultiLangEnumBridge> mlDesc) {
            item.mlDesc = mlDesc;
            return this;
        }

        public Builder mlSourceNames(List<MultiLangEnumBridge> mlSourceNames) {
            item.mlSourceNames = mlSourceNames;
            return this;
        }

        public Builder sourceValues(List<String> sourceValues) {
            item.sourceValues = sourceValues;
            return this;
        }

        public Builder defaultValues(List<String> defaultValues) {
            item.defaultValues = defaultValues;
            return this;
        }

        public Builder isAccNo(boolean accNo) {
            item.accNo = accNo;
            return this;
        }

        public Builder mustInput(boolean mustInput) {
            item.mustInput = mustInput;
            return this;
        }

        public PropertyConfigItem build() {
            return item;
        }
    }
}
