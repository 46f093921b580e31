// Stand-in for the second HTTP utility's exception (com.a.a.c.b), carrying the HTTP status or 0.
package com.a.a.c;

public class b extends Exception {
    private final int code;

    public b(int code, Throwable cause) {
        super(cause.getMessage(), cause);
        this.code = code;
    }

    /** The HTTP status, or 0 when there was no response. */
    public int a() { return code; }
}
