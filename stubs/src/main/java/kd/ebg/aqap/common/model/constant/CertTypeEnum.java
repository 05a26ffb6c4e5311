/*
 * Stand-in for the host platform's certificate type codes.
 */
package kd.ebg.aqap.common.model.constant;

public enum CertTypeEnum {

    PLATEFORM(3);

    private final int type;

    CertTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
