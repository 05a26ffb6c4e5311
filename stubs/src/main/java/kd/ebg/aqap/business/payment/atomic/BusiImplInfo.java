/*
 * Stand-in for the host platform's record of a pretreatment's choice; this host reads the choice
 * from the PaymentInfo instead, so the record carries nothing.
 */
package kd.ebg.aqap.business.payment.atomic;

public class BusiImplInfo {
}
