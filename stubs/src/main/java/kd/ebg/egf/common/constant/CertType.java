/*
 * Stand-in for the host platform's certificate kinds; the connector stores platform certificates.
 */
package kd.ebg.egf.common.constant;

public enum CertType {

    PLATEFORM_CER("plateform_cer");

    private final String type;

    CertType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
