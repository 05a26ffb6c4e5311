/*
 * Stand-in for the host platform's bank login base: login() packs the login request, sends it to
 * the URI set in configFactory and parses the reply.
 */
package kd.ebg.aqap.business.login;

import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;

public abstract class AbstractLoginImpl extends AbstractBankXmlImpl {

    public abstract void doLogin();

    public abstract String pack();

    public abstract String parse(String response);

    public abstract String getConnectionURI();

    public abstract int getTimeout();

    public String login() {
        return parse(execute(pack()));
    }
}
