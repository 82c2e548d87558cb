/*
 * Gates file actions behind the storage read and write permissions for RecordingListFragment. A
 * held permission runs onFileAction at once. Otherwise a PermissionRetryAction is stored and
 * either handed to the fragment's rationale hook or requested with code 1. handlePermissionResult
 * then runs that action on grant or reports the kind of denial, and always clears it.
 */
package com.miladex.storage;

import android.view.View;

import java.lang.ref.WeakReference;

final class StoragePermissionHelper {
    /**
     * Only one action is pending at a time; a newer request replaces an older one.
     */
    private static permissions.dispatcher.GrantableRequest pendingPermissionAction;
    private static final String[] storagePermissions = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    static void requestPreviewPermission(RecordingListFragment fragment, String filePath, View itemView) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(fragment.getHostActivity(), storagePermissions)) {
            fragment.onFileAction(filePath, itemView);
            return;
        }

        // Stored before either branch so the rationale path and the result handler share the same
        // action.
        pendingPermissionAction = new PermissionRetryAction(fragment, filePath, itemView);
        if (permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, storagePermissions)) {
            fragment.onPermissionRetry(pendingPermissionAction);
            return;
        }

        // Request code 1 is the only one handlePermissionResult accepts.
        fragment.requestPermissions(storagePermissions, 1);
    }

    static void handlePermissionResult(RecordingListFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode != 1) {
            return;
        }

        if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
            if (pendingPermissionAction != null) {
                pendingPermissionAction.grant();
            }
        } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, storagePermissions)) {
            fragment.onPermissionDeniedPermanently();
        } else {
            fragment.onPermissionDenied();
        }
        // Cleared on every code 1 result, so a later result cannot rerun an old action.
        pendingPermissionAction = null;
    }

    private static final class PermissionRetryAction implements permissions.dispatcher.GrantableRequest {
        /**
         * The weak reference keeps a pending action from holding a destroyed fragment; grant and
         * proceed return early once it is collected.
         */
        private final WeakReference<RecordingListFragment> fragmentRef;
        private final String filePath;
        private final View itemView;

        private PermissionRetryAction(RecordingListFragment fragment, String filePath, View itemView) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.filePath = filePath;
            this.itemView = itemView;
        }

        // Runs the deferred file action once the permissions are granted
        @Override
        public void grant() {
            RecordingListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.onFileAction(filePath, itemView);
        }

        // Asks for the permissions again
        @Override
        public void proceed() {
            RecordingListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.requestPermissions(storagePermissions, 1);
        }

        // Nothing calls this here: the rationale always proceeds.
        @Override
        public void cancel() {
        }
    }
}
