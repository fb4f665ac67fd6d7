/*
 * Checks PolygonCollision on axis-aligned squares made from Rectangle corners: whether they
 * overlap now, whether they would overlap after A moves by the given velocity, and the push that
 * separates them. It also checks Polygon's center, offset, edges and point-count check, and
 * Rectangle's center and corner order.
 */
package com.bramelia.android.game.framework.math;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class PolygonCollisionTest {

	/**
	 * CreatePoints gives the corners row by row (bottom-left, bottom-right, top-left, top-right,
	 * as the rectangle test shows), so the order 0, 1, 3, 2 goes around the square; taken as
	 * given, two edges would cross.
	 */
	private static Polygon square(float x, float y, float size) {
		Vector2[] corners = new Rectangle(x, y, size, size).CreatePoints();
		Polygon polygon = new Polygon(4);
		polygon.set(corners[0], corners[1], corners[3], corners[2]);
		return polygon;
	}

	/**
	 * Compares both components within 1e-5 so that float rounding does not fail the test.
	 */
	private static void assertVector(float x, float y, Vector2 v) {
		assertEquals(x, v.x, 1e-5f);
		assertEquals(y, v.y, 1e-5f);
	}

	@Test
	public void overlappingSquaresArePushedApartFromBTowardsA() {
		PolygonCollisionResult result = PolygonCollision.GetPolygonCollision(square(0, 0, 2), square(1.5f, 0.5f, 2), new Vector2());
		assertTrue(result.intersect);
		assertTrue(result.willIntersect);
		// A lies left of B: the smallest overlap, 0.5 along x, pushes A to the left.
		assertVector(-0.5f, 0, result.minimumTranslationVector);

		result = PolygonCollision.GetPolygonCollision(square(1.5f, 0.5f, 2), square(0, 0, 2), new Vector2());
		assertVector(0.5f, 0, result.minimumTranslationVector);
	}

	@Test
	public void squaresApartDoNotMeet() {
		// Moved by 1, A's right side reaches 3, still 2 short of B's left side at 5, so neither
		// flag is set and no push is given.
		PolygonCollisionResult result = PolygonCollision.GetPolygonCollision(square(0, 0, 2), square(5, 0, 2), new Vector2(1, 0));
		assertFalse(result.intersect);
		assertFalse(result.willIntersect);
		assertVector(0, 0, result.minimumTranslationVector);
	}

	@Test
	public void squaresApartMeetAlongTheVelocity() {
		PolygonCollisionResult result = PolygonCollision.GetPolygonCollision(square(0, 0, 2), square(5, 0, 2), new Vector2(4, 0));
		assertFalse(result.intersect);
		assertTrue(result.willIntersect);
		// Moved by 4, A would overlap B by 1: it is pushed back by that much.
		assertVector(-1, 0, result.minimumTranslationVector);
	}

	@Test
	public void polygonTakesItsPointsCenterAndOffset() {
		Polygon polygon = square(0, 0, 2);
		assertVector(1, 1, polygon.getCenter());
		polygon.offset(new Vector2(3, -1));
		assertVector(4, 0, polygon.getCenter());
		assertVector(3, -1, polygon.points[0]);
		// The edges run around the points, the last back to the first.
		assertVector(2, 0, polygon.edges[0]);
		// After the offset the last point is (3, 1), and the closing edge is first minus last: (3,
		// -1) - (3, 1) = (0, -2).
		assertVector(0, -2, polygon.edges[3]);
		try {
			polygon.set(new Vector2(), new Vector2(1, 0), new Vector2(0, 1));
			fail("three points set on a polygon of four");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void rectangleGivesItsCenterAndCorners() {
		// The arguments are taken as left, bottom, width and height, so the center is (2 + 6/2, 1
		// + 4/2) = (5, 3).
		Rectangle rectangle = new Rectangle(2, 1, 6, 4);
		assertEquals(5, rectangle.centerX(), 0);
		assertEquals(3, rectangle.centerY(), 0);
		Vector2[] corners = rectangle.CreatePoints();
		assertVector(2, 1, corners[0]);
		assertVector(8, 1, corners[1]);
		assertVector(2, 5, corners[2]);
		assertVector(8, 5, corners[3]);
	}
}
