// Stand-in for Huawei's task API (com.huawei.hmf.tasks): failure listener of a Task.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
