package com.miladex.base;

import com.miladex.model.DaoHelper;
import com.miladex.model.Recording;
import com.miladex.storage.CloudSync;
import com.miladex.storage.UsageCounter;
import com.miladex.storage.event.DeviceRemoved;
import com.miladex.storage.model.CloudFile;

import events.EventBus;
import events.StorageFolderEvent;
import events.TypeChangedEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The recordings of one kind, read from the files of a root directory plus the files that are
 * only in the cloud (known to CloudSync). Each file is keyed by its file name; its folder is
 * getDisplayName() of its Recording. Subclasses say where the files are, how a file becomes a
 * Recording and which storage type they are (0 video, 1 location).
 */
public abstract class RecordingStore implements CloudStorage {
    protected CloudSync cloudSync;
    protected UsageCounter usageCounter;
    protected Map<String, Recording> recordings = new HashMap<>();

    private boolean loaded = false;
    /** Files read before, with the size and time they had then, so a reload reads only new ones. */
    private final Map<String, Long> fileStamps = new HashMap<>();
    /** Path to key of the rows of the recording table. */
    private Map<String, Long> tableIds;
    private DaoHelper tableOwner;

    /** The folder (device name) of a recording. */
    public abstract String getDisplayName(Recording recording);

    public abstract String getRootPath();

    /** The Recording of a file, or null when the file is not a recording. */
    public abstract Recording toRecording(File file);

    @Override
    public abstract int getStorageType();

    /**
     * Reads the root directory again and adds the files that are only in the cloud. Recordings
     * of files that did not change are kept.
     */
    public synchronized void reload() {
        if (tableOwner != VieApplication.daoHelper) {
            // Another recording table (a new database): the keys must be found again.
            tableOwner = VieApplication.daoHelper;
            tableIds = null;
            recordings = new HashMap<>();
            fileStamps.clear();
        }
        Map<String, Recording> found = new HashMap<>();
        File root = new File(getRootPath());
        File[] files = root.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isFile() || file.getName().startsWith(".")) {
                    continue;
                }
                String name = file.getName();
                long stamp = file.length() * 31 + file.lastModified();
                Recording recording = recordings.get(name);
                Long oldStamp = fileStamps.get(name);
                if (recording == null || oldStamp == null || oldStamp != stamp) {
                    recording = toRecording(file);
                }
                if (recording != null) {
                    found.put(name, recording);
                    fileStamps.put(name, stamp);
                }
            }
        }
        if (cloudSync != null) {
            for (CloudFile cloudFile : cloudSync.getCloudFiles(getStorageType())) {
                String name = cloudFile.getName();
                if (name == null || found.containsKey(name)) {
                    continue;
                }
                fileStamps.remove(name);
                Recording recording = recordings.get(name);
                if (recording == null) {
                    recording = toRecording(new File(root, name));
                }
                if (recording != null) {
                    found.put(name, recording);
                }
            }
        }
        for (Recording recording : found.values()) {
            if (recording.getId() == null) {
                register(recording);
            }
        }
        fileStamps.keySet().retainAll(found.keySet());
        recordings = found;
        loaded = true;
    }

    /**
     * Gives the recording its key in the recording table (the row of the same path, or a new
     * one), so events can name it.
     */
    protected void register(Recording recording) {
        if (VieApplication.daoHelper == null) {
            return;
        }
        if (tableIds == null) {
            tableIds = new HashMap<>();
            for (Recording row : VieApplication.daoHelper.recordingDao.loadAll()) {
                tableIds.put(row.getFilename(), row.getId());
            }
        }
        Long id = tableIds.get(recording.getFilename());
        if (id != null) {
            recording.setId(id);
        } else {
            VieApplication.daoHelper.recordingDao.insert(recording);
            tableIds.put(recording.getFilename(), recording.getId());
        }
    }

    protected synchronized void ensureLoaded() {
        if (!loaded) {
            reload();
        }
    }

    /**
     * The recording of a file. A file on the device that is new or changed since it was read
     * (a route still being recorded) is read again.
     */
    public synchronized Recording getRecording(String filename) {
        ensureLoaded();
        if (filename == null) {
            return null;
        }
        Recording recording = recordings.get(filename);
        File file = getFile(filename);
        if (file.isFile()) {
            long stamp = file.length() * 31 + file.lastModified();
            Long oldStamp = fileStamps.get(filename);
            if (recording == null || oldStamp == null || oldStamp != stamp) {
                Recording fresh = toRecording(file);
                if (fresh != null) {
                    if (recording != null && recording.getId() != null) {
                        fresh.setId(recording.getId());
                    } else {
                        register(fresh);
                    }
                    recordings.put(filename, fresh);
                    fileStamps.put(filename, stamp);
                    recording = fresh;
                }
            }
        }
        return recording;
    }

    public CloudFile getCloudFile(String filename) {
        return cloudSync == null ? null : cloudSync.getCloudFile(getStorageType(), filename);
    }

    /** The local file of a recording (it may not exist when the file is only in the cloud). */
    public File getFile(String filename) {
        return new File(getRootPath(), filename);
    }

    /**
     * Reads the files again (so new recordings show), tells the lists, and syncs with the cloud
     * when cloud storage is on; syncCloud starts a sync even while one runs.
     */
    @Override
    public void refresh(boolean syncCloud) {
        reload();
        EventBus.post(new TypeChangedEvent(getStorageType()));
        if (cloudSync != null && CloudSync.isEnabled()) {
            cloudSync.sync(this, syncCloud);
        }
    }

    @Override
    public synchronized List<String> listFolders() {
        reload();
        TreeSet<String> folders = new TreeSet<>();
        for (Recording recording : recordings.values()) {
            String folder = getDisplayName(recording);
            if (folder != null) {
                folders.add(folder);
            }
        }
        return new ArrayList<>(folders);
    }

    @Override
    public synchronized int getFileCount(String folder) {
        return getFilePaths(folder).size();
    }

    @Override
    public synchronized List<String> getFilePaths(String folder) {
        ensureLoaded();
        List<String> names = new ArrayList<>();
        if (folder == null) {
            return names;
        }
        for (Map.Entry<String, Recording> entry : recordings.entrySet()) {
            if (folder.equals(getDisplayName(entry.getValue()))) {
                names.add(entry.getKey());
            }
        }
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                long ta = time(recordings.get(a));
                long tb = time(recordings.get(b));
                if (ta != tb) {
                    return ta > tb ? -1 : 1;
                }
                return b.compareTo(a);
            }
        });
        return names;
    }

    private static long time(Recording recording) {
        return recording == null || recording.getDate() == null ? 0 : recording.getDate().getTime();
    }

    /**
     * Deletes the file (and its thumbnail) from the device; with syncWithCloud its cloud copy
     * too. Without it a file that is in the cloud stays listed as a cloud file.
     */
    public void delete(String filename, boolean syncWithCloud) {
        if (filename == null) {
            return;
        }
        synchronized (this) {
            ensureLoaded();
            File file = getFile(filename);
            if (file.exists()) {
                file.delete();
            }
            deleteExtras(filename);
            if (syncWithCloud && cloudSync != null) {
                cloudSync.deleteRemote(this, filename);
            }
            fileStamps.remove(filename);
            if (getCloudFile(filename) == null) {
                recordings.remove(filename);
            }
        }
        EventBus.post(new StorageFolderEvent(getStorageType()));
    }

    /** Deletes what belongs to a file besides the file itself. */
    protected void deleteExtras(String filename) {
    }

    @Override
    public synchronized void removeFile(String filename) {
        ensureLoaded();
        if (filename == null) {
            return;
        }
        recordings.remove(filename);
        fileStamps.remove(filename);
        if (cloudSync != null) {
            cloudSync.forget(getStorageType(), filename);
        }
    }

    @Override
    public void removeFolder(String folder) {
        if (folder == null) {
            return;
        }
        synchronized (this) {
            ensureLoaded();
            for (String name : getFilePaths(folder)) {
                recordings.remove(name);
            }
            if (cloudSync != null) {
                cloudSync.deleteRemoteFolder(getStorageType(), folder);
            }
            if (usageCounter != null) {
                usageCounter.remove(folder);
            }
        }
        EventBus.post(new DeviceRemoved(getStorageType(), folder));
    }

    @Override
    public boolean startUpload(String filename, int offset) {
        if (cloudSync == null || !CloudSync.isEnabled() || filename == null) {
            return false;
        }
        ensureLoaded();
        return cloudSync.upload(this, filename, offset);
    }

    @Override
    public void download(String filename) {
        if (cloudSync == null || filename == null) {
            return;
        }
        ensureLoaded();
        cloudSync.download(this, filename);
    }
}
