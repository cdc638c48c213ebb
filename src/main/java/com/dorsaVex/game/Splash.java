/*
 * Loops three splash frames around the kayak. Every 0.1 s it moves to the next frame, and on each
 * act it picks the front, left or right frame set from kayak.direction and snaps to the kayak's
 * position.
 */
package com.dorsaVex.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Splash extends Actor
{
	private Kayak kayak;
	/**
	 * Starts at 0, so the first act moves straight to frame 1.
	 */
	private float animTimer;

	private int TOTAL_NUM_FRAMES = 3;
	private float ANIM_TIME = .1f;

	private TextureRegion[] texturesFront, texturesLeft, texturesRight;
	private TextureRegion currentTexture;

	private int currentFrame;
	private float heightRatio;

	public Splash(Kayak kayak)
	{
		this.kayak = kayak;
		texturesFront 	= new TextureRegion[] {Assets.instance.splashf1, Assets.instance.splashf2,Assets.instance.splashf3};
		texturesLeft 	= new TextureRegion[] {Assets.instance.splashl1, Assets.instance.splashl2,Assets.instance.splashl3};
		texturesRight 	= new TextureRegion[] {Assets.instance.splashr1, Assets.instance.splashr2,Assets.instance.splashr3};

		currentFrame = 0;
		updateCurrentTexture();
		// The width matches the kayak. The height uses the aspect ratio of the first front frame
		// and does not change afterwards.
		heightRatio = (float)currentTexture.getRegionHeight() / currentTexture.getRegionWidth();
		this.setWidth(kayak.getWidth());
		this.setHeight(this.getWidth() * heightRatio);
	}

    @Override
    public void act(float deltaTime)
    {
    	updateAnimationFrame(deltaTime);
		updateCurrentTexture();

		this.setX(kayak.getX());
		// Moves the splash down by the difference in height, so its top edge lines up with the
		// kayak's top.
		this.setY(kayak.getY() - (this.getHeight() - kayak.getHeight()));
    }

    private void updateAnimationFrame(float delta)
    {
    	animTimer -= delta;
		if(animTimer <= 0)
		{
			// Frames cycle 0, 1, 2, 0, and so on.
			currentFrame = (currentFrame + 1) % TOTAL_NUM_FRAMES;
			animTimer = ANIM_TIME;
		}	
    }

	private void updateCurrentTexture()
	{
		// Any direction other than the three listed keeps the previous texture.
		if(kayak.direction == Kayak.Direction.FRONT)
		{
			currentTexture = texturesFront[currentFrame];
		}
		else if(kayak.direction == Kayak.Direction.RIGHT1)
		{
			currentTexture = texturesRight[currentFrame];
		}
		else if(kayak.direction == Kayak.Direction.LEFT1)
		{
			currentTexture = texturesLeft[currentFrame];
		}
	}

    @Override
    public void draw(Batch batch, float alpha)
    {
		batch.draw(currentTexture, this.getX(), this.getY(), this.getWidth(), this.getHeight());
    }
}
