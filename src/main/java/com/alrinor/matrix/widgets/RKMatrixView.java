/*
 * Fills a SurfaceView with green-on-black rows of random text, either as a single static frame or
 * as continuously scrolling rows. init sizes the grid from the display metrics and the text width,
 * and setType picks the mode. surfaceCreated raises the running flag and dispatches through
 * startDrawing. Static modes paint one frame on the calling thread. Scrolling modes start a worker
 * thread whose run loop redraws the lines buffer about every 30 ms until surfaceDestroyed clears
 * running and joins it.
 */
package com.alrinor.matrix.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alrinor.matrix.utils.DimensionUtils;

import java.util.ArrayList;

public class RKMatrixView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Pool that randomChars samples from, with equal chance for each position; set once in init.
     */
    private String charPool;
    private int textSize;
    private int backgroundColor;
    private int columns;
    private int rows;
    /**
     * Scroll buffer of rows+4 strings. It is built on the first scroll frame and then shifted by
     * one row every frame.
     */
    private ArrayList<String> lines;
    private int screenWidth;
    private int screenHeight;
    private int type; // 1：binary；2：chars；3：binary_text；4：chars_text
    private SurfaceHolder holder;
    /**
     * Written by the surface callbacks on the UI thread and read by the worker's loop, so it is
     * volatile and the loop sees the stop.
     */
    private volatile boolean running;
    private Thread thread;
    private Paint paint;

    public RKMatrixView(Context context) {
        super(context);
        init();
    }

    public RKMatrixView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 随机生成长度为length，仅有0和1的字符串
     */
    private String randomBits(int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Math.random()*1000 gives 0..999 and its parity is the bit, e.g. 0.4567 becomes 456,
            // which gives bit 0.
            int bit = (int) (Math.random() * 1000) % 2;
            builder.append(bit);
        }
        return builder.toString();
    }

    /**
     * 随机生成长度为length的由字符池中的字符组成的字符串
     */
    private String randomChars(int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Math.random() is below 1, so the index stays within 0..length-1.
            int index = (int) (Math.random() * charPool.length());
            builder.append(charPool.charAt(index));
        }
        return builder.toString();
    }

    private void init() {
        // 进行一些初始化设置
        charPool = "abcdefghijklmnopqrstuvwxyz1234567890\u3041\u3045\u3047\u3049\u304b\u304d\u304f\u3051\u3053\u3093\u3090\u3068\u3066\u3063\u3064\u3061\u305d\u305f\u305b\u3059\u3055\u3057\u306a\u306b\u306c\u306d\u306e\u306f\u3072\u3075\u3078\u307b\u3091\u3092\u308e\u3087\u3085\u3083\u3082\u3081\u307f\u3080\u307e\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u0445\u0444\u0443\u0442\u0441\u0440\u043f\u043e\u043d\u043c\u043b\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f\u3106\u310a\u310d\u3110\u3114\u3117\u3127\u311b\u311f\u3123\u3124\u3120\u311c\u3128\u3118\u3115\u3111\u310b\u3107\u3108\u310c\u310f\u3112\u3116\u3119\u3129\u311d\u3121\u3125";
        textSize = DimensionUtils.dpToPx(getContext(), 16.0F);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        holder = getHolder();
        holder.addCallback(this);
        paint = new Paint();
        paint.setColor(Color.parseColor("#00FF00"));
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        backgroundColor = Color.parseColor("#000000");
        // Uses the width of "0" as the width of every character, e.g. a 1080-pixel screen with a
        // 20-pixel glyph gives 54 columns.
        float charWidth = paint.measureText("0");
        columns = (int) (screenWidth / charWidth);
        // textSize serves as the line height, e.g. textSize 48 on a 1920-pixel screen gives 40
        // rows.
        rows = screenHeight / textSize;
    }

    private void drawBinary() {
        try {
            Canvas canvas = holder.lockCanvas();
            canvas.drawColor(backgroundColor);

            for (int i = 0; i < rows; i++) {
                String text = randomBits(columns);
                // A baseline at (i+1)*textSize keeps the first row's glyphs below the top edge;
                // with textSize 48, row 0 sits at 48 and row 1 at 96.
                canvas.drawText(text, 0, (i + 1) * textSize, paint);
            }

            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawChars() {
        try {
            Canvas canvas = holder.lockCanvas();
            canvas.drawColor(backgroundColor);

            for (int i = 0; i < rows; i++) {
                String text = randomChars(columns);
                canvas.drawText(text, 0, (i + 1) * textSize, paint);
            }

            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scrollBinary() {
        if (lines == null) {
            // 初始化lines
            lines = new ArrayList<String>();
            // The four rows beyond the screen height extend past the bottom edge.
            for (int i = 0; i < rows + 4; i++) {
                String text = randomBits(columns);
                lines.add(text);
            }
        }

        try {
            Canvas canvas = holder.lockCanvas();
            canvas.drawColor(backgroundColor);

            for (int i = 0, size = lines.size(); i < size; i++) {
                String text = lines.get(i);
                // Subtracting half a row raises each baseline, e.g. textSize 48 puts row 0 at 24
                // and row 1 at 72, so the top row is partly cut off.
                canvas.drawText(text, 0, (i + 1) * textSize - 0.5f * textSize, paint);
            }

            // Dropping the head and appending a fresh row makes the next frame show every row one
            // line higher, which is the scroll step.
            lines.remove(0);
            String text = randomBits(columns);
            lines.add(text);

            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scroll as scrollBinary, except that new rows come from randomChars.
     */
    private void scrollChars() {
        if (lines == null) {
            // 初始化lines
            lines = new ArrayList<String>();
            for (int i = 0; i < rows + 4; i++) {
                String text = randomChars(columns);
                lines.add(text);
            }
        }

        try {
            Canvas canvas = holder.lockCanvas();
            canvas.drawColor(backgroundColor);

            for (int i = 0, size = lines.size(); i < size; i++) {
                String text = lines.get(i);
                canvas.drawText(text, 0, (i + 1) * textSize - 0.5f * textSize, paint);
            }

            lines.remove(0);
            String text = randomChars(columns);
            lines.add(text);

            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Types 1 and 2 draw one frame on the calling thread and return. Types 3 and 4 hand drawing to
     * a new worker thread. Any other type, including the default 0, draws nothing.
     */
    public void startDrawing() {
        // 选择绘制类型
        switch (type) {
            case 1:
                drawBinary();
                break;
            case 2:
                drawChars();
                break;
            case 3:
            case 4:
                thread = new Thread(this);
                thread.start();
                break;
            default:
                break;
        }
    }

    @Override
    public void run() {
        // 卷轴游动，每帧至少间隔30ms
        while (running) {
            long timeStart = System.currentTimeMillis();
            // Type 3 scrolls bits, and every other type that reaches this loop scrolls characters.
            if (type == 3)
                scrollBinary();
            else
                scrollChars();
            long timeEnd = System.currentTimeMillis();
            long duration = timeEnd - timeStart;
            // Sleeps away the rest of the 30 ms budget, e.g. a 12 ms frame sleeps 18 ms, while a
            // frame of 30 ms or more goes straight to the next one.
            if (duration < 30) {
                try {
                    Thread.sleep(30 - duration);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * startDrawing reads type when the surface is created, so the type must be set before the
     * surface appears for the mode to take effect.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // running must be true before startDrawing, because the worker's loop exits at once if it
        // reads false.
        running = true;
        startDrawing();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Waits for the draw thread to finish its frame, so none touches the destroyed surface and a
        // new surface gets a single thread.
        running = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Clearing the reference means a later destroy with no worker skips the join.
            thread = null;
        }
    }
}
