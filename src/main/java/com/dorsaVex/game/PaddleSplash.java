/*
 * Plays the shared paddleSplash frames once beside the kayak after splashLeft or splashRight, at
 * 0.1 s per frame. act picks the frame from the remaining time, and draw places it relative to the
 * kayak's current position, mirrored for the right side.
 */
package com.dorsaVex.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class PaddleSplash extends Actor
{
	private static float FRAME_TIME = .1f;
	private static float SPLASH_SIZE = 5;
	private static float KAYAK_SPLASH_OFFSET_X = .4f;
	private static float KAYAK_SPLASH_OFFSET_Y = .25f;

	private Kayak kayak;
	private float frameTimer = 0;
	private float offsetX, offsetY;
	private int frameNum = -1;
	private boolean flip = false;

	public PaddleSplash(Kayak kayak)
	{
		this.kayak = kayak;
		frameTimer = 0;

		offsetX = kayak.getWidth() * KAYAK_SPLASH_OFFSET_X;
		offsetY = kayak.getHeight() * KAYAK_SPLASH_OFFSET_Y;
		
	}

	public void splashLeft()
	{
		// The left offset is 0.4 × width − width/2. For a width of 19, that is −1.9.
		offsetX = kayak.getWidth() * KAYAK_SPLASH_OFFSET_X - kayak.getWidth() / 2;
		flip = false;
		splash();
	}

	public void splashRight()
	{
		// The right offset is 0.4 × width + width/2 − 1. For a width of 19, that is 16.1.
		offsetX = kayak.getWidth() * KAYAK_SPLASH_OFFSET_X + kayak.getWidth() / 2 - 1;
		flip = true;
		splash();
	}

	private void splash()
	{
		frameTimer = Assets.instance.paddleSplash.length * FRAME_TIME;
	}

	@Override
	public void act(float delta)
	{	

		if(frameTimer > 0)
		{
			// The frame number is taken before the timer is reduced. With 4 frames, a timer of 0.4
			// or 0.35 gives frame 0 and 0.25 gives frame 1.
			frameNum = Assets.instance.paddleSplash.length - (int)Math.ceil(frameTimer / FRAME_TIME);

			frameTimer = Math.max(frameTimer - delta, 0);
		}
		else frameNum = -1;
		
	}

	@Override
	public void draw(Batch batch, float alpha)
	{
		if(frameNum != -1)
		{
			// The regions are shared through Assets and are flipped in place, so each draw checks
			// both cases to set the flip the current side needs.
			if(flip && !Assets.instance.paddleSplash[frameNum].isFlipX())
			{
				Assets.instance.paddleSplash[frameNum].flip(true,false);
			}
			else if(!flip && Assets.instance.paddleSplash[frameNum].isFlipX())
			{
				Assets.instance.paddleSplash[frameNum].flip(true,false);
			}

			TextureRegion region = Assets.instance.paddleSplash[frameNum];
			batch.draw(region, kayak.getX() + offsetX, kayak.getY() + offsetY, SPLASH_SIZE, SPLASH_SIZE);
		}
	}
}
