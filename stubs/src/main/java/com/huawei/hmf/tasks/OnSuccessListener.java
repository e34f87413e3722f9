// Stand-in for Huawei's task API (com.huawei.hmf.tasks): success listener of a Task.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
