/*
 * Stand-in for the host platform's request-context access: reads the current thread's EBContext.
 */
package kd.ebg.egf.common.context;

public class RequestContextUtils {

    private RequestContextUtils() {
    }

    public static EBContext getRequestContext() {
        return EBContext.getContext();
    }

    public static String getBankParameterValue(String key) {
        EBContext context = EBContext.getContext();
        return context == null ? null : context.getBankParameters().get(key);
    }
}
