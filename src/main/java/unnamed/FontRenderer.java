/*
 * Measures and draws text, either through a device Font or, when no Font is held, through bitmap
 * glyph tables. The constructor caches the font's height and baseline position. stringWidth and
 * charsWidth return pixel widths, and drawString uses stringWidth to shift x for centered or
 * right-aligned text. With a font present each call goes straight to Font or Graphics; otherwise
 * widths and advances come from GLYPHS entries located through charWidth.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FontRenderer {
    
    // Bitmap font tables; never assigned
    private static final byte[] GLYPHS = null;
    private static final int[] GLYPHS_INDEX = null;
    private static final char[] CHAR_MAP = null;
    
    public final int baseline;
    public final int height;
    
    private Font font;
    
    public FontRenderer(Font f) {
        font = f;
        height = f.getHeight();
        baseline = f.getBaselinePosition();
    }
    
    /**
     * Characters below 0x80 index GLYPHS_INDEX directly; any other character goes to a search of
     * CHAR_MAP. A negative result means no glyph, and callers then use a fixed fallback advance.
     */
    private int charWidth(char c) {
        if (c < 0x80) {
            return GLYPHS_INDEX[c];
        } else {
            return findGlyph(c, 0, -1);
        }
    }
    
    /**
     * Bisects the inclusive index range k0..k1 of CHAR_MAP, which must be in ascending order,
     * recursing into the lower or upper half. It returns the matching index, or -1 once the range
     * cannot be narrowed without a match.
     */
    private int findGlyph(int p, int k0, int k1) {
        int k = (k0 + k1) / 2;
        if (p == CHAR_MAP[k]) {
            return k;
        } else if (k0 < k1) {
            if (p < CHAR_MAP[k]) {
                return findGlyph(p, k0, k - 1);
            } else {
                return findGlyph(p, k + 1, k1);
            }
        }
        return -1;
    }

    // Always measures from the start of the array
    public final int charsWidth(char[] s, int offset, int length) {
        int ret = 0;
        if (font != null) {
            ret = font.charsWidth(s, 0, length);
        } else {
            // Each character adds its GLYPHS advance; a character without a glyph adds the advance
            // of the fallback entry GLYPHS_INDEX[0x69], so unknown characters still take up space.
            for (int i = 0; i < length; ++i) {
                int g;
                if ((g = charWidth(s[i])) >= 0) {
                    ret += GLYPHS[g];
                } else {
                    ret += GLYPHS[GLYPHS_INDEX[0x69]];
                }
            }
        }
        return ret;
    }

    public final int stringWidth(String s) {
        int ret = 0;
        if (font != null) {
            ret = font.stringWidth(s);
        } else {
            ret = charsWidth(s.toCharArray(), 0, s.length());
        }
        return ret;
    }
    
    // align: 0 centers, 5 right-aligns, anything else is left-aligned
    public final void drawString(Graphics g, String s, int x, int y, int align) {
        int n;
        if (font != null) {
            int anchor;
            g.setFont(font);
            if (align == 0) {
                anchor = Graphics.HCENTER;
            } else if (align == 5) {
                anchor = Graphics.RIGHT;
            } else {
                anchor = Graphics.LEFT;
            }
            // Subtracting the baseline offset while anchoring at TOP places the text's baseline at
            // y.
            g.drawString(s, x, y - font.getBaselinePosition(), anchor | Graphics.TOP);
            return;
        }
        // Align 2 skips measuring entirely. Example: a 40-pixel string drawn at x=100 starts at 80
        // for align 0 (100 - 40/2) and at 60 for align 5.
        if (align != 2) {
            n = stringWidth(s);
            if (align == 0) {
                x -= n >> 1;
            } else if (align == 5) {
                x -= n;
            }
        }
        for (int i = 0, len = s.length(); i < len; ++i) {
            if ((n = charWidth(s.charAt(i))) >= 0) {
                g.drawImage(null, x + GLYPHS[n], y - GLYPHS[n], Graphics.TOP | Graphics.LEFT);
                x += GLYPHS[n];
            } else {
                // A character with no glyph draws nothing but still moves x by the fallback width,
                // keeping the layout consistent with charsWidth.
                x += GLYPHS[GLYPHS_INDEX[0x69]];
            }
        }
    }
}
