package android.util;

/**
 * Stand-in for the platform class that Android removed in API 23 (the host here runs API 35):
 * the float square root that the hair changer's pinch uses.
 */
public final class FloatMath {

	private FloatMath() {
	}

	public static float sqrt(float value) {
		return (float) Math.sqrt(value);
	}
}
