/*
 * Axis-aligned rectangle given by its lower-left corner, width and height, with center helpers and
 * a method that builds its four corners.
 */
package com.bramelia.android.game.framework.math;

public class Rectangle
{
	public final Vector2 lowerLeft;
	public float width;
	public float height;
	
	public Rectangle( float x, float y, float width, float height )
	{
		this.lowerLeft = new Vector2( x, y );
		this.width = width;
		this.height = height;
	}
	
	public float centerX()
	{
		// For x 1 and width 4, the result is 3.
		return this.lowerLeft.x + (this.width / 2);
	}
	
	public float centerY()
	{
		return this.lowerLeft.y + (this.height / 2);
	}
	
	public Vector2[] CreatePoints()
	{
		// Corners come out as lower-left, lower-right, upper-left, upper-right, each a new vector.
		Vector2[] points =
		{
			new Vector2(lowerLeft),
			new Vector2(lowerLeft).add( this.width, 0f ),
			new Vector2(lowerLeft).add( 0f, this.height ),
			new Vector2(lowerLeft).add( this.width, this.height ),
		};
		
		return points;
	}
}
