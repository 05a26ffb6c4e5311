/*
 * Stand-in for the host platform's certificate sources; the connector's certificates come from the
 * system itself (the key exchange).
 */
package kd.ebg.aqap.common.model.constant;

public enum CertSource {

    SYSTEM(1);

    private final int source;

    CertSource(int source) {
        this.source = source;
    }

    public int getSource() {
        return source;
    }
}
