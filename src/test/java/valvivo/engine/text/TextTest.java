/*
 * Checks Text's layout against a recomputation from the glyph bytes. Each lit byte of a SIZE-wide
 * glyph becomes a cell at x = 10 + charIndex * 2 * SIZE + 2 * column and y = 20 + 3 * row. toQuads
 * gives one quad per cell, with the opposite corner 2 right and 3 down.
 */
package valvivo.engine.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import valvivo.engine.math.Quad;
import valvivo.engine.math.Vector;

class TextTest {

	@Test
	void stringsLayOutLeftToRightOneCellPerLitBit() {
		List<Vector> upper = Text.toVectors("E2", 2, 3, 10, 20);
		List<Vector> lower = Text.toVectors("e2", 2, 3, 10, 20);
		// Lower case maps to the same glyphs as upper case.
		assertEquals(upper.toString(), lower.toString());

		List<Vector> cells = new ArrayList<>();
		for (char c : "E2".toCharArray()) {
			byte[] bytes = Text.toByteArray(c);
			for (int i = 0; i < bytes.length; i++) {
				if (bytes[i] == 1) {
					float x = 10 + (c == '2' ? 2 * Text.SIZE : 0) + 2 * (i % Text.SIZE);
					cells.add(new Vector(x, 20 + 3 * (i / Text.SIZE), 0));
				}
			}
		}
		assertEquals(cells.toString(), upper.toString());

		List<Quad> quads = new ArrayList<>(Text.toQuads("E2", 2, 3, 10, 20));
		assertEquals(upper.size(), quads.size());
		for (int i = 0; i < quads.size(); i++) {
			Vector[] c = quads.get(i).corners;
			assertEquals(upper.get(i).toString(), c[0].toString());
			assertEquals(c[0].x + 2, c[2].x);
			assertEquals(c[0].y + 3, c[2].y);
		}

		// Characters without a glyph, such as '!' and '?', yield no cells.
		assertTrue(Text.toVectors("!", 1, 1, 0, 0).isEmpty());
		assertTrue(Text.toQuads("?", 1, 1, 0, 0).isEmpty());
	}
}
