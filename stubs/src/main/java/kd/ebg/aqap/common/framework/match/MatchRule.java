/*
 * Stand-in for the host platform's receipt-number rule: the date and a SHA-256 digest of account,
 * date and the bank's entry, so the same entry always gets the same number.
 */
package kd.ebg.aqap.common.framework.match;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

public class MatchRule {

    private static final MatchRule INSTANCE = new MatchRule();

    public static MatchRule getInstance() {
        return INSTANCE;
    }

    public String getReceiptNo(String accNo, String transDate, String entryJson) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((accNo + "|" + transDate + "|" + entryJson).getBytes(StandardCharsets.UTF_8));
            return transDate.replace("-", "") + Hex.encodeHexString(hash).substring(0, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
