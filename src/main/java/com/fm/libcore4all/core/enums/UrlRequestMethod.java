/*
 * Lists the supported request methods, each carrying its method name; GET is the only constant.
 */
package com.fm.libcore4all.core.enums;

public enum UrlRequestMethod {
    GET("GET");

    /**
     * The name is the HTTP method sent with the request.
     */
    private UrlRequestMethod(String name) {
        this.name = name;
    }

    private String name;

    public String getName() {
        return this.name;
    }
}
