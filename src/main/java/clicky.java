import processing.core.PApplet;
import processing.core.PImage;
import processing.event.MouseEvent;

public class clicky extends PApplet {
	//***************************************************************************
	// Init

	int iScreenWidth = 320; // Full screenwidth
	int iScreenHeight = 536; // Full screenheight

	int iLevelHeight = 256;
	int iTileSize = 32;
	int iTileSizeHalf = (int) (iTileSize * 0.5f);
	int iTileNumber = 640; // Number of Tile objects constructed
	Tile[] tiles = new Tile[iTileNumber];
	int iTilesInSheet = 0;

	int iOffsetX = 0; // Scrolled offset

	int iTileNumberHorizontal = 0;
	int iFileLinesNumber = 0;

	PImage pTileSheet = null;
	PImage pTileDisk = null;

	Button buttonSave = null;
	Fonty fonty = new Fonty();

	// Color of the transparent
	int cBg = 0;

	int iTileClicked = -1;

	boolean bKeyModifierPressed = false;

	int iTicksLast = millis();

	// Drag mechanism
	boolean bDragSwitchOn = false;

	// Paint brush mode
	boolean bPaintMode = false;
	int iTileClickedInTileSheet = -1;

	// Message about unsaved changes
	boolean bUnsavedChanges = false;

	public void setup() {
		surface.setTitle("Clicky Tiled Level Editor 2.0");
		fonty.vInit();

		// Instantiate an array of objects
		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = new Tile(i);
		}

		pTileSheet = loadImage("tilesheet.png");
		// Counts whole tiles only. A 320x96 sheet gives 10 * 3 = 30 tiles, and a partial tile at
		// the right or bottom edge is ignored.
		iTilesInSheet = (pTileSheet.width / iTileSize) * (pTileSheet.height / iTileSize);
		// The top-left pixel of the sheet is taken as the transparent background colour for the
		// level checkerboard.
		cBg = color(pTileSheet.get(0, 0));

		// Open master level file
		String[] lines = loadStrings("level.txt");

		// Read handy info to variables
		iFileLinesNumber = lines.length;
		// The first line's length sets the row width for scrolling and saving. Every line is
		// expected to be that long, because vSave splits tiles back into lines by this width.
		iTileNumberHorizontal = lines[0].length();
		// Construct and place objects based on master file level.txt
		int currentTile = 0;
		for (int j =0; j < lines.length; j++) {
			for (int i = 0; i < lines[j].length(); i++) {
				// Each character becomes one Tile in row-major order. The file must hold no more
				// than 640 characters in total, or the tiles array overflows.
				int iTileCode = lines[j].charAt(i); // Convert char to integer
				iTileCode -= 46; // Get character '.' from tilesheet as ID number 0

				tiles[currentTile].vAdd(iTileCode, i, j);
				currentTile++;
			}
		}
		// Keep only the tiles the file filled, so no spare Tile lies at the top left
		tiles = (Tile[]) subset(tiles, 0, currentTile);

		// Load save disk icon file
		pTileDisk = loadImage("disk2_32x16_trans.png");
		// Define save button
		buttonSave = new Button(6, iScreenHeight - 22, 60, 20, pTileDisk.get(0, 0, iTileSizeHalf, iTileSizeHalf), pTileDisk.get(iTileSizeHalf, 0, iTileSizeHalf, iTileSizeHalf));

		redrawLevel();
		redrawMinimap();
		redrawStatusbar();
		vMessage("Loaded file level.txt");

		// Copyright label
		fill(255, 40f);
		fonty.alignRight();
		fonty.output("tiles.example 2022", iScreenWidth - 6, iScreenHeight - 9);

	}
	public void vMessage(String s) {
		redrawStatusbar();
		fill(255);
		fonty.alignCenter();
		fonty.output(s, iScreenWidth * 0.5f, iScreenHeight - 9);
	}

	public void vRectTrans(int x, int y, int w, int h, int s, int c) { // Transparency grid
		noStroke();
		for (int j = 0; j < h / s; j++) {
			for (int i = 0; i < w / s; i++) {
				fill(c + color(20 * ((i + j) % 2)));
				rect(x + i * s, y + j * s, s, s);
			}
		}
	}

	public void settings() {
		size(iScreenWidth, iScreenHeight);
	}

	//***************************************************************************
	// Tile object
	class Tile {
		int iId = -1;
		int iPosX = 0;
		int iPosY = 0;
		int iTileCurrent = 0;
		boolean bHilightHover = false;
		boolean bHilightClicked = false;

		Tile(int n) {
			iId = n;
		}

		/**
		 * Hit test in level coordinates: the screen x is shifted by the scroll offset hor before
		 * comparing with the tile's position.
		 */
		public boolean bClickCheck(int x, int y, int hor) {
			if ( x + hor >= iPosX && x + hor < iPosX + iTileSize && y >= iPosY && y < iPosY + iTileSize) {
				return true;
			}
			return false;
		}
		public boolean bGetIsClickedOn() {
			if (bHilightClicked) {
				return true;
			}
			return false;
		}
		public char cGetTypeCode() {
			// Inverse of the load step in setup: code 0 writes '.', so a tile saves as the same
			// character it was read from.
			return (char) (iTileCurrent + 46);
		}
		public int iGetTileCurrentTileHorizontal() {
			// Cast to byte, so a sheet wider than 127 tiles would wrap to a wrong column count.
			byte bTilesInTileSheetHorizontal = (byte) (pTileSheet.width / iTileSize);
			return iTileCurrent % bTilesInTileSheetHorizontal;
		}
		public int iGetTileCurrentTileVertical() {
			byte bTilesInTileSheetHorizontal = (byte) (pTileSheet.width / iTileSize);
			return iTileCurrent / bTilesInTileSheetHorizontal;
		}
		public void vAdd(int n, int x, int y) {
			iTileCurrent = n;
			iPosX = x * iTileSize;
			iPosY = y * iTileSize;
		}
		public void vDisplay(int hor) {
			// Skips tiles entirely left or right of the 320-pixel view after scrolling by hor.
			if (iPosX - hor < -iTileSize || iPosX - hor >= iScreenWidth) { // Visible?
				return;
			}

			byte bTilesInTileSheetHorizontal = (byte) (pTileSheet.width / iTileSize);

			byte bColumn = (byte) (iTileCurrent % bTilesInTileSheetHorizontal);
			byte bRow = (byte) (iTileCurrent / bTilesInTileSheetHorizontal);
			image(pTileSheet.get(bColumn * iTileSize, bRow * iTileSize, iTileSize, iTileSize), iPosX - hor, iPosY, iTileSize, iTileSize);

			if (bHilightClicked) {
				noFill();
				stroke(255, 0, 0);
				rect(iPosX - hor, iPosY, iTileSize - 1, iTileSize - 1);
				rect(iPosX - hor + 1, iPosY + 1, iTileSize - 3, iTileSize - 3);
			} else if (bHilightHover) {
				noFill();
				stroke(255, 255, 0);
				rect(iPosX - hor, iPosY, iTileSize - 1, iTileSize - 1);
				rect(iPosX - hor + 1, iPosY + 1, iTileSize - 3, iTileSize - 3);
			}
		}
		public void vHilightClickedOff() {
			bHilightClicked = false;
		}
		public void vHilightClickedOn() {
			bHilightClicked = true;
		}
		public void vHilightHoverOff() {
			bHilightHover = false;
		}
		public void vHilightHoverOn() {
			bHilightHover = true;
		}
		public void vSetCode(int n) {
			if (iTileCurrent != n) {
				iTileCurrent = n;
				// Only a real change marks the level unsaved and redraws the save button red.
				// Setting the same code again changes nothing.
				bUnsavedChanges = true;
				buttonSave.vDisplay();
			}
		}
	}

	//***************************************************************************
	// Button object
	class Button {
		byte bId = -1;
		int iPosX = 0;
		int iPosY = 0;
		int iWidth = 0;
		int iHeight = 0;
		PImage graphicsBlue = null;
		PImage graphicsRed = null;

		Button(int x, int y, int w, int h, PImage p, PImage q) {
			iPosX = x;
			iPosY = y;
			iWidth = w;
			iHeight = h;
			graphicsBlue = p;
			graphicsRed = q;
		}

		public boolean bClickCheck(int x, int y) {
			if (x >= iPosX && x < iPosX + iWidth
					&& y >= iPosY && y < iPosY + iHeight) {
				// A click inside the button saves immediately, so callers must return afterwards
				// and not treat the click as a sheet pick.
				vSave();
				return true;
			}
			return false;
		}
		public void vDisplay() {
			noStroke();
			fill(0, 0, 120);
			rect(iPosX, iPosY, iWidth, iHeight, 3);
			stroke(200);
			fill(255, 40f);
			rect(iPosX, iPosY, iWidth, iHeight, 3);

			if (bUnsavedChanges) {
				image(graphicsRed, iPosX + 4, iPosY + 2);
			} else {
				image(graphicsBlue, iPosX + 4, iPosY + 2);
			}
			fill(255);
			fonty.alignCenter();
			fonty.output("SAVE", iPosX + iWidth * 0.5f + graphicsBlue.width * 0.5f + 2, iPosY + iHeight - 6);
		}

		public void vKeyPressed(char k) {
			if (k == 's') {
				vSave();
			}
		}
		public void vSave() {
			// Open string of appropriate length
			String[] lines = new String[iFileLinesNumber];
			// Create string content by appending tile letter codes in master file level.txt
			for (int i = 0; i < lines.length; i++) {
				lines[i] = "";
			}
			for (int i = 0; i < tiles.length; i++) {
				// Tile i goes to line i / width. With 10 columns, tile 23 goes to line 2. Tiles
				// past the last file line are dropped, so unused Tile objects never reach the
				// file.
				int iStringNumber = i / iTileNumberHorizontal;
				if ( iStringNumber < iFileLinesNumber) {
					lines[iStringNumber] += tiles[i].cGetTypeCode();
				}
			}
			// Write strings to file
			saveStrings("data/level.txt", lines);
			println("Saved");
			vMessage("Saved file level.txt");
			// Cleared before vDisplay so the button is redrawn with the blue icon.
			bUnsavedChanges = false;
			vDisplay();
		}
	}

	//***************************************************************************
	// Fonty bitmap font object
	class Fonty {
		int iDotColumns = 6;
		int iDotRows = 9;
		int iBaseline = -2;
		int iBaselineCurrent = iBaseline; // Defaults to bottom of character
		int iWidth = iDotColumns;
		int iHeight = iDotRows;
		int iLettersNumber = 128;
		Letter[] letters = new Letter[iLettersNumber];
		byte bAlign = 0;
		int iDotsNumber = iDotColumns * iDotRows;
		int iGap = 0;
		float fGap = 0.05f;

		public void vInit() {
			// Instantiate an array of letter objects
			for (int i = 0; i < letters.length; i++) {
				 letters[i] = new Letter(i, iDotColumns, iDotRows);
			}
		}
		public void vSetAlign(byte a) {
			bAlign = a;
		}
		public void vSetHeight(int h) { // Calculate relative sizes
			if (h < 1) {
				h = iDotRows;
			}

			iHeight = h;

			float fScale = PApplet.parseFloat(h) / iDotRows;

			iWidth = PApplet.parseInt(iDotColumns * fScale);
			iBaselineCurrent = PApplet.parseInt(iBaseline * fScale);

		}
		public void vOutput(String s, int x, int y) {

			// Remember values needed to be restored later
			float fStrokeWeightCurrent = getGraphics().strokeWeight;
			int iStrokeColourCurrent = getGraphics().strokeColor;

			// Invoke boost mode for big font sizes
			if (iHeight % iDotRows == 0) {
				noStroke();
			} else {
				stroke(getGraphics().fillColor);
				strokeWeight(1);
			}

			// Calculate new font scaling
			float fScale = 1;
			if (iHeight != iDotRows) {
				fScale = PApplet.parseFloat(iHeight) / iDotRows;
			}

			// Align?
			if (bAlign != 0) {
				if (bAlign == 1) { // Right
					// Alignment uses the unscaled 6-pixel column width times the scale. Right
					// shifts by the whole string width, centre by half.
					int iStringLengthPixels = s.length() * iDotColumns;
					x -= iStringLengthPixels * fScale; // Shift
				} else { // Centre
					int iStringLengthPixels = s.length() * iDotColumns;
					x -= iStringLengthPixels * 0.5f * fScale;
				}
			}

			for (int i = 0; i < s.length(); i++) {
				char cDisplay = s.charAt(i);

				// Only printable ASCII below 128 is drawn. Other characters still advance x, so
				// spacing stays the same.
				if ( cDisplay >= ' ' && cDisplay < iLettersNumber)  { // Bounds check
					letters[cDisplay].vDisplay(x, y - iBaselineCurrent, iHeight, iDotColumns, iDotRows, fScale);
				}
				// Advances by iWidth, which vSetHeight derives from the scale. At the default
				// height this is 6 pixels.
				x += iWidth; // Shift
			}

			// Restore values
			strokeWeight(fStrokeWeightCurrent);
			stroke(iStrokeColourCurrent);
		}
		public void alignLeft() {
			vSetAlign(PApplet.parseByte(0));
		}
		public void alignRight() {
			vSetAlign(PApplet.parseByte(1));
		}
		public void alignCenter() {
			vSetAlign(PApplet.parseByte(2));
		}
		public void height(int h) {
			vSetHeight(h);
		}
		public void output(String s, float x, float y) {
			vOutput(s, PApplet.parseInt(x), PApplet.parseInt(y));
		}
		public void output(String s, int x, int y) {
			vOutput(s, x, y);
		}
	}
	//***************************************************************************
	// Letter object
	class Letter {
		int iId = -1;
		boolean[][] letterDots;

		Letter(int l, int iDotColumns, int iDotRows) {
			iId = l;
			letterDots = new boolean[iDotColumns][iDotRows];
			PImage sheet = loadImage("font.png");
			// Glyph n sits at x = n * 6 in font.png, one row high. The whole sheet is reloaded for
			// each of the 128 letters.
			PImage oneLetter = sheet.get(iId * iDotColumns, 0, iDotColumns, iDotRows);
			// Find out which dots are on/off
			for (int j = 0; j < oneLetter.height; j++) {
				for (int i = 0; i < oneLetter.width; i++) {
					// Pure black pixels are off. Any other colour turns the dot on.
					if ( oneLetter.get(i, j) == color(0)) {
						letterDots[i][j] = false;
					} else {
						letterDots[i][j] = true; // Dots with color != 0 create base grid for scaling
					}
				}
			}
		}

		public void vDisplay(int x, int y, int h, int iDotColumns, int iDotRows, float fScale) {
			if (h == iDotRows) { // Draw original size letter on simple request
				for (int j = 0; j < iDotRows; j++) {
					for (int i = 0; i < iDotColumns; i++) {
						if (letterDots[i][j]) {
							// y is the baseline, so drawing starts h pixels above it.
							rect(x + i, y + j - h, 1, 1);
						}
					}
				}
			} else { // Draw scaled
				for (int j = 0; j < iDotRows; j++) {
					for (int i = 0; i < iDotColumns; i++) {
						if (letterDots[i][j]) {
							rect(x + i * fScale, y + j * fScale - h, fScale, fScale);
						}
					}
				}
			}
		}
	}

	//***************************************************************************
	// Mouse interaction

	public void mouseClicked() {

		// Level area
		if (mouseY < iLevelHeight) {
			// Tile brush paint mode
			if (bPaintMode) {
				// Paint switched-on tiles
				for (int i = 0; i < tiles.length; i++) {
				 	if (tiles[i].bClickCheck(mouseX, mouseY, iOffsetX)) {
						tiles[i].vSetCode(iTileClickedInTileSheet);
				 	}
				}

			} else {
				for (int i = 0; i < tiles.length; i++) {

					// Don't deselect tiles with a modifier
					if (bKeyModifierPressed) {
						if (tiles[i].bClickCheck(mouseX, mouseY, iOffsetX)) {
							// Toggle
							if (!tiles[i].bGetIsClickedOn()) {
								tiles[i].vHilightClickedOn();
								// -2 marks a multi-selection. A later sheet click then applies its
								// code to every highlighted tile.
								iTileClicked = -2; // Multiple tiles selected
							} else {
								tiles[i].vHilightClickedOff();
								if (i == iTileClicked) {
									iTileClicked = -1; // No tile selected
								}
							}
						}
					} else {
						// By default select one tile
						if (tiles[i].bClickCheck(mouseX, mouseY, iOffsetX)) {
							// Toggle
							if (i != iTileClicked) { // Index of tile
								tiles[i].vHilightClickedOn();
								iTileClicked = i;
							} else {
								tiles[i].vHilightClickedOff();
								iTileClicked = -1; // No tile selected
							}
						} else {
							// Deselect others
							tiles[i].vHilightClickedOff();
						}
					}
				}
			}

		} else { // Minimap and statusbar area, positions relative to it
			// Save
			if (buttonSave.bClickCheck(mouseX, mouseY)) {
				return;
			}
			// The sheet is drawn at x = 0 directly below the level, so sheet coordinates are the
			// mouse position minus iLevelHeight in y.
			int iMovedOnMinimapX = mouseX; // X unchanged for sure
			int iMovedOnMinimapY = mouseY - iLevelHeight; // Shift by level height
			int iTileInTileSheetColumn = iMovedOnMinimapX / iTileSize;
			int iTileInTileSheetRow = iMovedOnMinimapY / iTileSize;
			byte bTilesInTileSheetHorizontal = (byte)(pTileSheet.width / iTileSize); // Horizontal number of tiles in tilesheet
			// A click right of the sheet or below it, in the status bar, picks no tile
			if (iTileInTileSheetColumn >= bTilesInTileSheetHorizontal || iTileInTileSheetRow >= pTileSheet.height / iTileSize) {
				return;
			}

			// -1 means no level selection, -2 means several tiles, and 0 or more is the index of a
			// single tile.
			if (iTileClicked < 0) {
				if (iTileClicked == -2) { // Multiple tiles in level selected
					// Change appearance/code of selected Tile objects
					for (int i = 0; i < tiles.length; i++) {
						if (tiles[i].bGetIsClickedOn()) {
							int iNumberOfClickedTileInTileSheet = iTileInTileSheetColumn + iTileInTileSheetRow * bTilesInTileSheetHorizontal;
							tiles[i].vSetCode(iNumberOfClickedTileInTileSheet);
						}
					}
				} else {

					// No tiles in level selected, switch brush ON/OFF
					int iTileClickedInSheetJustNow = iTileInTileSheetColumn + iTileInTileSheetRow * bTilesInTileSheetHorizontal;
					// Clicking a new sheet tile starts the paint brush with it. Clicking the
					// current one again turns the brush off.
					if (iTileClickedInSheetJustNow != iTileClickedInTileSheet) {
						bPaintMode = true;
						iTileClickedInTileSheet = iTileClickedInSheetJustNow;
					} else {
						bPaintMode = false;
						iTileClickedInTileSheet = -1;
					}
					redrawMinimap(); // Remove existing/render new border around selected tile
					return; // Leave mouseclicked function now
				}
			} else {
				// single tile selected
				int iNumberOfClickedTileInTileSheet = iTileInTileSheetColumn + iTileInTileSheetRow * bTilesInTileSheetHorizontal;
				tiles[iTileClicked].vSetCode(iNumberOfClickedTileInTileSheet);
			}
		}
		redrawLevel();
		redrawMinimap();
	}

	public void mouseDragged() {
		if (mouseY < iLevelHeight) {
			if (bPaintMode) {
				// Paint dragged-over tiles
				for (int i = 0; i < tiles.length; i++) {
				 	if (tiles[i].bClickCheck(mouseX, mouseY, iOffsetX)) {
				 		tiles[i].vSetCode(iTileClickedInTileSheet);
				 	}
				}
			} else {
				for (int i = 0; i < tiles.length; i++) {
					// Dragged-over tiles
				 	if (tiles[i].bClickCheck(mouseX, mouseY, iOffsetX)) {
				 		if (bDragSwitchOn) {
							tiles[i].vHilightClickedOn();
							iTileClicked = -2; // Multiple tiles selected
				 		} else {
							tiles[i].vHilightClickedOff();
							iTileClicked = -2; // Multiple tiles selected
						}
				 	}
				}
			}
		}
		// Recomputes the selection state after a drag, so iTileClicked again holds the single
		// index, -1 or -2.
		if (!bPaintMode) {
			// Count selected tiles in level for minimap
			int iNumberMarkedTiles = 0;
			int iMarkedTile = -1;

			for (int i = 0; i < tiles.length; i++) {
				if (tiles[i].bGetIsClickedOn()) {
					iNumberMarkedTiles++;
					iMarkedTile = i;
				}
			}
			if (iNumberMarkedTiles == 0) {
				iTileClicked = -1; // No tile selected
			} else if (iNumberMarkedTiles == 1) {
				iTileClicked = iMarkedTile;
			} else {
				iTileClicked = -2;
			}
		}
	}

	public void mouseMoved() {
		// Level area
		if (mouseY < iLevelHeight) {
			redrawMinimap();
		} else if (mouseY >= iLevelHeight && mouseY < iLevelHeight + pTileSheet.height) { // Tile sheet area
			for (int i = 0; i < tiles.length; i++) {
				tiles[i].vHilightHoverOff();
			}
			int iMovedOnMinimapX = mouseX; // X unchanged for sure
			int iMovedOnMinimapY = mouseY - iLevelHeight; // Shift by level height
			int iTileInTileSheetColumn = iMovedOnMinimapX / iTileSize;
			int iTileInTileSheetRow = iMovedOnMinimapY / iTileSize;
			redrawLevel();

			// Preview hovered tile enlarged in upper right corner
			fill(200, 0, 200);
			// A 66-pixel frame around a 64-pixel preview, which shows the tile at double size.
			rect(239, 15, 66, 66);
			image(pTileSheet.get(iTileInTileSheetColumn * iTileSize, iTileInTileSheetRow * iTileSize, iTileSize, iTileSize), 240, 16, 64, 64);

			// Mark hovered tile in tile sheet
			redrawMinimap();
			noFill();
			stroke(255, 255, 0);
			rect(iTileInTileSheetColumn * iTileSize, iTileInTileSheetRow * iTileSize + iLevelHeight, iTileSize - 1, iTileSize - 1);
			rect(iTileInTileSheetColumn * iTileSize + 1, iTileInTileSheetRow * iTileSize + iLevelHeight + 1, iTileSize - 3, iTileSize - 3);

			byte bTilesInTileSheetHorizontal = (byte)(pTileSheet.width / iTileSize); // Horizontal number of tiles in tilesheet
			int iNumberOfClickedTileInTileSheet = iTileInTileSheetColumn + iTileInTileSheetRow * bTilesInTileSheetHorizontal;
			vMessage("Code " + (char) (iNumberOfClickedTileInTileSheet + 46));
		}
	}

	public void mousePressed() {
		// Level area
		if (mouseY < iLevelHeight) {
			// Detect switch state to apply while dragging
			for (int i = 0; i < tiles.length; i++) {
			 	// The tile under the press decides whether the whole drag selects or deselects:
			 	// pressing an unselected tile makes the drag select.
			 	if (tiles[i].bClickCheck(mouseX, mouseY, iOffsetX)) {
					// Find out if dragging turns switch on/off
					if (!tiles[i].bGetIsClickedOn()) {
						bDragSwitchOn = true;
					} else {
						bDragSwitchOn = false;
					}
			 	}
			}
			// Deselect all tiles in level
			if (bDragSwitchOn && !bKeyModifierPressed) {
				for (int i = 0; i < tiles.length; i++) {
				 	if (tiles[i].bGetIsClickedOn()) {
						tiles[i].vHilightClickedOff();
						iTileClicked = -1; // No tile selected
					}
				}
			}
		}
	}

	public void mouseWheel(MouseEvent event) {
		// Wheel horizontal
		if (mouseY < iLevelHeight) {
			iOffsetX += 20 * event.getCount();
			if (iOffsetX < 0) {
				iOffsetX = 0;
			} else if (iOffsetX > iTileNumberHorizontal * iTileSize - iScreenWidth) {
				iOffsetX = iTileNumberHorizontal * iTileSize - iScreenWidth;
			}
		}
	}

	public void keyPressed() {
		if (key == CODED) {
			if (keyCode == SHIFT) {
				bKeyModifierPressed = true;
			}
		} else {
			buttonSave.vKeyPressed(key);
		}
	}
	public void keyReleased() {
		if (key == CODED) {
			if (keyCode == SHIFT) {
				bKeyModifierPressed = false;
			}
		}
	}

	//***************************************************************************
	public void draw() {
		int iDelta = millis() - iTicksLast;
		// Same as setting iTicksLast to millis(), but it reuses the already measured delta.
		iTicksLast += iDelta;

		if (mouseY < iLevelHeight) {
			//Map mouse horizontal position to scroll level
			if (mouseX < width * 0.05f) {
				// Edge scrolling speeds up toward the border and scales with frame time, so speed
				// does not depend on frame rate.
				iOffsetX -= (width * 0.1f - mouseX) * iDelta * 0.01f;
			} else if (mouseX >= width - width * 0.05f) {
				iOffsetX += (mouseX - (width - width * 0.1f)) * iDelta * 0.01f;
			}
			if (iOffsetX < 0) {
				iOffsetX = 0;
			} else if (iOffsetX > iTileNumberHorizontal * iTileSize - iScreenWidth) {
				iOffsetX = iTileNumberHorizontal * iTileSize - iScreenWidth;
			}
			// Hover cursor over level tiles
			if (mouseX != 0 && mouseY != 0) { // for initialization
				for (int i = 0; i < tiles.length; i++) {
					// Anything to hover over?
					if (tiles[i].bClickCheck(mouseX, mouseY, iOffsetX)) {
						tiles[i].vHilightHoverOn();
						vMessage("Code "+tiles[i].cGetTypeCode());
					} else {
						tiles[i].vHilightHoverOff();
					}
				}
			}
			redrawLevel();
		}


	}

	public void redrawLevel() {
		vRectTrans(0, 0, iScreenWidth, iLevelHeight, iTileSizeHalf, cBg);
		for (int i = 0; i < tiles.length; i++) {
			tiles[i].vDisplay(iOffsetX);
		}
		noStroke();
		fill(0,50f);
		// Dark bars at the edges show that more level can be reached by scrolling in that
		// direction.
		if (iOffsetX > 0) {
			rect(0, 0, width*0.05f, iLevelHeight);
		}
		if (iOffsetX < iTileNumberHorizontal * iTileSize - iScreenWidth) {
			rect(width - width*0.05f, 0, width * 0.05f, iLevelHeight);
		}
	}

	public void redrawMinimap() {
		vRectTrans(0, iLevelHeight, iScreenWidth, pTileSheet.height, iTileSizeHalf, color(200, 0, 200));
		image(pTileSheet, 0, iLevelHeight);
		if (bPaintMode) {
			if (iTileClickedInTileSheet >= 0) {
				byte bTilesInTileSheetHorizontal = (byte)(pTileSheet.width / iTileSize);
				int iTileInTileSheetColumn = iTileClickedInTileSheet % bTilesInTileSheetHorizontal;
				int iTileInTileSheetRow = iTileClickedInTileSheet / bTilesInTileSheetHorizontal;
				noFill();
				stroke(220, 0, 0);
				rect(iTileInTileSheetColumn * iTileSize, iTileInTileSheetRow * iTileSize + iLevelHeight, iTileSize - 1, iTileSize - 1);
				rect(iTileInTileSheetColumn * iTileSize + 1, iTileInTileSheetRow * iTileSize + iLevelHeight + 1, iTileSize - 3, iTileSize - 3);
			}
		} else {

			// Only a single selection is marked in the sheet. The loop stops at the first
			// highlighted tile.
			if (iTileClicked >= 0) {
				// Mark selected tile in tile sheet if level has single tile marked
				for (int i = 0; i < tiles.length; i++) {
				 	if (tiles[i].bGetIsClickedOn()) { // Any tile is clicked? Mark its tile type in the tile sheet
				 		int x = tiles[i].iGetTileCurrentTileHorizontal() * iTileSize;
						int y = tiles[i].iGetTileCurrentTileVertical() * iTileSize;
						y += iLevelHeight;
						noFill();
						stroke(220, 0, 0);
						rect(x, y, iTileSize - 1, iTileSize - 1);
						rect(x + 1, y + 1, iTileSize - 3, iTileSize - 3);
						break;
					}
				}
			}
		}
	}

	public void redrawStatusbar() {
		noStroke();
		fill(0, 0, 120);
		rect(0, iLevelHeight + pTileSheet.height, iScreenWidth, 24);
		buttonSave.vDisplay();
	}

	public static void main(String[] passedArgs) {
		String[] appletArgs = {"clicky"};
		if (passedArgs != null) {
			PApplet.main(concat(appletArgs, passedArgs));
		} else {
			PApplet.main(appletArgs);
		}
	}
}
