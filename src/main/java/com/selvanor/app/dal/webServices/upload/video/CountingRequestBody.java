package com.selvanor.app.dal.webServices.upload.video;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps a request body and reports to the listener how many bytes of it have been written so far,
 * after every write to the network.
 */
public class CountingRequestBody extends RequestBody {

    public interface Listener {
        void onRequestProgress(long bytesWritten, long contentLength);
    }

    private final RequestBody mDelegate;
    private final Listener mListener;

    public CountingRequestBody(RequestBody delegate, Listener listener) {
        mDelegate = delegate;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mDelegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mDelegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The count starts again at 0 each time the body is written, for example on a retry.
        BufferedSink countingSink = Okio.buffer(new CountingSink(sink));
        mDelegate.writeTo(countingSink);
        countingSink.flush();
    }

    private final class CountingSink extends ForwardingSink {

        private long mBytesWritten = 0;

        CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            mBytesWritten += byteCount;
            mListener.onRequestProgress(mBytesWritten, contentLength());
        }
    }
}
