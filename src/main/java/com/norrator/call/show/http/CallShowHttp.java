/*
 * Fetches pages of call-show videos from a configurable endpoint and downloads video files, both
 * through the xUtils x.http() client. The two list calls first refuse to run when a proxy is
 * configured. They then POST form parameters through requestPostHttp, whose string result is
 * parsed with Gson into CallShowResult and handed to an OnDataListener. Downloads go straight to
 * x.http().get with a retry handler and forward progress and outcome to an OnDownCallback. Calls
 * share no state beyond the constant URL and save path.
 */
package com.norrator.call.show.http;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.norrator.call.show.entity.CallShowEntity;
import com.norrator.call.show.entity.CallShowResult;

import java.io.File;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.http.app.HttpRetryHandler;
import org.xutils.http.request.UriRequest;
import org.xutils.x;

public class CallShowHttp {


    // 视频列表接口地址，可用系统属性 call.show.url 指向其他服务器
    private static final String CALL_SHOW_URL = System.getProperty("call.show.url", "http://api.callshow.example/api/video_list");

    /**
     * 保存下载位置
     */
    public final static String SAVE_FILE_PATH = Environment.getExternalStorageDirectory() + "/Download";

    /**
     * Requests one page of 20 entries flagged with tj=1; pageNum is sent as given, with no range
     * check.
     */
    public static void getCallShowTJData(Context context, int pageNum, final OnDataListener<List<CallShowEntity> > listener) {
        // With a proxy set, the request is never sent and the listener gets the certificate-access
        // error instead.
        if(isAgent(context)) {
            if(listener != null) {
                listener.onError("证书访问异常！");
            }
            return;
        }
        RequestParams params = new RequestParams(CALL_SHOW_URL);
        params.addBodyParameter("tj", String.valueOf(1));
        params.addBodyParameter("type", String.valueOf(0));
        params.addBodyParameter("pageNum", String.valueOf(pageNum));
        params.addBodyParameter("pageSize", String.valueOf(20));
        requestPostHttp(params, new OnHttpListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.e("TAG", "TAG0:" + result);
                    Gson gson = new Gson();
                    // Gson returns null for an empty body, which leads to the no-more-data error;
                    // malformed JSON throws and becomes the network error below.
                    CallShowResult callShowResult = gson.fromJson(result, CallShowResult.class);
                    if(callShowResult != null) {
                        List<CallShowEntity> callShowEntityList = callShowResult.getData();
                        if(listener != null) {
                            listener.onSuccess(callShowEntityList);
                        }
                    } else {
                        if(listener != null) {
                            listener.onError("没有更多数据了");
                        }
                    }
                } catch (Exception e) {
                    if(listener != null) {
                        listener.onError("网络错误!");
                    }
                }
            }

            @Override
            public void onError(String error) {
                if(listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * Same flow as getCallShowTJData, differing only in sending jx=1 instead of tj=1.
     */
    public static void getCallShowJXData(Context context, int pageNum, final OnDataListener<List<CallShowEntity> > listener) {
        if(isAgent(context)) {
            if(listener != null) {
                listener.onError("证书访问异常！");
            }
            return;
        }
        RequestParams params = new RequestParams(CALL_SHOW_URL);
        params.addBodyParameter("jx", String.valueOf(1));
        params.addBodyParameter("type", String.valueOf(0));
        params.addBodyParameter("pageNum", String.valueOf(pageNum));
        params.addBodyParameter("pageSize", String.valueOf(20));
        requestPostHttp(params, new OnHttpListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.e("TAG", "TAG0:" + result);
                    Gson gson = new Gson();
                    CallShowResult callShowResult = gson.fromJson(result, CallShowResult.class);
                    if(callShowResult != null) {
                        List<CallShowEntity> callShowEntityList = callShowResult.getData();
                        if(listener != null) {
                            listener.onSuccess(callShowEntityList);
                        }
                    } else {
                        if(listener != null) {
                            listener.onError("没有更多数据了");
                        }
                    }
                } catch (Exception e) {
                    if(listener != null) {
                        listener.onError("网络错误!");
                    }
                }
            }

            @Override
            public void onError(String error) {
                if(listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * Downloads url to saveFile by GET, with xUtils writing the file; unlike the list requests,
     * there is no proxy check here.
     */
    public static void down(String url, String saveFile, final OnDownCallback callback) {
        RequestParams params = new RequestParams(url);
        // 保存地址
        params.setSaveFilePath(saveFile);
        params.setMaxRetryCount(4);
        // 重试处理器
        params.setHttpRetryHandler(new HttpRetryHandler() {
            @Override
            public boolean canRetry(UriRequest request, Throwable ex, int retryCount) {
                // These socket exception types go into the handler's blacklist on each retry
                // check, but the decision below does not look at ex.
                blackList.add(SocketTimeoutException.class);
                blackList.add(SocketException.class);
                // 只按重试次数判断是否继续重试
                Log.e("TAG", "重试：" + retryCount);
                return retryCount <= this.maxRetryCount;
            }
        });
        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

                if (callback != null) {
                    callback.onLoading(total, current);
                }
            }

            @Override
            public void onSuccess(File result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (callback != null) {
                    // Only the message reaches the callback, and it can be null for exceptions
                    // created without one.
                    callback.onError(ex.getMessage());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Takes the last path segment, and URL.getPath() already leaves out query and fragment.
     * Example: path /v/a/clip.mp4?t=1 gives clip.mp4. A URL with an empty path yields an empty
     * string, and a malformed one falls back to the current time in milliseconds plus .mp4.
     */
    public static String getFilenameFromURL(String urlStr) {
        try {
            URL url = new URL(urlStr);
            File file = new File(url.getPath());
            return file.getName();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return System.currentTimeMillis() + ".mp4";
    }

    private static void requestGetHttp(RequestParams params, final OnHttpListener listener) {
        // Adapts the xUtils callback to OnHttpListener for GET, forwarding the body or the
        // exception message; cancel and finish are dropped.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if(listener != null) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(listener != null) {
                    listener.onError(ex.getMessage());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private static void requestPostHttp(RequestParams params, final OnHttpListener listener) {
        // POST adapter used by both list requests; the body parameters added by the caller are
        // sent as the form body.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if(listener != null) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(listener != null) {
                    listener.onError(ex.getMessage());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private static void requestPutHttp(RequestParams params, final OnHttpListener listener) {
        // Same adapter, issuing an HTTP PUT through x.http().request.
        x.http().request(HttpMethod.PUT,params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if(listener != null) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(listener != null) {
                    listener.onError(ex.getMessage());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 监听返回
     */
    private interface OnHttpListener {
        /**
         * Receives the raw response text; the error side gets only a message string.
         */
        void onSuccess(String result);
        void onError(String error);
    }

    /**
     * Reports download start, progress counts, then the saved file or an error message.
     */
    public interface OnDownCallback {
        void onStart();
        void onLoading(long total, long current);
        void onError(String error);
        void onSuccess(File file);
    }

    /**
     * Proxy detection alone decides; the list requests treat true as a reason to skip sending.
     */
    public static boolean isAgent(Context context) {
        return isWifiAgent(context);
    }

    private static boolean isWifiAgent(Context context) {
        String host = "";
        int port = -1;
        // On API 14 and later the JVM proxy properties are read; older versions ask
        // android.net.Proxy with the context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { //4.0以上从系统属性获取
            host = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            // A missing port property becomes -1, which on its own makes the result false.
            port = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else { //4.0以下通过Proxy获取
            host = Proxy.getHost(context);
            port = Proxy.getPort(context);
        }


        // Example: host set but no port gives false; host and port both set gives true, which
        // blocks the list requests.
        return (!TextUtils.isEmpty(host)) && (port != -1);
    }
}
