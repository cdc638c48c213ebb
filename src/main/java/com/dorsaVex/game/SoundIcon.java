/*
 * Shows a sound on/off icon in the top-right of the screen. It is 7 × 7, tinted to 85% opacity,
 * and swaps its drawable on every draw to match audio.on.
 */
package com.dorsaVex.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class SoundIcon extends Image
{
	private static Drawable soundOff, soundOn;
	private static float SOUND_ICON_WIDTH = 7.0f;
	
	private Preferences prefs;
	private Audio audio;
	
	
	public SoundIcon(Audio audio)
	{
		this.audio = audio;
		float widthRatio = (float)Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
		// The x position is corrected for the screen's aspect ratio. For an 800×1280 screen, the
		// ratio is 0.625, diff is 18.75 and x is 71.25.
		float diff = (100 -  100 * widthRatio) / 2;
		
		float x = 100 - diff - 10;
		// These drawables are static and are rebuilt each time the constructor runs.
		soundOn = Paddle.toDrawable(Assets.instance.soundOn);
		soundOff = Paddle.toDrawable(Assets.instance.soundOff);
		
		setDrawable(soundOn);
		setColor(new Color(1,1,1,.85f));
		setWidth(SOUND_ICON_WIDTH);
		setHeight(SOUND_ICON_WIDTH);
		setOrigin(this.getWidth() / 2, this.getHeight() / 2);
		setScale(1,1);
		
		setPosition(x,90);
	}
	
	@Override
    public void draw(Batch batch, float alpha)
	{
		if(audio.on)
		{
			setDrawable(soundOn);
		}
		else
		{
			setDrawable(soundOff);
		}
		super.draw(batch,alpha);
	}
	
}
