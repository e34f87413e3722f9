/*
 * Serializable, immutable record of one local video: a numeric id, its file path and a title, all
 * set once in the constructor.
 */
package com.norrator.call.show.entity;

import java.io.Serializable;

/**
 * 本地视频
 */
public class LocalVideoEntity implements Serializable {
    private int id;
    private String localPath;
    private String localTitle;

    public LocalVideoEntity(int id, String localPath, String localTitle) {
        this.id = id;
        this.localPath = localPath;
        this.localTitle = localTitle;
    }

    public int getId() {
        return id;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getLocalTitle() {
        return localTitle;
    }
}
