/*
 * Stand-in for the host platform's base of every bank exchange: a subclass configures the
 * connection factory, and execute opens a connection, sends the request text and reads the reply,
 * both in UTF-8.
 */
package kd.ebg.egf.common.framework.bank.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

public abstract class AbstractBankXmlImpl {

    public void configFactory(ConnectionFactory factory) {
    }

    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory factory = new ConnectionFactory();
        configFactory(factory);
        return factory;
    }

    public String execute(String reqData) {
        try {
            IConnection conn = getConnectionFactory().createExchangeConnection();
            openConnection(conn);
            try (OutputStream os = conn.getOutputStream()) {
                send(os, reqData);
            }
            try (InputStream is = conn.getInputStream()) {
                return recv(is);
            }
        } catch (IOException e) {
            throw new IllegalStateException("bank communication failed: " + e.getMessage(), e);
        }
    }

    public void openConnection(IConnection conn) throws IOException {
        conn.openConnection();
    }

    public void send(OutputStream os, String reqData) throws IOException {
        os.write(reqData.getBytes(StandardCharsets.UTF_8));
        os.flush();
    }

    public String recv(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = is.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
