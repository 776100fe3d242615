package processing.core;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.FontRenderer;
import unnamed.GameCanvas;
import unnamed.WrappedException;

/**
 * Joins a sketch to the MIDP runtime: startApp shows a full-screen GameCanvas, whose showNotify
 * starts the frame loop. The loop calls b() once, then for each frame hands on the queued key
 * presses to d() and draws a frame with c(). Drawing calls are handed to the canvas.
 */
public abstract class PMIDlet extends MIDlet implements Runnable {

    /**
     * Milliseconds the loop pauses between frames.
     */
    private static final int FRAME_PAUSE = 20;

    /** Character of the last key pressed. */
    public char a;
    /** Game action of the last key pressed. */
    public int b;
    /** Canvas width and height. */
    public int c, d;

    private GameCanvas canvas;
    private Thread thread;
    private volatile boolean running;
    private final Vector events = new Vector();
    private final Random random = new Random();

    /** Setup, called once before the first frame. */
    public abstract void b();

    /** Draws one frame. */
    public abstract void c();

    /** Key pressed; a and b hold the key. */
    public abstract void d();

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
            canvas.setFullScreenMode(true);
            c = canvas.getWidth();
            d = canvas.getHeight();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }

    /** Starts the frame loop, once. */
    public final void a() {
        if (thread == null) {
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    public final void run() {
        b();
        while (running) {
            while (events.size() > 0) {
                int[] event = (int[]) events.elementAt(0);
                events.removeElementAt(0);
                // 1 is a key press; the sketch handles no other event.
                if (event[0] == 1) {
                    a = (char) event[1];
                    b = canvas.getGameAction(event[1]);
                    d();
                }
            }
            canvas.resetTransform();
            c();
            canvas.repaint();
            try {
                Thread.sleep(FRAME_PAUSE);
            } catch (InterruptedException e) {
            }
        }
    }

    /** Queues an event from the canvas (codes in GameCanvas.keyPressed). */
    public final void a(byte type, int keyCode, Object o) {
        events.addElement(new int[] {type, keyCode});
    }

    // --- Drawing ---

    public final void a(int gray) {
        canvas.background(gray);
    }

    public final void b(int color) {
        canvas.stroke(color);
    }

    public final void c(int color) {
        canvas.fill(color);
    }

    public final void a(int r, int g, int b) {
        canvas.fillRgb(r, g, b);
    }

    public final void b(int r, int g, int b) {
        canvas.strokeRgb(r, g, b);
    }

    public final void e() {
        canvas.noFill();
    }

    public final void a(int x, int y, int w, int h) {
        canvas.rect(x, y, w, h);
    }

    public final void a(String text, int x, int y) {
        canvas.text(text, x, y);
    }

    public final void a(FontRenderer font) {
        canvas.setFont(font);
    }

    public final FontRenderer f() {
        return new FontRenderer(Font.getDefaultFont());
    }

    // --- Random numbers ---

    /** 0 to n - 1. */
    public final int d(int n) {
        return random.nextInt(n);
    }

    /** low to high inclusive. */
    public final int a(int low, int high) {
        return low + random.nextInt(high - low + 1);
    }

    // --- Strings and arrays ---

    public static final int b(String s) {
        return Integer.parseInt(s);
    }

    public static final String a(String[] lines, String separator) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(lines[i]);
        }
        return sb.toString();
    }

    /** A new array holding values and then value. */
    public static final int[] a(int[] values, int value) {
        int[] result = new int[values.length + 1];
        System.arraycopy(values, 0, result, 0, values.length);
        result[values.length] = value;
        return result;
    }

    // --- Storage: a record store named after the file, one record a line ---

    /** The lines stored under name; none when the store does not exist. */
    public final String[] a(String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            // Stores are written whole by a(String, String[]), so record IDs run 1 to n.
            String[] lines = new String[store.getNumRecords()];
            for (int i = 0; i < lines.length; i++) {
                byte[] data = store.getRecord(i + 1);
                // An empty record reads back as null.
                lines[i] = data == null ? "" : new String(data);
            }
            return lines;
        } catch (RecordStoreNotFoundException e) {
            return new String[0];
        } catch (RecordStoreException e) {
            throw new WrappedException("Cannot read " + name, e);
        } finally {
            close(store);
        }
    }

    /** Replaces the records of the store name with lines. */
    public final void a(String name, String[] lines) {
        RecordStore store = null;
        try {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (RecordStoreNotFoundException e) {
            }
            store = RecordStore.openRecordStore(name, true);
            for (int i = 0; i < lines.length; i++) {
                byte[] data = lines[i].getBytes();
                store.addRecord(data, 0, data.length);
            }
        } catch (RecordStoreException e) {
            throw new WrappedException("Cannot write " + name, e);
        } finally {
            close(store);
        }
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }
}
