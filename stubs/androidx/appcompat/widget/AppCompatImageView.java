// Stand-in for AndroidX AppCompat's AppCompatImageView: the platform ImageView under this name, inflatable from
// layouts.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatImageView extends android.widget.ImageView {

    public AppCompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
