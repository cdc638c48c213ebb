/*
 * Draws a loading bar with ShapeRenderer: a grey track 20 wide and centred on x 0 at y -15, filled
 * in blue in proportion to how many of 9 assets have left the asset manager's queue.
 */
package com.dorsaVex.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class LoadingBar
{
	public LoadingBar()
	{
		started = false;
	}

	private static final float WIDTH = 20;
	private static final float Y = -15;
	private static final float HEIGHT = 1;

	private float previousQueued = 0;
	private boolean started = false;

	/**
	 * Progress assumes 9 assets in total. With 3 still queued, progress is 1 - 3/9 ≈ 0.67, which
	 * gives a fill about 13.3 wide.
	 */
	private static final float totalAssets = 9;

	private float getProgress()
	{
		return 1.0f - Assets.instance.assetManager.getQueuedAssets() / totalAssets;
	}

	public void draw(ShapeRenderer shapeRenderer)
	{

		Gdx.app.log("Loader","remaining assets:" + Assets.instance.assetManager.getQueuedAssets());

		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		shapeRenderer.setColor(.85f,.85f,.85f,1f);
		shapeRenderer.rect(-WIDTH / 2,Y,WIDTH,HEIGHT);

		// The fill only appears once a call has seen the queue count drop since the previous call.
		// Until then, only the track is drawn.
		if(started)
		{
			shapeRenderer.setColor(0.30980393f,0.8392157f,0.9529412f,1f);

			shapeRenderer.rect(-WIDTH / 2,Y,getProgress() * WIDTH,HEIGHT);
		}
		else
		{
			float queued = Assets.instance.assetManager.getQueuedAssets();
			if(queued < previousQueued) started = true;
			previousQueued = queued;
		}

		shapeRenderer.end();
	}
}
