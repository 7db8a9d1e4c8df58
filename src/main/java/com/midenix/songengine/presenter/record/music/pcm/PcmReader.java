/*
 * Serves a pcm file as an AudioSource while the file may still be being written. open starts a
 * ReadThread that fills a queue with frames read from a RandomAccessFile, and nextFrame blocks on
 * that queue and returns null at the end marker. Until the session's write cursor is done, the
 * thread reads only whole frames below the cursor and keeps up to 30 queued. After that it keeps
 * up to 10 queued and reads to end of file. The lock serializes file reads with close and seek,
 * and the reading flag ends the thread.
 */
package com.midenix.songengine.presenter.record.music.pcm;

import com.midenix.songengine.factory.AudioFramePool;
import com.midenix.songengine.session.AudioSession;
import com.midenix.songengine.session.bean.AbstractFrame;
import com.midenix.songengine.session.bean.ByteFrame;
import com.midenix.songengine.session.bean.Music;
import com.midenix.songengine.source.AudioSource;
import com.midenix.songengine.utils.IoUtils;
import com.midenix.songengine.utils.LogUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.LinkedBlockingQueue;

public class PcmReader implements AudioSource {
	private static final String tag = PcmReader.class.getSimpleName();

	private LinkedBlockingQueue<ByteFrame> frames;
	private RandomAccessFile file;
	/**
	 * Byte offset of the next read, moved by seek and by each read and compared against the write
	 * cursor.
	 */
	private long position;
	private AudioSession session;
	private int frameSize;
	private Music music;
	private int userType;
	private ReadThread reader;
	private final Object lock=new Object();
	/**
	 * Cleared by close or at end of file; seek uses it to decide whether a new thread is needed.
	 */
	private volatile boolean reading=false;

	public PcmReader(AudioSession session, Music music, int frameSize, int userType) {
		this.session = session;
		this.music = music;
		this.userType = userType;
		this.frameSize = frameSize;
	}

	@Override
	public boolean open(String path) {
		try {
			file = new RandomAccessFile(path, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		frames = new LinkedBlockingQueue<>();
		reader = new ReadThread();
		reading=true;
		reader.start();
		return true;
	}

	@Override
	public ByteFrame nextFrame() {
		try {
			ByteFrame frame = frames.take();
			// The complete marker, like any non-frame type, maps to null to tell the caller the
			// data has ended.
			return frame.type == AbstractFrame.Type.frame ? frame : null;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void close() {
		synchronized (lock) {
			IoUtils.closeQuietly(file);
			// A null file makes readChunk return at once if the thread is still looping.
			file=null;
			reading=false;
		}
	}

	@Override
	public void seek(long byteOffset) {
		try {
			// After end of file the old thread is finishing; joining it first keeps two threads
			// from reading at once.
			if (!reading && reader != null) {
				reader.join();
			}
			synchronized (lock){
				position = byteOffset;
				if(file!=null){
					file.seek(byteOffset);
				}
				// Frames already queued came from the old position and are dropped.
				frames.clear();
				// After close the file is null, so seeking never restarts reading.
				if (!reading && file != null) {
					reading=true;
					reader = new ReadThread();
					reader.start();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public long toTime(long byteOffset) {
		return music.bytesToDuration(byteOffset);
	}

	@Override
	public long toByteOffset(long millis) {
		return music.durationToBytes(millis);
	}

	private class ReadThread extends Thread{
		@Override
		public void run() {
			while (reading) {
				if (session.isWriteCursorDone()) {
					// Example: once writing is done, the thread reads while fewer than 10 frames
					// wait and otherwise sleeps 100 ms.
					if (frames.size() < 10) {
						synchronized (lock){
							readChunk();
						}
					} else {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					// While the file is still being written, read only what is already there.
					if (position + frameSize <= session.getWriteCursor() && frames.size() < 30) {
						synchronized (lock){
							readChunk();
						}
					} else {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		private void readChunk(){
			if(file==null){
				return;
			}
			ByteFrame frame = (ByteFrame) AudioFramePool.getInstance().obtain(frameSize, userType);
			try {
				long current=System.currentTimeMillis();
				// Reads up to frame.index bytes into the pooled buffer, then index records how
				// many arrived, so the last frame may be shorter.
				int count = file.read(frame.pcmData, 0, frame.index);
				if (count > 0) {
					frame.index = count;
					long cost=System.currentTimeMillis()-current;
					if(cost>10){
						LogUtils.debug(tag, "read pcm time: "+cost+" ms");
					}
					// Advancing position here keeps the write-cursor check in run aligned with
					// what has been read.
					position += count;
					frames.put(frame);
				} else {
					// A count of 0 or -1 means end of file, so the complete marker is queued and
					// the loop ends.
					frame = new ByteFrame();
					frame.type = AbstractFrame.Type.complete;
					frames.put(frame);
					reading=false;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
