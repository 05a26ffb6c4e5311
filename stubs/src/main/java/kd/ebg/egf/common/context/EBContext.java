/*
 * Stand-in for the host platform's per-thread request context: the bank version being served, the
 * bank parameters (the values of the connector's login fields) and the bank's address, which the
 * host fills from its settings before it calls the connector. A unit-test context tells the
 * connector to skip the bank login.
 */
package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.Map;

public class EBContext {

    private static final ThreadLocal<EBContext> CURRENT = new ThreadLocal<>();

    private String bankVersionID;

    private Map<String, String> bankParameters = new HashMap<>();

    private String bankAddress;

    private int bankPort;

    private boolean unitTest;

    public static EBContext getContext() {
        return CURRENT.get();
    }

    public static void setContext(EBContext context) {
        CURRENT.set(context);
    }

    public static void destroy() {
        CURRENT.remove();
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public Map<String, String> getBankParameters() {
        return bankParameters;
    }

    public String getBankAddress() {
        return bankAddress;
    }

    public int getBankPort() {
        return bankPort;
    }

    public boolean isUnitTest() {
        return unitTest;
    }

    public static class Builder {

        private final EBContext context = new EBContext();

        public Builder bankVersionID(String bankVersionID) {
            context.bankVersionID = bankVersionID;
            return this;
        }

        public Builder bankParameters(Map<String, String> bankParameters) {
            context.bankParameters = new HashMap<>(bankParameters);
            return this;
        }

        public Builder bankAddress(String bankAddress, int bankPort) {
            context.bankAddress = bankAddress;
            context.bankPort = bankPort;
            return this;
        }

        public Builder unitTest(boolean unitTest) {
            context.unitTest = unitTest;
            return this;
        }

        public EBContext build() {
            return context;
        }
    }
}
