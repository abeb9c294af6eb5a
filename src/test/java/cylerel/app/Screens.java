/*
 * Renders a view hierarchy into an ARGB bitmap and writes it as a full-quality PNG under
 * target/screens, creating the directory when needed. The activity overload passes its window's
 * decor view to the view overload.
 */
package cylerel.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saves what an activity shows to target/screens/NAME.png. */
final class Screens {
    private Screens() {
    }

    static File save(Activity activity, String name) throws IOException {
        return save(activity.getWindow().getDecorView(), name);
    }

    /** What the view (a dialog's window, say) shows. */
    static File save(View root, String name) throws IOException {
        // The view must already be laid out, because Bitmap.createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // The result of mkdirs is not checked; an existing directory is fine, and a failure shows
        // up when the stream opens.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
