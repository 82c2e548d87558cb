package com.miladex.storage;

import com.miladex.base.AppPrefs;
import com.miladex.base.LocalRecordings;
import com.miladex.login.TestSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import clouddrive.LocalDriveServer;
import playback.PlaybackHelper;

/** Shared set-up of the storage tests: recording files, the local drive, waiting for answers. */
final class StorageTestSupport {
    static final String TOKEN = "test-token";

    private StorageTestSupport() {
    }

    /** Fresh stores on the test's own directories, no cloud. */
    static void resetStores() {
        CloudSync.reset();
        PlaybackHelper.reloadStorage();
    }

    /** Cloud storage on, pointed at the drive. */
    static void useDrive(LocalDriveServer drive) {
        AppPrefs.applyAutoUpload(true);
        AppPrefs.saveOauthToken(TOKEN);
        AppPrefs.getMainPrefs().edit().putString(CloudSync.PREF_DRIVE_URL, drive.getUrl()).commit();
    }

    static byte[] bytes(int size, int seed) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 31 + seed);
        }
        return data;
    }

    /** A video recording file in the recording directory. */
    static File videoFile(String name, byte[] content) throws IOException {
        File file = new File(PlaybackHelper.getRecordingDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        LocalRecordings.getInstance().reload();
        return file;
    }

    /** Runs the main looper until the condition holds (network answers come on it). */
    static void waitFor(String what, BooleanSupplier condition) {
        try {
            TestSession.await(10000, condition);
        } catch (AssertionError e) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }
}
