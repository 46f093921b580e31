// Stand-in for the second HTTP utility's request type (com.a.a.d.b.c_2) with its method enum c_2.a.
package com.a.a.d.b;

public class c_2 {
    public enum a { GET }
}
