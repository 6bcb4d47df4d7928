package standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the device's camera (none here): what it sees is one picture, either the one given
 * to point(...) or the image file named by system property eopen.camera; nothing else = an empty view.
 */
public class Camera {

    private static Bitmap view;

    /** Points the camera at a picture (null: at nothing). */
    public static void point(Bitmap picture) {
        view = picture;
    }

    /** The current frame, or null when nothing is in view. */
    public static Bitmap frame() {
        if (view != null) {
            return view;
        }
        String file = System.getProperty("eopen.camera");
        return file == null ? null : BitmapFactory.decodeFile(file);
    }
}
