/*
 * Stand-in for the host platform's detail sequence-ID creator type; the connector registers none.
 */
package kd.ebg.egf.common.framework.bank.api;

public interface IBankDetailSeqIDCreator {
}
