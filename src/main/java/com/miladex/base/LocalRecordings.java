/*
 * Singleton store for recordings kept on device storage (storage type 0), layered on
 * RecordingStore. The private constructor fills the inherited cloudSync and usageCounter fields
 * from their own singletons. The static helpers ask the system media scanner to re-index a file,
 * and loadThumbnail picks a local thumbnail file or a cloud thumbnail link and hands it to Glide.
 */
package com.miladex.base;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.ImageView;

import app.navigation.Logger;
import app.navigation.ErrorLogger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.miladex.model.Recording;
import com.miladex.storage.CloudSync;
import com.miladex.storage.RecordingTypes;
import com.miladex.storage.SecondaryUsageCounter;
import com.miladex.storage.model.CloudFile;

import java.io.File;

import playback.PlaybackHelper;
import org.apache.commons.lang3.StringUtils;

public class LocalRecordings extends RecordingStore {

    private static LocalRecordings instance;

    private LocalRecordings() {
        cloudSync = CloudSync.getInstance();
        usageCounter = SecondaryUsageCounter.getInstance();
    }

    private static void broadcastScan(Uri uri) {
        Intent scanFileIntent =
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE ,uri);
        TrackViewApp.getInstance().sendBroadcast(scanFileIntent);
    }

    public static LocalRecordings getInstance() {
        if(instance == null)
            instance = new LocalRecordings();
        return instance;
    }

    /**
     * Files that fail PlaybackHelper.isValidFile are skipped without a broadcast. A failed
     * broadcast is logged, not thrown.
     */
    public static void scanFile(File data) {
        if (!PlaybackHelper.isValidFile(data)) return;

        Uri uri = Uri.fromFile(data);
        try {
            broadcastScan(uri);
        }
        catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public static void scanFileForMount(File data) {
        if (!PlaybackHelper.isValidFile(data)) return;

        Uri uri = Uri.fromFile(data);
        // Below API 19 a media-mounted broadcast carrying the file URI is sent. Newer releases
        // scan the single absolute path through MediaScannerConnection, with no MIME types, and
        // only log the result.
        if (DeviceFeatures.isApiBelow19) {
            TrackViewApp.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
        }
        else {
            MediaScannerConnection.scanFile(TrackViewApp.getInstance(),
                    new String[]{data.getAbsolutePath() },
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Logger.debug("ExternalStorage Scanned " + path + ":");
                            Logger.debug("ExternalStorage -> uri=" + uri);
                        }
                    });
        }

    }

    public void loadThumbnail(String filename, final ImageView iv) {
        // The storage type comes from the filename, with this store's type 0 as the default.
        int storageType = RecordingTypes.resolveStorageType(filename, getStorageType());
        if (PlaybackHelper.hasThumbnail(filename)) {
            Uri uri;
            // A cloud thumbnail link is used only when the resolved type is 1 and a cloud file
            // exists for the name. Every other case reads the local thumbnail path.
            if (storageType != 1 || getCloudFile(filename) == null) {
                String path = PlaybackHelper.getThumbnailPath(filename);
                uri = Uri.fromFile(new File(path));
            }
            else {
                CloudFile file = getCloudFile(filename);
                if (StringUtils.isEmpty(file.getThumbnailLink())) {
                    // An empty cloud link returns before any Glide call.
                    return; }
                uri = Uri.parse(file.getThumbnailLink());
            }
            Glide.with(TrackViewApp.getInstance())
                    .load(uri)
                    .apply(new RequestOptions().centerCrop())
                    .into(iv);
        }
        else {
            // Clear the image and any pending Glide load
            iv.setImageDrawable(null);
            // Clearing Glide too stops a load still pending for this view from filling it later,
            // which matters when the view is reused for another row.
            Glide.with(TrackViewApp.getInstance()).clear(iv);
        }
    }

    @Override
    public void delete(String filename, boolean syncWithCloud) {
        int storageType = RecordingTypes.resolveStorageType(filename, getStorageType());
        // Only entries that do not resolve to type 1 and are present in the recordings map have
        // their file path passed to the media scanner. The inherited delete then runs with the
        // same arguments.
        if (storageType != 1 && recordings.get(filename) != null) {
            File file = new File(recordings.get(filename).getFilename());
            LocalRecordings.scanFileForMount(file);
        }

        super.delete(filename, syncWithCloud);
    }

    @Override
    public String getDisplayName(Recording recording) {
        String nickname = recording.getNickname();
        // "Detection-" is ten characters long, so substring(10) drops exactly that prefix. For
        // example, "Detection-Kitchen" is shown as "Kitchen".
        if (nickname.startsWith("Detection-"))
            return nickname.substring(10);
        return nickname;
    }

    @Override
    public String getRootPath() {
        return PlaybackHelper.getRecordingDir();
    }

    @Override
    public Recording toRecording(File file) {
        return PlaybackHelper.toRecording(file);
    }

    @Override
    public int getStorageType() {
        return 0;
    }
}
