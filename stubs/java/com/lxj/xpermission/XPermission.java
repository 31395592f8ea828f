// Replacement for the XPermission library: grants at once when held, else asks the user from a transparent screen.
package com.lxj.xpermission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

public final class XPermission {
    private static final String STORAGE_GROUP = "android.permission-group.STORAGE";
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static SimpleCallback sPending;

    private final Context mContext;
    private final String[] mPermissions;
    private SimpleCallback mCallback;

    private XPermission(Context context, String[] permissions) {
        mContext = context;
        mPermissions = permissions;
    }

    public static XPermission create(Context context, String... permissions) {
        // Only a lone storage group is expanded here, and any other group name is passed on as a
        // permission; XPermission expands each group it knows and keeps only permissions the
        // manifest declares.
        if (permissions.length == 1 && STORAGE_GROUP.equals(permissions[0])) {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return new XPermission(context, permissions);
    }

    public XPermission callback(SimpleCallback callback) {
        mCallback = callback;
        return this;
    }

    public void request() {
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                sPending = mCallback;
                mContext.startActivity(new Intent(mContext, PermissionActivity.class)
                        .putExtra(EXTRA_PERMISSIONS, mPermissions).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
        }
        // The callback is called without a null check, unlike XPermission, which skips a missing
        // callback.
        mCallback.onGranted();
    }

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    public static class PermissionActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            SimpleCallback callback = sPending;
            sPending = null;
            finish();
            if (granted) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }
    }
}
