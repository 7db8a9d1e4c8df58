/*
 * Decodes the session's source audio into a raw pcm file, and skips the work when a meta file
 * shows that an earlier conversion still matches. run() starts a PcmWriter thread, then pulls
 * decoded frames from a CodecAudioSource on the calling thread and enqueues them. This goes on
 * until the source ends, the writer reports an error, or requestStop is called; a final complete
 * or stop frame then tells the writer how to finish. onStart fires once, after both the decoder
 * and the writer's output file have opened, whichever happens last, guarded by the shared
 * SyncState.
 */
package com.midenix.songengine.presenter.record.music.pcm;

import com.midenix.songengine.factory.debugger.FrameFactoryMemoryDebugger;
import com.midenix.songengine.session.AudioSession;
import com.midenix.songengine.session.bean.AbstractFrame;
import com.midenix.songengine.session.bean.ByteFrame;
import com.midenix.songengine.codec.CodecAudioSource;
import com.midenix.songengine.utils.IoUtils;
import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.Md5Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class PcmConvertTask implements Runnable {
	private static final String tag = PcmConvertTask.class.getSimpleName();
	private AudioSession session;
	/**
	 * Set on the writer's thread and read by the decode loop, hence volatile.
	 */
	private volatile boolean writeFailed = false;
	private volatile boolean stopRequested = false;
	private final SyncState syncState = new SyncState();
	private Callback callback;

	public PcmConvertTask(AudioSession session, Callback callback) {
		this.session = session;
		this.callback = callback;
	}

	@Override
	public void run() {
		// On a cache hit checkPcmMeta has already marked the write cursor done, so no writer
		// starts and onStart never fires, only onDone.
		if (checkPcmMeta()) {
			callback.onDone();
			return;
		}

		PcmWriter writer = new PcmWriter(session, new PcmWriter.Listener() {
			@Override
			public void onReady() {
				// Runs on the writer's thread and may race with decoderReady being set here;
				// notifyIfReady's lock lets only one of them fire onStart.
				syncState.writerReady = true;
				notifyIfReady();
			}

			@Override
			public void onError() {
				writeFailed = true;
			}
		});
		writer.start();

		CodecAudioSource reader = new CodecAudioSource(session.getMusic(), FrameFactoryMemoryDebugger.USER.PcmConvert_MediaCodecAudioDecoder.ordinal());
		if (reader.open(session.getMusic().getMp3Path())) {
			syncState.decoderReady = true;
			notifyIfReady();

			while (true) {
				ByteFrame frame = reader.nextFrame();
				if (frame == null) {
					break;
				}
				// Checked only after a frame was read, so the frame read on this pass is dropped,
				// not enqueued.
				if (writeFailed) {
					callback.onError("writer error");
					break;
				}
				if (stopRequested) {
					break;
				}
				writer.enqueue(frame);
			}
			// The writer blocks until this marker arrives; complete lets it write the meta file,
			// stop ends it without one.
			ByteFrame frame = new ByteFrame();
			if (stopRequested) {
				frame.type = AbstractFrame.Type.stop;
			} else {
				frame.type = AbstractFrame.Type.complete;
			}
			writer.enqueue(frame);
		} else {
			// The writer thread is already running, so the stop frame is still needed to end it
			// and mark the write cursor done.
			callback.onError("decoder error");
			ByteFrame frame = new ByteFrame();
			frame.type = AbstractFrame.Type.stop;
			writer.enqueue(frame);
		}

		reader.close();
	}

	// The meta file holds the md5 of the source file and the length of the converted pcm file.
	private boolean checkPcmMeta() {
		LogUtils.debug(tag, "check pcm meta");
		boolean pass = false;
		File rawFile = new File(session.getMusic().getRawPath());
		File metaFile = new File(session.getMusic().getRawPath() + ".meta");
		// Without both files there is nothing to reuse, and a leftover meta file is deleted so it
		// never pairs with a later raw file.
		if (!rawFile.exists() || !metaFile.exists()) {
			LogUtils.debug(tag, "check pcm meta: " + pass);
			metaFile.delete();
			return pass;
		}
		String musicPcmMd5 = Md5Utils.md5(session.getMusic().getMp3Path());

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(metaFile));
			String md5 = reader.readLine();
			// A missing or non-numeric second line throws, leaving pass false so the meta file is
			// deleted below.
			long fileLength = Long.parseLong(reader.readLine());
			LogUtils.debug(tag, "musicPcmMd5: " + musicPcmMd5 + ", md5: " + md5 + ", rawFile.length(): " + rawFile.length() + ", fileLength: " + fileLength);
			// Example: meta "abc" / 12000000 with a 12000000-byte raw file and md5 "abc" passes,
			// setting the cursor to 12000000 and done.
			if (musicPcmMd5.equals(md5) && rawFile.length() == fileLength) {
				pass = true;
				session.setWriteCursor(fileLength);
				session.setWriteCursorDone(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(reader);
		}
		LogUtils.debug(tag, "check pcm meta: " + pass);
		if (!pass) {
			metaFile.delete();
		}
		return pass;
	}

	// Reports the start once both the decoder and the writer are ready.
	private void notifyIfReady() {
		// started keeps a second ready signal from firing onStart again.
		synchronized (syncState) {
			if (syncState.decoderReady && syncState.writerReady && !syncState.started) {
				syncState.started = true;
				callback.onStart();
			}
		}
	}

	public void requestStop() {
		// Seen by the decode loop only between frames, so a pending nextFrame finishes first.
		stopRequested = true;
	}

	private class SyncState {
		private boolean decoderReady = false;
		private boolean writerReady = false;
		private boolean started = false;
	}

	public interface Callback {
		void onStart();

		void onDone();

		void onError(String errorMsg);
	}
}
