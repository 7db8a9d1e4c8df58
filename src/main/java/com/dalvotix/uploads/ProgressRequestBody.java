/*
 * Wraps another OkHttp RequestBody so that each chunk written to the network sink is counted and
 * passed to a ProgressListener. The content type and length come straight from the wrapped body.
 */
package com.dalvotix.uploads;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 带进度条的RequestBody
 */

public class ProgressRequestBody extends RequestBody {

    private final ProgressListener listener;
    private final RequestBody delegate;

    /**
     * Holds the buffered sink of the latest writeTo call only.
     */
    private BufferedSink bufferedSink;

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The counting wrapper is built around the sink of each call, so a body written again (a
        // retry) goes to its own sink and counts from zero.
        bufferedSink = Okio.buffer(wrapSink(sink));
        delegate.writeTo(bufferedSink);
        //必须调用flush，否则最后一部分数据可能不会被写入
        bufferedSink.flush();
    }

    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            //当前写入字节数
            long bytesWritten = 0L;
            //总字节长度，避免多次调用contentLength()方法
            long contentLength = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The length is read on the first write and cached. If the delegate reports 0, it
                // is read again on every write, and a reported -1 (unknown) means end is never
                // true. With 4096 of 4096 bytes written, end is true.
                if (contentLength == 0) {
                    //获得contentLength的值，后续不再调用
                    contentLength = contentLength();
                }
                //增加当前写入的字节数
                bytesWritten += byteCount;
                //回调
                listener.onProgress(bytesWritten, contentLength, bytesWritten == contentLength);
            }
        };
    }

    public interface ProgressListener {
        void onProgress(long completeSize, long totalSize, boolean end);
    }

}
