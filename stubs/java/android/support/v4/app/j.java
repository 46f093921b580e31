// Stands in for android.support.v4.app.j, the obfuscated name of the support FragmentManager (what Fragment.e() returns).
package android.support.v4.app;

public class j extends FragmentManager {
    j(android.app.FragmentManager fm) {
        super(fm);
    }
}
