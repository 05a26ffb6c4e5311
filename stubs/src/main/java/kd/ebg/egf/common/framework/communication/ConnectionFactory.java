/*
 * Stand-in for the host platform's connection factory: an HTTP POST to the bank address held in the
 * current request context, to the URI and with the headers the connector sets.
 */
package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;

public class ConnectionFactory {

    private static final int TIMEOUT_MILLIS = 60000;

    private final Map<String, String> httpHeaders = new LinkedHashMap<>();

    private String uri = "/";

    public void setHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public IConnection createExchangeConnection() throws IOException {
        EBContext context = EBContext.getContext();
        if (context == null || context.getBankAddress() == null) {
            throw new IOException("no bank address in the request context");
        }
        URL url = new URL("http", context.getBankAddress(), context.getBankPort(), uri);
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        return new IConnection() {
            @Override
            public void openConnection() throws IOException {
                http.setRequestMethod("POST");
                http.setDoOutput(true);
                http.setConnectTimeout(TIMEOUT_MILLIS);
                http.setReadTimeout(TIMEOUT_MILLIS);
                httpHeaders.forEach(http::setRequestProperty);
                http.connect();
            }

            @Override
            public OutputStream getOutputStream() throws IOException {
                return http.getOutputStream();
            }

            @Override
            public InputStream getInputStream() throws IOException {
                return http.getInputStream();
            }
        };
    }
}
