/*
 * Holds the video list of a list reply; with no setter, only reflection fills data.
 */
package com.norrator.call.show.entity;

import java.util.List;

/**
 * 视频列表接口返回的数据
 */
public class CallShowResult {
    private List<CallShowEntity> data;

    public List<CallShowEntity> getData() {
        return data;
    }
}
