// Stand-in for Glide's disk cache strategy: the one value the app passes.
package com.bumptech.glide.load.n;

public class j {
    public static final j a_4 = new j();

    private j() {
    }
}
