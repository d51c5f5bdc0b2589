// Stand-in for the RxGalleryFinal library's MediaBean (not served by Maven; only in code nothing
// calls): one picked media file.
package cn.finalteam.rxgalleryfinal.bean;

public class MediaBean {
    private final String originalPath;

    public MediaBean(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
