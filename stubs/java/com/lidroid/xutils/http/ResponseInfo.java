// Stand-in for the second HTTP utility's response info (com.a.a.d.e): field a is the result (the body as a String).
package com.a.a.d;

public class e {
    public final Object a;

    public e(Object result) { a = result; }
}
