package beldetia.struc;

/**
 * Similarity transform of 3D points: a linear part that is a rotation times a uniform scale,
 * and a translation. A new transform is the identity.
 */
public class CTransform3D {
    /**
     * Rows of the 3x4 matrix; the last column is the translation.
     */
    private double[] m = new double[12];

    public CTransform3D() {
        setIdentity();
    }

    public void setIdentity() {
        setScale(1);
    }

    /**
     * Uniform scaling about the origin.
     */
    public void setScale(double s) {
        m = new double[] {s, 0, 0, 0, 0, s, 0, 0, 0, 0, s, 0};
    }

    /**
     * Right-handed rotation about the axis (x, y, z) through the origin.
     * @param angle angle in radians
     */
    public void setRotation(double x, double y, double z, double angle) {
        double l = Math.sqrt(x * x + y * y + z * z);
        x /= l;
        y /= l;
        z /= l;
        double c = Math.cos(angle), s = Math.sin(angle), t = 1 - c;
        m = new double[] {
            t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0,
            t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0,
            t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0};
    }

    /**
     * Keeps the linear part and sets the translation so that the center stays put.
     */
    public void setRotationCenter(DPoint3 center) {
        for (int i = 0; i < 3; i++) {
            m[4 * i + 3] = 0;
        }
        DPoint3 p = new DPoint3(center.x, center.y, center.z);
        transform(p);
        m[3] = center.x - p.x;
        m[7] = center.y - p.y;
        m[11] = center.z - p.z;
    }

    public double getScale() {
        return Math.sqrt(m[0] * m[0] + m[4] * m[4] + m[8] * m[8]);
    }

    /**
     * Sets this transform to a after b: the result maps p to a(b(p)). Either may be this.
     */
    public void mul(CTransform3D a, CTransform3D b) {
        double[] r = new double[12];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                double v = j == 3 ? a.m[4 * i + 3] : 0;
                for (int k = 0; k < 3; k++) {
                    v += a.m[4 * i + k] * b.m[4 * k + j];
                }
                r[4 * i + j] = v;
            }
        }
        m = r;
    }

    /**
     * Maps the point in place.
     */
    public void transform(DPoint3 p) {
        double x = p.x, y = p.y, z = p.z;
        p.x = m[0] * x + m[1] * y + m[2] * z + m[3];
        p.y = m[4] * x + m[5] * y + m[6] * z + m[7];
        p.z = m[8] * x + m[9] * y + m[10] * z + m[11];
    }

    /**
     * Maps the point back in place. The inverse of the linear part is its transpose over the
     * squared scale.
     */
    public void inverseTransform(DPoint3 p) {
        double s2 = getScale() * getScale();
        double x = p.x - m[3], y = p.y - m[7], z = p.z - m[11];
        p.x = (m[0] * x + m[4] * y + m[8] * z) / s2;
        p.y = (m[1] * x + m[5] * y + m[9] * z) / s2;
        p.z = (m[2] * x + m[6] * y + m[10] * z) / s2;
    }
}
