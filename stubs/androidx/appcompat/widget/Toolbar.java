// Stand-in for AndroidX AppCompat's Toolbar: the platform Toolbar under this name, inflatable from
// layouts.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
