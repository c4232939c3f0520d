package com.obvefen.net.http;

/**
 * The status code and body text of an answer from the server.
 */
public class HttpResponse {
    private final int code;
    private final String body;

    public HttpResponse(final int code, final String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
