package pk.meltatec.utils;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * A GET request that carries a body, as ApiRequestTask sends it.
 */
public class HttpGetWithBody extends HttpEntityEnclosingRequestBase {

    public HttpGetWithBody(String url) {
        setURI(URI.create(url));
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
