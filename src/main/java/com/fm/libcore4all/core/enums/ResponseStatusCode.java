/*
 * Status codes as constants, each holding its numeric value for getId; nothing maps a number back
 * to a constant.
 */
package com.fm.libcore4all.core.enums;

public enum ResponseStatusCode {
    CODE_200(200),
    CODE_206(206),
    CODE_404(404),
    CODE_416(416);

    ResponseStatusCode(int id) {
        this.id = id;
    }

    private int id;

    public int getId() {
        return id;
    }
}
