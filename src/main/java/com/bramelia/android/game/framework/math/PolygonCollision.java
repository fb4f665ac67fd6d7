package com.bramelia.android.game.framework.math;

/**
 * Separating-axis test. The scratch vectors and the result are static and reused, so calls must
 * not overlap, and each call overwrites the last result.
 */
public class PolygonCollision
{
	private static class ValRange
	{
		public float min;
		public float max;
	}
	
	private static PolygonCollisionResult result = new PolygonCollisionResult();
    private static Vector2 axis = new Vector2();
    private static ValRange rangeA = new ValRange();
    private static ValRange rangeB = new ValRange();
    
	
	/**
	 * Assumes at least one point. The first point seeds both min and max.
	 */
	private static void ProjectPolygon( Vector2 axis, Polygon polygon, ValRange range )
	{
		// To project a point on an axis use the dot product
	    float dotProduct = axis.dotProduct( polygon.points[0] );
	    range.min = dotProduct;
	    range.max = dotProduct;
	    for (int i = 1; i < polygon.points.length; i++)
	    {
	        dotProduct = polygon.points[i].dotProduct( axis );
	        if (dotProduct < range.min)
	        {
	            range.min = dotProduct;
	        }
	        else
	        {
	            if (dotProduct > range.max)
	            {
	                range.max = dotProduct;
	            }
	        }
	    }
	}
	
	//Calculate the distance between [minA, maxA] and [minB, maxB]
	// The distance will be negative if the intervals overlap
	private static float IntervalDistance( ValRange rangeA, ValRange rangeB )
	{
	    // Example: A=[0,2], B=[1,3] gives 1-2=-1 (overlap), while A=[0,1], B=[3,4] gives 2 (gap).
	    if (rangeA.min < rangeB.min)
	    {
	        return rangeB.min - rangeA.max;
	    } else
	    {
	        return rangeA.min - rangeB.max;
	    }
	}
	
	
	// Check if polygon A is going to collide with polygon B for the given velocity
	/**
	 * @return The result object is a member variable, and the same instance will be returned every time.
	 */
	public static PolygonCollisionResult GetPolygonCollision( Polygon polygonA, Polygon polygonB, Vector2 velocity )
	{
		// Both flags start true. Any axis that separates the shapes clears them, and they stay
		// cleared.
		result.intersect = true;
		result.willIntersect = true;
		
		int edgeCountA = polygonA.edges.length;
	    int edgeCountB = polygonB.edges.length;
	    float minIntervalDistance = Float.POSITIVE_INFINITY;
	    Vector2 edge;
	    
	    // Loop through all the edges of both polygons
	    for (int edgeIndex = 0; edgeIndex < edgeCountA + edgeCountB; ++edgeIndex)
	    {
	        if (edgeIndex < edgeCountA)
	        {
	            edge = polygonA.edges[edgeIndex];
	        }
	        else
	        {
	            edge = polygonB.edges[edgeIndex - edgeCountA];
	        }

	        // ===== 1. Find if the polygons are currently intersecting =====

	        // Find the axis perpendicular to the current edge
	        axis.set(-edge.y, edge.x).nor();

	        // Find the projection of the polygon on the current axis
	        ProjectPolygon( axis, polygonA, rangeA );
	        ProjectPolygon( axis, polygonB, rangeB );

	        // Check if the polygon projections are currently intersecting
	        if (IntervalDistance(rangeA, rangeB) > 0.0f)
	        {
	        	result.intersect = false;
	        }
	        
	        // ===== 2. Now find if the polygons *will* intersect =====

	        // Project the velocity on the current axis
	        float velocityProjection = axis.dotProduct(velocity);

	        // Get the projection of polygon A during the movement
	        if (velocityProjection < 0)
	        {
	            // Stretches A's interval in the direction of travel so that it covers the whole
	            // sweep.
	            rangeA.min += velocityProjection;
	        }
	        else
	        {
	            rangeA.max += velocityProjection;
	        }

	        // Do the same test as above for the new projection
	        float intervalDistance = IntervalDistance(rangeA, rangeB);
	        if (intervalDistance > 0.0f)
	        {
	        	result.willIntersect = false;
	        }

	        // If the polygons are not intersecting and won't intersect, exit the loop
	        if (!result.intersect && !result.willIntersect)
	        {
	            break;
	        }

	        // Check if the current interval distance is the minimum one. If so store
	        // the interval distance and the current distance.
	        // This will be used to calculate the minimum translation vector
	        intervalDistance = Math.abs(intervalDistance);
	        // Tracks the axis with the smallest swept gap or overlap. That axis becomes the push
	        // direction.
	        if (intervalDistance < minIntervalDistance)
	        {
	            minIntervalDistance = intervalDistance;
	            result.minimumTranslationVector.set( axis );

	            Vector2 d = polygonA.getCenter().sub( polygonB.getCenter() );
	            // Orients the axis from B toward A, so applying it moves A away.
	            if (d.dotProduct( result.minimumTranslationVector ) < 0)
	            {
	                result.minimumTranslationVector.inverse();
	            }
	        }
	    }

	    // The minimum translation vector
	    // can be used to push the polygons appart.
	    if (result.willIntersect)
	    {
	    	// Scaled only when a collision is predicted. Otherwise the vector is zeroed, including
	    	// after the early break.
	    	result.minimumTranslationVector.mul(minIntervalDistance);
	    } else {
	    	result.minimumTranslationVector.set(0f, 0f);
	    }
	    
	    return result;
	}
}
