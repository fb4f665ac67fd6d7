import com.bramelia.android.game.framework.math.Polygon;
import com.bramelia.android.game.framework.math.PolygonCollision;
import com.bramelia.android.game.framework.math.PolygonCollisionResult;
import com.bramelia.android.game.framework.math.Rectangle;
import com.bramelia.android.game.framework.math.Vector2;

/**
 * Two rectangles made into polygons, tested at rest and with a velocity.
 * Run: java -cp target/classes examples/CollisionExample.java
 */
public class CollisionExample {

	static Polygon polygonOf(Rectangle rectangle) {
		// CreatePoints gives lower-left, lower-right, upper-left, upper-right; a polygon takes
		// its points around the shape.
		Vector2[] corners = rectangle.CreatePoints();
		Polygon polygon = new Polygon(4);
		polygon.set(corners[0], corners[1], corners[3], corners[2]);
		return polygon;
	}

	static void test(String what, Polygon a, Polygon b, Vector2 velocity) {
		PolygonCollisionResult result = PolygonCollision.GetPolygonCollision(a, b, velocity);
		System.out.printf("%s: intersect=%b willIntersect=%b translation=(%.2f, %.2f)%n", what,
				result.intersect, result.willIntersect,
				result.minimumTranslationVector.x, result.minimumTranslationVector.y);
	}

	public static void main(String[] args) {
		Polygon a = polygonOf(new Rectangle(0, 0, 2, 2));
		Polygon b = polygonOf(new Rectangle(5, 0, 2, 2));
		test("apart, at rest", a, b, new Vector2());
		test("apart, moving right by 4", a, b, new Vector2(4, 0));
		a.offset(4, 0.5f);
		test("overlapping by 1", a, b, new Vector2());
	}
}
