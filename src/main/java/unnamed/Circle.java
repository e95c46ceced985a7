/*
 * Mutable circle with a public center and radius, plus helpers for hit testing, bounding
 * rectangles, point angles around the center, and wrapping of ints and angles.
 */
package unnamed;

import android.graphics.Rect;

public class Circle {

	public float centerX;
	public float centerY;
	public float radius;

	/**
	 * 构造方法，默认的圈是空半径的，中心点为0，0
	 */
	public Circle() {
	}

	/**
	 * 构建一个指定中心点和半径的圈
	 */

	public Circle(float centerX, float centerY, float radius) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
	}

	/**
	 * 判断一个点是否在这个圈中
	 */

	public boolean containsPoint(float x, float y) {
		float deltaX = centerX - x;
		float deltaY = centerY - y;
		// Compares squared distances so no square root is needed; points exactly on the edge count
		// as inside.
		return (deltaX * deltaX) + (deltaY * deltaY) <= (radius * radius);
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getRadius() {
		return radius;
	}

	public Rect toRect() {
		return new Rect(Math.round(centerX - radius),
				Math.round(centerY - radius), Math.round(centerX + radius),
				Math.round(centerY + radius));
	}

	/**
	 * 得到一个点 和 中心点 围成角（弧度）
	 * 
	 */
	float angleFromRadians(float x, float y) {
		// The y difference is flipped for screen coordinates, so with center (0,0) the point
		// (0,-10), which lies above the center, gives pi/2.
		return (float) Math.atan2(centerY - y, x - centerX);
	}

	/**
	 * 得到一个点 和 中心点 围成角（角度）
	 */

	public float angleFromDegrees(float x, float y) {
		return (float) Math.toDegrees(angleFromRadians(x, y));
	}

	/**
	 * 把一个数看成是正数（有数学意义上的求模）
	 */
	public static int positiveModulo(int value, int upperLimit) {
		if (value < 0) {
			// For value -7 and limit 3, floor(-2.33) is -3, so 3 * 3 - 7 gives 2.
			return (-1 * ((int) Math.floor((float) value / upperLimit)))
					* upperLimit + value;
		} else {
			return value % upperLimit;
		}
	}

	/**
	 * 角度划规范在-180-180之间
	 */
	public static float normalizeAngle(float angle) {
		// The added 360 keeps Java's signed remainder non-negative; 190 gives -170 and 180 gives
		// -180, so results lie in [-180, 180).
		float normal = ((angle + 180.0f) % 360.0f + 360.0f) % 360.0f - 180.0f;
		return normal;
	}

	/**
	 * Calculate the signed difference between two angles, wrapped once into -180..180.
	 */
	public static float angleDelta(float angle1, float angle2) {
		float delta = angle1 - angle2;

		// For 170 and -170, the raw 340 becomes -20.
		if (delta > 180f)
			delta -= 360f;
		else if (delta < -180f)
			delta += 360f;

		return delta;
	}

	/**
	 * 打印当前的对象，半径和中心点
	 */
	@Override
	public String toString() {
		return "Radius: " + radius + " " + "X: " + centerX + " " + "Y: "
				+ centerY;
	}
}
