/*
 * Tests the tile editor sketch by starting it once on a temporary copy of data/ and driving it
 * through queued mouse and key events. After posting events, each test waits for frames and then
 * checks tile codes, selection fields and drawn pixels. The helpers turn tile and sheet indices
 * into screen centres; tiles are 32 pixels square, the level starts at the top and the sheet
 * starts at y = 256. All tests share one sketch and one level file, so they run in @Order order,
 * and reset() clears selection, paint mode and scrolling before each one.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/**
 * Drives one running sketch through Processing's event queue, on a copy of data/ in a temporary
 * sketch folder. Tile i stands in row i / 80, column i % 80; sheet tile n at column n % 10, row n / 10.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class clickyTest {
	/**
	 * Shared by every test; the first test swaps it for a second sketch and then puts it back.
	 */
	static clicky sketch;
	static Path level;

	@BeforeAll
	static void start() throws Exception {
		Path dir = folder();
		level = dir.resolve("data/level.txt");
		run(dir);
	}

	static Path folder() throws Exception {
		// Saves go into this temporary copy, so the level in the project's data/ folder stays as
		// it was.
		Path dir = Files.createTempDirectory("clicky");
		Files.createDirectory(dir.resolve("data"));
		for (File f : new File("data").listFiles()) {
			Files.copy(f.toPath(), dir.resolve("data").resolve(f.getName()));
		}
		return dir;
	}

	static void run(Path dir) {
		sketch = new clicky();
		// runSketch starts the sketch on its own thread, and the sketch path makes it read data/
		// from the temporary folder; the two frames make sure setup has finished before any test
		// posts events.
		PApplet.runSketch(new String[] {"--sketch-path=" + dir, "clicky"}, sketch);
		frames(2);
	}

	@BeforeEach
	void reset() {
		post(MouseEvent.MOVE, 0, 160, 520); // Status bar: draw() leaves the screen alone
		frames(2);
		// Selection state is cleared by writing fields directly; -1 means no tile is selected, and
		// the tests below show -2 for several selected tiles.
		for (clicky.Tile t : sketch.tiles) {
			t.vHilightClickedOff();
		}
		sketch.iTileClicked = -1;
		sketch.bPaintMode = false;
		sketch.iTileClickedInTileSheet = -1;
		sketch.iOffsetX = 0;
	}

	static void frames(int n) {
		// Waits until n more frames are drawn, and fails after ten seconds if frameCount stops
		// rising.
		int target = sketch.frameCount + n;
		long end = System.currentTimeMillis() + 10000;
		while (sketch.frameCount < target) {
			assertTrue(System.currentTimeMillis() < end, "the sketch stopped drawing");
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void post(int action, int count, int x, int y) {
		// postEvent only queues the event for the sketch thread, so callers must wait for frames
		// before checking results; count is the click count or the wheel amount.
		sketch.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, x, y, PConstants.LEFT, count));
	}

	static void key(int action, char k, int code) {
		sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), action, 0, k, code, false));
		frames(2);
	}

	static void click(int x, int y) {
		post(MouseEvent.PRESS, 1, x, y);
		post(MouseEvent.RELEASE, 1, x, y);
		post(MouseEvent.CLICK, 1, x, y);
		frames(2);
	}

	static int tileX(int i) {
		// Gives the tile's centre, shifted by the scroll; for tile 163 (row 2, column 3) with no
		// scroll this is x = 112, y = 80.
		return i % 80 * 32 + 16 - sketch.iOffsetX;
	}

	static int tileY(int i) {
		return i / 80 * 32 + 16;
	}

	static void clickTile(int i) {
		click(tileX(i), tileY(i));
	}

	static void clickSheet(int n) {
		// Sheet tile 25 lies in column 5, row 2, so it is clicked at (176, 336).
		click(n % 10 * 32 + 16, 256 + n / 10 * 32 + 16);
	}

	static void drag(int... tiles) {
		// The drag starts with a press on the first tile, and the release happens away from the
		// listed tiles.
		post(MouseEvent.PRESS, 1, tileX(tiles[0]), tileY(tiles[0]));
		for (int i : tiles) {
			post(MouseEvent.DRAG, 1, tileX(i), tileY(i));
		}
		post(MouseEvent.RELEASE, 1, 160, 100);
		frames(2);
	}

	static int code(int i) {
		return sketch.tiles[i].iTileCurrent;
	}

	@Test
	@Order(1)
	void startLoadsLevelIntoTiles() throws Exception {
		List<String> lines = Files.readAllLines(level);
		for (int i = 0; i < 640; i++) {
			// A code is the level character minus '.', so '.' is 0 and '/' is 1.
			assertEquals(lines.get(i / 80).charAt(i % 80) - '.', code(i), "tile " + i);
		}
		assertEquals(80, sketch.iTilesInSheet);

		clicky main = sketch;
		Path dir = folder();
		// A one-line level of ten characters, much shorter than the eight rows of 80 tiles.
		Files.writeString(dir.resolve("data/level.txt"), "/.........\n");
		try {
			run(dir); // A level of 10 tiles, shorter than the 640 Tile objects
			clickTile(0);
			clickSheet(25);
			assertEquals(25, code(0), "the top-left tile of a short level is edited");
		} finally {
			sketch = main;
		}
	}

	@Test
	@Order(2)
	void hoverFramesLevelTileAndPreviewsSheetTile() {
		// The point (80, 100) lies in column 80 / 32 = 2 and row 100 / 32 = 3.
		post(MouseEvent.MOVE, 0, 80, 100);
		frames(3);
		assertTrue(sketch.tiles[3 * 80 + 2].bHilightHover);
		assertFalse(sketch.tiles[3 * 80 + 3].bHilightHover);

		post(MouseEvent.MOVE, 0, 48, 256 + 48); // Sheet tile 11
		frames(2);
		// The preview at (272, 48) shows the sheet pixel (48, 48) of tile 11 enlarged.
		assertEquals(sketch.pTileSheet.get(48, 48), sketch.get(272, 48), "enlarged preview");
		assertEquals(sketch.color(255, 255, 0), sketch.get(32, 256 + 32), "hover frame in the sheet");
		assertFalse(sketch.tiles[3 * 80 + 2].bHilightHover);
	}

	@Test
	@Order(3)
	void clickSelectsOneTileAndSheetClickSetsItsCode() {
		int t = 2 * 80 + 3;
		clickTile(t);
		assertEquals(t, sketch.iTileClicked);
		assertTrue(sketch.tiles[t].bHilightClicked);

		clickSheet(25);
		assertEquals(25, code(t));
		assertTrue(sketch.bUnsavedChanges);
		// The top-left corner of sheet tile 25 is (160, 320).
		assertEquals(sketch.color(220, 0, 0), sketch.get(5 * 32, 256 + 2 * 32), "its type marked in the sheet");
		click(200, 524); // Status bar, away from SAVE
		assertEquals(25, code(t), "a click outside the sheet sets no code");

		// Clicking the only selected tile a second time clears the selection.
		clickTile(t);
		assertEquals(-1, sketch.iTileClicked);
		assertFalse(sketch.tiles[t].bHilightClicked);
	}

	@Test
	@Order(4)
	void shiftClicksAndDragSelectSeveralTiles() {
		// Shift is sent as a coded key, so the two clicks add to the selection instead of
		// replacing it.
		key(KeyEvent.PRESS, (char) PConstants.CODED, PConstants.SHIFT);
		clickTile(81);
		clickTile(83);
		key(KeyEvent.RELEASE, (char) PConstants.CODED, PConstants.SHIFT);
		assertEquals(-2, sketch.iTileClicked);
		clickSheet(33);
		assertEquals(33, code(81));
		assertEquals(33, code(83));
		// Tile 82 lies between the two clicked tiles but is not selected, so it keeps its code.
		assertEquals(0, code(82));

		drag(161, 162, 242);
		assertFalse(sketch.tiles[81].bHilightClicked, "a press without Shift starts a new selection");
		clickSheet(44);
		assertEquals(44, code(161));
		assertEquals(44, code(162));
		assertEquals(44, code(242));
		assertEquals(33, code(81));
	}

	@Test
	@Order(5)
	void dragRecomputesSelectionState() {
		drag(400, 401);
		assertEquals(-2, sketch.iTileClicked);
		// With 400 and 401 selected, this leaves only 401, whose index becomes iTileClicked; the
		// next drag clears 401 and leaves -1.
		drag(400); // Pressing a selected tile makes the drag deselect
		assertEquals(401, sketch.iTileClicked);
		drag(401);
		assertEquals(-1, sketch.iTileClicked);
	}

	@Test
	@Order(6)
	void paintBrushPaintsUntilItsSheetTileIsClickedAgain() {
		// reset() left no tile selected, so this sheet click turns on the brush instead of setting
		// a code.
		clickSheet(37);
		assertTrue(sketch.bPaintMode);
		assertEquals(sketch.color(220, 0, 0), sketch.get(7 * 32, 256 + 3 * 32), "brush frame in the sheet");

		clickTile(4 * 80 + 1);
		drag(4 * 80 + 2, 4 * 80 + 3);
		assertEquals(37, code(4 * 80 + 1));
		assertEquals(37, code(4 * 80 + 2));
		assertEquals(37, code(4 * 80 + 3));

		clickSheet(37);
		assertFalse(sketch.bPaintMode);
		clickTile(4 * 80 + 5);
		assertEquals(0, code(4 * 80 + 5));
	}

	@Test
	@Order(7)
	void wheelAndEdgesScrollWithinTheLevel() {
		post(MouseEvent.MOVE, 0, 160, 100);
		post(MouseEvent.WHEEL, 5, 160, 100);
		frames(2);
		// A wheel count of 5 scrolls 100 pixels; the later counts are clamped to 0 and to 80 * 32
		// - 320 = 2240.
		assertEquals(100, sketch.iOffsetX);
		post(MouseEvent.WHEEL, -100, 160, 100);
		frames(2);
		assertEquals(0, sketch.iOffsetX);
		post(MouseEvent.WHEEL, 1000, 160, 100);
		frames(2);
		assertEquals(80 * 32 - 320, sketch.iOffsetX);

		// At scroll 2240, x = 16 maps to level pixel 2256, and 2256 / 32 = 70.
		click(16, 16); // Column 70 lies under the left edge now
		assertEquals(70, sketch.iTileClicked);

		sketch.iOffsetX = 0;
		// The mouse rests near the right edge for ten frames; then moving it to the status bar
		// stops the scrolling.
		post(MouseEvent.MOVE, 0, 318, 100);
		frames(10);
		post(MouseEvent.MOVE, 0, 160, 520);
		frames(2);
		assertTrue(sketch.iOffsetX > 0, "edge scrolling");
	}

	@Test
	@Order(8)
	void saveWritesTheLevelBackAndClearsTheUnsavedMark() throws Exception {
		List<String> before = Files.readAllLines(level);
		clickTile(5 * 80 + 7);
		clickSheet(79);
		assertEquals(sketch.buttonSave.graphicsRed.get(8, 8), sketch.get(18, 524), "red disk");
		// The file is deleted so that reading it back proves the save wrote it again.
		Files.delete(level);
		key(KeyEvent.PRESS, 's', 's');
		List<String> saved = Files.readAllLines(level);
		assertEquals(8, saved.size());
		assertEquals(before.get(7), saved.get(7));
		// Code 79 is written as '}', at column 7 of row 5.
		assertEquals(".".repeat(7) + "}" + ".".repeat(72), saved.get(5));
		assertFalse(sketch.bUnsavedChanges);

		// Tile 5 * 80 + 7 is still selected here, because reset() runs only before each test.
		clickSheet(1);
		click(30, 524); // SAVE button
		assertEquals(".".repeat(7) + "/" + ".".repeat(72), Files.readAllLines(level).get(5));
		assertEquals(sketch.buttonSave.graphicsBlue.get(8, 8), sketch.get(18, 524), "blue disk");
	}

	@Test
	@Order(9)
	void messageIsDrawnFromTheFontDots() {
		post(MouseEvent.MOVE, 0, 48, 256 + 48); // Shows "Code 9" centred in the status bar
		frames(2);
		String s = "Code 9";
		int lit = 0;
		for (int x = 100; x < 220; x++) {
			for (int j = 0; j < 9; j++) {
				// Each glyph is 6 pixels wide and 9 rows tall, starting at x = 142 and y = 520; a
				// pixel must be white exactly where its font dot is set.
				int k = (x - 142) / 6;
				boolean dot = x >= 142 && k < s.length() && sketch.fonty.letters[s.charAt(k)].letterDots[(x - 142) % 6][j];
				assertEquals(dot, sketch.get(x, 520 + j) == sketch.color(255), "dot at " + x + "," + (520 + j));
				lit += dot ? 1 : 0;
			}
		}
		// This makes sure the text was actually drawn and the check did not pass on an empty bar.
		assertTrue(lit > 20);
	}
}
