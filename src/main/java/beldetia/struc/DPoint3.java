package beldetia.struc;

/**
 * A point in 3D space.
 */
public class DPoint3 {
    public double x, y, z;

    public DPoint3() {
    }

    public DPoint3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
