/*
 * Stand-in for the host platform's connector registration interface: the host runs the two init
 * steps, then reads the connector's metadata from the template.
 */
package kd.ebg.aqap.common.framework.bank.meta;

public interface BankMetaDataCollector {

    void baseConfigInit();

    void metaDataInit();
}
