/*
 * Builds Volley requests against the Google Drive v3 REST endpoints: resumable and single-body
 * uploads, ranged downloads, rename, folder creation, listing and deletion. Each request overrides
 * getHeaders and starts from getAuthHeaders, which reads the stored OAuth token every time headers
 * are built. The mimeType given to the constructor is shared by every upload request as the
 * content type of the file bytes. A chunked upload starts with startResumableUpload, which posts
 * only the file's metadata. Each later createChunkUploadRequest call then PUTs at most 2 MiB of
 * the file from a given offset to the url passed in.
 */
package com.miladex.storage;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.miladex.base.AppPrefs;
import com.miladex.storage.model.CloudFile;
import com.miladex.storage.model.CloudFileList;

import app.navigation.ErrorLogger;
import app.network.ByteRequest;
import app.network.RedirectLocationRequest;
import requests.GsonBodyRequest;
import requests.GsonRequest;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudApi {
    /**
     * Sent as X-Upload-Content-Type when a resumable session starts, and as Content-Type on chunk
     * and media bodies.
     */
    private String     mimeType;

    public CloudApi(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * The body is built in getBody when Volley sends the request, so name and parentId are
     * captured as final locals.
     */
    public RedirectLocationRequest startResumableUpload(final String parentId, final String name,
                                                        Response.Listener listener, CloudRequests.CloudRequest errorListener) {
        String url = "https://www.googleapis.com/upload/drive/v3/files?uploadType=resumable";

        return new RedirectLocationRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            public byte[] getBody() {
                JSONObject jsonRequest = new JSONObject();

                try {
                    jsonRequest.put("name", name);

                    // A null or empty parentId leaves the "parents" key out, so no parent folder
                    // is listed in the metadata.
                    if (!TextUtils.isEmpty(parentId)) {
                        jsonRequest.put("parents",
                                new JSONArray(Collections.singletonList(parentId)));
                    }

                    // UTF-8 bytes match the charset declared in the Content-Type header below. On
                    // any exception the error is logged and a null body is returned.
                    return jsonRequest.toString().getBytes("UTF-8");
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                return null;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(getAuthHeaders());
                // X-Upload-Content-Type describes the media that later chunks will carry, while
                // Content-Type describes this JSON metadata body.
                headers.put("X-Upload-Content-Type", mimeType);
                headers.put("Content-Type", "application/json; charset=UTF-8");

                return headers;
            }
        };
    }

    /**
     * Returns null when url is null or empty, so callers must check the result before queueing it.
     * The file length is read once when the request is built, and the file is read again at send
     * time.
     */
    public GsonRequest createChunkUploadRequest(String url, String filePath, final int offset,
    Response.Listener listener, CloudRequests.CloudRequest errorListener) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        final File file = new File(filePath);
        final int       fileSize = (int) file.length();
        // 1024 * 2048 = 2,097,152 bytes (2 MiB), the most one PUT sends.
        final int       bufferSize = 1024 * 2048;

        return new GsonRequest(Request.Method.PUT, url,
                CloudFile.class, listener, errorListener
        ){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(getAuthHeaders());
                headers.put("Content-Type", mimeType);

                // A file shorter than one buffer that starts at offset 0 goes as a single body
                // with no Content-Range header.
                if (offset == 0 && fileSize < bufferSize) {
                    return headers;
                }

                // inclusive range
                long eOffset = Math.min(offset + bufferSize, fileSize) - 1;

                // Worked example with fileSize 5,000,000. At offset 0, eOffset = min(2,097,152,
                // 5,000,000) - 1 = 2,097,151, giving "bytes 0-2097151/5000000". At the last
                // offset, 4,194,304, eOffset = 4,999,999 and the chunk holds 805,696 bytes.
                headers.put("Content-Range", String.format(Locale.US, "bytes %d-%d/%d",
                        offset, eOffset, fileSize));
                // Equals the number of bytes in the inclusive range, which is the length getBody
                // trims the last chunk to.
                headers.put("Content-Length", Long.toString(eOffset - offset + 1));
                return headers;
            }

            @Override
            public byte[] getBody() {
                try {
                    byte[] bytes = new byte[bufferSize];
                    FileInputStream input = new FileInputStream(file);

                    // Moving the channel's position also moves where the stream reads, so the
                    // single read below starts at offset.
                    input.getChannel().position(offset);
                    int bytesRead = input.read(bytes, 0, bufferSize);
                    input.close();

                    // A short final chunk is trimmed so the body length matches Content-Length. A
                    // read at end of file returns -1, which makes copyOfRange throw; the catch
                    // below then logs it and returns null.
                    if (bytesRead < bufferSize) {
                        return Arrays.copyOfRange(bytes, 0, bytesRead);
                    }

                    return bytes;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                return null;
            }
        };
    }

    /**
     * Returns a new map on each call, so callers can add headers without affecting other requests.
     * A token refreshed in AppPrefs is used the next time any request builds its headers.
     */
    public Map<String, String> getAuthHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + AppPrefs.getLastOauthToken());
        return headers;
    }

    /**
     * Sends the whole file as one body to the Drive file id in the path with uploadType=media,
     * with no Content-Range. The response is parsed into a CloudFile.
     */
    public GsonRequest uploadMedia(String uploadId, String filePath, Response.Listener listener,
    Response.ErrorListener errorListener) {
        final File file = new File(filePath);
        final int       fileSize = (int) file.length();
        String url = "https://www.googleapis.com/upload/drive/v3/files/" + uploadId + "?uploadType=media";

        // PATCH goes as POST with the method override header: HttpURLConnection refuses PATCH.
        return new GsonRequest(Request.Method.POST, url,
                CloudFile.class, listener,
                errorListener
        ){
            @Override
            public byte[] getBody() {
                try {
                    // The buffer is sized to the whole file and filled by one read from the start.
                    // The file length is taken when the request is built, not when it is sent.
                    byte[] bytes = new byte[fileSize];
                    FileInputStream input = new FileInputStream(file);

                    input.getChannel().position(0);
                    input.read(bytes, 0, fileSize);
                    input.close();
                    return bytes;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                return null;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(getAuthHeaders());
                headers.put("Content-Type", mimeType);
                headers.put("X-HTTP-Method-Override", "PATCH");
                return headers;
            }
        };
    }

    public ByteRequest downloadFile(final CloudFile cloudFile, final int offset, Response.Listener listener,
                                    CloudRequests.CloudRequest errorListener) {
        // alt=media asks Drive for the file content instead of its metadata. The bytes go to the
        // listener through ByteRequest.
        String url = "https://www.googleapis.com/drive/v3/files/" + cloudFile.getId() + "?alt=media";
        return new ByteRequest(Request.Method.GET, url, listener, errorListener, null) {
            @Override
            public Map<String, String> getHeaders() {
                // Files smaller than CloudSync.CHUNK_SIZE are fetched whole with only the auth
                // header, and offset is ignored for them.
                if (cloudFile.getSize() < CloudSync.CHUNK_SIZE) {
                    return getAuthHeaders();
                }

                Map<String, String> headers = new HashMap<>(getAuthHeaders());

                // inclusive range
                long eOffset = Math.min(offset + CloudSync.CHUNK_SIZE, cloudFile.getSize()) - 1;
                // Request ranges use the "bytes=a-b" form, not the "bytes a-b/total" form of
                // upload chunks. Example: if size is 2·CHUNK_SIZE + 10 and offset is 2·CHUNK_SIZE,
                // eOffset is size - 1, so this request asks for the last 10 bytes.
                String ranges = String.format(Locale.US, "bytes=%d-%d", offset, eOffset);

                headers.put("Range", ranges);
                return headers;
            }
        };
    }

    public GsonBodyRequest renameFile(String fileId, String name, Response.Listener listener,
    Response.ErrorListener errorListener)  {
        String url = "https://www.googleapis.com/drive/v3/files/" + fileId;
        // The body is built eagerly, before the request is created. If put fails, the error is
        // logged and the object is sent with whatever it holds.
        JSONObject jsonRequest = new JSONObject();

        try {
            jsonRequest.put("name", name);
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }

        // PATCH goes as POST with the method override header: HttpURLConnection refuses PATCH.
        return new GsonBodyRequest(Request.Method.POST, url,
                jsonRequest.toString(),
                CloudFile.class, listener, errorListener
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(getAuthHeaders());
                headers.put("X-HTTP-Method-Override", "PATCH");
                return headers;
            }
        };
    }

    public GsonBodyRequest createFolder(String parentId, String folderPath, Response.Listener listener,
    CloudRequests.CloudRequest errorListener) {
        String url = "https://www.googleapis.com/drive/v3/files";
        JSONObject jsonRequest = new JSONObject();

        try {
            // folderPath is sent as the folder's display name, and the Drive folder MIME type
            // marks the new item as a folder.
            jsonRequest.put("name", folderPath);
            jsonRequest.put("mimeType", "application/vnd.google-apps.folder");

            if (!TextUtils.isEmpty(parentId)) {
                jsonRequest.put("parents", new JSONArray(Collections.singletonList(parentId)));
            }
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }

        return new GsonBodyRequest(Request.Method.POST, url,
                jsonRequest.toString(),
                CloudFile.class, listener, errorListener
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return getAuthHeaders();
            }
        };
    }

    /**
     * The caller supplies the full list URL, including any query. The JSON response is parsed into
     * CloudFileList.
     */
    public GsonRequest listFiles(String url, Response.Listener listener, CloudRequests.CloudRequest
    errorListener) {
        return new GsonRequest(Request.Method.GET, url, CloudFileList.class, listener,
                errorListener
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return getAuthHeaders();
            }
        };
    }

    public GsonRequest deleteFile(String fileName, String fileId, Response.Listener listener) {

        String url = "https://www.googleapis.com/drive/v3/files/" + fileId;

        // Errors go to a DeleteFileRequest built with fileName, so a failed delete logs that name
        // rather than the Drive id.
        return new GsonRequest(Request.Method.DELETE, url, String.class, listener,
                new CloudRequests.DeleteFileRequest(fileName)
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return getAuthHeaders();
            }
        };
    }
}
