/*
 * Runs the cloud stores against a local drive server, started on a free port for each test and
 * wired in through resetStores and useDrive. It watches the event bus for sync, download and
 * sign-in results. Drive files live under TrackView, then Recordings or Location History, then one
 * folder per device, and a recording's device folder is the part of its name before the
 * underscore. Work finishes off the test's control flow, so tests poll with waitFor. tearDown
 * unregisters the recorder, resets CloudSync and stops the drive.
 */
package com.miladex.storage;

import static com.miladex.storage.StorageTestSupport.TOKEN;
import static com.miladex.storage.StorageTestSupport.bytes;
import static com.miladex.storage.StorageTestSupport.resetStores;
import static com.miladex.storage.StorageTestSupport.useDrive;
import static com.miladex.storage.StorageTestSupport.videoFile;
import static com.miladex.storage.StorageTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.Response;
import com.miladex.base.AppPrefs;
import com.miladex.base.LocalRecordings;
import com.miladex.base.PushMessenger;
import com.miladex.base.VieApplication;
import com.miladex.login.NicknameUtils;
import com.miladex.map.RecordingManager;
import com.miladex.storage.event.CloudBaseEvent;
import com.miladex.storage.event.CloudLoginEvent;
import com.miladex.storage.event.CloudSynced;
import com.miladex.storage.model.CloudFile;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import clouddrive.LocalDriveServer;
import events.EventBus;
import events.RecordingDownloadEvent;
import pushserver.PushServer;

/** The stores against the local drive: sync, upload, download, delete (told to the account's push topic), rename, sign-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    private LocalDriveServer drive;
    /**
     * A synchronized list, so posted() must hold its lock while iterating, as it does.
     */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());
    private final EventBus.EventSubscriber recorder = new EventBus.EventSubscriber() {
        public void onEventMainThread(CloudSynced e) {
            events.add(e);
        }

        public void onEventMainThread(RecordingDownloadEvent e) {
            events.add(e);
        }

        public void onEventMainThread(CloudLoginEvent e) {
            events.add(e);
        }
    };

    @Before
    public void setUp() throws Exception {
        drive = new LocalDriveServer().start(0);
        resetStores();
        useDrive(drive);
        EventBus.register(recorder);
    }

    @After
    public void tearDown() {
        EventBus.unregister(recorder);
        CloudSync.reset();
        drive.stop();
    }

    /**
     * Returns the recorded events of one type in arrival order, copied under the list's lock so
     * that a callback adding an event cannot break the loop.
     */
    private <T> List<T> posted(Class<T> type) {
        List<T> list = new ArrayList<>();
        synchronized (events) {
            for (Object e : events) {
                if (type.isInstance(e)) {
                    list.add(type.cast(e));
                }
            }
        }
        return list;
    }

    private void syncVideo() {
        // refresh(true) starts a listing of the drive, and a CloudSynced event marks its end.
        LocalRecordings.getInstance().refresh(true);
        waitFor("video sync", () -> !posted(CloudSynced.class).isEmpty());
    }

    @Test
    public void cloudRecordingIsListedThenDownloadedInRanges() throws Exception {
        String name = "Garage2_20240103_080000.mp4";
        // Two chunk sizes plus 1000 bytes, so the file cannot come down in a single chunk.
        byte[] content = bytes(2 * CloudSync.CHUNK_SIZE + 1000, 7);
        LocalDriveServer.Node folder = drive.addFolder(drive.addFolder(
                drive.addFolder(LocalDriveServer.ROOT_ID, "TrackView").id, "Recordings").id, "Garage2");
        drive.addFile(folder.id, name, "video/mp4", content);

        syncVideo();
        LocalRecordings store = LocalRecordings.getInstance();
        assertEquals(Collections.singletonList("Garage2"), store.listFolders());
        assertEquals(Collections.singletonList(name), store.getFilePaths("Garage2"));
        // After the listing the file is known only in the cloud. State type 0 is used for videos
        // here and 1 for location routes in the last test.
        assertEquals(RecordingTypes.REMOTE, RecordingTypes.getState(name, 0));

        store.download(name);
        // download switches the state to DOWNLOADING before it returns, and to SYNCED once the
        // bytes are on disk.
        assertEquals(RecordingTypes.DOWNLOADING, RecordingTypes.getState(name, 0));
        waitFor("download", () -> RecordingTypes.getState(name, 0) == RecordingTypes.SYNCED);
        assertArrayEquals(content, Files.readAllBytes(store.getFile(name).toPath()));

        RecordingDownloadEvent done = posted(RecordingDownloadEvent.class).get(0);
        assertEquals(RecordingDownloadEvent.STATUS_DONE, done.getStatus());
        // The event's recording id leads to a database row whose filename is the local file's
        // absolute path.
        assertEquals(store.getFile(name).getAbsolutePath(),
                VieApplication.daoHelper.recordingDao.load(done.getRecordingId()).getFilename());
    }

    @Test
    public void uploadMakesTheFoldersAndSendsTheFileInChunks() throws Exception {
        String name = "Door1_20240102_101500.mp4";
        // One chunk plus 12345 bytes, so the upload needs a second, shorter piece.
        byte[] content = bytes(CloudSync.CHUNK_SIZE + 12345, 3);
        videoFile(name, content);

        // startUpload returns true when it accepts the file and marks it UPLOADING at once.
        assertTrue(LocalRecordings.getInstance().startUpload(name, 0));
        assertEquals(RecordingTypes.UPLOADING, RecordingTypes.getState(name, 0));
        waitFor("upload", () -> RecordingTypes.getState(name, 0) == RecordingTypes.SYNCED);

        LocalDriveServer.Node uploaded = drive.findPath("TrackView/Recordings/Door1/" + name);
        assertNotNull(uploaded);
        assertArrayEquals(content, uploaded.content);
        assertEquals("video/mp4", uploaded.mimeType);
    }

    @Test
    public void uploadAndDeleteAreAnnouncedToTheAccountAndDeleteRemovesTheCloudCopy() throws Exception {
        PushServer push = new PushServer().start(0);
        // Push sends go to a local push server, whose received list records each request body.
        AppPrefs.saveStringToMain("PREF_PUSH_SEND_URL", push.getUrl() + "/fcm/send");
        AppPrefs.setLastEmail("ann@example.com");
        PushMessenger.subscribeTopic();
        String sender = NicknameUtils.getStrippedNickname();
        String name = "Door1_20240102_111500.mp4";
        videoFile(name, bytes(1000, 1));
        LocalRecordings store = LocalRecordings.getInstance();
        store.startUpload(name, 0);
        waitFor("upload", () -> RecordingTypes.getState(name, 0) == RecordingTypes.SYNCED);
        waitFor("new recording push", () -> push.getReceived().size() == 1);
        JSONObject sent = push.getReceived().get(0).body;
        // The topic is the account email with @ written as %.
        assertEquals("/topics/ann%example.com", sent.getString("to"));
        // The upload message names the sender and the device folder, Door1, not the file.
        assertEquals("new_recording::" + sender + "&&&Door1", sent.getJSONObject("data").getString("message"));

        // Called with true, the delete also removes the drive copy and sends a second push.
        store.delete(name, true);
        assertFalse(store.getFile(name).exists());
        assertTrue(store.getFilePaths("Door1").isEmpty());
        waitFor("cloud delete", () -> drive.findPath("TrackView/Recordings/Door1/" + name) == null);
        waitFor("delete push", () -> push.getReceived().size() == 2);
        // The delete message, unlike the upload one, carries the file name.
        assertEquals("delete_recording::" + sender + "&&&" + name,
                push.getReceived().get(1).body.getJSONObject("data").getString("message"));
        push.stop();
    }

    @Test
    public void fileGoneFromTheDriveIsDroppedOnDownload() {
        String name = "Garage2_20240104_090000.mp4";
        LocalDriveServer.Node folder = drive.addFolder(drive.addFolder(
                drive.addFolder(LocalDriveServer.ROOT_ID, "TrackView").id, "Recordings").id, "Garage2");
        LocalDriveServer.Node file = drive.addFile(folder.id, name, "video/mp4", bytes(10, 0));
        syncVideo();
        // The drive loses the file after the listing.
        deleteOnDrive(file.id);
        LocalRecordings.getInstance().download(name);
        // The download ends with STATUS_GONE, and the file leaves the listing.
        waitFor("gone", () -> !posted(RecordingDownloadEvent.class).isEmpty());
        assertEquals(RecordingDownloadEvent.STATUS_GONE, posted(RecordingDownloadEvent.class).get(0).getStatus());
        assertTrue(LocalRecordings.getInstance().getFilePaths("Garage2").isEmpty());
    }

    private void deleteOnDrive(String id) {
        // The request is built and sent directly rather than through LocalRecordings. Its listener
        // is null, so completion is judged by the drive's own state.
        CloudSync.getInstance().send(new CloudApi("video/mp4").deleteFile("x", id, null));
        waitFor("drive delete", () -> drive.get(id) == null);
    }

    @Test
    public void renameGoesAsPatchOverride() {
        LocalDriveServer.Node file = drive.addFile(LocalDriveServer.ROOT_ID, "old.mp4", "video/mp4", bytes(5, 0));
        // A one-element array lets the lambda hand back the renamed file.
        final CloudFile[] answer = new CloudFile[1];
        CloudSync.getInstance().send(new CloudApi("video/mp4").renameFile(file.id, "new.mp4",
                (Response.Listener<CloudFile>) f -> answer[0] = f, error -> { }));
        waitFor("rename", () -> answer[0] != null);
        assertEquals("new.mp4", answer[0].getName());
        // Both the callback's CloudFile and the node on the drive carry the new name.
        assertEquals("new.mp4", drive.get(file.id).name);
    }

    @Test
    public void setupChecksTheToken() throws Exception {
        drive.stop();
        // This drive is started with the token good, and setup with bad is answered with
        // RESULT_FAILED.
        drive = new LocalDriveServer("good").start(0);
        useDrive(drive);
        AppPrefs.saveOauthToken("bad");
        CloudSync.openSetup(null);
        waitFor("login result", () -> !posted(CloudLoginEvent.class).isEmpty());
        assertEquals(CloudBaseEvent.RESULT_FAILED, posted(CloudLoginEvent.class).get(0).getResult());

        // Cleared so that the second wait sees only the new sign-in result.
        events.clear();
        AppPrefs.saveOauthToken("good");
        CloudSync.openSetup(null);
        waitFor("login result", () -> !posted(CloudLoginEvent.class).isEmpty());
        assertEquals(CloudBaseEvent.RESULT_SUCCEED, posted(CloudLoginEvent.class).get(0).getResult());
        // A successful setup also creates TrackView/Recordings on the drive.
        assertNotNull(drive.findPath("TrackView/Recordings"));
    }

    @Test
    public void turningCloudOffDropsCloudFilesAndUploads() {
        String name = "Garage2_20240105_100000.mp4";
        LocalDriveServer.Node folder = drive.addFolder(drive.addFolder(
                drive.addFolder(LocalDriveServer.ROOT_ID, "TrackView").id, "Recordings").id, "Garage2");
        drive.addFile(folder.id, name, "video/mp4", bytes(10, 0));
        syncVideo();
        assertEquals(1, LocalRecordings.getInstance().getFileCount("Garage2"));

        // Auto upload is switched off before stop; afterwards the cloud-only file and its folder
        // are gone, and a new upload is refused.
        AppPrefs.applyAutoUpload(false);
        CloudSync.stop(RuntimeEnvironment.getApplication());
        assertTrue(LocalRecordings.getInstance().listFolders().isEmpty());
        assertNull(LocalRecordings.getInstance().getCloudFile(name));
        assertFalse(LocalRecordings.getInstance().startUpload(name, 0));
    }

    @Test
    public void locationRouteFromTheCloudIsListedAndFetched() throws Exception {
        String name = "Kid1_20240106_070000.loc";
        // Header lines start with #. Each point row starts with a time in ms, latitude and
        // longitude, and the two rows are 60000 ms apart.
        String route = "#name=2024-01-06 07:00\n#device=Kid1\n#start=1704524400000\n"
                + "1704524400000,48.1000000,11.5000000,5.0,gps\n1704524460000,48.1010000,11.5020000,5.0,gps\n";
        LocalDriveServer.Node folder = drive.addFolder(drive.addFolder(
                drive.addFolder(LocalDriveServer.ROOT_ID, "TrackView").id, "Location History").id, "Kid1");
        drive.addFile(folder.id, name, "application/octet-stream", route.getBytes("UTF-8"));

        RecordingManager manager = RecordingManager.getInstance();
        manager.refresh(true);
        // Location routes are listed by RecordingManager from the Location History folder.
        waitFor("location sync", () -> manager.getFileCount("Kid1") == 1);
        assertEquals(RecordingTypes.REMOTE, RecordingTypes.getState(name, 1));

        // openPreview fetches the route, taking its state for type 1 from REMOTE to SYNCED.
        manager.openPreview(name);
        waitFor("route download", () -> RecordingTypes.getState(name, 1) == RecordingTypes.SYNCED);
        // The duration in seconds follows from the two rows: (1704524460000 - 1704524400000) /
        // 1000 = 60.
        assertEquals(60L, manager.getRecording(name).getDuration().longValue());
        assertEquals(Collections.singletonList("Kid1"), manager.getRecordedDevices());
    }
}
