// Stand-in for android-gif-drawable, whose native library cannot run here: it reads the frame
// count and delays from the gif, draws the first frame, and steps through the frames on the main
// thread, stopping after the set number of loops (0 = endless).
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GifDrawable extends Drawable implements Animatable {
    private final Bitmap bitmap;
    private final List<Integer> delays = new ArrayList<>();
    private final List<AnimationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts at 0, so the gif plays endlessly unless setLoopCount is called; the library instead
     * takes the loop count stored in the gif.
     */
    private int loopCount = 0;
    private int loops = 0;
    private int frame = 0;
    private boolean running = false;

    public GifDrawable(Resources res, int id) {
        byte[] data;
        try (InputStream in = res.openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            data = out.toByteArray();
        } catch (IOException e) {
            throw new Resources.NotFoundException("gif " + id);
        }
        ReadFrames(data);
        // Only the first frame is decoded, and draw always shows it, whereas the library renders
        // the current frame.
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // like the library, an inflated gif plays from the start
        start();
    }

    // Walks the gif blocks: each image descriptor is a frame, its delay from the graphic control
    // extension before it (in 1/100 s).
    private void ReadFrames(byte[] d) {
        int pos = 13, delay = 100;
        if ((d[10] & 0x80) != 0)
            pos += 3 * (1 << ((d[10] & 7) + 1));
        while (pos < d.length && d[pos] != 0x3B) {
            if (d[pos] == 0x21) {
                if ((d[pos + 1] & 0xFF) == 0xF9)
                    delay = Math.max(20, ((d[pos + 4] & 0xFF) | (d[pos + 5] & 0xFF) << 8) * 10);
                pos = SkipSubBlocks(d, pos + 2);
            } else if (d[pos] == 0x2C) {
                delays.add(delay);
                int flags = d[pos + 9];
                pos += 10;
                if ((flags & 0x80) != 0)
                    pos += 3 * (1 << ((flags & 7) + 1));
                pos = SkipSubBlocks(d, pos + 1);
            } else {
                throw new IllegalArgumentException("Not a gif");
            }
        }
    }

    private static int SkipSubBlocks(byte[] d, int pos) {
        while (d[pos] != 0)
            pos += (d[pos] & 0xFF) + 1;
        return pos + 1;
    }

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            frame++;
            if (frame == delays.size()) {
                loops++;
                if (loopCount != 0 && loops >= loopCount) {
                    frame = delays.size() - 1;
                    running = false;
                    // Listeners hear only when the last of a finite number of loops ends; the
                    // library calls them after every loop.
                    for (AnimationListener listener : new ArrayList<>(listeners))
                        listener.onAnimationCompleted(loops - 1);
                    return;
                }
                frame = 0;
            }
            invalidateSelf();
            handler.postDelayed(this, delays.get(frame));
        }
    };

    @Override
    public void start() {
        if (running)
            return;
        running = true;
        loops = 0;
        frame = 0;
        handler.postDelayed(nextFrame, delays.get(0));
    }

    @Override
    public void stop() {
        running = false;
        handler.removeCallbacks(nextFrame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public int getNumberOfFrames() {
        return delays.size();
    }

    public void seekToFrame(int frameIndex) {
        frame = frameIndex;
        invalidateSelf();
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null)
            canvas.drawBitmap(bitmap, null, getBounds(), null);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap == null ? -1 : bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap == null ? -1 : bitmap.getHeight();
    }

    /**
     * Alpha and color filter are ignored here, while the library applies them when drawing.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
