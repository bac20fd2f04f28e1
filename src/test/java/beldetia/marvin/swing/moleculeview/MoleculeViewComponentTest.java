/*
 * Checks how MoleculeViewComponent places, zooms, turns and draws the test scaffold and the
 * R-group document in a 400 by 300 pixel view. Positions are read back through
 * getMoleculePointInPixels, the zoom as painter scale times transform scale, and drawings as pixel
 * arrays from the shared paint helper; mouse and wheel input is dispatched straight to the
 * component. show must run before the helpers, since they read the molecule it stores, and atom
 * indices here are indices of the contracted molecule unless a test expands it.
 */
package beldetia.marvin.swing.moleculeview;

import static beldetia.marvin.swing.moleculeview.Molecules.mouse;
import static beldetia.marvin.swing.moleculeview.Molecules.paint;
import static beldetia.marvin.swing.moleculeview.Molecules.resize;
import static beldetia.marvin.swing.moleculeview.Molecules.rgDocument;
import static beldetia.marvin.swing.moleculeview.Molecules.scaffold;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.JPanel;

import org.junit.Test;

public class MoleculeViewComponentTest {
    /**
     * The platform's menu shortcut mask, Ctrl on most systems; drags and wheel turns carrying it
     * translate and zoom.
     */
    private static final int CTRL = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

    private final MoleculeViewComponent view = new MoleculeViewComponent();

    /**
     * Set by show; the helpers below read atoms and the centre from it, so they need show first.
     */
    private Molecule molecule;

    private void show(Molecule m) throws Exception {
        molecule = m;
        view.setMolecule(m);
        // Sizing waits for the resize event, after which the view has fitted the molecule.
        resize(view, 400, 300);
    }

    private Point px(MolAtom atom) {
        return view.getMoleculePointInPixels(new DPoint3(atom.getX(), atom.getY(), atom.getZ()));
    }

    private Point center() {
        return view.getMoleculePointInPixels(molecule.calcCenter());
    }

    private MolAtom atom(int i) {
        return molecule.getAtom(i);
    }

    /**
     * Pixels per molecule unit: the painter's scale times that of its rotation transform; zoom
     * checks compare this product.
     */
    private double pixelsPerUnit() {
        return view.getPainter().getScale() * view.getPainter().getRTransform().getScale();
    }

    private static void assertNear(Point expected, Point actual) {
        // Two pixels of slack absorb the rounding of fractional positions.
        assertEquals(expected.x, actual.x, 2);
        assertEquals(expected.y, actual.y, 2);
    }

    private static MolAtom[] atomsOf(MoleculeGraph... graphs) {
        List<MolAtom> atoms = new ArrayList<MolAtom>();
        for (MoleculeGraph graph : graphs)
            atoms.addAll(Arrays.asList(graph.getAtomArray()));
        return atoms.toArray(new MolAtom[atoms.size()]);
    }

    /**
     * Pixel bounds {xmin, ymin, xmax, ymax} of the atoms.
     */
    private int[] bounds(MolAtom... atoms) {
        // Starting at the extreme values lets the first atom set all four bounds; with no atoms
        // they stay at those extremes.
        int[] b = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (MolAtom atom : atoms) {
            Point p = px(atom);
            b[0] = Math.min(b[0], p.x);
            b[1] = Math.min(b[1], p.y);
            b[2] = Math.max(b[2], p.x);
            b[3] = Math.max(b[3], p.y);
        }
        return b;
    }

    private Point middleOf(MolAtom... atoms) {
        int[] b = bounds(atoms);
        return new Point((b[0] + b[2]) / 2, (b[1] + b[3]) / 2);
    }

    /**
     * Share of the tighter side that the visible atoms with their atom size margins take.
     */
    private double fill() {
        int[] b = bounds(molecule.getAtomArray());
        // One atom size on each side, turned into pixels.
        double margin = 2 * view.getPainter().getAtomSize() * pixelsPerUnit();
        // The larger share belongs to the side that limits the fit; a fitted scaffold fills 0.6 of
        // it.
        return Math.max((b[2] - b[0] + margin) / view.getWidth(), (b[3] - b[1] + margin) / view.getHeight());
    }

    private void drag(int x0, int y0, int x1, int y1, int modifiers) {
        // A press with one click and a single drag event; no release is sent.
        mouse(view, MouseEvent.MOUSE_PRESSED, x0, y0, modifiers, 1);
        mouse(view, MouseEvent.MOUSE_DRAGGED, x1, y1, modifiers, 0);
    }

    private void enableDrags(boolean enabled) {
        view.setTranslateEnabled(enabled);
        view.setRotateEnabled(enabled);
        view.setRotate3DEnabled(enabled);
    }

    @Test
    public void showsTheMoleculeFittedAndCenteredAndRefitsItOnResize() throws Exception {
        show(scaffold(new Molecule()));
        // The fit puts the centre at the middle pixel, (200, 150), and fills 0.6; after resizing
        // to 800 by 450 both are redone around (400, 225).
        assertNear(new Point(200, 150), center());
        assertEquals(0.6, fill(), 0.01);
        resize(view, 800, 450);
        assertNear(new Point(400, 225), center());
        assertEquals(0.6, fill(), 0.01);
    }

    @Test
    public void withoutFitOnResizeAResizeKeepsTheZoomAndTheMiddlePoint() throws Exception {
        show(scaffold(new Molecule()));
        view.setFitOnResize(false);
        view.translate(40, 20);
        // The molecule point under the middle pixel after the translation.
        DPoint3 middle = view.getPainter().calcMolP(200, 150);
        double pixelsPerUnit = pixelsPerUnit();
        // Doubling both sides keeps that point at the new middle and doubles the zoom; widening to
        // 1000 alone moves it to (500, 300) and leaves the zoom unchanged.
        resize(view, 800, 600);
        assertNear(new Point(400, 300), view.getMoleculePointInPixels(middle));
        assertEquals(2 * pixelsPerUnit, pixelsPerUnit(), 1e-9);
        resize(view, 1000, 600);
        assertNear(new Point(500, 300), view.getMoleculePointInPixels(middle));
        assertEquals(2 * pixelsPerUnit, pixelsPerUnit(), 1e-9);
    }

    @Test
    public void centerizeTheRelativeScaleFactorAndADoubleClickFitAndCenter() throws Exception {
        show(scaffold(new Molecule()));
        view.translate(50, 20);
        // centerize undoes the translation, and a relative scale factor of 0.3 refits the molecule
        // to fill 0.3 of the tighter side.
        view.centerize();
        assertNear(new Point(200, 150), center());
        view.setRelativeScaleFactor(0.3);
        assertNear(new Point(200, 150), center());
        assertEquals(0.3, fill(), 0.01);
        view.translate(50, 20);
        view.setResizeOnDoubleClick(true);
        // With resize on double click, a double click anywhere, here at (10, 10), centres the
        // molecule again.
        mouse(view, MouseEvent.MOUSE_CLICKED, 10, 10, 0, 2);
        assertNear(new Point(200, 150), center());
    }

    @Test
    public void setRelativeScaleFactorIgnoresValuesOutsideTheOpenUnitInterval() throws Exception {
        show(scaffold(new Molecule()));
        view.translate(50, 20);
        Point before = center();
        // 0, 1 and values beyond them are dropped without moving or zooming; the later centerize
        // still fills 0.6, so the factor stayed as it was.
        for (double factor : new double[] {0, 1, -0.5, 1.5})
            view.setRelativeScaleFactor(factor);
        assertEquals(before, center());
        view.centerize();
        assertEquals(0.6, fill(), 0.01);
    }

    @Test
    public void scaleAndCtrlWheelZoomAboutTheirPointAndThePlainWheelGoesToTheParent() throws Exception {
        // A one-element array lets the anonymous listener count the wheel events that reach the
        // parent.
        final int[] parentWheels = {0};
        JPanel parent = new JPanel(null);
        parent.addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                parentWheels[0]++;
            }
        });
        parent.add(view);
        show(scaffold(new Molecule()));
        Point p = new Point(120, 100);
        DPoint3 under = view.getPainter().calcMolP(p.x, p.y);
        double pixelsPerUnit = pixelsPerUnit();
        // Scaling by 2 about p keeps the molecule point under p at p.
        view.scale(2, p);
        assertNear(p, view.getMoleculePointInPixels(under));
        assertEquals(2 * pixelsPerUnit, pixelsPerUnit(), 1e-9);

        view.setZoomEnabled(true);
        // A Ctrl wheel turn of one notch, scroll amount 3, zooms out by a tenth, from 2 to 1.8
        // times the first zoom, still about p, and the parent receives nothing.
        view.dispatchEvent(new MouseWheelEvent(view, MouseEvent.MOUSE_WHEEL, 0, CTRL, p.x, p.y, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
        assertNear(p, view.getMoleculePointInPixels(under));
        assertEquals(1.8 * pixelsPerUnit, pixelsPerUnit(), 1e-9);
        assertEquals(0, parentWheels[0]);
        // Without the modifier the view does not zoom and the event reaches the parent.
        view.dispatchEvent(new MouseWheelEvent(view, MouseEvent.MOUSE_WHEEL, 0, 0, p.x, p.y, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
        assertEquals(1.8 * pixelsPerUnit, pixelsPerUnit(), 1e-9);
        assertEquals(1, parentWheels[0]);
    }

    @Test
    public void translateAndCtrlDragMoveTheMolecule() throws Exception {
        show(scaffold(new Molecule()));
        enableDrags(true);
        Point c0 = px(atom(0)), n = px(atom(2));
        // translate(30, -10) moves the atoms by -30 and +10 pixels, against the given signs; the
        // Ctrl drag by (40, 20) then moves them with the mouse, so atom 0 ends at c0 plus (10,
        // 30).
        view.translate(30, -10);
        assertEquals(new Point(c0.x - 30, c0.y + 10), px(atom(0)));
        drag(100, 100, 140, 120, CTRL);
        assertEquals(new Point(c0.x + 10, c0.y + 30), px(atom(0)));
        assertEquals(new Point(n.x + 10, n.y + 30), px(atom(2)));
    }

    @Test
    public void rotateAndAPlainDragTurnTheMoleculeInThePlane() throws Exception {
        show(scaffold(new Molecule()));
        enableDrags(true);
        Point c = center(), n = px(atom(2));
        view.rotate(0, 0, Math.PI / 2);
        assertNear(c, center());
        // A quarter turn about z takes a screen offset (dx, dy) from the centre to (dy, -dx), so
        // the atom moves a quarter turn anticlockwise on screen.
        assertNear(new Point(c.x + n.y - c.y, c.y - n.x + c.x), px(atom(2)));
        // a quarter turn clockwise on screen turns it back
        drag(c.x + 100, c.y, c.x, c.y + 100, 0);
        assertNear(c, center());
        assertNear(n, px(atom(2)));
        // a drag across the centre to the opposite side is a half turn
        drag(c.x + 40, c.y + 40, c.x - 40, c.y - 40, 0);
        // A half turn reflects the atom through the centre, to (2 c.x - n.x, 2 c.y - n.y).
        assertNear(new Point(2 * c.x - n.x, 2 * c.y - n.y), px(atom(2)));
    }

    @Test
    public void rotateAboutXAndAShiftDragTurnTheMoleculeIn3D() throws Exception {
        show(scaffold(new Molecule()));
        enableDrags(true);
        Point c = center(), n = px(atom(3));
        view.rotate(Math.PI, 0, 0);
        // A half turn about x mirrors atom 3's pixel y about the centre and keeps its x.
        assertNear(new Point(n.x, 2 * c.y - n.y), px(atom(3)));
        // 90 pixels down turn it edge on
        drag(100, 100, 100, 190, InputEvent.SHIFT_MASK);
        // Edge on, every atom lies within a pixel of the centre's row, and the turn about x has
        // left atom 3's x alone.
        for (MolAtom atom : molecule.getAtomArray())
            assertEquals(c.y, px(atom).y, 1);
        assertEquals(n.x, px(atom(3)).x, 1);
    }

    @Test
    public void dragsDoNothingWhileTheirListenersAreOff() throws Exception {
        show(scaffold(new Molecule()));
        enableDrags(true);
        enableDrags(false);
        Point n = px(atom(3));
        // Plain, Ctrl and Shift drags all do nothing once translate, rotate and 3D rotate are
        // turned off again.
        for (int modifiers : new int[] {0, CTRL, InputEvent.SHIFT_MASK})
            drag(100, 100, 150, 190, modifiers);
        assertEquals(n, px(atom(3)));
    }

    @Test
    public void zoomsToTheScaffoldAndToTheRGroups() throws Exception {
        RgMolecule m = rgDocument();
        show(m);
        // members holds the atoms of the graphs that RGMoleculeGraphUtils gives for R1; all is the
        // scaffold plus both R1 members.
        MolAtom[] members = atomsOf(RGMoleculeGraphUtils.getRGroupGraphArray(1, m));
        MolAtom[] all = atomsOf(m.getRootG(), m.getRgroupMemberG(0, 0), m.getRgroupMemberG(0, 1));
        view.translate(50, 20);
        view.centerize();
        int[] b = bounds(all);
        // After centerize every atom of the document lies inside the 400 by 300 view.
        assertTrue(b[0] > 0 && b[1] > 0 && b[2] < 400 && b[3] < 300);
        view.zoomToScaffold();
        assertNear(new Point(200, 150), middleOf(m.getRootG().getAtomArray()));
        // With -1 and 1 the frame is centred on the scaffold and both members together.
        view.zoomToRGroups(new HashSet<Integer>(Arrays.asList(-1, 1)));
        assertNear(new Point(200, 150), middleOf(all));
        view.zoomTo(RGMoleculeGraphUtils.getRGroupGraphArray(1, m));
        assertNear(new Point(200, 150), middleOf(members));
        // Width of the members when zoomTo fits only their graphs; the R-group zoom must then
        // narrow them by more than 20 pixels.
        int width = bounds(members)[2] - bounds(members)[0];
        view.zoomToRGroup(1);
        assertNear(new Point(200, 150), middleOf(members));
        // the fit takes in the R1= label too
        assertTrue(bounds(members)[2] - bounds(members)[0] < width - 20);
    }

    @Test
    public void rGroupZoomsLeaveAPlainMoleculeAndUndefinedRGroupsAlone() throws Exception {
        show(scaffold(new Molecule()));
        // Without R-group definitions, zoomToScaffold, zoomToRGroup and zoomToRGroups leave the
        // translated view where it was.
        view.translate(30, 30);
        Point before = px(atom(0));
        view.zoomToScaffold();
        view.zoomToRGroup(1);
        view.zoomToRGroups(Collections.singleton(-1));
        assertEquals(before, px(atom(0)));
        show(rgDocument());
        view.translate(30, 30);
        before = px(atom(0));
        // R3 appears in the scaffold but has no definition, so zooms to it do nothing either.
        view.zoomToRGroup(3);
        view.zoomToRGroups(Collections.singleton(3));
        assertEquals(before, px(atom(0)));
    }

    private static int bluePixels(int[] pixels) {
        int count = 0;
        for (int rgb : pixels) {
            // A pixel counts as blue when its low byte, blue, is above 150 and its red byte, bits
            // 16 to 23, is below 100; green is not checked.
            if ((rgb & 0xff) > 150 && (rgb >> 16 & 0xff) < 100)
                count++;
        }
        return count;
    }

    @Test
    public void displayOptionsChangeTheDrawingAndNullKeepsAnOption() throws Exception {
        show(scaffold(new Molecule()));
        int[] plain = paint(view);
        assertTrue(bluePixels(plain) > 0);
        // A null argument keeps that option: setting atom numbers and then monochrome leaves atom
        // numbers set, and the monochrome drawing has no blue pixels.
        view.setDisplayOptions(MolPainterCommon.DISPOPT_ATOM_NUMBERS, null);
        assertFalse(Arrays.equals(plain, paint(view)));
        view.setDisplayOptions(null, MolPainterCommon.DISPOPTEXT_MONOCHROME);
        assertEquals(MolPainterCommon.DISPOPT_ATOM_NUMBERS, view.getPainter().getCommon().getDispopts());
        assertEquals(0, bluePixels(paint(view)));
    }

    @Test
    public void abbreviationsAreContractedUntilTheViewExpandsThem() throws Exception {
        show(scaffold(new Molecule()));
        // Contracted, the COOH group shows as one atom, so the array holds 5 of the 7 atoms;
        // expanding gives 7 and changes the drawing.
        assertEquals(5, molecule.getAtomArray().length);
        int[] contracted = paint(view);
        view.setContractVisibleMolecule(false);
        assertEquals(7, molecule.getAtomArray().length);
        assertFalse(Arrays.equals(contracted, paint(view)));
        Molecule later = scaffold(new Molecule());
        // A molecule set later is expanded as well, since the setting stays with the view.
        view.setMolecule(later);
        assertEquals(7, later.getAtomArray().length);
    }

    @Test
    public void moleculePointsMapToPixelsWithYUp() throws Exception {
        show(scaffold(new Molecule()));
        DPoint3 c = molecule.calcCenter();
        Point middle = view.getMoleculePointInPixels(c);
        // One unit to the right moves pixelsPerUnit pixels right; one unit up moves that many
        // pixels up, so the pixel y falls.
        Point right = view.getMoleculePointInPixels(new DPoint3(c.x + 1, c.y, c.z));
        Point up = view.getMoleculePointInPixels(new DPoint3(c.x, c.y + 1, c.z));
        assertNear(new Point(200, 150), middle);
        assertEquals(middle.y, right.y);
        assertEquals(middle.x, up.x);
        assertEquals(pixelsPerUnit(), right.x - middle.x, 1);
        assertEquals(pixelsPerUnit(), middle.y - up.y, 1);
    }

    @Test
    public void calcAngleIsNegativeForAClockwiseTurnOnScreenAndZeroForAnEmptyArm() {
        Point o = new Point(0, 0);
        // Screen y grows downwards, so turning from (1, 0) to (0, 1) about o is a clockwise
        // quarter turn and gives -pi/2; swapping the arms gives +pi/2.
        assertEquals(-Math.PI / 2, MolTransformUtil.calcAngle(new Point(1, 0), o, new Point(0, 1)), 1e-9);
        assertEquals(Math.PI / 2, MolTransformUtil.calcAngle(new Point(0, 1), o, new Point(1, 0)), 1e-9);
        // A first arm of zero length gives 0.
        assertEquals(0, MolTransformUtil.calcAngle(o, o, new Point(1, 0)), 0);
    }
}
