/*
 * Opens the Recordings screens under Robolectric and checks rows, counters, dialogs and the
 * activities they start. The files come from local video files, route files and, in some tests, a
 * local drive server. Activities are built through open, which keeps each controller so that
 * tearDown can destroy them before resetting CloudSync and stopping any drive. Rows are read by
 * laying out the list at a fixed size and fetching view holders by adapter position. Clicks and
 * dialog confirmations idle the main looper so their effects land before the next assertion.
 */
package com.miladex.storage;

import static com.miladex.storage.StorageTestSupport.bytes;
import static com.miladex.storage.StorageTestSupport.resetStores;
import static com.miladex.storage.StorageTestSupport.useDrive;
import static com.miladex.storage.StorageTestSupport.videoFile;
import static com.miladex.storage.StorageTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.cybrook.trackview.R;
import app.navigation.Navigator;
import app.navigation.TimeFormatter;
import app.network.NetworkMonitor;

import com.miladex.base.AppPrefs;
import com.miladex.base.AppSession;
import com.miladex.map.LocationHistoryFiles;
import com.miladex.map.LocationPlaybackActivity;
import com.miladex.playback.PlaybackActivity;
import com.miladex.service.GcmService;
import com.miladex.view.SegmentControlView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import clouddrive.LocalDriveServer;
import events.EventBus;
import events.RecordingDownloadEvent;
import com.miladex.storage.event.LocationHistoryUpdateDurationEvent;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/** The Recordings screens: folder lists, file lists, selection bar, share, permission, empty view. */
@RunWith(RobolectricTestRunner.class)
public class RecordingScreensTest {
    /**
     * Same Door1 folder as DOOR; DOOR_LATER has the later time in its name and is listed first.
     */
    private static final String DOOR = "Door1_20240102_101500.mp4";
    private static final String DOOR_LATER = "Door1_20240102_121500.mp4";
    /**
     * The action of the intent Android starts for a runtime permission request.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    /**
     * Holds every controller built through open or by hand, so tearDown can pause, stop and
     * destroy each one.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private Application app;
    /**
     * Started only by the tests that need cloud files, so tearDown checks for null.
     */
    private LocalDriveServer drive;

    @Before
    public void setUp() {
        // earlier test classes in this JVM may leave a session and a disabled click debouncer behind
        com.miladex.base.AppSession.getInstance().reset();
        com.miladex.login.TestSession.grantMedia();
        app = RuntimeEnvironment.getApplication();
        resetStores();
        // The Door1 count persists, so a count left by another test would change the badges below.
        SecondaryUsageCounter.getInstance().remove("Door1");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        CloudSync.reset();
        if (drive != null) {
            drive.stop();
        }
    }

    private <A extends Activity> A open(Class<A> type, Intent intent) {
        // setup() runs the lifecycle up to visible, and idling then runs work the screen posted
        // while starting.
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private RecordingFileListActivity openFiles(String folder, int type) {
        return open(RecordingFileListActivity.class, Navigator.createRecordingListIntent(app, folder, type));
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        // Without a measure and layout the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null; 1080 by 1920 pixels gives room for the
        // few rows used here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static RecyclerView.ViewHolder row(Activity activity, int position) {
        RecyclerView.ViewHolder holder = list(activity).findViewHolderForAdapterPosition(position);
        // Fails with the row position in the message instead of a later NullPointerException.
        assertNotNull("row " + position, holder);
        return holder;
    }

    private static void click(View view) {
        view.performClick();
        // Idling after the click lets posted work, such as showing a dialog or updating the list,
        // run first.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirmLatestDialog() {
        // Assumes the latest dialog is an AppCompat AlertDialog; the cast fails otherwise.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void localRecordingIsListedInItsFolderAndPlays() throws Exception {
        videoFile(DOOR, bytes(100, 1));
        // Gives Door1 one unseen recording, which shows as the folder's badge.
        SecondaryUsageCounter.getInstance().increment("Door1");

        Activity folders = open(RecordingFolderListActivity.class, Navigator.createRecordingFolderIntent(app, 0));
        FolderListAdapter.FolderHolder folder = (FolderListAdapter.FolderHolder) row(folders, 0);
        assertEquals("Door1", folder.title.getText().toString());
        // count is the folder's file count and badge is the unseen count; both are 1 here.
        assertEquals("1", folder.count.getText().toString());
        assertEquals("1", folder.badge.getText().toString());

        click(folder.itemView);
        Intent next = shadowOf(folders).getNextStartedActivity();
        assertEquals("Door1", next.getStringExtra("com.miladex.EXTRA_RECORDING_FOLDER"));
        // Opening the folder resets its unseen count to 0.
        assertEquals(0, SecondaryUsageCounter.getInstance().getCount("Door1"));

        RecordingFileListActivity files = open(RecordingFileListActivity.class, next);
        // The title is the folder name with its file count in brackets.
        assertEquals("Door1 (1)", files.getSupportActionBar().getTitle().toString());
        RecordingViewHolder recording = (RecordingViewHolder) row(files, 0);
        assertFalse(recording.textR2.getText().toString().isEmpty());
        assertEquals(View.VISIBLE, recording.share.getVisibility());
        // A local file shows its share button and no state icon; a cloud file shows the icon, as
        // the upload test checks.
        assertEquals(View.GONE, recording.state.getVisibility());

        click(recording.preview);
        Intent play = shadowOf(files).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(DOOR, play.getStringExtra("com.miladex.EXTRA_FILENAME"));
    }

    @Test
    public void recordingTabHasVideoAndLocationSegments() throws Exception {
        videoFile(DOOR, bytes(100, 1));
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        opened.add(controller);
        RecordingFragment tab = new RecordingFragment();
        // The fragment is hosted in a bare AppCompatActivity and committed synchronously, so its
        // views exist before idling.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        SegmentControlView segments = tab._segmentControl;
        assertTrue(segments.getCurrentFragment() instanceof CloudFolderListFragment);
        assertTrue(segments.getFragment(1) instanceof LocationFolderListFragment);
        // The video segment starts selected and lists the single Door1 folder.
        assertEquals(1, ((CloudFolderListFragment) segments.getCurrentFragment()).adapter.getDataCount());

        segments.select(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting the location segment also marks the recording sub-tour as clicked in AppPrefs.
        assertTrue(AppPrefs.isRecordingSubTourClicked());
        assertTrue(segments.getCurrentFragment().isAdded());
        assertFalse(tab.isEditMode());
    }

    @Test
    public void emptyListsShowTheEmptyView() {
        Activity folders = open(RecordingFolderListActivity.class, Navigator.createRecordingFolderIntent(app, 0));
        // With no recordings, the empty view replaces the pull-to-refresh frame and carries the
        // no-recording title.
        assertEquals(View.VISIBLE, folders.findViewById(R.id.empty_vw).getVisibility());
        assertEquals(View.GONE, folders.findViewById(R.id.ptr_frame_layout).getVisibility());
        assertEquals(app.getString(R.string.empty_view_no_recording_title),
                ((TextView) folders.findViewById(R.id.empty_title)).getText().toString());

        // The location list offers "Try now", which closes the screen (ReportEvent).
        Activity routes = open(RecordingFolderListActivity.class, Navigator.createRecordingFolderIntent(app, 1));
        click(routes.findViewById(R.id.empty_action));
        assertTrue(routes.isFinishing());
    }

    @Test
    public void aDownloadEventBeforeTheFolderListIsBuiltIsLeftToIt() throws Exception {
        videoFile(DOOR, bytes(100, 1));
        ActivityController<RecordingFolderListActivity> controller = Robolectric.buildActivity(
                RecordingFolderListActivity.class, Navigator.createRecordingFolderIntent(app, 0)).create();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.post(new RecordingDownloadEvent(0, DOOR, RecordingDownloadEvent.STATUS_DONE, null));

        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at 1, the one file on disk, so the early event adds no second row.
        assertEquals(1, controller.get().fragment.adapter.getDataCount());
    }

    @Test
    public void deleteThroughTheSelectionBar() throws Exception {
        videoFile(DOOR, bytes(100, 1));
        videoFile(DOOR_LATER, bytes(100, 2));
        RecordingFileListActivity files = openFiles("Door1", 0);
        RecordingViewHolder first = (RecordingViewHolder) row(files, 0);
        assertEquals(DOOR_LATER, files.fragment.adapter.getItemPath(0));

        // A long click enters selection mode with that row selected.
        first.preview.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        MultiSelectionBar bar = files.findViewById(R.id.multi_actionbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar's counter shows how many rows are selected.
        assertEquals("1", bar._countTv.getText().toString());
        click(((RecordingViewHolder) row(files, 1)).preview);
        assertEquals("2", bar._countTv.getText().toString());

        click(bar.findViewById(R.id.delete));
        // The delete asks for confirmation first.
        confirmLatestDialog();
        assertFalse(new File(com.miladex.base.LocalRecordings.getInstance().getRootPath(), DOOR).exists());
        assertEquals(0, files.fragment.adapter.getDataCount());
        assertEquals(View.GONE, bar.getVisibility());
        // The toast counts both deleted files.
        assertEquals("2 recordings deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("Door1 (0)", files.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void uploadThroughTheSelectionBarAndDownloadOnTap() throws Exception {
        drive = new LocalDriveServer().start(0);
        useDrive(drive);
        LocalDriveServer.Node folder = drive.addFolder(drive.addFolder(
                drive.addFolder(LocalDriveServer.ROOT_ID, "TrackView").id, "Recordings").id, "Door1");
        drive.addFile(folder.id, DOOR_LATER, "video/mp4", bytes(300, 9));
        videoFile(DOOR, bytes(200, 4));
        com.miladex.base.LocalRecordings.getInstance().refresh(true);
        // Waits until the listing has marked the cloud file REMOTE before the screen opens, so
        // both files are in its first build.
        waitFor("sync", () -> RecordingTypes.getState(DOOR_LATER, 0) == RecordingTypes.REMOTE);

        RecordingFileListActivity files = openFiles("Door1", 0);
        // The cloud-only DOOR_LATER sorts first by time and the local DOOR second.
        assertEquals(2, files.fragment.adapter.getDataCount());
        // The cloud file shows the need-download icon; tapping the preview downloads it.
        RecordingViewHolder remote = (RecordingViewHolder) row(files, 0);
        assertEquals(View.VISIBLE, remote.state.getVisibility());
        click(remote.preview);
        waitFor("download", () -> RecordingTypes.getState(DOOR_LATER, 0) == RecordingTypes.SYNCED);
        assertTrue(new File(com.miladex.base.LocalRecordings.getInstance().getRootPath(), DOOR_LATER).isFile());

        // The local file goes up through the bar (on mobile data, after the dialog).
        AppPrefs.setUploadUseMobileData(false);
        ((RecordingViewHolder) row(files, 1)).preview.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        MultiSelectionBar bar = files.findViewById(R.id.multi_actionbar);
        assertEquals(View.VISIBLE, bar._uploadBt.getVisibility());
        click(bar._uploadBt);
        // Whether a dialog appears depends on the network the test sees, so one is confirmed only
        // off Wi-Fi.
        if (!NetworkMonitor.isWifi()) {
            confirmLatestDialog();
        }
        waitFor("upload", () -> drive.findPath("TrackView/Recordings/Door1/" + DOOR) != null
                && RecordingTypes.getState(DOOR, 0) == RecordingTypes.SYNCED);
        assertEquals(app.getString(R.string.upload_start), ShadowToast.getTextOfLatestToast());
        // After the upload, the local file's row also shows its state icon.
        assertEquals(View.VISIBLE, ((RecordingViewHolder) row(files, 1)).state.getVisibility());
    }

    @Test
    public void pullToRefreshBringsTheCloudFolders() throws Exception {
        drive = new LocalDriveServer().start(0);
        useDrive(drive);
        LocalDriveServer.Node folder = drive.addFolder(drive.addFolder(
                drive.addFolder(LocalDriveServer.ROOT_ID, "TrackView").id, "Recordings").id, "Garage2");
        drive.addFile(folder.id, "Garage2_20240103_080000.mp4", "video/mp4", bytes(10, 1));
        videoFile(DOOR, bytes(10, 2));
        Activity folders = open(RecordingFolderListActivity.class, Navigator.createRecordingFolderIntent(app, 0));
        RecyclerView list = list(folders);
        // Before the refresh, only the local Door1 folder is listed.
        assertEquals(1, ((FileListAdapter) list.getAdapter()).getDataCount());

        PtrFrameLayout ptr = folders.findViewById(R.id.ptr_frame_layout);
        // The refresh handler is read from PtrFrameLayout's private mPtrHandler field and called
        // directly, in place of a pull gesture.
        PtrHandler pull = ReflectionHelpers.getField(ptr, "mPtrHandler");
        pull.onRefreshBegin(ptr);
        waitFor("cloud folders", () -> ((FileListAdapter) list.getAdapter()).getDataCount() == 2);
        // The cloud folder Garage2 is added after Door1, at position 1.
        assertEquals("Garage2", ((FileListAdapter) list.getAdapter()).getItemPath(1));
    }

    /** Answers MediaStore the way the device does: no row yet, then an inserted one. */
    public static class FakeMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true tells Android the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets an empty cursor with the requested columns, whatever the selection.
            return new MatrixCursor(projection);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert succeeds, with id 42 appended to the given URI.
            return ContentUris.withAppendedId(uri, 42);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void shareSendsTheVideo() throws Exception {
        // Registers the fake at MediaStore's authority, so the queries and inserts made while
        // sharing reach it.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        videoFile(DOOR, bytes(100, 1));
        RecordingFileListActivity files = openFiles("Door1", 0);
        click(((RecordingViewHolder) row(files, 0)).share);

        Intent chooser = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        // The stream URI is checked only for presence, not for its value.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deniedStoragePermissionOffersTheSettings() throws Exception {
        videoFile(DOOR, bytes(100, 1));
        RecordingFileListActivity files = openFiles("Door1", 0);
        View preview = ((RecordingViewHolder) row(files, 0)).preview;
        // Asking to preview DOOR starts the system permission request instead of playback.
        StoragePermissionHelper.requestPreviewPermission(files.fragment, DOOR, preview);
        assertEquals(REQUEST_PERMISSIONS, shadowOf(files).getNextStartedActivity().getAction());
        // Request code 1 with both results denied makes the helper show a dialog whose positive
        // button leads to the settings.
        StoragePermissionHelper.handlePermissionResult(files.fragment, 1,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.permission_request_go_set),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(null, shadowOf(files).getNextStartedActivity());

        // Granted (on a new screen), the waiting action runs.
        files = openFiles("Door1", 0);
        StoragePermissionHelper.requestPreviewPermission(files.fragment, DOOR, ((RecordingViewHolder) row(files, 0)).preview);
        assertEquals(REQUEST_PERMISSIONS, shadowOf(files).getNextStartedActivity().getAction());
        StoragePermissionHelper.handlePermissionResult(files.fragment, 1,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(PlaybackActivity.class.getName(),
                shadowOf(files).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void routeIsListedInItsDeviceFolderAndOpensPlayback() throws Exception {
        // createFile takes the device name and the route's start time in ms, and appended points
        // then go into that file.
        File route = LocationHistoryFiles.getInstance().createFile("Kid1", 1704524400000L);
        android.location.Location point = new android.location.Location("gps");
        point.setLatitude(48.1);
        point.setLongitude(11.5);
        point.setTime(1704524400000L);
        LocationHistoryFiles.getInstance().appendPoint(route, point);
        point.setLatitude(48.2);
        point.setTime(1704524520000L);
        // The two points are 1704524520000 - 1704524400000 = 120000 ms apart, which is the
        // 120-second duration the row shows.
        LocationHistoryFiles.getInstance().appendPoint(route, point);

        // Signed in as Kid1 during the first-run tour: its own folder carries the "new" badge.
        AppSession.User user = new AppSession.User();
        user.username = "Kid1a";
        AppSession.getInstance().setCurrentUser(user);

        Activity folders = open(RecordingFolderListActivity.class, Navigator.createRecordingFolderIntent(app, 1));
        FolderListAdapter.FolderHolder folder = (FolderListAdapter.FolderHolder) row(folders, 0);
        assertEquals("Kid1", folder.title.getText().toString());
        assertEquals("1", folder.count.getText().toString());
        assertEquals(View.VISIBLE, folder.badge.getVisibility());

        click(folder.itemView);
        // The folder's click started the file list, and its intent is passed straight to open.
        RecordingFileListActivity files = open(RecordingFileListActivity.class, shadowOf(folders).getNextStartedActivity());
        RecordingItemViewHolder item = (RecordingItemViewHolder) row(files, 0);
        // Route rows have no share button, and textR1 holds the duration formatted by
        // TimeFormatter.
        assertEquals(View.GONE, item.share.getVisibility());
        assertEquals(TimeFormatter.formatDuration(120), item.textR1.getText().toString());

        // The route grows while it is recorded; the row follows.
        point.setTime(1704524700000L);
        LocationHistoryFiles.getInstance().appendPoint(route, point);
        // The third point is 1704524700000 - 1704524400000 = 300000 ms after the first, and after
        // this event the row shows 300 seconds.
        EventBus.post(new LocationHistoryUpdateDurationEvent());
        shadowOf(Looper.getMainLooper()).idle();
        item = (RecordingItemViewHolder) row(files, 0);
        assertEquals(TimeFormatter.formatDuration(300), item.textR1.getText().toString());
        click(item.preview);
        Intent playback = shadowOf(files).getNextStartedActivity();
        assertEquals(LocationPlaybackActivity.class.getName(), playback.getComponent().getClassName());
        // Route playback gets the route file's name, not its path.
        assertEquals(route.getName(), playback.getStringExtra("com.miladex.EXTRA_LOCATION_FILENAME"));
    }

    @Test
    public void pushOfANewRecordingCountsItForItsFolder() {
        AppPrefs.applyAutoUpload(true);
        // The message names Door1 after &&&, so Door1's unseen count rises, both in memory and in
        // UsageStore as the string 1.
        new GcmService().handleGcmMessage("server", "new_recording::Other1&&&Door1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SecondaryUsageCounter.getInstance().getCount("Door1"));
        assertEquals("1", UsageStore.loadSecondaryCounts().get("Door1"));
        // remove clears the count from both places, which setUp also relies on.
        SecondaryUsageCounter.getInstance().remove("Door1");
        assertFalse(UsageStore.loadSecondaryCounts().containsKey("Door1"));
    }
}
