/*
 * Stand-in for the host platform's reader of stored certificate content. Content written by
 * DesUtil.encryptProxyCert starts with its cipher version and "$"; content without one is version 0.
 */
package kd.ebg.egf.common.framework.security.manage;

public class AESCipherSecurity {

    public CipherInfo getCipherInfo(String fileContent) {
        int mark = fileContent.indexOf('$');
        if (mark > 0 && fileContent.substring(0, mark).matches("\\d+")) {
            return new CipherInfo(Integer.parseInt(fileContent.substring(0, mark)), fileContent.substring(mark + 1));
        }
        return new CipherInfo(0, fileContent);
    }
}
