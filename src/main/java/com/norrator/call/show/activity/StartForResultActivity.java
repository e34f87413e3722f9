/*
 * Wraps two AndroidX result launchers for subclasses: one starts an activity for a result, and one
 * requests a set of runtime permissions. Both are registered in onCreate and unregistered in
 * onDestroy. launch and launchPermission store a callback in a public field and then launch, and
 * the registered callback forwards to whatever callback is stored when the result arrives. Only
 * one callback of each kind is held, so launching again before a result comes back replaces the
 * earlier callback.
 */
package com.norrator.call.show.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Iterator;
import java.util.Map;

public abstract class StartForResultActivity extends AppCompatActivity {

    protected ActivityResultLauncher<Intent> resultLauncher;
    public OnStartForResultCallback resultCallback;


    protected ActivityResultLauncher<String[]> permissionsResult;
    public OnPermissionsResultCallback permissionsCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration happens in onCreate because AndroidX requires launchers to be registered
        // before the activity is started. A subclass must call super.onCreate before it uses
        // launch or launchPermission.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Intent intent = result.getData();
                        int resultCode = result.getResultCode();
                        if (null != resultCallback) {
                            resultCallback.onStartForActivityResult(resultCode, intent);
                        }
                    }
                });

        permissionsResult =
                registerForActivityResult(
                        new ActivityResultContracts.RequestMultiplePermissions(),
                        new ActivityResultCallback<Map<String, Boolean>>() {
                            @Override
                            public void onActivityResult(Map<String, Boolean> result) {
                                // 只看第一项权限的结果，没有结果时视为成功
                                boolean isOk = true;
                                Iterator<Boolean> iterator = result.values().iterator();
                                if (iterator.hasNext()) {
                                    isOk = iterator.next();
                                }

                                if (null != permissionsCallback) {
                                    permissionsCallback.onPermissionsResult(isOk);
                                }
                            }
                        });
    }

    @Override
    protected void onDestroy() {
        // Both launchers are unregistered so that no result is delivered to this destroyed
        // activity.
        super.onDestroy();
        if (null != permissionsResult) {
            permissionsResult.unregister();
        }
        if (null != resultLauncher) {
            resultLauncher.unregister();
        }
    }

    /**
     * Stores the callback, then launches the intent. The callback later receives the result code
     * and the returned Intent, which can be null.
     */
    public void launch(Intent intent, OnStartForResultCallback callback) {
        resultCallback = callback;
        resultLauncher.launch(intent);
    }

    /**
     * Stores the callback, then requests all the given permissions at once. The callback receives
     * a single boolean derived from the result map.
     */
    public void launchPermission(String[] permissions, OnPermissionsResultCallback callback) {
        permissionsCallback = callback;
        permissionsResult.launch(permissions);
    }

    /**
     * Implemented by callers of launch.
     */
    public interface OnStartForResultCallback {

        void onStartForActivityResult(int resultCode, Intent data);

    }

    /**
     * Implemented by callers of launchPermission.
     */
    public interface OnPermissionsResultCallback {

        void onPermissionsResult(boolean isOk);
    }
}
