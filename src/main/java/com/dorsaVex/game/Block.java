/*
 * Models one horizontal band of the course: a left and a right land rectangle with water between
 * them, placed at height y. The band is split into a grid of 5-unit tiles, and each cell holds an
 * index into Assets.instance.tiles, or -1 to draw nothing. Rows are filled all at once or
 * staggered through Timer, choosing land, water or edge tiles by testing land in this block and in
 * its prev and next neighbours, which BlockList links. The top row waits until next exists and is
 * filled on the first draw after that. isCollision tests a rectangle against the land on both
 * sides.
 */
package com.dorsaVex.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Timer;

public class Block {
	public static final int blockSize = 5;
	public static final float blockSizeF = blockSize;
	/**
	 * Tiles are drawn 5 × 1.05 = 5.25 units square on a 5-unit grid, so neighbouring tiles overlap
	 * by 0.25.
	 */
	public static final float blockRenderSize = blockSizeF * 1.05f;

	/**
	 * Row n is scheduled after 0.05 × n seconds, so row 10 fills after 0.5 s.
	 */
	public static final float textureDelay = 0.05f;

	public Rectangle leftBlock, rightBlock;
	public float y;
	private int[][] textures;
	public Block next, prev;
	public int leftBlockUnitXStart;
	private boolean topTextureCached;

	public Block(Rectangle _leftBlock, Rectangle _rightBlock, float _y) {
		leftBlock = _leftBlock;
		// The width grows by its own remainder: a width of 12 gives 12 % 5 = 2, so the new width
		// is 14.
		leftBlock.setWidth(leftBlock.width + (leftBlock.width % blockSize));

		rightBlock = _rightBlock;
		// The right block is trimmed from its left edge while its end stays put: x 40, width 12
		// becomes x 42, width 10, still ending at 52.
		float modulo = (rightBlock.width % blockSize);
		rightBlock.setX(rightBlock.x + modulo);
		rightBlock.setWidth(rightBlock.width - modulo);
		
		y = _y;
		leftBlockUnitXStart = (int) _leftBlock.x;
		topTextureCached = false;
	}

	public void createTexturesCache() {
		createTexturesCache(false);
	}

	public void createTexturesCache(boolean forceFull) {
		// Columns are counted from x 0 to the right block's end. A height of 20 and an end of 100
		// give 4 rows and 20 columns.
		int rows = (int) (leftBlock.height / blockSizeF), cols = (int) (getRightBlockEndX() / blockSizeF);
		textures = new int[rows][cols];
		for (int xCount = 0; xCount < cols; xCount++) {
			// the top row isn't really used, it is replaced on draw
			textures[rows - 1][xCount] = -1;
		}

		// Until a scheduled row task runs, its cells hold Java's default 0, so they draw as the
		// land tile in slot 0.
		for (int yCount = 0; yCount < rows - 1; yCount++) {
			if (forceFull) {
				createTextureCacheRow(yCount);
			} else {
				// A final copy is needed so the anonymous task can capture the loop counter.
				final int yCountFinal = yCount;
				Timer.schedule(new Timer.Task() {
					@Override
					public void run() {
						createTextureCacheRow(yCountFinal);
					}
				}, textureDelay * yCount);
			}
		}
	}

	private void createTextureCacheRow(int yCount) {
		// Converts row and column counts into units, measured from the block's bottom and from x
		// 0.
		int y = yCount * blockSize;
		int texturesCols = textures[0].length;
		for (int xCount = leftBlockUnitXStart; xCount < texturesCols; xCount++) {
			int x = xCount * blockSize;
			textures[yCount][xCount] = getTileIndexToDraw(x, y, true);
		}
	}

	/**
	 * For land, a random value below 5 with land on both sides gives a special tile, (r % 4) + 14:
	 * r = 3 gives 17, r = 4 gives 14. For water, the top row with land above in next gives 6, 7 or
	 * 3; the bottom row with land below in prev gives 8, 9 or 5; otherwise land left gives 2, land
	 * right gives 4, diagonal land in a neighbour gives 10–13, and open water gives 1.
	 */
	private int getTileIndexToDraw(int x, float y, boolean includeSpecial) {
		int index = 0;
		if (isLand(x)) {
			int randomInt = Utils.randInt(0, 16);
			if (includeSpecial && x<getRightBlockEndX() && x>0 && isLand(x+blockSize) && isLand(x-blockSize) && randomInt < 5) {
				if (randomInt >= 8)
					index = 14;
				else
					index = (randomInt % 4) + 14;
			}
		} else {
			// Here 1 only marks land to the left; the branches below replace it.
			if (x >= 0 && isLand(x - blockSize))
				index = 1;

			// edges against land in this block or the neighbouring blocks
			boolean rightLand = isLand(x + blockSize);
			// This is the top row: its upper edge reaches the block's height.
			if (((y + blockSizeF) >= getHeight()) && (next != null)
					&& next.isLand(x)) {
				if (index != 0)
					index = 6;
				else if (rightLand)
					index = 7;
				else
					index = 3;
			} else if (y == 0 && (prev != null) && prev.isLand(x)) {
				// Same choices as the top row, but for the bottom row (y == 0) against the block
				// below.
				if (index != 0)
					index = 8;
				else if (rightLand)
					index = 9;
				else
					index = 5;
			} else if (index != 0) {
				index = 2;
			} else if (rightLand) {
				index = 4;
			} else {
				// Neither side is land, so the corner cases look diagonally into the neighbouring
				// block.
				if (((y + blockSizeF) >= getHeight()) && next != null && ((x + blockSize) < next.getRightBlockEndX()) && next.isLand(x+blockSize) && !next.isLand(x)
						&& !isLand(x+blockSize)) {
					index = 11;
				} else if (((y + blockSizeF) >= getHeight()) && next != null
						&& (x-1) > next.leftBlockUnitXStart && next.isLand(x-1) && !next.isLand(x)
						&& !isLand(x-1)) {
					index = 10;
				} else if (y == 0 && (prev != null) && ((x + blockSize) < prev.getRightBlockEndX()) && prev.isLand(x+blockSize) && !prev.isLand(x)
						&& !isLand(x+blockSize)) {
					index = 13;
				} else if (y == 0 && (prev != null) && (x-1) > prev.leftBlockUnitXStart && prev.isLand(x-1) && !prev.isLand(x)
						&& !isLand(x-1)) {
					index = 12;
				} else {
					index = 1;
				}
			}
		}
		return index;
	}

	public float getHeight() {
		return leftBlock.height;
	}

	public float getTopY() {
		return y + leftBlock.height;
	}

	private float getRightBlockEndX() {
		return rightBlock.x + rightBlock.width;
	}

	private float getLeftBlockEndX() {
		return leftBlock.x + leftBlock.width;
	}

	public boolean isLand(int x) {
		// With leftBlock at x 0, width 20 and rightBlock at x 60: isLand(15) is true, 20 and 55
		// are false, 60 is true. Any x below 0 also counts as land.
		return x < getLeftBlockEndX() || x >= rightBlock.x;
	}

	public boolean isCollision(Rectangle paddle) {
		// A hit needs the rectangle's bottom or top edge inside the block's height, plus overlap
		// with either land side.
		return isInsideCollisionY(paddle) && (isCollisionLeft(paddle) || isCollisionRight(paddle));
	}

	public boolean isInsideCollisionY(Rectangle paddle) {
		return (betweenBlockY(paddle.y, leftBlock) || betweenBlockY(paddle.y + paddle.height, leftBlock));
	}

	public boolean isCollisionLeft(Rectangle paddle) {
		return paddle.x < getLeftBlockEndX();
	}

	public boolean isCollisionRight(Rectangle paddle) {
		return (paddle.x + paddle.width) > rightBlock.x;
	}

	private boolean betweenBlockY(float pointY, Rectangle block) {
		// Both comparisons are strict, so an edge exactly at y or at the block's top is not
		// inside.
		return pointY < y + block.height && pointY > y;
	}

	public void draw(Batch batch) {
		// draw top texture, this depends on the block above (if there is one)
		// because the block above may not exist when this block is created, we delay it
		if (!topTextureCached && next != null) {
			// Runs once, on the first draw after next is linked, because the top-row edges read
			// next.
			createTextureCacheRow(textures.length - 1);
			topTextureCached = true;
		}

		TextureRegion[] localTiles = Assets.instance.tiles;

		int texturesLength = textures.length;
		int textureCols = textures[0].length;
		for (int yCount = 0; yCount < texturesLength; yCount++) {
			float drawY = yCount * blockSizeF + y;
			// Skips rows that lie wholly below 0 or start above 100.
			if (drawY > 100 || (drawY + blockRenderSize) < 0)
				continue;

			for (int xCount = 0; xCount < textureCols; xCount++) {
				// Column positions are offset by leftBlock.x, while the tile choice used x counted
				// from 0.
				float drawX = xCount * blockSizeF + leftBlock.x;
				int tileIndex = textures[yCount][xCount];
				if (tileIndex != -1) {
					batch.draw(localTiles[tileIndex], drawX, drawY, blockRenderSize, blockRenderSize);
				}
			}
		}
	}
}
