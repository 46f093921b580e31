// Stand-in for the share service's entry point (cn.sharesdk.framework.ShareSDK).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static Context appContext;

    /** initSDK: keeps the application context. */
    public static void initSDK(Context context) {
        appContext = context.getApplicationContext();
    }
}
