/*
 * Stand-in for the host platform's exception factory. Each method returns an unchecked exception
 * that keeps the message and, where given, the cause; the caller throws it.
 */
package kd.ebg.egf.common.exception;

public class EBExceiptionUtil {

    private EBExceiptionUtil() {
    }

    public static RuntimeException serviceException(String message) {
        return new RuntimeException(message);
    }

    public static RuntimeException serviceException(String message, Throwable cause) {
        return new RuntimeException(message, cause);
    }

    public static RuntimeException payFailException(String message) {
        return new RuntimeException(message);
    }

    public static RuntimeException payFailException(String message, Throwable cause) {
        return new RuntimeException(message, cause);
    }
}
