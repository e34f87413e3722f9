/*
 * Serializable video record with two constructors: one for local videos, with a duration, and one
 * for online videos, with a description and cover. Fields that the chosen constructor does not set
 * stay null.
 */
package com.norrator.call.show.entity;

import java.io.Serializable;

/**
 * 来电秀视频：在线视频来自视频列表接口，本地视频来自媒体库（videoUrl为文件路径）
 */
public class CallShowEntity implements Serializable {
    private int videoId;
    private String videoTitle;
    private String describe;
    private String videoUrl;
    private String coverUrl;
    /**
     * Boxed so that online entries leave it null; unboxing getVideoDuration() for them throws
     * NullPointerException.
     */
    private Long videoDuration;

    /**
     * The long duration is autoboxed into the Long field.
     */
    public CallShowEntity(int videoId, long videoDuration, String videoTitle, String videoUrl) {
        this.videoId = videoId;
        this.videoDuration = videoDuration;
        this.videoTitle = videoTitle;
        this.videoUrl = videoUrl;
    }

    public CallShowEntity(int videoId, String videoTitle, String describe, String videoUrl, String coverUrl) {
        this.videoId = videoId;
        this.videoTitle = videoTitle;
        this.describe = describe;
        this.videoUrl = videoUrl;
        this.coverUrl = coverUrl;
    }

    public int getVideoId() {
        return videoId;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getDescribe() {
        return describe;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public Long getVideoDuration() {
        return videoDuration;
    }
}
