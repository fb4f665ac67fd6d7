/*
 * Convex-collision shape that keeps a fixed number of point vectors and one edge vector per point.
 * Set copies new corners in and rebuilds the edges, while offset moves only the points. getCenter
 * writes the point average into one shared vector.
 */
package com.bramelia.android.game.framework.math;

public class Polygon
{
	public final Vector2[] points;
	
	public final Vector2[] edges;
	
	public final Vector2 center = new Vector2();
	
	
	public Polygon( int points )
	{
		super();
		
		this.points = new Vector2[points];
		this.edges = new Vector2[points];
		
		// Vectors are made once here, so set and offset copy into them and never reallocate.
		for (int i = 0; i < points; ++i)
		{
			this.points[i] = new Vector2();
			this.edges[i] = new Vector2();
		}
	}
	
	public void set( Vector2 ... points )
	{
		if (points.length != this.points.length)
			throw new IllegalArgumentException("Not the right number of points in Polygon.set!");
		
		for (int i = 0; i < points.length; ++i)
		{
			this.points[i].set(points[i]);
		}
		
		this.buildEdges();
	}
	
	// Each edge runs from a point to the next one, the last wrapping to the first.
	private void buildEdges()
	{
		int nextNdx;
		Vector2 p1;
		Vector2 p2;
		
		int edge = 0;
		for (int i = 0; i < this.points.length; ++i)
		{
			p1 = this.points[i];
			
			nextNdx = i + 1;
			if (nextNdx >= this.points.length)
				nextNdx = 0;
			p2 = this.points[nextNdx];
			
			// Edges are point differences, for example (0,0) then (2,0) gives (2,0).
			this.edges[edge++].set(p2.x - p1.x, p2.y - p1.y);
		}
	}
	
	public Vector2 getCenter()
	{
		float totalX = 0;
		float totalY = 0;
		
		for (int i = 0; i < this.points.length; ++i)
		{
			totalX += this.points[i].x;
			totalY += this.points[i].y;
		}
		
		// For (0,0),(2,0),(2,2),(0,2) this gives (1,1); every call overwrites and returns the same
		// center instance.
		this.center.set( totalX / this.points.length, totalY / this.points.length );
		
		return this.center;
	}
	
	public void offset( Vector2 v )
	{
		this.offset( v.x, v.y );
	}
	
	public void offset( float x, float y )
	{
		// Edges are not rebuilt, since a translation leaves point differences unchanged.
		for (int i = 0; i < this.points.length; ++i)
		{
			this.points[i].add( x, y );
		}
	}
}
