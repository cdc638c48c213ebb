/*
 * Shows the player's kayak and paddle as a scene2d image. It slides sideways from tap pushes that
 * fade over time, and bobs by swapping between normal and "down" paddle textures while squashing
 * its height slightly. act drives everything each frame: the paddle texture timer, then either the
 * start slide or the bob, then movement and slowdown, and finally the collision rectangles.
 * handleTouchX is the input entry point. It sets the direction, shows a turn texture, adds
 * velocity and starts a 0.1 s timer. When that timer runs out, the matching neutral paddle texture
 * comes back.
 */
package com.dorsaVex.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class Kayak extends Image
{
	/**
	 * The bound constants size the collision box used by updateBounds, in stage units.
	 */
	static final float BOUND_TOP_OFFSET = 4.2222223f;
	static final float BOUND_WIDTH = 6.3333335f;
	static final float BOUND_HEIGHT = 9.5f;	
	static final float KEYFRAME_TIME = .2f;
	static final float KAYAK_WIDTH = 19f;
	/**
	 * Fraction of the kayak's height that is removed in the bob's down frame.
	 */
	public static final float animBobblePercent = .025f;
	public static final float KAYAK_START_BOTTOM_Y = 42f;
	public static final float KAYAK_BOTTOM_Y = 25f;
	static final float PADDLE_DOWN_ANIM_TIME = .1f;
	private static final float animBobbleYOffset = .025f;
	static final float PUSH_DECREASE_PS = .8f;
	static final float PUSH_X = .48f;
	
	public Rectangle bounds;
	public Rectangle outerBounds;

	public float initalAnimTimer = 0f;
	public enum Direction
	{
		FRONT,
		LEFT1,
		RIGHT1
	}	
	
	public Direction direction = Direction.FRONT;
	/**
	 * Stage units moved per frame, not per second, because act adds it to x without scaling by
	 * delta.
	 */
	private float velocity = 0f;//rightward is positive
	
	/**
	 * Counts down from PADDLE_DOWN_ANIM_TIME after a tap. While it is above zero, the bob does not
	 * replace the turn texture.
	 */
	private float neutralAnimationTimer;
	private float initialKayakHeight, initialKayakY;
	private float kayakBobbleFrontAnim;
	private boolean floatUp;
	private Drawable[] turnStates, neutralStates, neutralStatesDown;

	public Kayak()
	{
		super(Assets.instance.fn);
		// Width is fixed at 19 and height keeps the aspect ratio of region fn. The x of 50 - 9.5 =
		// 40.5 centres the kayak on x 50.
		this.setSize(KAYAK_WIDTH, KAYAK_WIDTH * ((float)Assets.instance.fn.getRegionHeight()/Assets.instance.fn.getRegionWidth()));
		this.setPosition(50 - this.getWidth() / 2, KAYAK_BOTTOM_Y);
		setOrigin(this.getWidth() / 2, this.getHeight() / 2);
		// The bob and the collision bounds are measured from these two base values, not from the
		// current, animated size and y.
		initialKayakHeight = this.getHeight();
		initialKayakY = this.getY();
		kayakBobbleFrontAnim = KEYFRAME_TIME;
		floatUp = true;

		turnStates = new Drawable[] {Paddle.toDrawable(Assets.instance.fl), Paddle.toDrawable(Assets.instance.fr), Paddle.toDrawable(Assets.instance.l1l), Paddle.toDrawable(Assets.instance.l1r),Paddle.toDrawable(Assets.instance.r1l),Paddle.toDrawable(Assets.instance.r1r)};//Fleft, Fright, Left on left, left on right, right on left, right on right		
		// Index 0 is FRONT, 1 is LEFT1 and 2 is RIGHT1, as read by getNeutralPaddleDrawable.
		neutralStates = new Drawable[] {Paddle.toDrawable(Assets.instance.fn), Paddle.toDrawable(Assets.instance.l1n), Paddle.toDrawable(Assets.instance.r1n)};//for normal paddle		
		neutralStatesDown = new Drawable[] {Paddle.toDrawable(Assets.instance.fnd), Paddle.toDrawable(Assets.instance.l1nd), Paddle.toDrawable(Assets.instance.r1nd)};//for pressed paddle
	}

	/**
	 * Call before animateStartPosition. Both y and the base y are set, so the bounds stay at 42
	 * until the slide ends.
	 */
	public void setMenuScreenPosition()
	{
		this.setY(KAYAK_START_BOTTOM_Y);
		initialKayakY = KAYAK_START_BOTTOM_Y;
	}

	public void animateStartPosition()
	{
		MoveToAction action = new MoveToAction();
		action.setDuration(.75f);
		// Matches the action's duration, so act skips the bob while the slide runs.
		initalAnimTimer = .75f;
		action.setPosition(this.getX(),KAYAK_BOTTOM_Y);
		action.setInterpolation(Interpolation.pow3Out);
		this.addAction(action);
	}

	public void act(float delta)
	{
		// super.act runs the MoveToAction first, so when the timer reaches zero, getY already
		// holds the end position that becomes the new base y.
		super.act(delta);
		this.updatePaddleAnimation(delta);

			
		if(initalAnimTimer > 0)
		{
			initalAnimTimer = Math.max(0, initalAnimTimer - delta);

			if(initalAnimTimer == 0)
				initialKayakY = this.getY();
		}
		else this.updateKayakAnimation(delta);

		//update motion
		this.setX(this.getX() + velocity);

		//deceleration animation of paddle push
		if(velocity != 0)
		{
			// Slowdown is 0.8 units per second toward zero, without crossing it. One tap at 0.48
			// drops to 0.05 after about 0.54 s, when the paddle returns to FRONT. A left tap right
			// after a right tap leaves the velocity at exactly 0, so this block is skipped and the
			// direction stays LEFT1.
			velocity = velocity > 0 ? Math.max(velocity - PUSH_DECREASE_PS * delta, 0) : Math.min(velocity + PUSH_DECREASE_PS * delta, 0);
			velocity = MathUtils.clamp(velocity, -PUSH_X, PUSH_X);

			//update paddle position when "stopped" 
			if(Math.abs(velocity) <= .05)
			{
				direction = Direction.FRONT;
				setNeutralPaddle();
			}
		}

		updateBounds();
	}

	public void startNeutralPaddleTimer()
	{
		neutralAnimationTimer = PADDLE_DOWN_ANIM_TIME;
	}

	private void updatePaddleAnimation(float delta)
	{
		if(neutralAnimationTimer > 0)
		{
			neutralAnimationTimer -= delta;

			if(neutralAnimationTimer <= 0)
				setNeutralPaddle();
		}
	}

	/**
	 * Every 0.2 s the bob flips between up and down. The texture only changes once no post-tap
	 * timer is running.
	 */
	private void updateKayakAnimation(float delta)
	{
		kayakBobbleFrontAnim -= delta;
		
		if(kayakBobbleFrontAnim <= 0)
		{
			floatUp = !floatUp;
			kayakBobbleFrontAnim = KEYFRAME_TIME;
	
			if(neutralAnimationTimer <= 0)
				updateFloatTextureRegion();
		}
	}

	private void updateFloatTextureRegion()
	{
		if(floatUp)
		{
			setDrawable(getNeutralPaddleDrawable());
			setHeight(initialKayakHeight);
			setY(initialKayakY);
		}
		else
		{
			setDrawable(getNeutralPaddleDrawable(true));
			setHeight(initialKayakHeight * (1 - animBobblePercent));
			// The y rises by the height that was removed, minus 0.025. For a height of 20, the
			// down frame is 19.5 tall and 0.475 higher.
			setY(initialKayakY + initialKayakHeight * animBobblePercent - animBobbleYOffset);
		}
	}

	private void updateBounds()
	{
		if(bounds == null)
			bounds = new Rectangle();
		
		if(outerBounds == null)
			outerBounds = new Rectangle();
		// Centres the 6.33-wide box on the kayak. At x 40.5 it starts at 46.83. Using the base y
		// keeps the bob from moving the box.
		float x = this.getX() + (this.getWidth() - BOUND_WIDTH) / 2;
		float y = initialKayakY + BOUND_TOP_OFFSET;
		
		bounds.set(x,y,BOUND_WIDTH,BOUND_HEIGHT);
		// The outer box is the kayak's full width minus 1 on each side, so 17 wide.
		outerBounds.set(this.getX() + 1,initialKayakY,KAYAK_WIDTH - 2 ,BOUND_HEIGHT);
	}

	public void handleTouchX(float x)
	{
		float pushAmount = PUSH_X;
		// Taps right of x 50 push right, and all other taps push left by the same 0.48.
		if(x > 50)
		{
			direction = Direction.RIGHT1;
			// The direction has already been updated, so a right tap picks index 4 and a left tap
			// picks index 3.
			setPaddleTextureDirection(true);
		}
		else
		{
			direction = Direction.LEFT1;
			setPaddleTextureDirection(false);
			pushAmount = -pushAmount;
		}

		velocity += pushAmount;
		startNeutralPaddleTimer();
	}
	
	public void setPaddleTextureDirection(boolean left)
	{
		int stateIndex = 0;
		// Index = 2 × (0 for FRONT, 1 for LEFT1, 2 for RIGHT1) + (0 if left is true, else 1),
		// following the order of turnStates.
		if(direction == Direction.FRONT)
		{
			//front to left/right
			if(left) stateIndex = 0;
			else stateIndex = 1;
		}
		else if(direction == Direction.LEFT1)
		{
			//left to left/right
			if(left) stateIndex = 2;
			else stateIndex = 3;
		}
		else if(direction == Direction.RIGHT1)
		{
			//right to left/right
			if(left) stateIndex = 4;
			else stateIndex = 5;
		}

		setDrawable(turnStates[stateIndex]);
	}	

	private void setNeutralPaddle()
	{
		setDrawable(getNeutralPaddleDrawable());
	}

	private Drawable getNeutralPaddleDrawable()
	{
		return getNeutralPaddleDrawable(false);
	}

	/**
	 * Picks the normal or pressed set and maps the direction to index 0, 1 or 2. Any direction
	 * other than LEFT1 or RIGHT1 falls back to 0.
	 */
	private Drawable getNeutralPaddleDrawable(boolean down)
	{
		Drawable[] neutralStatesArr;
		if(down) neutralStatesArr = neutralStatesDown;
		else neutralStatesArr = neutralStates;

		return direction == Direction.LEFT1 ? neutralStatesArr[1] : direction == Direction.RIGHT1 ? neutralStatesArr[2] : neutralStatesArr[0];
	}

	@Override
	public void draw(Batch batch, float alpha)
	{
		super.draw(batch,alpha);
	}
}
