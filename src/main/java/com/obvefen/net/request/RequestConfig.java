package com.obvefen.net.request;

/**
 * One request being made: its kind, HTTP method, url (set by the controller's baseURL) and body.
 */
public class RequestConfig {
    private final RequestKind kind;
    private final String method;
    private final Object body;
    private String url;

    public RequestConfig(final RequestKind kind, final String method, final Object body) {
        this.kind = kind;
        this.method = method;
        this.body = body;
    }

    public RequestKind getKind() {
        return kind;
    }

    public String getMethod() {
        return method;
    }

    public Object getBody() {
        return body;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }
}
