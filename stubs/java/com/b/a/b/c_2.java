// Stand-in for the image loader's display options (com.b.a.b.c_2) and their builder c_2.a.
package com.b.a.b;

import android.graphics.Bitmap;

public class c_2 {
    final int loadingImage, emptyImage;
    final boolean inMemory, onDisc;
    final Bitmap.Config config;

    c_2(a b) {
        loadingImage = b.loadingImage; emptyImage = b.emptyImage; inMemory = b.inMemory; onDisc = b.onDisc; config = b.config;
    }

    public static class a {
        int loadingImage, emptyImage;
        boolean inMemory, onDisc;
        Bitmap.Config config = Bitmap.Config.ARGB_8888;

        /** Image shown while loading. */
        public a a(int res) { loadingImage = res; return this; }

        /** Image shown for an empty URI or a failed load. */
        public a b(int res) { emptyImage = res; return this; }

        /** Keep loaded bitmaps in the memory cache. */
        public a a(boolean v) { inMemory = v; return this; }

        /** Keep downloaded images in the disc cache. */
        public a b(boolean v) { onDisc = v; return this; }

        /** Bitmap config for decoding. */
        public a a(Bitmap.Config c) { config = c; return this; }

        /** build. */
        public c_2 a() { return new c_2(this); }
    }
}
