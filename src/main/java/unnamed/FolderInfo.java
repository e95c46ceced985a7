/*
 * Holds one image folder's path, the folder's last path segment as its display name, the path of
 * its first image and its image count.
 */
package unnamed;

public class FolderInfo {

    private String path;
    private String firstImagePath;
    private String folderName;
    private int imageCount;

    public String getPath() {
        return path;
    }
    /**
     * The name keeps its leading slash, so "/sdcard/DCIM" gives "/DCIM"; dir must contain a "/",
     * or substring(-1) throws.
     */
    public void setPath(String dir) {
        this.path = dir;
        int lastIndexOf = dir.lastIndexOf("/");
        this.folderName = dir.substring(lastIndexOf);
    }
    public String getFirstImagePath() {
        return firstImagePath;
    }
    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }
    public String getFolderName() {
        return folderName;
    }
    public int getImageCount() {
        return imageCount;
    }
    public void setImageCount(int count) {
        this.imageCount = count;
    }
}
