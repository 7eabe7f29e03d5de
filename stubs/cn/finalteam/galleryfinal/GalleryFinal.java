/* Stand-in for GalleryFinal (cn.finalteam.galleryfinal), a photo-picker library that is not served here: only the members that the app calls. It shows no album: a single pick hands back the newest picture in the device's Pictures or DCIM folder, or fails when there is none. */
package cn.finalteam.galleryfinal;

import android.os.Environment;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        File newest = null;
        for (String dir : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM}) {
            File[] files = Environment.getExternalStoragePublicDirectory(dir).listFiles();
            for (File f : files == null ? new File[0] : files) {
                String name = f.getName().toLowerCase();
                if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
                        && (newest == null || f.lastModified() > newest.lastModified()))
                    newest = f;
            }
        }
        if (callback == null)
            return;
        if (newest == null) {
            callback.onHanlderFailure(requestCode, "没有可选的图片");
            return;
        }
        PhotoInfo photo = new PhotoInfo();
        photo.setPhotoPath(newest.getAbsolutePath());
        callback.onHanlderSuccess(requestCode, Collections.singletonList(photo));
    }
}
