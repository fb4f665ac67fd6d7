package com.bramelia.android.game.framework.math;

/**
 * A 2D vector. set, add, sub and nor change this vector and return it, so calls chain.
 */
public class Vector2
{
	public float x;
	public float y;

	public Vector2()
	{
	}

	public Vector2( float x, float y )
	{
		this.x = x;
		this.y = y;
	}

	public Vector2( Vector2 other )
	{
		this.x = other.x;
		this.y = other.y;
	}

	public Vector2 set( float x, float y )
	{
		this.x = x;
		this.y = y;
		return this;
	}

	public Vector2 set( Vector2 other )
	{
		return this.set( other.x, other.y );
	}

	public Vector2 add( float x, float y )
	{
		return this.set( this.x + x, this.y + y );
	}

	public Vector2 sub( Vector2 other )
	{
		return this.set( this.x - other.x, this.y - other.y );
	}

	/**
	 * Scales to length 1; a zero vector stays zero.
	 */
	public Vector2 nor()
	{
		float len = (float) Math.sqrt( x * x + y * y );
		if (len != 0)
			this.set( x / len, y / len );
		return this;
	}

	public float dotProduct( Vector2 other )
	{
		return this.x * other.x + this.y * other.y;
	}

	public Vector2 inverse()
	{
		return this.set( -x, -y );
	}

	public Vector2 mul( float scalar )
	{
		return this.set( x * scalar, y * scalar );
	}
}
