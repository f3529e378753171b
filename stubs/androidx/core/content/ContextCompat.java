// Stand-in for AndroidX Core's ContextCompat: getColor, answered by the platform's own call.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
