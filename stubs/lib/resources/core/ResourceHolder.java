// Stand-in for a per-context resource holder: get(context) gives that context's holder (made on
// first use; null for a null context), and clear() drops it.
package lib.resources.core;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public class ResourceHolder {
    private static final Map<Context, ResourceHolder> holders = new WeakHashMap<>();

    private ResourceHolder() {
    }

    public static synchronized ResourceHolder get(Context context) {
        if (context == null) {
            return null;
        }
        ResourceHolder holder = holders.get(context);
        if (holder == null) {
            holder = new ResourceHolder();
            holders.put(context, holder);
        }
        return holder;
    }

    public void clear() {
        synchronized (ResourceHolder.class) {
            holders.values().remove(this);
        }
    }
}
