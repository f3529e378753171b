// Stand-in for AndroidX Core's ResourcesCompat: getFont, answered by the platform's own call.
package androidx.core.content.res;

import android.content.Context;
import android.graphics.Typeface;

public class ResourcesCompat {

    public static Typeface getFont(Context context, int id) {
        return context.getResources().getFont(id);
    }
}
