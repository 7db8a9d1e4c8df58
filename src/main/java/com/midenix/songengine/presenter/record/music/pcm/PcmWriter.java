/*
 * Writes the pcm frames passed to enqueue to the session's raw path on its own thread. The thread
 * creates the file, reports onReady, then drains a 10-slot queue, advancing the session's write
 * cursor after each frame so a reader can follow the file as it grows. A complete marker ends the
 * write normally; for output over 10000000 bytes it also writes a meta file of the source md5 and
 * byte length, which PcmConvertTask checks later. A stop or other marker ends without one, and on
 * every path the thread marks the cursor done.
 */
package com.midenix.songengine.presenter.record.music.pcm;

import com.midenix.songengine.factory.AudioFramePool;
import com.midenix.songengine.factory.InstrumentedQueue;
import com.midenix.songengine.session.AudioSession;
import com.midenix.songengine.session.bean.AbstractFrame;
import com.midenix.songengine.session.bean.ByteFrame;
import com.midenix.songengine.utils.IoUtils;
import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.Md5Utils;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class PcmWriter {
	private static final String tag = PcmWriter.class.getSimpleName();

	private InstrumentedQueue<ByteFrame> queue = new InstrumentedQueue<>(10, "pcmWriter");
	private AudioSession session;
	private Listener listener;

	public PcmWriter(AudioSession session, Listener listener) {
		this.session = session;
		this.listener = listener;
	}

	public void start() {
		new WriteThread(session.getMusic().getRawPath()).start();
	}

	public void enqueue(ByteFrame frame) {
		queue.put(frame);
	}

	private class WriteThread extends Thread {
		private String path;

		WriteThread(String path) {
			this.path = path;
		}

		@Override
		public void run() {
			long current = System.currentTimeMillis();
			FileOutputStream out = null;
			FileWriter writer = null;
			try {
				out = new FileOutputStream(path);
				// Reported only once the output file exists, so onStart in PcmConvertTask waits
				// for writable output.
				listener.onReady();
				if (writeFrames(out)) {
					// Only a long enough pcm file gets a meta file for reuse.
					if (session.getWriteCursor() > 10000000L) {
						String md5 = Md5Utils.md5(session.getMusic().getMp3Path());
						// Two lines, md5 then length, in the order checkPcmMeta reads them back.
						String metaText = md5 + "\n" + session.getWriteCursor();
						String metaPath = session.getMusic().getRawPath() + ".meta";
						writer = new FileWriter(metaPath);
						writer.write(metaText);
						writer.flush();
						LogUtils.debug(tag, "write pcm meta: " + metaText);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Errors from opening, writing or the meta file end up here and set the
				// converter's writeFailed flag.
				listener.onError();
			} finally {
				IoUtils.closeQuietly(out);
				IoUtils.closeQuietly(writer);
				// Runs on every path, so a reader waiting on the cursor switches to reading to end
				// of file.
				queue.shutdown();
				session.setWriteCursorDone(true);
				LogUtils.debug(tag, "convert cost: " + (System.currentTimeMillis() - current) + " ms");
			}
		}

		private boolean writeFrames(FileOutputStream out) throws IOException {
			long position = 0;
			while (true) {
				ByteFrame frame = queue.take();
				if (frame.type == AbstractFrame.Type.frame) {
					long current = System.currentTimeMillis();
					out.write(frame.pcmData, 0, frame.index);
					long cost = System.currentTimeMillis() - current;
					if (cost > 10) {
						LogUtils.debug(tag, "write pcm time: " + cost + " ms");
					}
					position += frame.index;
					// The cursor is the running byte total; frames of 4096 and 4096 bytes leave it
					// at 8192.
					session.setWriteCursor(position);
					// The writer owns each enqueued frame and returns it to the pool once written.
					AudioFramePool.getInstance().recycle(frame);
				} else {
					if (frame.type == AbstractFrame.Type.complete) {
						LogUtils.debug(tag, "write pcm complete");
						return true;
					} else if (frame.type == AbstractFrame.Type.stop) {
						LogUtils.debug(tag, "write pcm stop");
					} else {
						LogUtils.debug(tag, "" + frame.type.name());
					}
					break;
				}
			}
			// Stop and unknown markers return false, so no meta file is written.
			return false;
		}
	}

	public interface Listener {
		void onReady();

		void onError();
	}
}
