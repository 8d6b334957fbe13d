/*
 * Part of the donkingliang ImageSelector replacement (not served): one image or video of the album.
 */
package com.donkingliang.imageselector.entry;

import java.io.Serializable;

public class Image implements Serializable {
    private final String path;
    private final long time;
    private final String name;
    private final String mimeType;
    private final String uri;

    public Image(String path, long time, String name, String mimeType, String uri) {
        this.path = path;
        this.time = time;
        this.name = name;
        this.mimeType = mimeType;
        this.uri = uri;
    }

    public String getPath() { return path; }

    public long getTime() { return time; }

    public String getName() { return name; }

    public String getMimeType() { return mimeType; }

    public String getUri() { return uri; }
}
