/*
 * Plain data holder for one ringtone: name, asset path and raw resource id, each read and written
 * through a getter and setter with no checks.
 */
package com.ixletro;

/**
 * One bundled ringtone: its asset file name, its path inside the assets and its raw resource id.
 */
public class SongItem {
    private String name;
    private String path;
    /**
     * Stays 0 until setResourceId is called.
     */
    private int resourceId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }
}
