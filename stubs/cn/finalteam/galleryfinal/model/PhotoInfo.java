/* Stand-in for GalleryFinal's photo item (cn.finalteam.galleryfinal), a photo-picker library that is not served here: only the members that the app calls. */
package cn.finalteam.galleryfinal.model;

public class PhotoInfo {

    private String photoPath;

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
