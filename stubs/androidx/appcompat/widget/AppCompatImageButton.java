// Stand-in for AndroidX AppCompat's AppCompatImageButton: the platform ImageButton under this name, inflatable from
// layouts.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatImageButton extends android.widget.ImageButton {

    public AppCompatImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
