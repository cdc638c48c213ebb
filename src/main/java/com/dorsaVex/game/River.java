/*
 * Builds a scrolling river out of Blocks. Each Block holds a left-bank and a right-bank rectangle
 * across a stage 100 wide, and the water runs between them. act tops up blocks while the last
 * block's top is at or below y 200. Until started is set, it adds wide initial blocks. After that,
 * it adds blocks whose channel drifts left or right and switches direction every few blocks. act
 * then moves every block down by riverSpeed per second and drops the lowest block once its top is
 * below 0. The checkCollision methods test a bounds rectangle against the blocks.
 */
package com.dorsaVex.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class River extends Actor
{
	public static float riverSpeedIncreaseMS = .8f;

	static final float maxDirectCounter = 5.0f;
	static final float minDirectCounter = 3.0f;
	static final int maxBlockOffset = 10;
	static final int minBlockOffset = 5;
	static final int maxBlockWidth = 50;
	static final int minBlockWidth = 20;
	static final int maxRiverWidth = 30;
	static final int minRiverWidth = 25;
	static final int riverStageWidth = 100;
	static final int intialBlockHeight = 100;

	//speed vars
	float riverSpeed = 60f;
	float riverSpeedSlowdown = 80f;
	float maxRiverSpeed = 110f;
	//moving back/forth
	private float directionCounter = maxDirectCounter - 1.0f;//how long river goes in one direction before changing
	private boolean goLeft = true;//left or right
	public boolean started = false;
	public float distanceM = 0;

	static final int needMoreBlocksY = 200;
	BlockList blocks = new BlockList();

	public River()
	{
		//river starts off as just an opening
		insertInitialBlock(true);
	}

	private void insertInitialBlock()
	{
		insertInitialBlock(false);
	}

	private void insertInitialBlock(boolean forceLoad)
	{
		Block initialBlock = buildInitialBlock();
		blocks.add(initialBlock);
		initialBlock.createTexturesCache(forceLoad);
	}

	private Block buildInitialBlock()
	{
		Rectangle leftBlock = new Rectangle();
		// Each initial bank is 35 wide and 100 tall, which leaves a 30-wide channel in the middle.
		leftBlock.set(0,0,riverStageWidth - 65,intialBlockHeight);

		Rectangle rightBlock = new Rectangle();
		rightBlock.set(0,0,riverStageWidth - 65,intialBlockHeight);
		rightBlock.setPosition(riverStageWidth - rightBlock.width,0);

		return new Block(leftBlock,rightBlock,calculateNewBlockY());
	}

	private float calculateNewBlockY()
	{
		return blocks.size() == 0 ? 0 : blocks.peekLast().getTopY();
	}

	private boolean needsMoreBlocks()
	{
		boolean needs = true;
		if(blocks != null)
		{
			// An empty list, or a last top at or below 200, asks for more blocks.
			if(blocks.size() == 0) return needs;

			int numBlocks = blocks.size();
			float topY = blocks.peekLast().getTopY();
			if(numBlocks != 0 && !(topY <= needMoreBlocksY)) needs = false;
		}
		return needs;
	}

	private Block generateBlock()
	{
		return generateBlock(minBlockWidth,maxBlockWidth);
	}

	private Block generateBlock(Block previousBlock)
	{
		int prevWidth = (int)previousBlock.leftBlock.width;

		// The gap is the channel width of the previous block. Under 35 limits the shift to 5,
		// otherwise up to 10. For example, a previous left width of 35 with the right bank at 65
		// gives a gap of 30, so the new width is exactly 30 going left or 40 going right.
		int maxBlockOffset = (int)previousBlock.rightBlock.x - prevWidth < 35 ? River.minBlockOffset : River.maxBlockOffset;

		// Going left narrows the left bank to no less than 20. Going right widens it, up to 50.
		return goLeft ? generateBlock(Math.max(prevWidth - maxBlockOffset,River.minBlockWidth),Math.max(prevWidth - River.minBlockOffset,River.minBlockWidth)) : generateBlock(Math.max(prevWidth + River.minBlockOffset,River.minBlockWidth),Math.min(prevWidth + maxBlockOffset,River.maxBlockWidth));
	}

	private Block generateBlock(int minBlockWidth, int maxBlockWidth)
	{
		// If min ends above max, min is set equal to max so the random range stays valid.
		if(minBlockWidth > maxBlockWidth) minBlockWidth = maxBlockWidth;//make sure min does not exceed max
		directionCounter -= 1;
		if(directionCounter <= 0)
		{
			goLeft = !goLeft;
			directionCounter = Utils.randInt((int)minDirectCounter,(int)maxDirectCounter);
		}

		int leftBlockWidth = Utils.randInt(minBlockWidth,maxBlockWidth);
		// The width is rounded down to a multiple of Block.blockSize, then raised back to min if
		// the rounding went below it.
		leftBlockWidth -= leftBlockWidth % Block.blockSize;
		leftBlockWidth = Math.max(leftBlockWidth,minBlockWidth);

		int riverWidth = Utils.randInt(minRiverWidth,maxRiverWidth);
		riverWidth += riverWidth % Block.blockSize;

		//block size
		int blockHeight = 20;

		//create blocks
		Rectangle leftBlock = new Rectangle();
		leftBlock.set(0,0,leftBlockWidth,blockHeight);

		Rectangle rightBlock = new Rectangle();
		// The right bank fills whatever remains of the 100 stage width after the left bank and the
		// channel.
		rightBlock.set(0,0,riverStageWidth - leftBlockWidth - riverWidth,blockHeight);
		rightBlock.setPosition(leftBlockWidth + riverWidth,0);

		return new Block(leftBlock,rightBlock,calculateNewBlockY());
	}

	public boolean checkCollision(Rectangle bounds)
	{
		boolean collision = false;

		for(Block block : blocks)
		{
			if(block.isCollision(bounds))
			{
				collision = true;
				break;
			}
		}
		return collision;
	}

	public boolean checkCollisionRight(Rectangle bounds)
	{
		boolean collision = false;

		// Only blocks that overlap the bounds vertically are tested, and the loop stops at the
		// first hit.
		for(Block block : blocks)
		{
			//only check blocks along y of kayak
			if(!block.isInsideCollisionY(bounds)) continue;

			if(block.isCollisionRight(bounds))
			{
				collision = true;
				break;
			}
		}
		return collision;
	}

	public boolean checkCollisionLeft(Rectangle bounds)
	{
		boolean collision = false;

		for(Block block : blocks)
		{
			//only check blocks along y of kayak
			if(!block.isInsideCollisionY(bounds)) continue;

			if(block.isCollisionLeft(bounds))
			{
				collision = true;
				break;
			}
		}
		return collision;
	}

	public void updateDistanceM(float delta)
	{
		// distanceM grows by riverSpeed / 8 per second. At the starting speed of 60, that is 7.5
		// per second.
		distanceM += getRiverSpeedMS() * delta;
	}

	public void updateRiverSpeed(float delta)
	{
		// Speed rises by 0.8 per second until it reaches 80. From there it rises by 0.2 per second
		// and stops once it reaches 110.
		if(riverSpeed < riverSpeedSlowdown)
		{
			riverSpeed += riverSpeedIncreaseMS * delta;
		}
		else if(riverSpeed < maxRiverSpeed)
		{
			riverSpeed += riverSpeedIncreaseMS * delta * .25f;
		}
	}

	private float getRiverSpeedMS()
	{
		return riverSpeed / 8;
	}


	public void act(float deltaTime)
	{
		if(started) updateRiverSpeed(deltaTime);

		//keep adding blocks to the start of the level
		while(needsMoreBlocks())
		{
			Block block;
			// Before started, initial blocks stacked on the last top keep being inserted until
			// that top passes 200.
			if(!started) //insert first block
			{
				insertInitialBlock();
				continue;
			}
			else if(blocks.size() > 0)
				block = generateBlock(blocks.peekLast());
			else block = generateBlock();

			blocks.add(block);
			block.createTexturesCache();
		}

		//move all blocks downwards
		for(Block block : blocks)
		{
			// Blocks move by riverSpeed itself, while distanceM uses a speed one eighth of that.
			block.y -= riverSpeed * deltaTime;
		}

		//remove blocks when out of view
		if(blocks.peekFirst().getTopY() < 0)
		{
			blocks.pop();
		}
	}

	public void draw(Batch batch, float alpha)
	{
		for(Block block : blocks)
		{
			block.draw(batch);
		}
	}
}
