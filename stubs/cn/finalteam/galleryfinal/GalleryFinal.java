/* Stand-in for GalleryFinal (cn.finalteam.galleryfinal), a photo-picker library that is not served here: only the members that the app calls. There is no photo album here, so a pick ends in onHanlderFailure. */
package cn.finalteam.galleryfinal;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        if (callback != null)
            callback.onHanlderFailure(requestCode, "没有可选的相册");
    }
}
