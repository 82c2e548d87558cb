/*
 * Counterpart of FrameReader for output: one method per HTTP/2 frame kind plus connectionPreface
 * and flush, with each write able to throw IOException.
 */
package app.framed;

import okio.Buffer;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

public interface FrameWriter extends Closeable {
    /**
     * HTTP/2 requires the connection preface before any other frame, so this comes first on a new
     * connection.
     */
    void connectionPreface() throws IOException;

    void flush() throws IOException;

    /**
     * Unlike the reader's ackSettings, this one takes a Settings argument.
     */
    void ackSettings(Settings settings) throws IOException;

    int maxDataLength();

    void rstStream(int streamId, ErrorCode errorCode) throws IOException;

    void data(boolean outFinished, int streamId, Buffer source, int byteCount) throws IOException;

    void settings(Settings settings) throws IOException;

    void pushPromise(int streamId, int promisedStreamId, List<Header> requestHeaders) throws IOException;

    void goAway(int lastGoodStreamId, ErrorCode errorCode, byte[] debugData) throws IOException;

    void ping(boolean ack, int payload1, int payload2) throws IOException;

    void windowUpdate(int streamId, long windowSizeIncrement) throws IOException;

    void headers(boolean outFinished, boolean inFinished, int streamId, int associatedStreamId, List<Header> headerBlock) throws IOException;
}
