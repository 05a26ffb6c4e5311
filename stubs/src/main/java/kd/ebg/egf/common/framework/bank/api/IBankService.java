/*
 * Stand-in for the host platform's bank service interface: every service class the connector
 * registers says who wrote it, its business code and its description.
 */
package kd.ebg.egf.common.framework.bank.api;

public interface IBankService {

    String getDeveloper();

    String getBizCode();

    String getBizDesc();
}
