/*
 * One MediaStore image as the gallery fills it in: id, whole-megabyte size, location, formatted
 * date taken, path strings, file Uri, a selected flag and a mini thumbnail bitmap. The gallery
 * first sets filePath and dataPath to the same path, then overwrites both, along with the Uri and
 * thumbnail, with the cropped file.
 */
package com.evvotra.model;

import android.graphics.Bitmap;
import android.net.Uri;

public class GalleryImage {
    private long id;
    /**
     * Whole megabytes as the gallery stores them after integer division, so any file under 1 MB
     * gives 0.
     */
    private int sizeMb;
    private double latitude;
    private double longitude;
    private String dateTaken;
    private String dataPath;
    private String filePath;
    private Uri uri;
    /**
     * No setter exists, so isSelected always returns false.
     */
    private boolean selected;
    /**
     * Held for as long as the object lives; the grid draws this bitmap directly.
     */
    private Bitmap thumbnail;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setSizeMb(int sizeMb) {
        this.sizeMb = sizeMb;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getId() {
        return id;
    }

    public int getSizeMb() {
        return sizeMb;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDateTaken() {
        return dateTaken;
    }

    public String getFilePath() {
        return filePath;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Same value as getFilePath.
     */
    public String getImagePath() {
        return filePath;
    }

    /**
     * Same value as getUri.
     */
    public Uri getImage() {
        return uri;
    }

    /**
     * Same value as getDataPath.
     */
    public String getPath() {
        return dataPath;
    }
}
