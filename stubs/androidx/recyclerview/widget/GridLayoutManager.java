// Stand-in for AndroidX RecyclerView's GridLayoutManager: rows of span items. Only vertical,
// unreversed grids are drawn, so orientation and reverse are not kept.
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    public static final int VERTICAL = 1;

    public GridLayoutManager(Context context, int span, int orientation, boolean reverse) {
        super(context);
        spanCount = span;
    }
}
