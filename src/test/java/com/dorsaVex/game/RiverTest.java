/*
 * Checks the rules of River and Block with no game running. They cover how a started river
 * generates and drops blocks, how speed and distance grow, where a collision begins, how banks are
 * rounded and turned into tile codes, and how BlockList links its blocks. Each object is built
 * directly on the test thread after one HeadlessApplication has set up Gdx for the class.
 */
package com.dorsaVex.game;

import static org.junit.Assert.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.math.Rectangle;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules of the river and its blocks. The headless backend runs the Timer that fills new blocks'
 * tiles.
 */
public class RiverTest {

	@BeforeClass
	public static void startHeadless() {
		// The listener does nothing; the application only has to exist.
		new HeadlessApplication(new ApplicationAdapter() {});
	}

	/**
	 * Builds a 20-high block across the 100-unit river. For example, block(35, 65, y) has a
	 * 35-unit bank on each side of a 30-unit channel.
	 */
	private static Block block(int leftWidth, int rightX, float y) {
		return new Block(new Rectangle(0, 0, leftWidth, 20), new Rectangle(rightX, 0, 100 - rightX, 20), y);
	}

	@Test
	public void startedRiverStacksBlocksWithinTheBankAndChannelLimits() {
		River river = new River();
		river.started = true;
		// 1200 frames of 1/60 s make 20 s of river.
		for(int frame = 0; frame < 1200; frame++) {
			river.act(1 / 60f);
			// After each frame, the blocks must reach above needMoreBlocksY, and the lowest block
			// must not have sunk more than 2 units below y 0.
			assertTrue(river.blocks.peekLast().getTopY() > River.needMoreBlocksY - 2);
			assertTrue(river.blocks.peekFirst().getTopY() >= -2);
			Block previous = null;
			for(Block block : river.blocks) {
				float bank = block.leftBlock.width, channel = block.rightBlock.x - bank;
				assertEquals(100, block.rightBlock.x + block.rightBlock.width, 0);
				if(previous != null) {
					// Blocks stack without gaps: each one starts where the one below ends.
					assertEquals(previous.getTopY(), block.y, 1e-3f);
				}
				// Only full 20-high blocks are held to the width limits. Their banks and channels
				// move in steps of 5, and the channel stays 25 to 35 wide.
				if(block.getHeight() == 20) {
					assertTrue(bank >= River.minBlockWidth && bank <= River.maxBlockWidth && bank % 5 == 0);
					assertTrue(channel >= 25 && channel <= 35 && channel % 5 == 0);
				}
				if(block.getHeight() == 20 && previous != null) {
					float shift = Math.abs(bank - previous.leftBlock.width);
					float prevChannel = previous.rightBlock.x - previous.leftBlock.width;
					// After a channel narrower than 35, the bank may shift only by minBlockOffset;
					// otherwise it may shift by up to maxBlockOffset.
					assertTrue(shift <= (prevChannel < 35 ? River.minBlockOffset : River.maxBlockOffset));
				}
				previous = block;
			}
		}
	}

	@Test
	public void speedGrowsAtFullThenQuarterRateUpToTheCap() {
		River river = new River();
		// A new river reaches 68 after 10 s. From 79, a 10 s step adds 8 (0.8 a second), the next
		// adds only 2 (a quarter of that rate), and at 110 the speed no longer grows.
		river.updateRiverSpeed(10);
		assertEquals(68, river.riverSpeed, 1e-3f);
		river.riverSpeed = 79;
		river.updateRiverSpeed(10);
		assertEquals(87, river.riverSpeed, 1e-3f);
		river.updateRiverSpeed(10);
		assertEquals(89, river.riverSpeed, 1e-3f);
		river.riverSpeed = 110;
		river.updateRiverSpeed(10);
		assertEquals(110, river.riverSpeed, 0);

		river.riverSpeed = 60;
		// At speed 60, two seconds are 120 units, which count as 15 m, so eight units make a
		// metre.
		river.updateDistanceM(2);
		assertEquals(15, river.distanceM, 1e-3f);
	}

	@Test
	public void collisionNeedsAStrictVerticalOverlapAndABankReach() {
		River river = new River();
		// A kayak from 47 to 53 is clear, one from 34 to 40 hits, and one from 50 to 66 hits on
		// the right side only.
		assertFalse(river.checkCollision(new Rectangle(47, 30, 6, 9.5f)));
		assertTrue(river.checkCollision(new Rectangle(34, 30, 6, 9.5f)));
		assertTrue(river.checkCollisionRight(new Rectangle(50, 30, 16, 9.5f)));
		assertFalse(river.checkCollisionLeft(new Rectangle(50, 30, 16, 9.5f)));

		Block block = block(35, 65, 100);
		// Touching is not a collision. Ending exactly at the bank's 65, starting at the block's
		// top of 120, or ending at its bottom of 100 all miss, while one unit of overlap hits.
		assertFalse(block.isCollision(new Rectangle(59, 105, 6, 9)));
		assertTrue(block.isCollision(new Rectangle(60, 105, 6, 9)));
		assertFalse(block.isCollision(new Rectangle(34, 120, 6, 9)));
		assertFalse(block.isCollision(new Rectangle(34, 91, 6, 9)));
		assertTrue(block.isCollision(new Rectangle(34, 119, 6, 9)));
	}

	@Test
	public void blockRoundsItsBanksToTilesAndTellsLandFromWater() {
		Block block = new Block(new Rectangle(0, 0, 12, 20), new Rectangle(60, 0, 28, 20), 0);
		// Banks are rounded to tile edges: the left bank of 12 becomes 14, and the right bank
		// moves from 60 to 63 while still ending at 88.
		assertEquals(14, block.leftBlock.width, 0);
		assertEquals(63, block.rightBlock.x, 0);
		assertEquals(25, block.rightBlock.width, 0);
		// isLand switches exactly at those rounded edges.
		assertTrue(block.isLand(13));
		assertFalse(block.isLand(14));
		assertFalse(block.isLand(62));
		assertTrue(block.isLand(63));
	}

	@Test
	public void tilesFollowTheBanksOfTheBlockAndTheOneBelow() throws Exception {
		BlockList list = new BlockList();
		Block below = block(30, 80, 0), block = block(20, 80, 20);
		list.add(below);
		// The blocks are added through the list, so block is linked above below, whose wider left
		// bank shapes the bottom row's tiles.
		list.add(block);
		block.createTexturesCache(true);
		// GameDriver.field is used here only as plain reflection; no game is started.
		int[][] tiles = GameDriver.field(block, "textures");

		// bottom row, against the wider bank below: corner, edge, adjacent corner, open water
		assertArrayEquals(new int[] {8, 5, 12, 1}, new int[] {tiles[0][4], tiles[0][5], tiles[0][6], tiles[0][7]});
		// a middle row: left edge, water, right edge
		assertArrayEquals(new int[] {2, 1, 4}, new int[] {tiles[1][4], tiles[1][5], tiles[1][15]});
		assertEquals(0, tiles[1][0]);
		for(int row = 0; row < 3; row++) {
			for(int column : new int[] {1, 2, 3, 16, 17, 18}) {
				assertTrue(tiles[row][column] == 0 || tiles[row][column] >= 14 && tiles[row][column] <= 17);
			}
		}
		assertEquals(-1, tiles[3][5]);
	}

	@Test
	public void blockListKeepsOrderAndLinksAndPopsTheOldest() {
		BlockList list = new BlockList();
		Block a = block(35, 65, 0), b = block(35, 65, 20), c = block(35, 65, 40);
		list.add(a);
		list.add(b);
		list.add(c);
		List<Block> order = new ArrayList<Block>();
		for(Block block : list) {
			order.add(block);
		}
		assertEquals(List.of(a, b, c), order);
		// get(1) counts from the oldest block, and peekLast is the newest.
		assertSame(b, list.get(1));
		assertSame(c, list.peekLast());
		assertTrue(a.prev == null && a.next == b && b.prev == a && b.next == c && c.prev == b && c.next == null);

		// pop removes the oldest block, and the new first block loses its prev link.
		assertSame(a, list.pop());
		assertEquals(2, list.size());
		assertSame(b, list.peekFirst());
		assertNull(b.prev);
	}
}
