package com.miladex.storage;

import android.app.Activity;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.NoCache;
import com.miladex.base.AppPrefs;
import com.miladex.base.LocalRecordings;
import com.miladex.base.PushMessenger;
import com.miladex.base.RecordingStore;
import com.miladex.login.NicknameUtils;
import com.miladex.map.RecordingManager;
import com.miladex.model.Recording;
import com.miladex.storage.event.CloudBaseEvent;
import com.miladex.storage.event.CloudDisableEvent;
import com.miladex.storage.event.CloudLoginEvent;
import com.miladex.storage.event.CloudSynced;
import com.miladex.storage.event.CloudTokenRefreshEvent;
import com.miladex.storage.event.FileUpdateEvent;
import com.miladex.storage.model.CloudFile;
import com.miladex.storage.model.CloudFileList;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.navigation.ErrorLogger;
import app.navigation.Logger;
import events.EventBus;
import events.RecordingDownloadEvent;

/**
 * Keeps the recordings in step with the cloud drive, through the requests CloudApi builds.
 *
 * In the drive the app keeps a folder "TrackView", in it one folder per kind of recording
 * ("Recordings" for video, "Location History" for location), and in those one folder per device
 * (the store's folder name) holding the files under their own names. A sync lists these folders
 * and keeps, per kind, the cloud files by name; the stores add the files that are only in the
 * cloud to their lists. Uploads are resumable (2 MiB chunks; an unfinished chunk is answered
 * 308), downloads come in 2 MiB ranges.
 *
 * The drive's address is the setting PREF_CLOUD_DRIVE_URL of the main preferences (default: the
 * Google API host); the requests' host is rewritten to it. Every request carries the OAuth token
 * of AppPrefs. Cloud storage is on when AppPrefs.canAutoUpload() and a token is stored.
 * Answers arrive on the main thread.
 */
public class CloudSync {
    public static final String PREF_DRIVE_URL = "PREF_CLOUD_DRIVE_URL";
    public static final String DRIVE_HOST = "https://www.googleapis.com";

    static final String ROOT_FOLDER = "TrackView";
    static final String[] TYPE_FOLDERS = {"Recordings", "Location History"};
    static final String[] MIME_TYPES = {"video/mp4", "application/octet-stream"};
    static final int CHUNK_SIZE = 1024 * 2048;
    private static final String LIST_FIELDS = "nextPageToken,files(id,name,mimeType,size,thumbnailLink,parents)";
    private static final int TYPES = 2;

    private static CloudSync instance;

    private RequestQueue queue;
    private final CloudApi[] apis = new CloudApi[TYPES];
    private String rootId;
    private final String[] typeFolderIds = new String[TYPES];
    private final List<Map<String, String>> folderIds = new ArrayList<>();
    private final List<Map<String, CloudFile>> remoteFiles = new ArrayList<>();
    private final List<Set<String>> uploading = new ArrayList<>();
    private final List<Set<String>> downloading = new ArrayList<>();
    private final boolean[] syncing = new boolean[TYPES];

    /** Bumped when the state is cleared, so answers to earlier requests are dropped. */
    private int session = 0;

    interface Result<T> {
        void done(T value);
    }

    private CloudSync() {
        for (int type = 0; type < TYPES; type++) {
            apis[type] = new CloudApi(MIME_TYPES[type]);
            folderIds.add(new HashMap<String, String>());
            remoteFiles.add(new HashMap<String, CloudFile>());
            uploading.add(new HashSet<String>());
            downloading.add(new HashSet<String>());
        }
    }

    public static synchronized CloudSync getInstance() {
        if (instance == null) {
            instance = new CloudSync();
        }
        return instance;
    }

    /** Cloud storage is on: auto upload is allowed and a cloud token is stored. */
    public static boolean isEnabled() {
        return AppPrefs.canAutoUpload() && StringUtils.isNotEmpty(AppPrefs.getLastOauthToken());
    }

    /** The drive's base address: the setting, or the Google API host. */
    public static String getDriveUrl() {
        String url = AppPrefs.getMainPrefs().getString(PREF_DRIVE_URL, null);
        if (StringUtils.isEmpty(url)) {
            return DRIVE_HOST;
        }
        return StringUtils.removeEnd(url, "/");
    }

    static RecordingStore storeFor(int type) {
        return type == 1 ? RecordingManager.getInstance() : LocalRecordings.getInstance();
    }

    // ---- calls of the app ----

    /**
     * Sets up cloud storage with the stored token: the drive is asked for its folders. The answer
     * is a CloudLoginEvent (RESULT_SUCCEED, then a full sync, or RESULT_FAILED).
     */
    public static void openSetup(Activity activity) {
        getInstance().checkAccount(true);
    }

    /** Signing out: the cloud state is dropped and the lists lose their cloud files. */
    public static void clearAccount(Activity activity) {
        getInstance().clear();
        EventBus.post(new CloudDisableEvent());
    }

    /** After sign-out: the cloud state is dropped. */
    public static void reset() {
        getInstance().clear();
    }

    /** Syncs every kind when cloud storage is on; force starts one even while one runs. */
    public static void requestSync(boolean force) {
        if (!isEnabled()) {
            return;
        }
        for (int type = 0; type < TYPES; type++) {
            getInstance().sync(storeFor(type), force);
        }
    }

    public static void startSync() {
        requestSync(false);
    }

    /** Auto upload was turned on: the token is checked (CloudTokenRefreshEvent) and a sync runs. */
    public static void start() {
        getInstance().checkAccount(false);
    }

    /** Auto upload was turned off: transfers stop and the lists lose their cloud files. */
    public static void stop(Context context) {
        getInstance().clear();
        EventBus.post(new CloudDisableEvent());
    }

    /** A setting changed: the stores are read again and synced. */
    public static void refresh(boolean force) {
        for (int type = 0; type < TYPES; type++) {
            storeFor(type).refresh(force);
        }
    }

    // ---- state ----

    public synchronized Collection<CloudFile> getCloudFiles(int type) {
        return new ArrayList<>(remoteFiles.get(type).values());
    }

    public synchronized CloudFile getCloudFile(int type, String name) {
        if (name == null) {
            return null;
        }
        return remoteFiles.get(type).get(name);
    }

    /** See RecordingTypes. */
    public synchronized int getState(int type, String name) {
        if (downloading.get(type).contains(name)) {
            return RecordingTypes.DOWNLOADING;
        }
        if (uploading.get(type).contains(name)) {
            return RecordingTypes.UPLOADING;
        }
        boolean remote = remoteFiles.get(type).containsKey(name);
        boolean local = new File(storeFor(type).getRootPath(), name).isFile();
        if (remote) {
            return local ? RecordingTypes.SYNCED : RecordingTypes.REMOTE;
        }
        return RecordingTypes.LOCAL;
    }

    synchronized void clear() {
        session++;
        if (queue != null) {
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            queue.stop();
            queue = null;
        }
        rootId = null;
        for (int type = 0; type < TYPES; type++) {
            typeFolderIds[type] = null;
            folderIds.get(type).clear();
            remoteFiles.get(type).clear();
            uploading.get(type).clear();
            downloading.get(type).clear();
            syncing[type] = false;
        }
    }

    /** Drops a file from the cloud list without deleting it there. */
    public synchronized void forget(int type, String name) {
        remoteFiles.get(type).remove(name);
    }

    // ---- requests ----

    private synchronized RequestQueue queue() {
        if (queue == null) {
            HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String url) {
                    if (url.startsWith(DRIVE_HOST)) {
                        return getDriveUrl() + url.substring(DRIVE_HOST.length());
                    }
                    return url;
                }
            });
            // Built here rather than by Volley.newRequestQueue, whose class also links the
            // Apache HttpClient stack. Answers are never cached.
            queue = new RequestQueue(new NoCache(), new BasicNetwork(stack));
            queue.start();
        }
        return queue;
    }

    void send(Request<?> request) {
        if (request == null) {
            return;
        }
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        queue().add(request);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static int statusOf(VolleyError error) {
        NetworkResponse response = error == null ? null : error.networkResponse;
        return response == null ? -1 : response.statusCode;
    }

    /** All children of a drive folder, page by page. */
    void listChildren(final int type, final String parentId, final String pageToken,
                      final List<CloudFile> found, final Result<List<CloudFile>> result,
                      final Runnable failed) {
        final int mySession = session;
        String query = "'" + parentId + "' in parents and trashed = false";
        String url = DRIVE_HOST + "/drive/v3/files?q=" + encode(query) + "&fields=" + encode(LIST_FIELDS)
                + "&pageSize=1000" + (pageToken == null ? "" : "&pageToken=" + encode(pageToken));
        send(apis[type].listFiles(url, new Response.Listener<CloudFileList>() {
            @Override
            public void onResponse(CloudFileList list) {
                if (mySession != session) {
                    return;
                }
                if (list != null && list.getFiles() != null) {
                    found.addAll(list.getFiles());
                }
                if (list != null && StringUtils.isNotEmpty(list.getNextPageToken())) {
                    listChildren(type, parentId, list.getNextPageToken(), found, result, failed);
                } else {
                    result.done(found);
                }
            }
        }, new CloudRequests.ListFileRequest() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (mySession == session) {
                    failed.run();
                }
            }
        }));
    }

    /** The id of the folder with this name in the parent, made when it is missing. */
    void findOrCreateFolder(final int type, final String parentId, final String name,
                            final Result<String> result, final Runnable failed) {
        final int mySession = session;
        listChildren(type, parentId, null, new ArrayList<CloudFile>(), new Result<List<CloudFile>>() {
            @Override
            public void done(List<CloudFile> files) {
                for (CloudFile file : files) {
                    if (file.isFolder() && name.equals(file.getName())) {
                        result.done(file.getId());
                        return;
                    }
                }
                send(apis[type].createFolder(parentId, name, new Response.Listener<CloudFile>() {
                    @Override
                    public void onResponse(CloudFile folder) {
                        if (mySession != session) {
                            return;
                        }
                        if (folder == null || folder.getId() == null) {
                            failed.run();
                        } else {
                            result.done(folder.getId());
                        }
                    }
                }, new CloudRequests.CreateFolderRequest() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        if (mySession == session) {
                            failed.run();
                        }
                    }
                }));
            }
        }, failed);
    }

    void ensureTypeFolder(final int type, final Result<String> result, final Runnable failed) {
        if (typeFolderIds[type] != null) {
            result.done(typeFolderIds[type]);
            return;
        }
        Result<String> withRoot = new Result<String>() {
            @Override
            public void done(String root) {
                rootId = root;
                findOrCreateFolder(type, root, TYPE_FOLDERS[type], new Result<String>() {
                    @Override
                    public void done(String id) {
                        typeFolderIds[type] = id;
                        result.done(id);
                    }
                }, failed);
            }
        };
        if (rootId != null) {
            withRoot.done(rootId);
        } else {
            findOrCreateFolder(type, "root", ROOT_FOLDER, withRoot, failed);
        }
    }

    void ensureDeviceFolder(final int type, final String folder, final Result<String> result,
                            final Runnable failed) {
        ensureTypeFolder(type, new Result<String>() {
            @Override
            public void done(String typeFolderId) {
                String id = folderIds.get(type).get(folder);
                if (id != null) {
                    result.done(id);
                    return;
                }
                findOrCreateFolder(type, typeFolderId, folder, new Result<String>() {
                    @Override
                    public void done(String id) {
                        folderIds.get(type).put(folder, id);
                        result.done(id);
                    }
                }, failed);
            }
        }, failed);
    }

    /** Asks the drive for its folders with the stored token. */
    void checkAccount(final boolean setup) {
        if (StringUtils.isEmpty(AppPrefs.getLastOauthToken())) {
            postAccountResult(setup, false);
            return;
        }
        ensureTypeFolder(0, new Result<String>() {
            @Override
            public void done(String id) {
                postAccountResult(setup, true);
                requestSync(true);
            }
        }, new Runnable() {
            @Override
            public void run() {
                postAccountResult(setup, false);
            }
        });
    }

    private static void postAccountResult(boolean setup, boolean ok) {
        int result = ok ? CloudBaseEvent.RESULT_SUCCEED : CloudBaseEvent.RESULT_FAILED;
        if (setup) {
            EventBus.post(new CloudLoginEvent(result));
        } else {
            EventBus.post(new CloudTokenRefreshEvent(result));
        }
    }

    // ---- sync ----

    /**
     * Lists the store's kind in the drive, keeps the cloud files, reads the store again and posts
     * CloudSynced(true, type). Without force, nothing starts while a sync of that kind runs.
     */
    public void sync(final RecordingStore store, boolean force) {
        final int type = store.getStorageType();
        synchronized (this) {
            if (syncing[type] && !force) {
                return;
            }
            syncing[type] = true;
        }
        final int mySession = session;
        final Runnable failed = new Runnable() {
            @Override
            public void run() {
                if (mySession == session) {
                    syncing[type] = false;
                }
                Logger.log("Cloud", "sync of type %d failed", type);
            }
        };
        ensureTypeFolder(type, new Result<String>() {
            @Override
            public void done(String typeFolderId) {
                listChildren(type, typeFolderId, null, new ArrayList<CloudFile>(), new Result<List<CloudFile>>() {
                    @Override
                    public void done(List<CloudFile> children) {
                        final Map<String, String> folders = new HashMap<>();
                        for (CloudFile child : children) {
                            if (child.isFolder() && child.getName() != null) {
                                folders.put(child.getName(), child.getId());
                            }
                        }
                        listFolders(type, new ArrayList<>(folders.values()), 0, new ArrayList<CloudFile>(),
                                new Result<List<CloudFile>>() {
                                    @Override
                                    public void done(List<CloudFile> files) {
                                        finishSync(store, type, folders, files);
                                    }
                                }, failed);
                    }
                }, failed);
            }
        }, failed);
    }

    private void listFolders(final int type, final List<String> ids, final int index, final List<CloudFile> files,
                             final Result<List<CloudFile>> result, final Runnable failed) {
        if (index >= ids.size()) {
            result.done(files);
            return;
        }
        listChildren(type, ids.get(index), null, new ArrayList<CloudFile>(), new Result<List<CloudFile>>() {
            @Override
            public void done(List<CloudFile> children) {
                for (CloudFile child : children) {
                    if (!child.isFolder()) {
                        files.add(child);
                    }
                }
                listFolders(type, ids, index + 1, files, result, failed);
            }
        }, failed);
    }

    private void finishSync(RecordingStore store, int type, Map<String, String> folders, List<CloudFile> files) {
        synchronized (this) {
            folderIds.get(type).clear();
            folderIds.get(type).putAll(folders);
            Map<String, CloudFile> byName = remoteFiles.get(type);
            byName.clear();
            for (CloudFile file : files) {
                if (file.getName() != null) {
                    byName.put(file.getName(), file);
                }
            }
            syncing[type] = false;
        }
        store.reload();
        EventBus.post(new CloudSynced(true, type));
    }

    // ---- upload ----

    /**
     * Uploads a file of the store into its device folder, from offset on. False when the file is
     * not on the device or is moving already.
     */
    public boolean upload(final RecordingStore store, final String name, final int offset) {
        final int type = store.getStorageType();
        final File file = store.getFile(name);
        if (!file.isFile()) {
            return false;
        }
        synchronized (this) {
            if (uploading.get(type).contains(name) || downloading.get(type).contains(name)) {
                return false;
            }
            uploading.get(type).add(name);
        }
        EventBus.post(new FileUpdateEvent(type, name));

        Recording recording = store.getRecording(name);
        String displayName = recording == null ? null : store.getDisplayName(recording);
        final String folder = StringUtils.isEmpty(displayName) ? "-" : displayName;
        final int mySession = session;
        final Runnable failed = new Runnable() {
            @Override
            public void run() {
                if (mySession == session) {
                    endUpload(type, name, null);
                }
            }
        };
        ensureDeviceFolder(type, folder, new Result<String>() {
            @Override
            public void done(String parentId) {
                send(apis[type].startResumableUpload(parentId, name, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String sessionUrl) {
                        if (mySession != session) {
                            return;
                        }
                        if (StringUtils.isEmpty(sessionUrl)) {
                            failed.run();
                            return;
                        }
                        sendChunk(type, name, folder, sessionUrl, file.getAbsolutePath(), offset, failed);
                    }
                }, new CloudRequests.UploadRequest(name) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        failed.run();
                    }
                }));
            }
        }, failed);
        return true;
    }

    private void sendChunk(final int type, final String name, final String folder, final String sessionUrl,
                           final String path, final int offset, final Runnable failed) {
        final int mySession = session;
        send(apis[type].createChunkUploadRequest(sessionUrl, path, offset, new Response.Listener<CloudFile>() {
            @Override
            public void onResponse(CloudFile cloudFile) {
                if (mySession == session) {
                    endUpload(type, name, cloudFile);
                    // The other devices count the new recording under its folder.
                    announce(type, "new", folder);
                }
            }
        }, new CloudRequests.UploadRequest(name) {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (statusOf(error) == 308) {
                    // The drive took the chunk and wants the next one.
                    if (mySession == session) {
                        sendChunk(type, name, folder, sessionUrl, path, nextOffset(error, offset), failed);
                    }
                    return;
                }
                super.onErrorResponse(error);
                failed.run();
            }
        }));
    }

    /** After a 308: the byte after the "Range: bytes=0-N" the drive holds, else the next chunk. */
    static int nextOffset(VolleyError error, int offset) {
        Map<String, String> headers = error.networkResponse.headers;
        String range = null;
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if ("range".equalsIgnoreCase(header.getKey())) {
                    range = header.getValue();
                }
            }
        }
        if (range != null && range.lastIndexOf('-') >= 0) {
            try {
                return Integer.parseInt(range.substring(range.lastIndexOf('-') + 1).trim()) + 1;
            } catch (NumberFormatException e) {
                // fall through
            }
        }
        return offset + CHUNK_SIZE;
    }

    private void endUpload(int type, String name, CloudFile cloudFile) {
        synchronized (this) {
            uploading.get(type).remove(name);
            if (cloudFile != null && cloudFile.getId() != null) {
                remoteFiles.get(type).put(name, cloudFile);
            }
        }
        EventBus.post(new FileUpdateEvent(type, name));
    }

    // ---- download ----

    /**
     * Downloads a file that is in the cloud into the store's directory. At the end the store is
     * read again and a RecordingDownloadEvent says STATUS_DONE; a file the drive no longer has is
     * dropped (STATUS_GONE).
     */
    public void download(final RecordingStore store, final String name) {
        final int type = store.getStorageType();
        final CloudFile cloudFile;
        synchronized (this) {
            cloudFile = remoteFiles.get(type).get(name);
            if (cloudFile == null || downloading.get(type).contains(name) || uploading.get(type).contains(name)) {
                return;
            }
            downloading.get(type).add(name);
        }
        EventBus.post(new FileUpdateEvent(type, name));
        File part = new File(store.getRootPath(), "." + name + ".part");
        part.getParentFile().mkdirs();
        part.delete();
        fetchChunk(store, cloudFile, part, 0);
    }

    private void fetchChunk(final RecordingStore store, final CloudFile cloudFile, final File part, final int offset) {
        final int type = store.getStorageType();
        final String name = cloudFile.getName();
        final int mySession = session;
        send(apis[type].downloadFile(cloudFile, offset, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] data) {
                if (mySession != session) {
                    return;
                }
                try {
                    FileOutputStream out = new FileOutputStream(part, true);
                    try {
                        out.write(data);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    ErrorLogger.log(e);
                    part.delete();
                    endDownload(store, name, -1);
                    return;
                }
                int next = offset + data.length;
                if (cloudFile.getSize() >= CHUNK_SIZE && data.length > 0 && next < cloudFile.getSize()) {
                    fetchChunk(store, cloudFile, part, next);
                    return;
                }
                File target = store.getFile(name);
                target.delete();
                if (!part.renameTo(target)) {
                    part.delete();
                    endDownload(store, name, -1);
                    return;
                }
                endDownload(store, name, RecordingDownloadEvent.STATUS_DONE);
            }
        }, new CloudRequests.DownloadRequest() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (mySession != session) {
                    return;
                }
                part.delete();
                endDownload(store, name, statusOf(error) == 404 ? RecordingDownloadEvent.STATUS_GONE : -1);
            }
        }));
    }

    /** status -1: failed, the file stays in the cloud list. */
    private void endDownload(RecordingStore store, String name, int status) {
        int type = store.getStorageType();
        synchronized (this) {
            downloading.get(type).remove(name);
            if (status == RecordingDownloadEvent.STATUS_GONE) {
                remoteFiles.get(type).remove(name);
            }
        }
        Recording recording = store.getRecording(name);
        if (status == RecordingDownloadEvent.STATUS_GONE) {
            store.reload();
        } else if (status == RecordingDownloadEvent.STATUS_DONE) {
            store.reload();
            recording = store.getRecording(name);
        }
        EventBus.post(new FileUpdateEvent(type, name));
        if (status >= 0) {
            EventBus.post(new RecordingDownloadEvent(type, null, status,
                    recording == null ? null : recording.getId()));
        }
    }

    // ---- delete ----

    /** Deletes the cloud copy of a file (it leaves the cloud list at once). */
    public void deleteRemote(RecordingStore store, String name) {
        int type = store.getStorageType();
        CloudFile cloudFile;
        synchronized (this) {
            cloudFile = remoteFiles.get(type).remove(name);
        }
        if (cloudFile != null && cloudFile.getId() != null && isEnabled()) {
            send(apis[type].deleteFile(name, cloudFile.getId(), null));
            announce(type, "delete", name);
        }
    }

    /**
     * Tells the account's other devices through its push topic ("new_recording::",
     * "delete_loc_recording::" and so on), followed by this device's name and the key.
     */
    private static void announce(int type, String action, String key) {
        PushMessenger.sendToTopic(action + (type == 0 ? "_recording::" : "_loc_recording::"),
                NicknameUtils.getStrippedNickname() + "&&&" + key);
    }

    /** Deletes a device folder in the cloud. */
    public void deleteRemoteFolder(int type, String folder) {
        String id;
        synchronized (this) {
            id = folderIds.get(type).remove(folder);
        }
        if (id != null && isEnabled()) {
            send(apis[type].deleteFile(folder, id, null));
        }
    }
}
