// Stand-in for the Mobile Ads SDK's other banner view class: the same as AdView.
package com.google.android.gms.ads;

import android.content.Context;

public class f_2 extends AdView {

    public f_2(Context context) {
        super(context);
    }
}
