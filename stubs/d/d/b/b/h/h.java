// Stand-in for Google Play services' Task: a task that succeeds with the given result on the
// main thread, after the code that made it returns. Listeners run there once it is complete,
// including listeners added afterwards.
package d.d.b.b.h;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class h<T> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<c_2<T>> listeners = new ArrayList<>();
    private final T result;
    private boolean complete;

    public h(T result) {
        this.result = result;
        main.post(() -> {
            complete = true;
            for (c_2<T> listener : listeners) {
                listener.a(this);
            }
            listeners.clear();
        });
    }

    // Successful: true once complete.
    public boolean e() {
        return complete;
    }

    // The result.
    public T b() {
        return result;
    }

    // Adds a completion listener; the activity is not used.
    public h<T> a(Activity activity, c_2<T> listener) {
        if (complete) {
            main.post(() -> listener.a(this));
        } else {
            listeners.add(listener);
        }
        return this;
    }
}
