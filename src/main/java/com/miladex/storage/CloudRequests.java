/*
 * Volley error listeners for the cloud requests; each subclass fixes a log tag and an optional
 * CloudStatus. On an error, CloudRequest first runs the inherited logging handler. It then passes
 * the inherited errorCode to handleStatusCode, which queues an OAuth token refresh on 401. Last,
 * it shows the status message as a toast when the status has the success code and a non-empty
 * message.
 */
package com.miladex.storage;

import app.cybrook.trackview.R;
import app.navigation.Logger;
import app.network.RequestSender;
import app.network.TokenRefresher;

import com.android.volley.VolleyError;
import com.miladex.base.TrackViewApp;

public class CloudRequests {
    public static class CloudRequest extends RequestSender.VolleyErrorLogger {
        /**
         * Null means no toast is shown. Logging and 401 handling still run.
         */
        protected CloudStatus status;

        public CloudRequest(String tag, CloudStatus status) {
            super(tag);
            this.status = status;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);

            // errorCode is read only after the base handler has run for this error.
            handleStatusCode(errorCode);

            if (status == null) {
                return;
            }

            // Only DownloadRequest's fixed status carries a message here. DeleteFileRequest and
            // SimpleUploadRequest pass a null message, so they never toast.
            if (status.isSuccess() && status.hasMessage()) {
                TrackViewApp.showToastMessage(status.getMessage());
            }
        }
    }

    public static class ListFileRequest extends CloudRequest {
        public ListFileRequest() {
            this(null);
        }

        public ListFileRequest(CloudStatus status) {
            super("listfile", status);
        }
    }

    public static class DeleteFileRequest extends CloudRequest {
        private String fileName;

        public DeleteFileRequest(String fileName) {
            // The status has the success code but a null message, so a failed delete only logs and
            // refreshes the token on 401.
            super("deletefile", new CloudStatus(CloudStatus.SUCCESS, null));
            this.fileName = fileName;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            Logger.log("Cloud", "Remote file %s delete fail ", fileName);
        }
    }

    public static class SimpleUploadRequest extends CloudRequest {
        protected String fileName;

        public SimpleUploadRequest(String fileName) {
            super("upload", new CloudStatus(CloudStatus.SUCCESS, null));
            this.fileName = fileName;
        }
    }

    public static class UploadRequest extends CloudRequest {
        protected String fileName;

        public UploadRequest(String fileName) {
            this(fileName, null);
        }

        public UploadRequest(String fileName, CloudStatus status) {
            super("upload", status);
            this.fileName = fileName;
        }
    }

    public static class DownloadRequest extends CloudRequest {
        public DownloadRequest() {
            // The error text is looked up from resources when the listener is constructed, not
            // when the error arrives.
            super("download", new CloudStatus(CloudStatus.SUCCESS,
                    TrackViewApp.getStringRes(R.string.download_error)));
        }
    }

    public static class CreateFolderRequest extends CloudRequest {
        public CreateFolderRequest() {
            this(null);
        }

        public CreateFolderRequest(CloudStatus status) {
            super("createfolder", status);
        }
    }

    /**
     * Static so it can be called with any HTTP code. Only 401 acts, queueing a token refresh with
     * a null argument; every other code is ignored.
     */
    public static void handleStatusCode(int code) {
        if (code == 401) {
            TokenRefresher.getInstance().enqueue(null);
        }
    }
}
