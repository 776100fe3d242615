/*
 * Drawing calls paint into an off-screen image through its Graphics g, and paint only copies that
 * image, so the screen changes only when paint runs. Colours are packed ARGB ints; background,
 * stroke and fill read a value with a zero top byte that is at most rangeR as a gray level, and
 * anything else as a packed colour. Key and pointer events go to midlet.a with a byte event code.
 * showNotify rebuilds the image when the canvas size changes. Text needs setFont first, and text
 * containing '\n' goes through wrapText, then drawLines.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import processing.core.PMIDlet;

public final class GameCanvas extends Canvas {

    /**
     * Static, so all GameCanvas instances share one image; the constructor and showNotify each
     * replace it with one sized to the canvas.
     */
    private static Image buffer;
    
    private PMIDlet midlet;
    private boolean hidden;

    /**
     * Graphics of the off-screen image, not of the screen; drawLines and resetTransform change its
     * translation and clip.
     */
    private Graphics g;
    
    private int canvasWidth;
    private int canvasHeight;
    
    private int state;
    private boolean colorScaled;
    /**
     * Upper bound that each colour component is clamped to, 255 here; rangeR also decides whether
     * an int is read as gray.
     */
    private int rangeR;
    private int rangeG;
    private int rangeB;
    private int rangeA;
    
    private boolean strokeOn;
    private int strokeColor;
    private boolean fillOn;
    private int fillColor;
    /**
     * 0 centres the rect on x,y, 3 reads w,h as a corner, and any other value, including the
     * starting 2, uses x,y as the top-left corner.
     */
    private int rectMode;
    /**
     * Saved translation and clip, six ints per entry: translate x, y, then clip x, y, width,
     * height.
     */
    private int[] stack;
    private int stackSize;
    
    private FontRenderer font;
    private int textAlign;
    private int leading;
    
    public GameCanvas(PMIDlet midlet) {
        this.midlet = midlet;
        
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        
        buffer = Image.createImage(canvasWidth, canvasHeight);
        g = buffer.getGraphics();
        
        state = 0;
        colorScaled = true;
        rangeR = rangeG = rangeB = rangeA = 255;
        
        strokeColor = 0;
        strokeOn = true;
        fillColor = 0xffffff;
        fillOn = true;
        
        rectMode = 2;
        stack = new int[6];
        textAlign = 2;
        // 0xc8 is 200, no more than rangeR, so it is a gray: packGray(200, 255) gives 0xFFC8C8C8,
        // and the image starts filled with it.
        background(0xc8);
    }

    protected final void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    protected final void keyPressed(int keyCode) {
        midlet.a((byte) 1, keyCode, null);
    }

    protected final void keyRepeated(int keyCode) {
    }

    protected final void keyReleased(int keyCode) {
        midlet.a((byte) 2, keyCode, null);
    }

    protected final void pointerPressed(int x, int y) {
        // x goes in the high 16 bits and y in the low 16, masked so that a negative y cannot spill
        // into x: x 10, y 20 gives 0x000A0014. Drag and release use codes 6 and 7 with the same
        // packing.
        midlet.a((byte) 5, (x << 16) | (y & 0xffff), null);
    }

    protected final void pointerDragged(int x, int y) {
        midlet.a((byte) 6, (x << 16) | (y & 0xffff), null);
    }

    protected final void pointerReleased(int x, int y) {
        midlet.a((byte) 7, (x << 16) | (y & 0xffff), null);
    }
    
    public final void rect(int x, int y, int w, int h) {
        switch(rectMode) {
            // Mode 0 shifts the corner back by half the size: x 50, w 20 gives a rect from 40 to
            // 60.
            case 0:
                x -= w / 2;
                y -= h / 2;
                break;
            case 3:
                int x0 = x;
                x = Math.min(x, w);
                w = Math.abs(x - x0);
                int y0 = y;
                y = Math.min(y, h);
                h = Math.abs(y - y0);
            break;
        }
        // Fill is drawn before stroke so the outline stays on top; MIDP drawRect covers w + 1 by h
        // + 1 pixels.
        if(fillOn) {
            g.setColor(fillColor);
            g.fillRect(x, y, w, h);
        }
        if(strokeOn) {
            g.setColor(strokeColor);
            g.drawRect(x, y, w, h);
        }
    }
    
    public final void resetTransform() {
        // Translating by minus the current offset returns the origin to 0,0 however many
        // translations were applied.
        stackSize = 0;
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, canvasWidth, canvasHeight);
    }
    
    public final void background(int c) {
        // 0xc8 is gray 200, while 0x0000ff00 is far above 255 and so is used as a packed colour.
        if((c & 0xff000000) == 0 && c <= rangeR) {
            g.setColor(packGray(c, rangeA));
        } else {
            g.setColor(c);
        }
        g.fillRect(0, 0, canvasWidth, canvasHeight);
    }
 
    public final void setFont(FontRenderer font) {
        this.font = font;
        leading = font.height;
    }
    
    /**
     * Clamps gray to 0..rangeR and alpha to 0..rangeA, rescales to 0..255 where needed, and
     * repeats the gray in all three colour bytes. With colorScaled false and rangeR 100, gray 50
     * becomes 255 * 50 / 100 = 127.
     */
    private int packGray(int g, int a) {
        if(g < 0) g = 0;
        if(g > rangeR) g = rangeR;
        if(a < 0) a = 0;
        if(a > rangeA) a = rangeA;
        if(!colorScaled) {
            g = (255 * g) / rangeR;
        }
        if(rangeA != 255) {
            a = (255 * a) / rangeA;
        }
        return (a<<24) | (g<<16) | (g<<8) | g;
    }    
    
    /**
     * Clamps and scales each channel the same way: with rangeR 255, r 300 is cut to 255. The
     * result holds alpha, red, green and blue from the high byte to the low.
     */
    private int packRgba(int r, int g, int b, int a) {
        if(r < 0) r = 0;
        if(r > rangeR) r = rangeR;
        if(g < 0) g = 0;
        if(g > rangeG) g = rangeG;
        if(b < 0) b = 0;
        if(b > rangeB) b = rangeB;
        if(a < 0) a = 0;
        if(a > rangeA) a = rangeA;
        if(!colorScaled) {
            r = (255 * r) / rangeR;
            g = (255 * g) / rangeG;
            b = (255 * b) / rangeB;
        }
        if(a != 255) {
            a = (255 * a) / rangeA;
        }
        return (a<<24) | (r<<16) | (g<<8) | b;
    }
    
    public final void stroke(int c) {
        strokeOn = true;
        if((c & 0xff000000) == 0 && c <= rangeR) {
            strokeColor = packGray(c, rangeA);
        } else {
            strokeColor = c;
        }
    }
    
    public final void strokeRgb(int r, int g, int b) {
        strokeOn = true;
        // Alpha is passed as rangeA, which packRgba turns into 255, so this colour is opaque.
        strokeColor = packRgba(r, g, b, rangeA);
    } 
    
    public final void fill(int c) {
        fillOn = true;
        if((c & 0xff000000) == 0 && c <= rangeR) {
            fillColor = packGray(c, rangeA);
        } else {
            fillColor = c;
        }
    }
    
    public final void fillRgb(int r, int g, int b) {
        fillOn = true;
        fillColor = packRgba(r, g, b, rangeA);
    }
    
    public final void noFill() {
        // Only clears the flag; fillColor is kept, and text still draws in it.
        fillOn = false;
    }
    
    public final void text(String str, int x, int y) {
        if(font == null) {
            throw new RuntimeException("The current font has not yet been set " +
                                       "with textFont()");
        }
        g.setColor(fillColor);
        if(str.indexOf('\n') >= 0) {
            // Subtracted here because drawLines adds font.baseline back before it draws the first
            // line.
            y -= font.baseline;
            // With an area this large, the width test in wrapText never fails, so lines break only
            // at '\n' and at the end of the text.
            int area_w = Integer.MAX_VALUE;
            int area_h = Integer.MAX_VALUE;
            String[] lines = wrapText(str, area_w, area_h);
            drawLines(lines, x, y, area_w, area_h);
        } else {
            font.drawString(g, str, x, y, textAlign);
        }
    }
    
    /**
     * Saves translation and clip, narrows the clip to the box where the two overlap, draws each
     * line one leading lower than the one before, then restores what it saved.
     */
    private void drawLines(String lines[], int x, int y, int w, int h) {
        if(font == null) {
            throw new RuntimeException("The current font has not yet been set " +
                                       "with textFont()");
        }
        g.setColor(fillColor);
        // save translation and clip
        if(stackSize == stack.length) {
            int[] new_bigger_array = new int[stackSize << 1];
            System.arraycopy(stack, 0, new_bigger_array, 0, stackSize);
            stack = new_bigger_array;
        }
        stack[stackSize++] = g.getTranslateX();
        stack[stackSize++] = g.getTranslateY();
        stack[stackSize++] = g.getClipX();
        stack[stackSize++] = g.getClipY();
        stack[stackSize++] = g.getClipWidth();
        stack[stackSize++] = g.getClipHeight();
        
        int box_right = x + w;
        int box_bottom = y + h;
        int clip_x = g.getClipX();
        int clip_y = g.getClipY();
        int clip_right = clip_x + g.getClipWidth();
        int clip_bottom = clip_y + g.getClipHeight();
        
        // The clip is narrowed only when the box overlaps it on both axes; otherwise the old clip
        // stays.
        if(x < clip_right && box_right > clip_x) {
            if(y < clip_bottom && box_bottom > clip_y) {
                int left = Math.max(x, clip_x);
                int top = Math.max(y, clip_y);
                int width = Math.min(box_right, clip_right) - left;
                int height = Math.min(box_bottom, clip_bottom) - top;
                g.setClip(left, top, width, height);
            }
        }
        
        int start_x = x;
        int start_y = y + font.baseline;
        
        for(String line : lines) {
            switch(textAlign) {
                case 0:
                    // The subtraction binds before the shift, so this is (w - width) / 2: with w
                    // 100, a 40-pixel line starts 30 pixels in. Case 5 right-aligns, and other
                    // values left-align.
                    x = start_x + (w - textWidth(line) >> 1);
                    break;
                case 5:
                    x = start_x + w - textWidth(line);
                    break;
                default:
                    x = start_x;
                    break;
            }
            font.drawString(g, line, x, start_y, 2);
            start_y += leading;
        }
        
        // restore translation and clip
        if(stackSize > 0) {
            // Steps back six to read the entry, which moves stackSize forward again, then steps
            // back six more to pop it. translate is relative, so the difference from the current
            // offset is applied.
            stackSize -= 6;
            int _x = stack[stackSize++];
            int _y = stack[stackSize++];
            g.translate(_x - g.getTranslateX(), _y - g.getTranslateY());
            _x = stack[stackSize++];
            _y = stack[stackSize++];
            int _w = stack[stackSize++];
            int _h = stack[stackSize++];
            g.setClip(_x, _y, _w, _h);
            stackSize -= 6;
        }
    }
    
    /**
     * Copies characters into chars from a line's start, measuring with font.charsWidth after each,
     * until the width is passed, a '\n' is read, or the text ends. The line ends at the last space
     * or newline seen, and i moves back by start - lineEnd so the next line starts just after it.
     * For "ab cd\n", lineEnd is 5, the line is "ab cd", and i ends past the '\n'. With no break
     * point, the line drops its last character, which starts the next line. At most height /
     * leading lines are kept.
     */
    private String[] wrapText(String txt, int width, int height) {
        if(font == null) {
            throw new RuntimeException("The current font has not yet been set " +
                                       "with textFont()");
        }
        int n = height / leading;
        int text_length = txt.length();
        
        Vector lines = new Vector();
        
        // Holds the line being measured, spaces included; it has room for the whole text.
        char[] chars = new char[text_length];
        for(int i = 0; i < text_length; i++) {
            char c = txt.charAt(i);
            if(c != ' ') {
                int start = 0;
                int lineEnd = -1;
                int x = 0;
                loop_line: while(true) {
                    if(x <= width) {
                        if(i == text_length) {
                            lineEnd = start;
                            break loop_line;
                        } else {
                            char c2 = txt.charAt(i);
                            i++;
                            chars[start] = c2;
                            start++;
                            
                            if(c2 == ' ') {
                                lineEnd = start - 1;
                                // skip all spaces in a row
                                while(i < text_length) {
                                    if(txt.charAt(i) == ' ') {
                                        i++;
                                        chars[start] = ' ';
                                        start++;
                                    } else {
                                        break;
                                    }
                                }
                                x = font.charsWidth(chars, 0, start);
                            } else if(c2 == '\n') {
                                lineEnd = (start - 1);
                                break loop_line;
                            } else {
                                x = font.charsWidth(chars, 0, start);
                            }
                        }
                    } else {
                        break loop_line;
                    }
                }
                if(lineEnd >= 0) {
                    String line = new String(chars, 0, lineEnd);
                    lines.addElement(line);
                    i -= start - lineEnd;
                } else {
                    String line = new String(chars, 0, start - 1);
                    i--;
                    i--;
                    lines.addElement(line);
                }
            }
            
            if(lines.size() == n) break;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
    
    private int textWidth(String str) {
        if(font == null) {
            throw new RuntimeException("The current font has not yet been set " +
                                       "with textFont()");
        }
        return font.stringWidth(str);
    }

    /**
     * Only a size change rebuilds the image, dropping what was drawn and clearing it to gray 200;
     * the new size also goes to midlet.c and midlet.d. midlet.a() runs on every show.
     */
    protected final void showNotify() {
        int w = getWidth();
        int h = getHeight();
        
        if(canvasWidth != w || canvasHeight != h) {
            midlet.c = canvasWidth = w;
            midlet.d = canvasHeight = h;
            buffer = Image.createImage(w, h);
            g = buffer.getGraphics();
            background(0xc8);
        }
        
        if(hidden) {
            hidden = false;
        }
        midlet.a();
    }
    
    protected final void hideNotify() {
        hidden = true;
    }
}
