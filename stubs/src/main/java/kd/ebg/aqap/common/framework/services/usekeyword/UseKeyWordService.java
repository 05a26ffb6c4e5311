/*
 * Stand-in for the host platform's payment-use keyword table. This host keeps no table, so every
 * look-up falls back to the default code the caller gives.
 */
package kd.ebg.aqap.common.framework.services.usekeyword;

public class UseKeyWordService {

    private UseKeyWordService() {
    }

    public static String getUseByKey(String customID, String explanation, String bizCode, String defaultCode, String bankVersionID) {
        return defaultCode;
    }
}
