/*
 * Static helpers that change how a MolPainter shows molecules: they move its corner, scale about a
 * screen point, rotate about a 3D center one axis at a time, and fit and center fragments in a
 * panel. zoomToFragment chains the others: fitFragment first, then a translate by the offset of
 * the projected center from the panel center, then a scale about the panel center. calcAngle works
 * only on screen points.
 */
package beldetia.marvin.swing.moleculeview;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Collection of static utility functions of {@link beldetia.marvin.paint.internal.MolPainter}.
 *
 *
 */
public final class MolTransformUtil
{

    /**
     * Zoom factor applied after fitFragment by the zoomToFragment overloads that take no scale
     * factor.
     */
    public static final double RELATIVE_PAINTER_SCALEFACTOR = 0.6;
    
    /**
     * Signs that the molecule-like object passed to {@link #zoomToFragment} is not an Rgroup.
     */
    public static final int NOT_AN_RGROUP = -1;

    /**
     * Signed angle in radians at gc1 between the rays to gc0 and gc2, from the law of cosines; the
     * sign comes from the cross product of gc0-gc1 and gc2-gc0. Example: gc1=(0,0), gc0=(1,0),
     * gc2=(0,1) gives cosine 0 and alpha π/2, the cross product is 1, so -π/2 is returned.
     */
    public static double calcAngle(Point gc0, Point gc1, Point gc2)
    {
        Point b0 = getDifference(gc0, gc1);
        Point b1 = getDifference(gc2, gc1);
        Point b2 = getDifference(gc2, gc0);
        double l0 = getLength(b0);
        double l1 = getLength(b1);
        // b0 - b1 equals gc0 - gc2, so l2 is the side opposite gc1.
        double l2 = getLength(getDifference(b0, b1));
        // Returns 0 when gc0 or gc2 sits on gc1, which would otherwise divide by zero.
        if (l1*l0 == 0.0d)
        {
            return 0.0d;
        }
        // Law of cosines; the clamp to [-1, 1] keeps rounding from pushing the cosine out of range.
        double alpha = Math.acos(Math.max(-1.0, Math.min(1.0, (l2*l2 - l0*l0 - l1*l1)/(-2.0*l0*l1))));
        return (b0.x * b2.y - b0.y * b2.x > 0) ? -alpha : alpha;
    }

    public static Point getDifference(Point p1, Point p2)
    {
        return new Point(p1.x - p2.x, p1.y - p2.y);
    }

    private static double getLength(Point p)
    {
        return Math.sqrt(p.x * p.x + p.y * p.y);
    }

    public static void translate(int dx, int dy, MolPainter painter)
    {
        Point c = painter.getCorner();
        painter.setCorner(new Point(c.x + dx, c.y + dy));
    }

    /**
     * Example: point (100,100), corner (0,0), factor 2: origo is (-100,-100), and the new corner
     * is -100 - round(2*(-100-0)) = 100 on each axis.
     */
    public static void scale(double factor, Point point, MolPainter painter)
    {
        // Now doing the scale
        // I keep the corner of rotation as the rectangle corner
        // and I scale it from that
        CTransform3D ctr = new CTransform3D();
        ctr.setScale(factor);
        painter.transform(ctr, true);
        Point c = painter.getCorner();
        Point origo = new Point(-point.x, -point.y);
        painter.setCorner(new Point(origo.x- (int)Math.round(factor*(origo.x - c.x)),
                                    origo.y- (int)Math.round(factor*(origo.y - c.y))));
    }

    public static void rotate(DPoint3 center, double xangle, double yangle, double zangle, MolPainter painter)
    {
        // the rotations are done around the given center
        CTransform3D ctr = new CTransform3D();
        // Each non-zero angle is applied as its own transform, in the order x, y, z; rotations do
        // not commute, so changing this order changes the result. A zero angle skips its step.
        if (xangle != 0.0)
        {
            // rotate around x-axis
            ctr.setRotation(1, 0, 0, xangle);
            ctr.setRotationCenter(center);
            painter.transform(ctr, false);
        }

        if (yangle != 0.0)
        {
            // rotate around y-axis
            ctr.setIdentity();
            ctr.setRotation(0, 1, 0, yangle);
            ctr.setRotationCenter(center);
            painter.transform(ctr, false);
        }

        if (zangle != 0.0)
        {
            // rotate around z-axis
            ctr.setIdentity();
            ctr.setRotation(0, 0, 1, zangle);
            ctr.setRotationCenter(center);
            painter.transform(ctr, false);
        }
    }
    
    private static void zoomToFragment(MoleculeGraph[] molecules, DPoint3 center, Dimension size, MolPainter painter, int index, double scaleFactor)
    {
        // Fitting comes first, so calcGP below projects the center with the fitted transform.
        painter.fitFragment(molecules, index, size);

        // A given center is used as is; otherwise the bounding box center of all atoms is used.
        DPoint3 gc = center != null ?
                                    center :
                                    calcMolGraphsCenter(molecules);
        Point center1 = painter.calcGP(gc.x, gc.y, gc.z);
        Point panelCenter = new Point(size.width/2, size.height/2);
        // Shifts the corner by the projected center's offset from the panel center, then scales
        // about the panel center by scaleFactor.
        translate(center1.x-panelCenter.x, center1.y-panelCenter.y, painter);
        scale(scaleFactor, panelCenter, painter);
    }

    /**
     * Overloads with an explicit center pass index 0; those without one pass a null center so the
     * bounding box center is used.
     */
    public static void zoomToFragment(MoleculeGraph[] molecules, DPoint3 center, Dimension size, MolPainter painter)
    {
        zoomToFragment(molecules, center, size, painter, 0, RELATIVE_PAINTER_SCALEFACTOR);
    }

    public static void zoomToFragment(MoleculeGraph[] molecules, DPoint3 center, Dimension size, MolPainter painter, double scaleFactor)
    {
        zoomToFragment(molecules, center, size, painter, 0, scaleFactor);
    }

    public static void zoomToFragment(MoleculeGraph[] molecules, Dimension size, MolPainter painter, int index)
    {
        zoomToFragment(molecules, null, size, painter, index, RELATIVE_PAINTER_SCALEFACTOR);
    }

    public static void zoomToFragment(MoleculeGraph[] molecules, Dimension size, MolPainter painter, int index, double scaleFactor)
    {
        zoomToFragment(molecules, null, size, painter, index, scaleFactor);
    }
    
    /**
     * NOT_AN_RGROUP (-1) is passed as the fragment index when none is given.
     */
    public static void zoomToFragment(MoleculeGraph[] molecules, Dimension size, MolPainter painter)
    {
        zoomToFragment(molecules, null, size, painter, NOT_AN_RGROUP, RELATIVE_PAINTER_SCALEFACTOR);
    }

    public static void zoomToFragment(MoleculeGraph[] molecules, Dimension size, MolPainter painter, double scaleFactor)
    {
        zoomToFragment(molecules, null, size, painter, NOT_AN_RGROUP, scaleFactor);
    }
    

    /**
     * Center of the axis-aligned bounding box of every atom, not the mean position. With no atoms
     * the minimums stay at Double.MAX_VALUE and the maximums at -Double.MAX_VALUE, which sum to 0,
     * giving (0,0,0).
     */
    private static DPoint3 calcMolGraphsCenter(MoleculeGraph[] molecules)
    {
        double xmin = Double.MAX_VALUE;
        double ymin = Double.MAX_VALUE;
        double zmin = Double.MAX_VALUE;
        double xmax = -Double.MAX_VALUE;
        double ymax = -Double.MAX_VALUE;
        double zmax = -Double.MAX_VALUE;
        for (MoleculeGraph mol : molecules)
        {
            for (MolAtom atom : mol.getAtomArray())
            {
                xmin = Math.min(xmin, atom.getX());
                ymin = Math.min(ymin, atom.getY());
                zmin = Math.min(zmin, atom.getZ());
                xmax = Math.max(xmax, atom.getX());
                ymax = Math.max(ymax, atom.getY());
                zmax = Math.max(zmax, atom.getZ());
            }
        }
        return new DPoint3((xmin + xmax) / 2.0,
                           (ymin + ymax) / 2.0,
                           (zmin + zmax) / 2.0);
    }
}
