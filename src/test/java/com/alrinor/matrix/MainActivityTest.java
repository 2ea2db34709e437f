/*
 * Robolectric tests of MainActivity, its list adapter and the matrix view it shows. A shadow
 * SurfaceView gives each view its own FrameHolder, which records the text lines drawn on every
 * posted Canvas and the threads that locked one. launch derives the expected rows and columns from
 * the screen size and a 16 dp text size. tap relaunches and clicks a list row to reach the shown
 * view's holder. Tests then fire the surface callbacks by hand and check frame counts, line
 * widths, character sets and the one-row upward shift of the scrolling types.
 */
package com.alrinor.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alrinor.matrix.adapters.TextListAdapter;
import com.alrinor.matrix.utils.DimensionUtils;
import com.alrinor.matrix.widgets.RKMatrixView;
import com.mnsjfzq.jzp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registering the shadow makes every SurfaceView here, RKMatrixView included, hand out a
 * FrameHolder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.DrawableSurfaceView.class)
public class MainActivityTest {

    /** Plays the window's part: hands out a Canvas and keeps the text lines of each posted frame. */
    @Implements(SurfaceView.class)
    public static class DrawableSurfaceView extends ShadowSurfaceView {
        /**
         * One holder per shadow, so each view instance keeps its own frames and callbacks.
         */
        final FrameHolder holder = new FrameHolder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    static class FrameHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * Synchronized because scrolling types post frames from another thread while the test
         * thread polls the size.
         */
        final List<List<String>> frames = Collections.synchronizedList(new ArrayList<>());
        /**
         * Cleared after a surface is made again; a size of 1 afterwards shows one thread was left
         * drawing.
         */
        final Set<Thread> drawers = Collections.synchronizedSet(new HashSet<>());
        /**
         * When set, lockCanvas returns null, as for a surface that cannot be drawn on.
         */
        boolean noSurface;

        @Override
        public Canvas lockCanvas() {
            drawers.add(Thread.currentThread());
            // A 1x1 bitmap is enough, since only the text calls recorded by the shadow canvas are
            // read, never pixels.
            return noSurface ? null : new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            ShadowCanvas shadow = shadowOf(canvas);
            List<String> lines = new ArrayList<>();
            // Each drawText call becomes one line, so a frame is its rows in draw order.
            for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
                lines.add(shadow.getDrawnTextEvent(i).text);
            }
            frames.add(lines);
        }

        void create() {
            // Fires the callbacks the view registered, in place of the window making the surface.
            for (SurfaceHolder.Callback callback : getCallbacks()) {
                callback.surfaceCreated(this);
            }
        }

        void destroy() {
            for (SurfaceHolder.Callback callback : getCallbacks()) {
                callback.surfaceDestroyed(this);
            }
        }
    }

    private MainActivity activity;
    private ListView list;
    private int rows;
    private int columns;

    @Before
    public void launch() {
        // setup runs the activity through to resume, so the list is already the content view.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ListView) content();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int textSize = DimensionUtils.dpToPx(activity, 16.0F);
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        // Integer division drops partial rows: for example, 1920 px tall with 16 dp at density 2.0
        // (32 px) gives 60 rows.
        rows = metrics.heightPixels / textSize;
        columns = (int) (metrics.widthPixels / paint.measureText("0"));
    }

    private View content() {
        // Child 0 of the content frame is whatever setContentView last set.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Taps the row on a freshly launched MainActivity and returns the holder of the view it shows. */
    private FrameHolder tap(int row) {
        // Relaunching makes each tap start from the list, because an earlier tap replaced it.
        launch();
        // The view argument is null; the listener uses only the position.
        list.performItemClick(null, row, row);
        RKMatrixView matrix = (RKMatrixView) content();
        return ((DrawableSurfaceView) Shadow.extract(matrix)).holder;
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    /** Binary frames hold only 0 and 1; character frames the pool's letters, digits, kana, Cyrillic and bopomofo. */
    private void assertLines(List<String> lines, int count, boolean binary) {
        assertEquals(count, lines.size());
        for (String line : lines) {
            assertEquals(columns, line.length());
        }
        String all = String.join("", lines);
        // The binary flag must agree, so a character frame has to contain at least one character
        // other than 0 and 1.
        assertEquals(binary, all.matches("[01]+"));
        for (char c : all.toCharArray()) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
            assertTrue(all, (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || block == Character.UnicodeBlock.HIRAGANA
                    || block == Character.UnicodeBlock.CYRILLIC || block == Character.UnicodeBlock.BOPOMOFO);
        }
    }

    @Test
    public void listShowsTheFourTypesAndReusesRows() {
        String[] names = {"binary", "chars", "binary_text", "chars_text"};
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(list.getAdapter().getView(i, null, list)));
        }
        View row = list.getAdapter().getView(0, null, list);
        // Passing the row back as convertView must return that same View, retitled for position 3.
        assertSame(row, list.getAdapter().getView(3, row, list));
        assertEquals("chars_text", text(row));
        // A null array counts as empty.
        assertEquals(0, new TextListAdapter(activity, null).getCount());
    }

    @Test
    public void stillTypesDrawOneFrame() {
        // Rows 0 and 1 select types 1 and 2, which draw a single frame as soon as the surface is
        // created.
        for (int row = 0; row < 2; row++) {
            FrameHolder holder = tap(row);
            holder.create();
            assertEquals(1, holder.frames.size());
            assertLines(holder.frames.get(0), rows, row == 0);
        }
    }

    private static void awaitFrames(FrameHolder holder, int count) throws InterruptedException {
        // The deadline makes a stalled drawer fail the assertion after five seconds instead of
        // hanging.
        long deadline = System.currentTimeMillis() + 5000;
        while (holder.frames.size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(holder.frames.size() >= count);
    }

    @Test
    public void scrollingTypesMoveUpOneRowAFrameUntilTheSurfaceGoes() throws InterruptedException {
        // Rows 2 and 3 select the scrolling types 3 and 4.
        for (int row = 2; row < 4; row++) {
            FrameHolder holder = tap(row);
            holder.create();
            awaitFrames(holder, 3);
            // Made again at once, the surface is drawn by one thread only.
            holder.destroy();
            holder.create();
            holder.drawers.clear();
            awaitFrames(holder, holder.frames.size() + 5);
            holder.destroy();
            int stopped = holder.frames.size();
            // No frame posted within 100 ms after destroy shows the drawing stopped with the
            // surface.
            Thread.sleep(100);
            assertEquals(stopped, holder.frames.size());
            assertEquals(1, holder.drawers.size());
            for (int i = 1; i < holder.frames.size(); i++) {
                List<String> before = holder.frames.get(i - 1);
                List<String> after = holder.frames.get(i);
                // Scrolling frames hold four lines more than fit the screen.
                assertLines(after, rows + 4, row == 2);
                // Each frame is the previous one with its first line dropped and one new line
                // added at the end.
                assertEquals(before.subList(1, before.size()), after.subList(0, after.size() - 1));
            }
        }
    }

    @Test
    public void nothingIsDrawnWithoutATypeOrASurface() {
        // Without setType, creating the surface draws nothing.
        RKMatrixView untyped = new RKMatrixView(activity);
        FrameHolder holder = ((DrawableSurfaceView) Shadow.extract(untyped)).holder;
        holder.create();
        assertEquals(0, holder.frames.size());

        holder = tap(0);
        // With no canvas to lock, no frame can be posted.
        holder.noSurface = true;
        holder.create();
        assertEquals(0, holder.frames.size());
    }
}
