// Stand-in for Glide's DecodeFormat: the one value the app passes.
package com.bumptech.glide.load;

public enum DecodeFormat {
    PREFER_ARGB_8888
}
