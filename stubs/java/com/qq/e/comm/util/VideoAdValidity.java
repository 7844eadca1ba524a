// Stand-in for the GDT (Tencent) ad SDK's VideoAdValidity.
package com.qq.e.comm.util;

public enum VideoAdValidity {
    VALID("valid"),
    OVERDUE("overdue"),
    SHOWED("already shown"),
    NONE_CACHE("not cached");

    private final String message;

    VideoAdValidity(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
