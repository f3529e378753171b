// Stand-in for Glide's entry point (request manager and request builder in one): e(context)
// starts a request, a(uri) names a file:///android_asset/... image, a(options) records the
// options and a(view) decodes the asset and shows it in the view, right away.
package d.b.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import d.b.a.q.a;

import java.io.InputStream;

public class c_2 {
    private static final String TAG = "ImageLoader";
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private final Context context;
    private Uri uri;
    private a<?> options;

    private c_2(Context context) {
        this.context = context;
    }

    public static c_2 e(Context context) {
        return new c_2(context);
    }

    public c_2 a(Uri uri) {
        this.uri = uri;
        return this;
    }

    public c_2 a(a<?> options) {
        this.options = options;
        return this;
    }

    // Anything but an asset that decodes leaves the view as it is.
    public void a(ImageView view) {
        String path = uri == null ? null : uri.toString();
        if (path == null || !path.startsWith(ASSET_PREFIX)) {
            Log.w(TAG, "Not an asset uri: " + path);
            return;
        }
        try (InputStream in = context.getAssets().open(path.substring(ASSET_PREFIX.length()))) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else {
                Log.w(TAG, "Could not decode " + path);
            }
        } catch (Exception e) {
            Log.w(TAG, "Could not open " + path, e);
        }
    }
}
