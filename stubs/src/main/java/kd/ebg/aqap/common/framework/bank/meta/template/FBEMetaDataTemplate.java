/*
 * Stand-in for the host platform's connector metadata template: the connector's init steps fill
 * it through the setters and it overrides the lists; the host reads it through the getters.
 */
package kd.ebg.aqap.common.framework.bank.meta.template;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public abstract class FBEMetaDataTemplate {

    private String exchangeProtocol;

    private int timeOut;

    private String charSet;

    private boolean protocolReadonly;

    private MultiLangEnumBridge ipName;

    private MultiLangEnumBridge ipDesc;

    private String bankName;

    private String bankVersionID;

    private String bankShortName;

    private String bankVersionName;

    private String description;

    private List<String> keyNames = new ArrayList<>();

    public abstract void baseConfigInit();

    public abstract void metaDataInit();

    public List<BankLoginConfig> getBankLoginBanksConfig() {
        return new ArrayList<>();
    }

    public List<Class<? extends IBankService>> getBizImplClasses() {
        return new ArrayList<>();
    }

    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return new ArrayList<>();
    }

    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return new ArrayList<>();
    }

    public BankPropertyConfig getPropertyConfig() {
        return null;
    }

    public Map<String, String> getDetailUniqueRule() {
        return new LinkedHashMap<>();
    }

    public Builder builder() {
        return new Builder();
    }

    public class Builder {

        private MultiLangEnumBridge builtIpName;

        private MultiLangEnumBridge builtIpDesc;

        public Builder ipName(MultiLangEnumBridge name) {
            builtIpName = name;
            return this;
        }

        public Builder ipDesc(MultiLangEnumBridge desc) {
            builtIpDesc = desc;
            return this;
        }

        public void build() {
            ipName = builtIpName;
            ipDesc = builtIpDesc;
        }
    }

    public String getExchangeProtocol() {
        return exchangeProtocol;
    }

    public void setExchangeProtocol(String exchangeProtocol) {
        this.exchangeProtocol = exchangeProtocol;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public String getCharSet() {
        return charSet;
    }

    public void setCharSet(String charSet) {
        this.charSet = charSet;
    }

    public boolean isProtocolReadonly() {
        return protocolReadonly;
    }

    public void setProtocolReadonly(boolean protocolReadonly) {
        this.protocolReadonly = protocolReadonly;
    }

    public MultiLangEnumBridge getIpName() {
        return ipName;
    }

    public MultiLangEnumBridge getIpDesc() {
        return ipDesc;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankShortName() {
        return bankShortName;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public String getBankVersionName() {
        return bankVersionName;
    }

    public void setBankVersionName(String bankVersionName) {
        this.bankVersionName = bankVersionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getKeyNames() {
        return keyNames;
    }

    public void setKeyNames(List<String> keyNames) {
        this.keyNames = keyNames;
    }
}
