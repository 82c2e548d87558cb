/*
 * Contract for reading HTTP/2 frames from a connection: each nextFrame call reads input and
 * reports it to a Handler, whose callbacks match the frame kinds, from headers and data to
 * settings, ping, goaway, window updates, priority and push promises.
 */
package app.framed;

import okio.BufferedSource;
import okio.ByteString;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

public interface FrameReader extends Closeable {
    boolean nextFrame(Handler handler) throws IOException;

    interface Handler {
        void headers(boolean outFinished, boolean inFinished, int streamId, int associatedStreamId, List<Header> headerBlock, HeadersMode notifyHeaderReceived);

        void data(boolean inFinished, int streamId, BufferedSource source, int length) throws IOException;

        void rstStream(int streamId, ErrorCode errorCode);

        void settings(boolean clearPrevious, Settings settings);

        void ackSettings();

        /**
         * The two ints together carry the ping's eight-byte payload, and ack tells a reply apart
         * from a new ping.
         */
        void ping(boolean ack, int payload1, int payload2);

        void goAway(int lastGoodStreamId, ErrorCode errorCode, ByteString debugData);

        void windowUpdate(int streamId, long windowSizeIncrement);

        void priority(int streamId, int streamDependency, int weight, boolean exclusive);

        void pushPromise(int streamId, int promisedStreamId, List<Header> requestHeaders);
    }
}
