/*
 * Stand-in for the host platform's resource manager. The platform looks texts up by resource key
 * and language; here the text given by the caller is returned as it is.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceKey, String project, Object... args) {
        return text;
    }
}
