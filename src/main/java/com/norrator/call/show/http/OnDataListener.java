/*
 * Generic callback delivering either parsed data or an error message.
 */
package com.norrator.call.show.http;

public interface OnDataListener<T> {
    void onSuccess(T data);
    void onError(String msg);
}
