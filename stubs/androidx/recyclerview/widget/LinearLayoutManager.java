// Stand-in for AndroidX RecyclerView's LinearLayoutManager: a vertical list, one item per row.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager {
    // Items per row, read by RecyclerView.
    int spanCount = 1;

    public LinearLayoutManager(Context context) {
    }
}
