/*
 * Looks up sine from a table for multiples of 15 degrees from 0 to 90, to five decimals; any other
 * degree gives 0.
 */
package unnamed;

public class TrigTable {
    public static float sin(int degree) {
        float value = 0.0F;
        switch (degree) {
            case 0:
                value = 0.0F;
                break;
            case 15:
                value = 0.25882F;
                break;
            case 30:
                value = 0.5F;
                break;
            case 45:
                value = 0.70711F;
                break;
            case 60:
                value = 0.86603F;
                break;
            case 75:
                value = 0.96593F;
                break;
            case 90:
                value = 1.0F;
        }
        return value;
    }

    public static float cos(int degree) {
        // Uses cos(d) = sin(90 - d); for example cos(60) = sin(30) = 0.5, while cos(100) becomes
        // sin(-10), which returns 0.
        return sin(90 - degree);
    }
}
