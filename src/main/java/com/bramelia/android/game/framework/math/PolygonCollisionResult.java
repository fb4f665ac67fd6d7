package com.bramelia.android.game.framework.math;

/**
 * The instance is shared, so copy the fields before the next collision call.
 */
public class PolygonCollisionResult// holds the information for
                  // collision detection
{
  // Are the polygons going to intersect forward in time?
  public boolean willIntersect;
  
  // Are the polygons currently intersecting?
  public boolean intersect;
  
  // The translation to apply to the first polygon to push the polygons apart.
  public Vector2 minimumTranslationVector = new Vector2();
}
