// Stand-in for Glide's base request options: records what it is given and nothing more.
package d.b.a.q;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.n.j;

public abstract class a<T extends a<T>> {
    private boolean cSet;
    private DecodeFormat format;
    private int intValue;
    private j cacheStrategy;

    public void c() {
        cSet = true;
    }

    public void a(DecodeFormat format) {
        this.format = format;
    }

    public void a(int value) {
        this.intValue = value;
    }

    public void a(j cacheStrategy) {
        this.cacheStrategy = cacheStrategy;
    }
}
