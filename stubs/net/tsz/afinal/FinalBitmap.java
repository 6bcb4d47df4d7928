// Stand-in for afinal's net.tsz.afinal.FinalBitmap (the library isn't served). The app only creates
// one; image loading is universal-image-loader's (ImageLoader), as elsewhere in the app.
package net.tsz.afinal;

import android.content.Context;

public class FinalBitmap {

    private FinalBitmap() {
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap();
    }
}
