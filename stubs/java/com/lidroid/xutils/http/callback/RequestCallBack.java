// Stand-in for the second HTTP utility's request callback (com.a.a.d.a.d), called on the main looper.
package com.a.a.d.a;

public abstract class d {
    /** onSuccess. */
    public abstract void a(com.a.a.d.e info);

    /** onFailure(error, message). */
    public abstract void a(com.a.a.c.b error, String msg);
}
