/*
 * Builds and launches send and view intents. shareApp composes a promotion text and passes it to
 * shareText, which either opens a chooser or targets one hard-coded social app package directly.
 * shareVideo first resolves a MediaStore content URI for the file through getVideoUri, then shares
 * it. openStoreOrWeb and openUri open links. Most failures are logged or shown as a toast rather
 * than thrown.
 */
package com.miladex.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.cybrook.trackview.R;

import app.navigation.ErrorLogger;
import app.navigation.Navigator;

import com.miladex.login.NicknameUtils;
import com.miladex.model.Recording;

import playback.PlaybackHelper;
import org.apache.commons.lang3.StringUtils;

public class ShareHelper {

    public static void shareText(Context context, String subject, String msg,
                                 String chooserTitle, boolean tryFacebook) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        // On TV devices a referrer parameter is added to the message before either branch runs.
        if (DeviceFeatures.isTvDevice()) {
            msg += "&referrer=utm_source%3Dandroid_share";
        }
        // The chooser is used unless tryFacebook is set and the package is installed. Only the
        // direct path adds the extra encoded parameter and swallows launch failures.
        if (!tryFacebook || !isFacebookInstalled(context)) {
            share.putExtra(Intent.EXTRA_TEXT, msg);
            context.startActivity(Intent.createChooser(share, chooserTitle));
        }
        else {
            share.putExtra(Intent.EXTRA_TEXT, msg + "%26utm_medium%3Dfb");
            try {
                shareToFacebook(context, share);
            }
            catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
    }

    private static Uri getVideoUri(Activity activity, String filePath) {
        Uri videoUri;
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE};
        String selection = MediaStore.Video.Media.DATA + " = ?";
        String[] selectionArgs = {filePath};
        // Looks the video up by its file path in the external video table. The _ID of the first
        // match becomes the URI, and a path with no row is registered instead.
        Cursor cursor = activity.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            ContentValues values = new ContentValues(4);
            long current = System.currentTimeMillis();
            // DATE_ADDED is stored in seconds. For example, 1,700,000,000,123 ms becomes
            // 1,700,000,000.
            values.put(MediaStore.Video.Media.DATE_ADDED, current / 1000);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATA, filePath);
            ContentResolver contentResolver = activity.getBaseContext().getContentResolver();
            try {
                videoUri = contentResolver.insert(uri, values);
            } catch (Exception e) {
                // A failed insert gives null, and shareVideo then returns without sharing.
                ErrorLogger.logException(e);
                videoUri = null;
            }
        }
        else {
            cursor.moveToFirst();
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
            cursor.close();
            // The URI is built on the "external" Files collection from the matched row's _ID.
            videoUri = MediaStore.Files.getContentUri("external", id);
        }
        return videoUri;
    }

    public static void openStoreOrWeb(final Context context) {
        // With no market URL the web page is opened straight away. Otherwise the web page is only
        // a fallback for when no activity handles the market link.
        if (StringUtils.isEmpty(TrackViewApp.marketUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TrackViewApp.webUrl));
            Navigator.startActivitySafe(context, intent);
        }
        else {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(TrackViewApp.marketUrl)));
            }
            catch(ActivityNotFoundException ex) {
                // No play store, open URL in browser
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TrackViewApp.webUrl));
                Navigator.startActivitySafe(context, intent);
            }
        }
    }

    public static boolean isFacebookInstalled(Context context) {
        return Navigator.isPackageInstalled(context, "com.facebook.katana");
    }

    public static void openUri(Context context, Uri uri) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            // Any launch failure shows the play_store_needed error text as a toast.
            TrackViewApp.showErrorToast(R.string.play_store_needed);
        }
    }

    public static void shareApp(Context context, boolean tryFacebook) {
        String subject = TrackViewApp.getStringRes(R.string.share_app_title);
        String text = TrackViewApp.getStringRes(R.string.share_app_msg)
                + " " + TrackViewApp.webUrl;
        String title = TrackViewApp.getStringRes(R.string.share_app_header);
        shareText(context, subject, text, title, tryFacebook);
    }
    public static void shareToFacebook(Context context, Intent share) {
        share.setPackage("com.facebook.katana");
        context.startActivity(share);
    }

    public static void shareVideo(Activity activity, String fileName) {
        // The path is the recording directory plus "/" plus fileName. It must equal the DATA value
        // stored in MediaStore for the lookup to match.
        String filePath = PlaybackHelper.getRecordingDir() + "/" + fileName;
        Uri videoUri = getVideoUri(activity, filePath);
        if (videoUri == null) {
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");

        Recording recording = LocalRecordings.getInstance().getRecording(fileName);
        String title;
        if (recording == null) {
            title = TrackViewApp.getStringRes(R.string.trackview_recording);
        }
        else {
            // The title uses the recording's nickname with its last character removed, plus the
            // recording date. The generic title is used when the store has no such recording.
            title = TrackViewApp.getFormattedString(R.string.trackview_recording_from,
                    NicknameUtils.stripLastChar(recording.getNickname()), recording.getDate());
        }
        share.putExtra(Intent.EXTRA_TITLE, title);
        share.putExtra(Intent.EXTRA_SUBJECT, title);
        share.putExtra(Intent.EXTRA_STREAM, videoUri);
        try {
            // Started for a result with request code 2006, so the calling activity gets the
            // outcome through onActivityResult.
            activity.startActivityForResult(Intent.createChooser(share, "share:"), 2006);
        }
        catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }
}
