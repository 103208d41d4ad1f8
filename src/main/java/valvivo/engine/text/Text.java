/*
 * Turns characters and strings into pixel data or geometry from a fixed glyph table. Each public
 * method first maps a character to a table index with translate, then walks the glyph's eight rows
 * and eight bit columns. Lit cells become bytes, quads or points on a grid scaled by scaleX and
 * scaleY and shifted by the offsets. The string versions lay characters out left to right by
 * advancing the x offset one glyph width per character, and no state is kept between calls.
 */
package valvivo.engine.text;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import valvivo.engine.math.Quad;
import valvivo.engine.math.Vector;

/**
 * 8x8 bitmap font. Each glyph is eight row bitmasks, where bit x is set
 * when column x of that row is lit.
 */
public class Text {
    /**
     * Glyph width and height in cells: each table entry holds SIZE rows, each row is tested on
     * bits 0 to SIZE - 1, and SIZE also sets the per-character advance in the string methods.
     */
    public static int SIZE = 8;
    /**
     * Extra empty cells between neighbouring characters; at 0 the advance is exactly SIZE cells,
     * so with scaleX 2 each character starts 16 units after the previous one.
     */
    private static final int SPACING = 0;

    /**
     * Glyph table indexed by translate: entry 0 is the blank glyph used for any unmapped
     * character, entries 1 to 10 hold the digits '0' to '9', and entries 11 to 36 hold 'A' to 'Z'.
     * The comment above each entry is its index, so the digit '0' lives under the entry marked 1.
     * Each int is one row, row 0 first, and only its low eight bits are read.
     */
    private static final int[][] letters = {
            // 0
            new int[SIZE],

            // 1
            {
                    0b00111100,
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b00111100
            },
            // 2
            {
                    0b00011100,
                    0b00010000,
                    0b00010000,
                    0b00010000,
                    0b00010000,
                    0b00010000,
                    0b00010000,
                    0b01111100
            },
            // 3
            {
                    0b00111110,
                    0b01000000,
                    0b01000000,
                    0b01000000,
                    0b00111100,
                    0b00000010,
                    0b00000010,
                    0b01111110
            },
            // 4
            {
                    0b00111110,
                    0b01000000,
                    0b01000000,
                    0b00111100,
                    0b01000000,
                    0b01000000,
                    0b01000000,
                    0b00111110
            },
            // 5
            {
                    0b01001000,
                    0b01000100,
                    0b01000010,
                    0b01000010,
                    0b01111110,
                    0b01000000,
                    0b01000000,
                    0b01000000
            },
            // 6
            {
                    0b01111110,
                    0b00000010,
                    0b00000010,
                    0b00111110,
                    0b01000000,
                    0b01000000,
                    0b01000000,
                    0b00111110
            },
            // 7
            {
                    0b01111100,
                    0b00000010,
                    0b00000010,
                    0b00111110,
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b00111100
            },
            // 8
            {
                    0b00111110,
                    0b00100000,
                    0b00100000,
                    0b01111000,
                    0b00100000,
                    0b00100000,
                    0b00100000,
                    0b00100000
            },
            // 9
            {
                    0b00111100,
                    0b01000010,
                    0b01000010,
                    0b00111100,
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b00111100
            },
            // 10
            {
                    0b00111100,
                    0b01000010,
                    0b01000010,
                    0b00111100,
                    0b01000000,
                    0b01000000,
                    0b01000000,
                    0b00111100
            },
            // A
            {
                    0b01111110,
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b01111110,
                    0b01000010,
                    0b01000010,
                    0b01000010
            },
            // B
            {
                    0b00111110,
                    0b01000010,
                    0b01000010,
                    0b00111110,
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b00111110
            },
            // C
            {
                    0b01111100,
                    0b00000010,
                    0b00000010,
                    0b00000010,
                    0b00000010,
                    0b00000010,
                    0b00000010,
                    0b01111100
            },
            // D
            {
                    0b00011110,
                    0b00100010,
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b00100010,
                    0b00011110
            },
            // E
            {
                    0b01111110,
                    0b00000010,
                    0b00000010,
                    0b00011110,
                    0b00000010,
                    0b00000010,
                    0b00000010,
                    0b01111110
            },
            // F
            {
                    0b01111110,
                    0b00000010,
                    0b00000010,
                    0b00011110,
                    0b00000010,
                    0b00000010,
                    0b00000010,
                    0b00000010
            },
            // G
            {
                    0b01111100,
                    0b00000010,
                    0b00000010,
                    0b00000010,
                    0b01111010,
                    0b01000010,
                    0b01000010,
                    0b00111100
            },
            // H
            {
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b01111110,
                    0b01000010,
                    0b01000010,
                    0b01000010
            },
            // I
            {
                    0b00111110,
                    0b00001000,
                    0b00001000,
                    0b00001000,
                    0b00001000,
                    0b00001000,
                    0b00001000,
                    0b00111110
            },
            // J
            {
                    0b01111110,
                    0b01000000,
                    0b01000000,
                    0b01000000,
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b00111100
            },
            // K
            {
                    0b00100010,
                    0b00010010,
                    0b00001010,
                    0b00000110,
                    0b00001010,
                    0b00010010,
                    0b00100010,
                    0b01000010
            },
            // L
            {
                    0b00000010,
                    0b00000010,
                    0b00000010,
                    0b00000010,
                    0b00000010,
                    0b00000010,
                    0b00000010,
                    0b01111110
            },
            // M
            {
                    0b01000010,
                    0b01100110,
                    0b01011010,
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b01000010
            },
            // N
            {
                    0b01000001,
                    0b01000011,
                    0b01000101,
                    0b01001001,
                    0b01010001,
                    0b01100001,
                    0b01000001,
                    0b01000001
            },
            // O
            {
                    0b00111100,
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b00111100
            },
            // P
            {
                    0b01111110,
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b01111110,
                    0b00000010,
                    0b00000010,
                    0b00000010
            },
            // Q
            {
                    0b00111100,
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b01010010,
                    0b00100010,
                    0b01011100
            },
            // R
            {
                    0b00111110,
                    0b01000010,
                    0b01000010,
                    0b00100010,
                    0b00011110,
                    0b00100010,
                    0b01000010,
                    0b01000010
            },
            // S
            {
                    0b00111100,
                    0b01000010,
                    0b00000010,
                    0b00111100,
                    0b01000000,
                    0b01000000,
                    0b01000010,
                    0b00111100
            },
            // T
            {
                    0b11111110,
                    0b00010000,
                    0b00010000,
                    0b00010000,
                    0b00010000,
                    0b00010000,
                    0b00010000,
                    0b00010000
            },
            // U
            {
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b01000010,
                    0b00111100
            },
            // V
            {
                    0b01000001,
                    0b01000001,
                    0b01000001,
                    0b01000001,
                    0b01000001,
                    0b00100010,
                    0b00010100,
                    0b00001000
            },
            // W
            {
                    0b01000001,
                    0b01000001,
                    0b01000001,
                    0b01000001,
                    0b01001001,
                    0b01010101,
                    0b01100011,
                    0b01000001
            },
            // X
            {
                    0b10000001,
                    0b01000010,
                    0b00100100,
                    0b00010000,
                    0b00001000,
                    0b00100100,
                    0b01000010,
                    0b10000001
            },
            // Y
            {
                    0b10000010,
                    0b01000100,
                    0b00101000,
                    0b00010000,
                    0b00010000,
                    0b00010000,
                    0b00010000,
                    0b00010000
            },
            // Z
            {
                    0b01111110,
                    0b00100000,
                    0b00010000,
                    0b00001000,
                    0b00000100,
                    0b00000010,
                    0b01111110,
                    0b00000000
            }
    };

    /**
     * Expands the glyph for c into a SIZE * SIZE array laid out row after row at index y * SIZE +
     * x, holding 1 for a lit cell and 0 otherwise; an unmapped character yields all zeros.
     */
    public static byte[] toByteArray(char c) {
        int n = translate(c);
        int[] letter = letters[n];

        // A new array is built on every call, so the result is never shared between callers.
        byte[] array = new byte[SIZE * SIZE];
        for (int y = 0; y < SIZE; ++y) {
            for (int x = 0; x < SIZE; ++x) {
                // Bit x of row y selects column x; with a row value of 0b00000010 only x = 1
                // passes the mask, so array[y * 8 + 1] is 1 and the rest of that row is 0.
                array[y * SIZE + x] = (byte) (((letter[y] & (1 << x)) > 0) ? 1 : 0);
            }
        }
        return array;
    }

    /**
     * Builds one quad per lit cell, each spanning scaleX by scaleY; a blank glyph gives an empty
     * collection. Cell (x, y) runs from x * scaleX + xOffset to one scaleX further, and likewise
     * in y.
     */
    public static Collection<Quad> toQuads(char c, float scaleX, float scaleY, float xOffset, float yOffset) {
        int n = translate(c);
        int[] letter = letters[n];
        Collection<Quad> collection = new ArrayList<Quad>();
        for (int y = 0; y < SIZE; ++y) {
            // Row y is placed at y * scaleY + yOffset, so row 0 sits at yOffset and later rows
            // move toward larger y.
            float y0 = y * scaleY + yOffset;
            float y1 = y0 + scaleY;
            for (int x = 0; x < SIZE; ++x) {
                // Unlit cells are skipped, so only lit pixels produce geometry.
                if ((letter[y] & (1 << x)) > 0) {
                    float x0 = x * scaleX + xOffset;
                    float x1 = x0 + scaleX;

                    // Corners go (x0,y0), (x1,y0), (x1,y1), (x0,y1), walking round the cell in one
                    // direction; with scale 2 and zero offsets, cell (1, 0) spans x 2 to 4 and y 0
                    // to 2.
                    collection.add(new Quad(
                            new Vector(x0, y0, 0.0f),
                            new Vector(x1, y0, 0.0f),
                            new Vector(x1, y1, 0.0f),
                            new Vector(x0, y1, 0.0f)));
                }
            }
        }
        return collection;
    }

    /**
     * Concatenates the per-character quads of the whole string into one collection, each character
     * shifted right by the running offset; an empty string gives an empty collection and a null
     * string throws NullPointerException at length().
     */
    public static Collection<Quad> toQuads(String string, float scaleX, float scaleY, float xOffset, float yOffset) {
        Collection<Quad> collection = new LinkedList<Quad>();
        for (int i = 0; i < string.length(); ++i) {
            char c = string.charAt(i);
            collection.addAll(toQuads(c, scaleX, scaleY, xOffset, yOffset));
            // xOffset is a local copy of the argument, so advancing it moves later characters
            // without affecting the caller; with scaleX 2 and a start of 0, characters begin at 0,
            // 16, 32 and so on.
            xOffset += (SIZE + SPACING) * scaleX;
        }
        return collection;
    }

    /**
     * Returns one point per lit cell, placed at the cell's minimum-x, minimum-y corner (x * scaleX
     * + xOffset, y * scaleY + yOffset) rather than at its centre.
     */
    public static Collection<Vector> toVectors(char c, float scaleX, float scaleY, float xOffset, float yOffset) {
        int n = translate(c);
        int[] letter = letters[n];

        Collection<Vector> collection = new ArrayList<Vector>();
        for (int y = 0; y < SIZE; ++y) {
            for (int x = 0; x < SIZE; ++x) {
                if ((letter[y] & (1 << x)) > 0) {
                    float x0 = x * scaleX + xOffset;
                    float y0 = y * scaleY + yOffset;

                    // z is fixed at 0, keeping every point on one plane.
                    collection.add(new Vector(x0, y0, 0.0f));
                }
            }
        }
        return collection;
    }

    /**
     * Same layout as the string form of toQuads, but collects points and returns them as a List in
     * string order, row by row within each character.
     */
    public static List<Vector> toVectors(String string, float scaleX, float scaleY, float xOffset, float yOffset) {
        List<Vector> collection = new LinkedList<Vector>();
        for (int i = 0; i < string.length(); ++i) {
            char c = string.charAt(i);
            collection.addAll(toVectors(c, scaleX, scaleY, xOffset, yOffset));
            xOffset += (SIZE + SPACING) * scaleX;
        }
        return collection;
    }

    /**
     * Maps a character to its index in letters: digits to 1 + digit, letters of either case to 11
     * + position in the alphabet, and everything else, spaces and punctuation included, to the
     * blank glyph 0.
     */
    private static int translate(char c) {
        // Folds lowercase to the capital form so 'b' and 'B' share glyph 12; characters with no
        // title case come back unchanged.
        c = Character.toTitleCase(c);
        if ('0' <= c && c <= '9') {
            // For example '7' gives 1 + 7 = 8.
            return 1 + c - '0';
        } else if ('A' <= c && c <= 'Z') {
            // For example 'C' gives 11 + 2 = 13.
            return 11 + c - 'A';
        } else {
            // Index 0 is the all-zero glyph, so unknown characters still take up one glyph width
            // in the string methods but draw nothing.
            return 0;
        }
    }
}
