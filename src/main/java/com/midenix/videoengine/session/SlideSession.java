/*
 * Holds slideshow playback state and its timeline. setImages, play, pause, resume and stop move
 * the Status. Each frame the renderer calls updateFrame with the elapsed time; it walks the images
 * to the slide that should be showing, marks it in or hold, preloads the next image and asks the
 * current effect's transition for the draw items. preloadImage decodes bitmaps on their own
 * threads under a shared memory budget and gives each image a random effect. The image fields are
 * read and written by those loader threads as well as by the rendering thread.
 */
package com.midenix.videoengine.session;

import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.ValidationUtils;
import com.midenix.videoengine.session.bean.SlideDrawItem;
import com.midenix.videoengine.session.bean.SlideEffect;
import com.midenix.videoengine.session.bean.SlideImage;
import com.midenix.videoengine.session.callback.SlideLoadCallback;
import com.midenix.videoengine.utils.ImageMemoryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SlideSession {



    public enum Status {
        idle, prepare, play, pause, stop
    }

    public Status status = Status.idle;

    private Random random = new Random();

    public List<SlideImage> images = new ArrayList<>();

    private SlideImage previousImage, currentImage;

    public List<SlideDrawItem> drawItems;

    public long startTime;

    private long pauseStart;

    /**
     * Total paused time since play; the renderer subtracts it from wall-clock time.
     */
    public long pausedDuration = 0;

    /**
     * Keeps counting up without wrapping; reads take it modulo the list size.
     */
    private int currentIndex;

    /**
     * Timeline time at which the current slide's in phase began.
     */
    private long slideStart;

    public RectF viewport;

    public void setImages(List<SlideImage> images) {
        this.images = images;

        this.status = Status.prepare;
        slideStart = 0;
        currentIndex = 0;
    }

    public void releasePrevious() {
        // With two or fewer images the previous slide comes back soon, so its bitmap is kept;
        // otherwise it is freed each frame and set back to idle so it can be preloaded again.
        if (previousImage != null && images.size() > 2) {
            previousImage.recycle(false);
        }
    }

    public void preloadImage(final SlideImage image, final SlideLoadCallback callback, final int delay) {
        // Only idle images start a load, but every call still picks a new random effect below.
        if (image.status == SlideImage.Status.idle) {
            image.status = SlideImage.Status.prepare;
            new Thread() {
                @Override
                public void run() {
                    // updateFrame passes 1000 ms here and the first image from start passes 0.
                    if (delay > 0) {
                        try {
                            sleep(delay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Checked again after the sleep because stop may have released the image in
                    // the meantime.
                    if (image.status == SlideImage.Status.prepare && image.bitmap == null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // This first decode reads only the dimensions.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(image.path, options);
                        options.inJustDecodeBounds = false;

                        // The target size is the viewport, capped at 360 on each side.
                        float vw = 360, vh = 360;
                        if (viewport != null) {
                            vw = viewport.width() < vw ? viewport.width() : vw;
                            vh = viewport.height() < vh ? viewport.height() : vh;
                        }

                        // Doubles the sample size while half of the sampled size still reaches the
                        // target. For a 1600x1200 file and a 360 target, 800 gives 2 and 400 gives
                        // 4; at 4 the halves are 200 and 150, so the loop stops and the decode is
                        // about 400x300.
                        int scale = 1;
                        while (options.outWidth / scale / 2 >= vw || options.outHeight / scale / 2 >= vh) {
                            scale *= 2;
                        }
                        options.inSampleSize = scale;

                        // A decode happens only while the tracked total is at or below this byte
                        // count. When it is skipped, the image still becomes ready below with a
                        // null bitmap.
                        if (ImageMemoryUtils.INS.usedBytes() <= 2073600L) {
                            image.bitmap = BitmapFactory.decodeFile(image.path, options);
                            if (image.bitmap != null) {
                                ImageMemoryUtils.INS.allocate(image.bitmap.getByteCount());
                            } else {
                                LogUtils.debug("ImageMemoryUtils", "decode fail: " + ImageMemoryUtils.INS.usedBytes());
                            }
                        }
                        else{
                            LogUtils.debug("ImageMemoryUtils", "skip decode: "+ImageMemoryUtils.INS.usedBytes());
                        }
                    }
                    // If stop released the image during loading, the new bitmap is freed instead
                    // of being kept.
                    if (image.status == SlideImage.Status.release) {
                        if (image.bitmap != null) {
                            image.recycle(true);
                        }
                    } else {
                        // Ready is set even when decoding was skipped or failed.
                        image.status = SlideImage.Status.ready;
                        if (callback != null) {
                            callback.onLoaded();
                        }
                    }
                }
            }.start();
        }
        int index = random.nextInt(SlideEffect.values().length);
        image.effect = SlideEffect.values()[index];
    }

    public void play() {
        this.status = Status.play;
        startTime = System.currentTimeMillis();
        pausedDuration = 0;
    }

    public void pause() {
        this.status = Status.pause;
        pauseStart = System.currentTimeMillis();
    }

    public void resume() {
        this.status = Status.play;
        // Each pause is added on resume; for example, pausing at 5000 and resuming at 6200 adds
        // 1200.
        pausedDuration += System.currentTimeMillis() - pauseStart;
    }

    public void stop() {
        this.status = Status.stop;
        // Release status makes any loader still running discard its result.
        for (SlideImage image : images) {
            image.recycle(true);
        }
    }

    public void updateFrame(Long time) {
        // With no images nothing changes and drawItems keeps its previous value.
        if (ValidationUtils.isNonEmptyCollection(images)) {
            // advance slide by slide until the one showing at the given time is reached
            while (true) {
                // Every slide lasts inTime plus holdTime. At time 9000 with slideStart 0 and 4000
                // ms slides, the loop advances twice to slideStart 8000, then marks index 2 as in
                // with progress 0.5.
                int nextIndex = (currentIndex + 1) % images.size();
                SlideImage nextImage = images.get(nextIndex);

                int index = currentIndex % images.size();
                SlideImage image = images.get(index);

                // Runs on each slide change, including slides skipped within one call: it queues
                // the following image's load, shifts current to previous and resets both so their
                // next draw uploads again.
                if (currentImage != image) {
                    preloadImage(nextImage, null, 1000);
                    previousImage = currentImage;
                    currentImage = image;
                    if (previousImage != null) {
                        previousImage.reset();
                    }
                    currentImage.reset();
                }

                // inTime is the divisor for progress, so it must not be zero.
                if (time < slideStart + image.effect.inTime) {
                    image.status = SlideImage.Status.in;
                    image.progress = (time - slideStart) * 1f / image.effect.inTime;
                    break;
                } else if (time < slideStart + image.effect.inTime + image.effect.holdTime) {
                    image.status = SlideImage.Status.hold;
                    break;
                } else {
                    slideStart += (image.effect.inTime + image.effect.holdTime);
                    currentIndex += 1;
                }
            }

            // The previous image is null while the first slide shows.
            drawItems = currentImage.effect.effectHandler.buildFrames(viewport, currentImage, previousImage);
        }
    }

}
