package beldetia.marvin.paint.internal;

import beldetia.struc.AbbreviationGroup;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Draws the molecules of a document. A molecule point p is shown at the pixel
 * (round(scale * v.x) - corner.x, round(-scale * v.y) - corner.y) where v = T(p) and T is the
 * view transform: molecule y points up, screen y down.
 */
public class MolPainter {
    private static final double FIRST_SCALE = 28;

    private static final double ATOM_SIZE = 0.4;

    /**
     * Label font size in molecule units.
     */
    private static final double FONT_SIZE = 0.5;

    private static final Color FOREGROUND = Color.BLACK;

    private final MolPainterCommon common;

    private final CTransform3D transform = new CTransform3D();

    /**
     * Pixels per unit of the view transform's image.
     */
    private double scale = FIRST_SCALE;

    private Point corner = new Point();

    private Dimension screen;

    private Color background = Color.WHITE;

    private boolean centralized = true;

    private MDocument boundsDocument;

    public MolPainter(MolPainterCommon common) {
        this.common = common;
    }

    public MolPainterCommon getCommon() {
        return common;
    }

    public Point calcGP(double x, double y, double z) {
        DPoint3 v = new DPoint3(x, y, z);
        transform.transform(v);
        return new Point((int) Math.round(scale * v.x) - corner.x, (int) Math.round(-scale * v.y) - corner.y);
    }

    /**
     * @return the molecule point that calcGP maps to the pixel, at view depth 0
     */
    public DPoint3 calcMolP(int px, int py) {
        DPoint3 p = new DPoint3((px + corner.x) / scale, -(py + corner.y) / scale, 0);
        transform.inverseTransform(p);
        return p;
    }

    public Point getCorner() {
        return corner;
    }

    public void setCorner(Point corner) {
        this.corner = corner;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public double getAtomSize() {
        return ATOM_SIZE;
    }

    /**
     * While centralized, setScreen and setBoundsFor center the bounds document in the screen.
     */
    public void setCentralized(boolean centralized) {
        this.centralized = centralized;
    }

    public void setScreen(Dimension screen) {
        this.screen = screen;
        centralize();
    }

    /**
     * @param doc document whose atoms, R-group members included, maxScale fits
     */
    public void setBoundsFor(MDocument doc) {
        boundsDocument = doc;
        centralize();
    }

    private void centralize() {
        if (centralized && boundsDocument != null && screen != null)
            center(bounds(Arrays.asList(boundsDocument.getMainMoleculeGraph())), screen);
    }

    /**
     * @param onView if true, t acts on the view (T becomes t after T), else on molecule
     *               coordinates (T becomes T after t). t's values are copied.
     */
    public void transform(CTransform3D t, boolean onView) {
        if (onView)
            transform.mul(t, transform);
        else
            transform.mul(transform, t);
    }

    public CTransform3D getRTransform() {
        return transform;
    }

    public CTransform3D getTransformMatrix() {
        return transform;
    }

    public void resetMolPainter() {
        transform.setIdentity();
        corner = new Point();
        scale = FIRST_SCALE;
    }

    /**
     * @return the scale at which the bounds document's atoms, seen through the view transform and
     *         with a margin of an atom size, just fit the size
     */
    public double maxScale(Dimension size) {
        return fitScale(bounds(Arrays.asList(boundsDocument.getMainMoleculeGraph())), size);
    }

    /**
     * Sets scale and corner so that the graphs' atoms seen through the view transform just fit
     * the size, centered.
     * @param index an R-group number, whose "R<index>=" label is fitted too, or 0 or -1
     */
    public void fitFragment(MoleculeGraph[] graphs, int index, Dimension size) {
        double[] b = bounds(Arrays.asList(graphs));
        if (index > 0)
            b[0] -= labelWidth("R" + index + "=");
        scale = fitScale(b, size);
        center(b, size);
    }

    private static double fitScale(double[] b, Dimension size) {
        return Math.min(size.width / (b[2] - b[0]), size.height / (b[3] - b[1]));
    }

    private void center(double[] b, Dimension size) {
        corner = new Point((int) Math.round(scale * (b[0] + b[2]) / 2 - size.width / 2.0),
                (int) Math.round(-scale * (b[1] + b[3]) / 2 - size.height / 2.0));
    }

    /**
     * @return {xmin, ymin, xmax, ymax} of the atoms seen through the view transform, widened by
     *         an atom size
     */
    private double[] bounds(List<MoleculeGraph> graphs) {
        double m = ATOM_SIZE * transform.getScale();
        double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (MoleculeGraph graph : graphs) {
            for (MolAtom atom : graph.getAtomArray()) {
                DPoint3 v = new DPoint3(atom.getX(), atom.getY(), atom.getZ());
                transform.transform(v);
                b[0] = Math.min(b[0], v.x - m);
                b[1] = Math.min(b[1], v.y - m);
                b[2] = Math.max(b[2], v.x + m);
                b[3] = Math.max(b[3], v.y + m);
            }
        }
        return b;
    }

    /**
     * Estimated width of a label in view units.
     */
    private double labelWidth(String label) {
        return label.length() * 0.6 * FONT_SIZE * transform.getScale();
    }

    /**
     * @return the graph and an R-group molecule's members, the molecules whose groups are named
     */
    private static List<MoleculeGraph> graphsOf(MoleculeGraph graph) {
        List<MoleculeGraph> graphs = new ArrayList<MoleculeGraph>();
        graphs.add(graph);
        if (graph instanceof RgMolecule) {
            RgMolecule rgMolecule = (RgMolecule) graph;
            for (int i = 0; i < rgMolecule.getRgroupCount(); i++)
                graphs.addAll(members(rgMolecule, i));
        }
        return graphs;
    }

    private static List<MoleculeGraph> members(RgMolecule rgMolecule, int index) {
        List<MoleculeGraph> members = new ArrayList<MoleculeGraph>();
        for (int i = 0; i < rgMolecule.getRgroupMemberCount(index); i++)
            members.add(rgMolecule.getRgroupMemberG(index, i));
        return members;
    }

    /**
     * Draws the main graph, with an R-group document's definitions each beside its "R<n>=" label:
     * checker marks under their atoms, bonds, then atom labels, atom map numbers and indices.
     * @param clip area to clip to, or null to paint everything
     */
    public void paintDocument(Graphics2D g, MDocument doc, Rectangle clip) {
        if (clip != null)
            g.clip(clip);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        double pixels = scale * transform.getScale();
        g.setFont(g.getFont().deriveFont((float) (FONT_SIZE * pixels)));
        MoleculeGraph graph = doc.getMainMoleculeGraph();
        Set<MolAtom> shown = new HashSet<MolAtom>(Arrays.asList(graph.getAtomArray()));

        int r = (int) Math.round(ATOM_SIZE * pixels);
        for (MDocument.CheckerMark mark : doc.getCheckerMarks()) {
            g.setColor(mark.getColor());
            for (MolAtom atom : mark.getAtoms()) {
                if (shown.contains(atom)) {
                    Point p = calcGP(atom);
                    g.fillOval(p.x - r, p.y - r, 2 * r, 2 * r);
                }
            }
        }

        g.setStroke(new BasicStroke((float) (0.05 * pixels)));
        g.setColor(FOREGROUND);
        for (MolBond bond : graph.getBondArray())
            paintBond(g, bond, 0.15 * pixels);
        paintLabels(g, graph, graphsOf(graph), r);

        if (graph instanceof RgMolecule) {
            RgMolecule rgMolecule = (RgMolecule) graph;
            g.setColor(FOREGROUND);
            for (int i = 0; i < rgMolecule.getRgroupCount(); i++) {
                double[] b = bounds(members(rgMolecule, i));
                String label = "R" + rgMolecule.getRgroupNumber(i) + "=";
                g.drawString(label, (int) Math.round(scale * b[0]) - corner.x - g.getFontMetrics().stringWidth(label),
                        (int) Math.round(-scale * (b[1] + b[3]) / 2) - corner.y + g.getFontMetrics().getAscent() / 2);
            }
        }
    }

    private Point calcGP(MolAtom atom) {
        return calcGP(atom.getX(), atom.getY(), atom.getZ());
    }

    private void paintBond(Graphics2D g, MolBond bond, double gap) {
        Point p1 = calcGP(bond.getAtom1());
        Point p2 = calcGP(bond.getAtom2());
        double length = p1.distance(p2);
        double nx = (p1.y - p2.y) * gap / length, ny = (p2.x - p1.x) * gap / length;
        for (int i = 0; i < bond.getType(); i++) {
            double k = i - (bond.getType() - 1) / 2.0;
            g.draw(new Line2D.Double(p1.x + k * nx, p1.y + k * ny, p2.x + k * nx, p2.y + k * ny));
        }
    }

    /**
     * Writes the labels of atoms other than carbon and of the molecules' contracted groups on the
     * background.
     */
    private void paintLabels(Graphics2D g, MoleculeGraph graph, List<MoleculeGraph> molecules, int r) {
        Map<MolAtom, String> groupNames = new HashMap<MolAtom, String>();
        for (MoleculeGraph molecule : molecules) {
            if (molecule instanceof Molecule && ((Molecule) molecule).isGUIContracted()) {
                for (AbbreviationGroup group : ((Molecule) molecule).getAbbreviationGroups())
                    groupNames.put(group.getStandingAtom(), group.getName());
            }
        }
        boolean monochrome = (common.getDispoptsExt() & MolPainterCommon.DISPOPTEXT_MONOCHROME) != 0;
        FontMetrics fm = g.getFontMetrics();
        MolAtom[] atoms = graph.getAtomArray();
        for (int i = 0; i < atoms.length; i++) {
            Point p = calcGP(atoms[i]);
            String label = groupNames.get(atoms[i]);
            if (label == null && atoms[i].getAtno() != 6)
                label = atoms[i].getSymbol();
            if (label != null) {
                int w = fm.stringWidth(label), h = fm.getAscent();
                g.setColor(background);
                g.fillRect(p.x - w / 2, p.y - h / 2, w, h);
                Color color = MolPainterCommon.ELEMENT_COLORS.get(atoms[i].getAtno());
                g.setColor(monochrome || color == null ? FOREGROUND : color);
                g.drawString(label, p.x - w / 2, p.y + h / 2);
            }
            g.setColor(FOREGROUND);
            if (common.isAtomMappingVisible() && atoms[i].getAtomMap() != 0)
                g.drawString(":" + atoms[i].getAtomMap(), p.x + r, p.y + r + fm.getAscent() / 2);
            if ((common.getDispopts() & MolPainterCommon.DISPOPT_ATOM_NUMBERS) != 0)
                g.drawString(String.valueOf(i), p.x - r - fm.stringWidth(String.valueOf(i)), p.y - r);
        }
    }
}
