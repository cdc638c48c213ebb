/*
 * Draws a medal image chosen from the score thresholds in Paddle. It is 8 wide, with its height
 * set from medal0's aspect ratio.
 */
package com.dorsaVex.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Medal extends Actor
{
    public static float MEDAL_WIDTH = 8.0f;
    private TextureRegion medalTexture = Assets.instance.medal0;


   public Medal()
   {
        this.setWidth(MEDAL_WIDTH);
        // Height is fixed here from medal0. A texture chosen later is stretched to this size.
        this.setHeight(MEDAL_WIDTH * medalTexture.getRegionHeight() / medalTexture.getRegionWidth());
   }

   /**
    * Each threshold that the score meets overwrites the previous choice. The last check that
    * passes, in order from MEDAL_1 to MEDAL_5, decides which texture is shown.
    */
   public void setMedalTexture(int score)
   {
        if(score < Paddle.MEDAL_1) 
        {
            medalTexture = Assets.instance.medal0;
        }
        if(score >= Paddle.MEDAL_1) 
        {
            medalTexture = Assets.instance.medal1;
        }
        if(score >= Paddle.MEDAL_2) 
        {
            medalTexture = Assets.instance.medal2;
        }
        if(score >= Paddle.MEDAL_3) 
        {
            medalTexture = Assets.instance.medal3;
        }
        if(score >= Paddle.MEDAL_4) 
        {
            medalTexture = Assets.instance.medal4;
        }
        if(score >= Paddle.MEDAL_5) 
        {
            medalTexture = Assets.instance.medal5;
        }
   }

   @Override
   public void draw(Batch batch, float alpha)
   {
        batch.draw(medalTexture,this.getX(),this.getY(),this.getWidth(),this.getHeight());
   }
}
