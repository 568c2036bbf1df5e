// Stand-in for PictureSelector's PictureFileUtils, written for this app.
package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.File;

public final class PictureFileUtils {

    /** The folder in the cache that PictureSelector copies the chosen pictures to. */
    public static File getDir(Context context) {
        File dir = new File(context.getCacheDir(), "picture_selector");
        dir.mkdirs();
        return dir;
    }

    public static void deleteCacheDirFile(Context context) {
        for (File file : getDir(context).listFiles()) {
            file.delete();
        }
    }
}
