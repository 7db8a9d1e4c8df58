package com.midenix.videoengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.opengl.GLSurfaceView;

import com.midenix.videoengine.render.SlideRenderer;
import com.midenix.videoengine.session.SlideSession;
import com.midenix.videoengine.session.bean.Filter;
import com.midenix.videoengine.session.bean.SlideDrawItem;
import com.midenix.videoengine.session.bean.SlideEffect;
import com.midenix.videoengine.session.bean.SlideImage;
import com.midenix.videoengine.utils.ImageMemoryUtils;
import com.midenix.videoengine.view.SlideGlSurfaceView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlideShowTest {

    // The transitions keep the corners of the first viewport they see, so every test uses this one.
    private static final RectF VIEWPORT = new RectF(0, 0, 400, 200);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String imageFile(int width, int height) throws Exception {
        File file = folder.newFile();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    private static List<SlideImage> slides(String... paths) {
        List<SlideImage> images = new ArrayList<>();
        for (String path : paths) {
            SlideImage image = new SlideImage();
            image.path = path;
            images.add(image);
        }
        return images;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void viewDecodesTheFirstSlideDownscaledThenPlaysPausesAndReleases() throws Exception {
        long before = ImageMemoryUtils.INS.usedBytes();
        SlideGlSurfaceView view = new SlideGlSurfaceView(RuntimeEnvironment.getApplication(), null);
        // what onSurfaceCreated sets on a device, where the surface comes before the slides
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        view.setSlides(Arrays.asList(imageFile(1000, 800), imageFile(300, 300)));

        await(() -> view.getRenderMode() == GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        // only the first slide is decoded, at inSampleSize 2 so that it fits 360 px: 500 x 400 ARGB
        assertEquals(500 * 400 * 4, ImageMemoryUtils.INS.usedBytes() - before);

        view.pause();
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
        view.resume();
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
        view.release();
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
        assertEquals(before, ImageMemoryUtils.INS.usedBytes());
    }

    @Test
    public void slideIsNotDecodedOverTheMemoryBudget() throws Exception {
        SlideImage image = slides(imageFile(100, 100)).get(0);
        CountDownLatch loaded = new CountDownLatch(1);
        ImageMemoryUtils.INS.allocate(2073601);
        try {
            new SlideSession().preloadImage(image, loaded::countDown, 0);
            assertTrue(loaded.await(5, TimeUnit.SECONDS));
        } finally {
            ImageMemoryUtils.INS.free(2073601);
        }
        assertNull(image.bitmap);
        assertEquals(SlideImage.Status.ready, image.status);
    }

    /**
     * The draw items of the second slide a quarter into its 2 s transition, with the first slide
     * as the previous image.
     */
    private static List<SlideDrawItem> secondSlideAt(SlideEffect effect, long time, List<SlideImage> images) {
        for (SlideImage image : images) {
            // loaded already, so that no loader thread starts
            image.status = SlideImage.Status.ready;
        }
        images.get(0).effect = effect;
        SlideSession session = new SlideSession();
        session.viewport = VIEWPORT;
        session.setImages(images);
        session.updateFrame(0L);
        images.get(1).effect = effect;
        session.updateFrame(time);
        return session.drawItems;
    }

    private static void assertItem(SlideDrawItem item, SlideImage image, float scale, float leftTopX, float leftTopY) {
        assertSame(image, item.image);
        assertEquals(scale, item.scale, 1e-4f);
        assertEquals(leftTopX, item.vertices[0], 1e-4f);
        assertEquals(leftTopY, item.vertices[1], 1e-4f);
    }

    @Test
    public void eachTransitionPosesBothSlidesOverTime() {
        // {effect, index of the moving slide (1 current, 0 previous), its scale, its left-top x and
        // y in device coordinates}; the viewport is 400 x 200, the progress 0.25
        Object[][] expected = {
                {SlideEffect.leftMoveIn, 1, 1f, -2.5f, 1f},
                {SlideEffect.rightMoveIn, 1, 1f, 0.5f, 1f},
                {SlideEffect.topMoveIn, 1, 1f, -1f, 2.5f},
                {SlideEffect.bottomMoveIn, 1, 1f, -1f, -0.5f},
                {SlideEffect.scaleFadeOut, 0, 0.75f, -1.05f, 1.05f},
                // a quarter of the turn left to upright, at a quarter of the size
                {SlideEffect.rotateScaleIn, 1, 0.25f, 0.125f, 0.5f},
                {SlideEffect.rotateScaleOut, 0, 0.75f, -0.375f, -1.5f},
        };
        for (Object[] row : expected) {
            SlideEffect effect = (SlideEffect) row[0];
            List<SlideImage> images = slides("a", "b");
            List<SlideDrawItem> items = secondSlideAt(effect, 4500, images);
            assertEquals(SlideImage.Status.in, images.get(1).status);
            assertEquals(2, items.size());
            int moving = (Integer) row[1];
            // the moving slide is drawn on top; the other one fills the viewport
            assertItem(items.get(1), images.get(moving), (Float) row[2], (Float) row[3], (Float) row[4]);
            assertItem(items.get(0), images.get(1 - moving), 1, -1, 1);
            assertEquals(-1, items.get(0).vertices[3], 1e-4f);
            assertEquals(-1, items.get(0).vertices[4], 1e-4f);
            assertEquals(1, items.get(0).vertices[9], 1e-4f);
            assertEquals(-1, items.get(0).vertices[10], 1e-4f);
        }

        // the previous slide breaks into two masked halves that move apart
        List<SlideImage> images = slides("a", "b");
        List<SlideDrawItem> items = secondSlideAt(SlideEffect.blockBreakOut, 4500, images);
        assertEquals(3, items.size());
        assertItem(items.get(0), images.get(1), 1, -1, 1);
        assertItem(items.get(1), images.get(0), 0.75f, -0.5f, 1);
        assertEquals(Filter.mask010, items.get(1).filter);
        assertItem(items.get(2), images.get(0), 0.75f, -1.5f, 1);
        assertEquals(Filter.mask101, items.get(2).filter);

        // after the transition the slide holds alone in the viewport
        images = slides("a", "b");
        items = secondSlideAt(SlideEffect.leftMoveIn, 6500, images);
        assertEquals(SlideImage.Status.hold, images.get(1).status);
        assertEquals(1, items.size());
        assertItem(items.get(0), images.get(1), 1, -1, 1);
    }

    @Test
    public void frameLoopAdvancesToTheNextSlideAndFreesThePrevious() throws Exception {
        List<SlideImage> images = slides(imageFile(400, 200), imageFile(200, 400), imageFile(300, 300));
        SlideSession session = new SlideSession();
        session.viewport = VIEWPORT;
        session.setImages(images);
        // as SlideSurfaceRenderer.start does: play once the first slide is loaded
        CountDownLatch loaded = new CountDownLatch(1);
        session.preloadImage(images.get(0), loaded::countDown, 0);
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        session.play();
        SlideRenderer renderer = new SlideRenderer(RuntimeEnvironment.getApplication(), session);
        try {
            renderer.drawFrame();
            assertEquals(SlideImage.Status.in, images.get(0).status);
            assertTrue(images.get(0).drawn);
            assertEquals(1, session.drawItems.size());

            // the frame loop has started loading the next slide; let it finish, then move the
            // clock half a second into the second slide
            await(() -> images.get(1).status == SlideImage.Status.ready);
            // fixes the random pick, so that the masked draw runs too
            images.get(1).effect = SlideEffect.blockBreakOut;
            session.startTime = System.currentTimeMillis() - 4500 - session.pausedDuration;
            renderer.drawFrame();

            assertEquals(SlideImage.Status.in, images.get(1).status);
            assertTrue(images.get(1).drawn);
            assertNotNull(images.get(1).bitmap);
            assertEquals(3, session.drawItems.size());
            // with more than two slides the previous one is freed once it is on its texture
            assertTrue(images.get(0).drawn);
            assertNull(images.get(0).bitmap);
        } finally {
            session.stop();
        }
    }
}
