package javax.microedition.lcdui.game;

import danger.midlet.FastGraphics;
import danger.ui.Bitmap;
import danger.ui.Pen;
import danger.ui.Rect;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/***
 A TiledLayer is a two-dimensional grid of cells (also called tiles), each
 of which contains an integer index number of the tile to display. This 
 index number is 1-based, which means that, of the visible tiles, the 
 first one is numbered 1, the second one is 2, and so forth. A tile number 
 0 is used to indicate an empty cell.
 ***/
public class TiledLayer extends Layer {

    /***
	    Constructs a TiledLayer with the specified grid size, the image to be
	    used for populating the cells, and the size of cells to be cut from
	    the image.
	    ***/
    public TiledLayer(int columns, int rows, Image image, int tileWidth,
	    int tileHeight) {
	// Both dimensions must be at least 1, because getRows() and paint() read mCells[0].length and
	// would fail on a grid with no columns.
	if (columns < 1 || rows < 1) {
	    throw new IllegalArgumentException("invalid columns/rows");
	}

	// create the grids of cells and rects
	// set to 0 (empty) tile by default. array creation does this
	mCells = new int[columns][rows];
	// mRects mirrors mCells cell for cell; a slot stays null while its cell is empty (tile 0), so
	// paint and move can skip it.
	mRects = new Rect[columns][rows];
	// fill out the static tile structs
	setStaticTileSet(image, tileWidth, tileHeight);
    }

    /***
	    Associates a <I>dynamic animated tile</I> with the specified
	    statically defined tile. Returns an animated tile index, which is
	    equivalent to the tile index number. The new animated tile is
	    initially associated with the specified statically defined tile;
	    therefore, you must call the setAnimatedTile method to make the tile
	    actually "animate".

	    @param staticTileIndex The index no. of a known good tile (as loaded
	    by the image rectList passed into the constructor).

	    @return the new (negative) animated tile index.

	    @throws IndexOutOfBoundsException - if the specified
	    staticTileIndex is not the index number of a valid statically
	    defined tile
	    ***/
    public int createAnimatedTile(int staticTileIndex) {
	// The check and the growth below run under the layer lock, so two callers can never be handed
	// the same animated index.
	synchronized (getLayerLock()) {
	    // Index 0 passes this check, so an animated tile may start out mapped to the empty tile.
	    if (staticTileIndex < 0 || staticTileIndex > mNumStaticTiles) {
		throw new IndexOutOfBoundsException(
			"invalid static tile index");
	    }

	    // see if we need to grow the animated tile mapping array
	    if (mNumAnimatedTiles == mAnimatedTileMap.length) {
		// we need to put more room in the map
		int[] newMap = new int[mNumAnimatedTiles * 2];

		// copy old one to new one
		System.arraycopy(mAnimatedTileMap, 0, newMap, 0,
			mNumAnimatedTiles);
		// The map doubles in size, for example 8 to 16 slots, so adding many animated tiles costs
		// amortized constant time per tile.
		mAnimatedTileMap = newMap;
	    }

	    // add new animated tile
	    mAnimatedTileMap[mNumAnimatedTiles++] = staticTileIndex;

	    // return the animated tile index. tile indexes must be negative,
	    // and 1-based, so simply negate the number of tiles.
	    return -mNumAnimatedTiles;
	}
    }

    /***
	 * Sets the value of an animated tile. Subsequently, any cells containing
	 * this animated tile will be updated to the new tile image.
	 * 
	 * @param animatedTileIndex
	 *                The animated tile index of the tile to be updated
	 * @param staticTileIndex
	 *                A statically defined tile index This must be a valid
	 *                static tile index (not an animated tile index) that
	 *                defined by a previous statically defined <CODE>TiledLayerSet</CODE>object.
	 * @throws IndexOutOfBoundsException -
	 *                 if staticTileIndex is not a valid static tile index or
	 *                 animatedTileIndex is not a valid animated tile index
	 ***/
    public void setAnimatedTile(int animatedTileIndex, int staticTileIndex) {
	// tile indexes for animated tiles are negative, and 1-based
	int animatedTileMapIndex = (-animatedTileIndex) - 1;

	// animatedTileMapIndex is worked out before the lock because it depends only on the argument.
	// For example -1 maps to slot 0 and -3 to slot 2.
	synchronized (getLayerLock()) {
	    // check for validity
	    if (staticTileIndex < 0 || staticTileIndex > mNumStaticTiles) {
		// Static index 0 is accepted, so an animated tile can be set to show nothing.
		throw new IndexOutOfBoundsException(
			"invalid static tile index");
	    } else if (animatedTileMapIndex < 0
		    || animatedTileMapIndex >= mNumAnimatedTiles) {
		// A positive or zero animatedTileIndex gives a negative slot and is rejected here.
		throw new IndexOutOfBoundsException(
			"invalid animated tile index");
	    }

	    // set it. currently don't do dirty rectList stuff.
	    mAnimatedTileMap[animatedTileMapIndex] = staticTileIndex;
	}
    }

    /***
	 * Gets the currently associated statically defined tile for the specified
	 * animated tile. The returned integer may be used to determine which
	 * tile image to display but does not indicate how long the tile should
	 * be displayed.
	 * 
	 * @param animatedTileIndex
	 *                The animated tile index of an animated tile.
	 * @throws IndexOutOfBoundsException -
	 *                 if the specified animatedTileIndex is not a valid
	 *                 animated tile index (a positive number, or refers to a
	 *                 tile not yet created with createAnimatedTile().)
	 ***/
    public int getAnimatedTile(int animatedTileIndex) {
	// tile indexes for animated tiles are negative, and 1-based
	int animatedTileMapIndex = (-animatedTileIndex) - 1;

	// The lock keeps the read consistent with a createAnimatedTile running at the same time that
	// may swap in a grown map.
	synchronized (getLayerLock()) {
	    // check for validity
	    if (animatedTileMapIndex < 0
		    || animatedTileMapIndex >= mNumAnimatedTiles) {
		// Only indexes -1 through -mNumAnimatedTiles are valid; 0 and positive values give a slot
		// below 0.
		throw new IndexOutOfBoundsException(
			"invalid animated tile index");
	    }

	    // return the mapped (static) tile index
	    return mAnimatedTileMap[animatedTileMapIndex];
	}
    }

    /***
	    Sets the tile index of the specified cell to the specified value.
	    Unlike with animated tiles, the effect of this method is
	    instantaneous. A tileIndex of 0 indicates that the cell should be
	    considered empty. A positive <EM>tileIndex</EM> indicates a
	    statically defined tile and a negative <EM>tileIndex</EM> indicates
	    an animated tile.

	    @param column The column number of the cell.
	    @param row The row number of the cell.
	    @param tileIndex The index of the cell's new value in the range
	    -N..-1, 0, 1..M, where N is the number of animated tiles and M is
	    the number of static tiles.

	    @throws ArrayIndexOutOfBoundsException - if the specified
	    column/row is invalid
	    @throws IndexOutOfBoundsException - if tileIndex refers to an
	    invalid static tile or an invalid animated tile.
	    ***/
    public void setCell(int column, int row, int tileIndex) {
	// The tile index is checked before any cell is written, so a bad index leaves the grid
	// unchanged.
	synchronized (getLayerLock()) {
	    // check the tile index for validity. if it's negative, then
	    // it's an animated tile.
	    if ((tileIndex > 0 && tileIndex > mNumStaticTiles)
		    || (tileIndex < 0 && -tileIndex > mNumAnimatedTiles)) {
		// A negative index -k is valid only while k is at most mNumAnimatedTiles; for example -3
		// needs at least three animated tiles.
		throw new IndexOutOfBoundsException("invalid tile index");
	    }

	    // column/row indexes are checked by array index operations intrinsic
	    // to the next array
	    mCells[column][row] = tileIndex;

	    // update rectList. we only allocate rect's if we otherwise wouldn't
	    // be drawing anything because the null pattern gives us a nice
	    // optimization throughout the rest of the code.
	    if (tileIndex != 0) {
		// allocate a rect if it hasn't already been allocated
		if (mRects[column][row] == null) {
		    // position the new rect at the cell's place in world
		    // space.
		    final int leftX = getX() + (column * mTileWidth);
		    // Rects are kept in world coordinates, layer origin plus cell offset. For example
		    // column 2 with a tile width of 16 at x=10 starts at 42.
		    final int topY = getY() + (row * mTileHeight);

		    // An existing rect is kept as it is, because its position only changes through
		    // setStaticTileSet or move_NoClientCode.
		    mRects[column][row] = new Rect(leftX, topY, leftX
			    + mTileWidth, topY + mTileHeight);
		}
	    } else {
		// setting the tile index to 0 means the tile is valid, but
		// empty, so don't allocate a rect.
		mRects[column][row] = null;
	    }
	}
    }

    /***
	 * Gets the tile index located at the specified cell.
	 * 
	 * @param column
	 *                The column number of the cell.
	 * @param row
	 *                The row number of the cell.
	 * @return The index of the cell in the form -N..-1, 0, 1..M. A positive
	 *         tile index indicates a statically defined tile. A negative
	 *         tile index indicates an animated tile. N is the number of
	 *         animated tiles and M is the number of static tiles.
	 * @throws ArrayIndexOutOfBoundsException -
	 *                 if the specified column/row is invalid
	 ***/
    public int getCell(int column, int row) {
	// An out-of-range column or row throws ArrayIndexOutOfBoundsException from the array access
	// itself.
	synchronized (getLayerLock()) {
	    // use row and column indexes intrinsic to the array
	    return mCells[column][row];
	}
    }

    /***
	    Sets all the cells in the specified region to the specified value.

	    @param column The column number of the cell in this TiledLayer
	    corresponding to the left-most column of the region to fill.
	    @param row The row number of the cell in this TiledLayer
	    corresponding to the top-most row of the region to fill.
	    @param numColumns The number columns of cells of this TiledLayer
	    to be filled.
	    @param numRows The number rows of cells of this TiledLayer to be
	    filled.
	    @param tileIndex The index of the cell's new value in the form
	    -N..-1, 0, 1..M, where N is the number of animated tiles and M is
	    the total number of static tiles.
	    
	    @throws IndexOutOfBoundsException -
	    if tileIndex refers to an invalid static tile or an invalid
	    animated tile.
	    @throws ArrayIndexOutOfBoundsException -
	    if the row, column, numRows, or numColumns are invalid
	    @throws IllegalArgumentException - if numColumns or numRows are less
	    than zero.
	    ***/
    public void fillCells(int column, int row, int numColumns, int numRows,
	    int tileIndex) {
	// A count of zero is allowed and fills nothing.
	if (numColumns < 0 || numRows < 0) {
	    throw new IllegalArgumentException(
		    "invalid number of columns/rows");
	}

	// Only the upper bound of the start cell is checked here; a negative column or row, or a
	// region running past the grid, fails on the array access inside the loop.
	synchronized (getLayerLock()) {
	    // check for destination rectList out of bounds
	    if (column >= mCells.length || row >= mCells[0].length) {
		// This fires before any cell is written, but a later out-of-range cell can fail after
		// earlier cells have already been filled.
		throw new IndexOutOfBoundsException("invalid row/column");
	    }

	    // tile indexes for animated tiles are negative, and 1-based
	    int animatedTileMapIndex = (-tileIndex) - 1;

	    // check tile index
	    if ((tileIndex > 0 && tileIndex > mNumStaticTiles)
		    || (tileIndex < 0 && animatedTileMapIndex >= mNumAnimatedTiles)) {
		// For a negative tileIndex, animatedTileMapIndex is -tileIndex-1, so -1 maps to slot 0 and
		// must be below mNumAnimatedTiles.
		throw new IndexOutOfBoundsException("invalid tile index");
	    }

	    // maxColumn and maxRow are exclusive ends. For example column 2 with numColumns 3 fills
	    // columns 2, 3 and 4.
	    final int maxColumn = column + numColumns;
	    final int maxRow = row + numRows;

	    // column/row indexes are checked by array index operations intrinsic
	    // to the next array, and should cause exceptions to be thrown if
	    // they are invalid
	    int x = getX() + (column * mTileWidth);

	    // Columns form the outer loop to match mCells[column][row] indexing; x moves one tile
	    // width per column.
	    for (int checkColumn = column; checkColumn < maxColumn; checkColumn++) {
		// y restarts at the top row of the region for every column.
		int y = getY() + (row * mTileHeight);

		for (int checkRow = row; checkRow < maxRow; checkRow++) {
		    // set the tile in the cell array
		    mCells[checkColumn][checkRow] = tileIndex;

		    // update rectList. we only allocate rect's if we otherwise
		    // wouldn't
		    // be drawing anything because the null pattern gives us a
		    // nice
		    // optimization throughout the rest of the code.
		    if (tileIndex != 0) {
			// allocate a rect if it hasn't already been allocated
			if (mRects[checkColumn][checkRow] == null) {
			    // These rects use the same world-space placement as setCell, origin plus cell
			    // offset.
			    mRects[checkColumn][checkRow] = new Rect(x, y, x
				    + mTileWidth, y + mTileHeight);
			}
		    } else {
			// setting the tile index to 0 means the tile is valid,
			// but
			// empty, so don't allocate a rect.
			mRects[checkColumn][checkRow] = null;
		    }

		    // y advances together with checkRow so the rect stays lined up with its cell.
		    y += mTileHeight;
		}

		// x advances together with checkColumn, so the next column starts one tile width to the
		// right.
		x += mTileWidth;
	    }
	}
    }

    /***
	 * Returns the width of each cell in pixels.
	 * 
	 * @return the width of each cell in pixels.
	 ***/
    public final int getCellWidth() {
	// The tile size can change through setStaticTileSet, so it is read under the lock.
	synchronized (getLayerLock()) {
	    return mTileWidth;
	}
    }

    /***
	 * Returns the height of each cell in pixels.
	 * 
	 * @return the height of each cell in pixels.
	 ***/
    public final int getCellHeight() {
	// The tile height can also change through setStaticTileSet, so it is read under the lock too.
	synchronized (getLayerLock()) {
	    return mTileHeight;
	}
    }

    /***
	    Returns the number of columns in this TiledLayer.

	    @return the number of columns in this TiledLayer.
	    ***/
    public final int getColumns() {
	// mCells is indexed [column][row], so the outer length is the column count.
	synchronized (getLayerLock()) {
	    return mCells.length;
	}
    }

    /***
	    Returns the number of rows in this TiledLayer.

	    @return the number of rows in this TiledLayer.
	    ***/
    public final int getRows() {
	// The constructor requires at least one column, so mCells[0] always exists.
	synchronized (getLayerLock()) {
	    return mCells[0].length;
	}
    }

    /***
	    Changes the static tile set to be used by this TiledLayer.
	    @param image The source image containing the tileset.
	    @param tileWidth Width of the tiles (pixels).
	    @param tileHeight Height of the tiles (pixels).
	    @throws IllegalArgumentException - if the tile's width or height are
	    less than 1, or if the image width is not a multiple of the
	    tileWidth, or if the image height is not a multiple of tileHeight
	    ***/
    public void setStaticTileSet(Image image, int tileWidth, int tileHeight) {
	// The image size is read before the lock; a null image throws NullPointerException here,
	// before any state changes.
	final int imageWidth = image.getWidth();
	final int imageHeight = image.getHeight();

	// Both checks run before the lock, so a rejected tile set leaves the layer as it was.
	if (tileWidth < 1 || tileHeight < 1) {
	    throw new IllegalArgumentException("invalid tile width/height");
	} else if ((imageWidth % tileWidth != 0)
		|| (imageHeight % tileHeight != 0)) {
	    throw new IllegalArgumentException(
		    "image width/height must be multiple of tile width/height");
	}

	// The grid's column and row counts are kept; only tile size and content can change here.
	synchronized (getLayerLock()) {
	    // hang on to the old cell size
	    int oldColumns = getColumns();
	    int oldRows = getRows();

	    mImage = image;

	    // need to tell the Layer class that this should be the color key
	    // through the FastGraphics class.
	    setTransparentColor(image);

	    mTileWidth = tileWidth;
	    mTileHeight = tileHeight;

	    // The old tile count decides whether existing cells can keep their indexes.
	    int oldNumStaticTiles = mNumStaticTiles;
	    mNumStaticTiles = (imageWidth / tileWidth)
		    * (imageHeight / tileHeight);

	    // With fewer static tiles, existing cells could point past the new set, so all cells are
	    // cleared to empty and all animated tiles are dropped.
	    if (mNumStaticTiles < oldNumStaticTiles) {
		// we have to re-allocate the cell and rect arrays because there
		// are now fewer static tiles
		mCells = new int[oldColumns][oldRows];
		mRects = new Rect[oldColumns][oldRows];

		// also re-allocate the map
		mAnimatedTileMap = new int[8];
		mNumAnimatedTiles = 0;

		// since we re-allocated the arrays, there's no need to update
		// the rectList
	    } else {
		// there are at least as many tiles as before, so the animated
		// tile map needn't get fixed, but we do have to re-do the
		// rectList
		int x = getX();
		// With at least as many tiles, cell values stay valid, but each existing rect is rebuilt
		// for the new tile size, starting at the layer origin.
		for (int column = 0; column < oldColumns; column++) {
		    int y = getY();
		    for (int row = 0; row < oldRows; row++) {
			// if there's a rect there then re-place it from the new
			// tile size and position
			if (mRects[column][row] != null) {
			    // Only cells that already hold a rect get a new one, so empty cells keep their
			    // null rect.
			    mRects[column][row] = new Rect(x, y, x + mTileWidth,
				    y + mTileHeight);
			}

			// get position of the next row
			y += tileHeight;
		    }

		    // get position of the next column
		    x += tileWidth;
		}
	    }

	    // regenerate xy of each static tile so we don't have to re-blit
	    // from pre-scaled image
	    mTileXs = new int[mNumStaticTiles];
	    // Tiles are numbered row-major across the image. For example, on a 64-wide sheet with
	    // 16-wide tiles, tile index 4 (the fifth tile) is at x=0 on the second row.
	    mTileYs = new int[mNumStaticTiles];

	    int x = 0;
	    int y = 0;

	    for (int i = 0; i < mNumStaticTiles; i++) {
		mTileXs[i] = x;
		mTileYs[i] = y;

		// go to next column
		x += tileWidth;

		// if at end of row, then wrap to the new row
		if (x >= imageWidth) {
		    // imageWidth is a multiple of tileWidth, so x reaches imageWidth exactly at the end of
		    // each row.
		    x = 0;
		    y += tileHeight;
		}
	    }

	    // resize the layer to cover the grid with the new tile size
	    setSize_NoClientCode(tileWidth * oldColumns, tileHeight * oldRows);
	}
    }

    /***
	    Paints this layer to the specified Graphics.

	    @param graphics The Graphics to render on.

	    @throws NullPointerException - if graphics is null.
	    ***/
    @Override
    public final void paint(Graphics graphics) {
	// make sure only one person can access the layer at a time.
	synchronized (getLayerLock()) {
	    // don't paint invisible layer
	    if (!isVisible()) {
		// An invisible layer draws nothing, even when its clip overlaps.
		return;
	    }

	    // The cast assumes the Graphics passed in is always a FastGraphics; any other Graphics
	    // throws ClassCastException.
	    final FastGraphics fastGraphics = (FastGraphics) graphics;

	    // get the clipped Pen
	    final Pen pen = fastGraphics.getClippedPen();

	    // get the bitmap
	    final Bitmap bitmap = fastGraphics.getDangerBitmap(mImage);

	    /*
		 * we want to have an indexed 2D array lookup for each cell, to
		 * do this we figure out which cells intersect the clip rectangle.
		 * once we know that then we can stroll through cells and draw
		 * intersecting ones.
		 */

	    final Rect layerRect = getRect();

	    // The clip and the layer rect are treated as one coordinate space, so their intersection
	    // limits which cells are drawn.
	    final Rect clip = pen.getClip();
	    final Rect worldClipRect = new Rect();

	    // do the intersection with screen coords, but the result remains in
	    // world coods because all input rectangles are presumed to be in
	    // the
	    // same coordinate system.
	    layerRect.intersection(clip, worldClipRect);

	    // bounds only need to be calculated over space covered by the layer.
	    // if this rectangle doesn't intersect at all, we can quickly bail.
	    if (worldClipRect.isEmpty()) {
		// An empty intersection means no cell can show, so no cell is visited.
		return;
	    }

	    // make the rect which is now a world-aligned clip rect be in the
	    // coords of the layer. since the clip rect is supposed to be
	    // intersecting
	    // with the screen rect the offset will always be within bounds.
	    worldClipRect.translate(-layerRect.left, -layerRect.top);

	    // this is the indexing mode.
	    // first find the left-most and right-most columns
	    int startColumn = worldClipRect.left / mTileWidth;
	    // right is an exclusive edge. For example, a right of 40 with 16-wide tiles gives 2, then
	    // the remainder raises it to 3, covering columns 0 to 2.
	    int endColumn = worldClipRect.right / mTileWidth;

	    // if the clip ends partway into a cell, include that cell so the
	    // last column gets processed.
	    if (worldClipRect.right % mTileWidth != 0) {
		// When right falls exactly on a tile edge, the cell starting there is not drawn.
		endColumn++;
	    }

	    // if the clip rect is beyond the left extent of this layer,
	    // then make sure we start at cell 0.
	    if (startColumn < 0) {
		// After the intersection this clamping should not be needed, but it keeps the loop within
		// the array.
		startColumn = 0;
	    }

	    // if the clip rect is beyond the right of the layer, then
	    // clip the end to the number of columns in the layer.
	    if (endColumn > mCells.length) {
		// endColumn is exclusive, so mCells.length is the largest valid value.
		endColumn = mCells.length;
	    }

	    // same for the rows
	    int startRow = worldClipRect.top / mTileHeight;
	    // Rows use the same exclusive-end rounding as the columns above.
	    int endRow = worldClipRect.bottom / mTileHeight;

	    if (worldClipRect.bottom % mTileHeight != 0) {
		// A clip that ends partway into a row includes that partial row.
		endRow++;
	    }

	    if (startRow < 0) {
		// startRow is clamped to the first row.
		startRow = 0;
	    }

	    if (endRow > mCells[0].length) {
		// endRow is also exclusive, clamped to the row count.
		endRow = mCells[0].length;
	    }

	    // Screen x of the first visible column, worked out in layer space and then shifted by the
	    // layer origin.
	    int x = startColumn * mTileWidth + layerRect.left;

	    // for each cell
	    for (int currentColumn = startColumn; currentColumn < endColumn; currentColumn++) {
		// y restarts at the first visible row for each column.
		int y = startRow * mTileHeight + layerRect.top;

		// for each row
		for (int currentRow = startRow; currentRow < endRow; currentRow++) {
		    // get the cell index
		    int tile = mCells[currentColumn][currentRow];

		    // An animated tile is turned into its current static tile, which may be 0 and then
		    // draws nothing.
		    if (tile < 0) {
			// if animated, then grab the static tile index out of
			// the animated tile map
			tile = mAnimatedTileMap[-tile - 1];
		    }

		    // Tiles are 1-based, so tile 1 uses mTileXs[0].
		    if (tile > 0) {
			// if the current cell has a tile other than 0 (empty)
			// then blit it's rectList.
			final int tileIndex = tile - 1;
			// The source rect is one tile cut from the tile sheet at this tile's precomputed
			// position.
			final int minX = mTileXs[tileIndex];
			final int minY = mTileYs[tileIndex];

			// The pen's clip still trims cells that only partly overlap the clip rect.
			pen.drawBitmap(x, y, bitmap, minX, minY, minX
				+ mTileWidth, minY + mTileHeight);
		    }

		    // y moves one tile height per row in step with currentRow.
		    y += mTileHeight;
		}

		// x moves one tile width per column in step with currentColumn.
		x += mTileWidth;
	    }
	}
    }

    /***
	 * Our rectangle list has to be built over time because rectangles not
	 * needed until one of the paintable tiles is created. No client code is
	 * allowed to allocate tiles, and thus, no clientcode is allowed to call
	 * this method. It's provided so package code has access to the tiled
	 * layer rectList. Basically the main source of rectangles is the tile which
	 * the user wishes to have drawn. The rectangle for that tiles space is
	 * stored here. Gotta keep in mind this may be dynamic.
	 */
    final Rect[][] getRectList() {
	// The live array is returned, so changes made through it change this layer's rects.
	return mRects;
    }

    /***
	 * See comment for getRectList(). setPosition_NoClientCode and move must
	 * transform the rectangles because the client doesn't have access to
	 * rectList with which they could do it. A nice side effect of this is that
	 * we get to update the Rect list less often, by not re-creating the list
	 * every time tile world origin moves.
	 */
    @Override
    final void setPosition_NoClientCode(int x, int y) {
	// translate
	move_NoClientCode(x - getX(), y - getY());
    }

    /***
	 * supports Layer changing position.
	 * 
	 * @see setPosition_NoClientCode
	 */
    @Override
    final void move_NoClientCode(int x, int y) {
	// translate the rectangle list by the x and y movement
	for (int column = 0; column < mRects.length; column++) {
	    // Every column has the same length, so mRects[0].length applies to every column.
	    for (int row = 0; row < mRects[0].length; row++) {
		if (mRects[column][row] != null) {
		    // Empty cells have no rect and are skipped; each existing rect moves by the same
		    // amount as the layer.
		    mRects[column][row].translate(x, y);
		}
	    }
	}

	// pass on to super
	super.move_NoClientCode(x, y);
    }

    // data and methods ///////////////////////////////////////////////////////

    // indexed [column][row]
    private int[][] mCells;

    // an associated list of tile rectangles to cells.
    private Rect[][] mRects;

    // the tile image
    private Image mImage;

    // width and height of tile
    private int mTileWidth;

    private int mTileHeight;

    // number of statically defined tiles
    private int mNumStaticTiles;

    // X and Ys of the statically defined tiles so we can blit one at a time
    private int[] mTileXs;

    private int[] mTileYs;

    // map of animated tiles to the static tiles that should be drawn when
    // those tiles are encountered.
    private int[] mAnimatedTileMap = new int[8];

    // number of animated tiles in the tile map
    private int mNumAnimatedTiles;
}
