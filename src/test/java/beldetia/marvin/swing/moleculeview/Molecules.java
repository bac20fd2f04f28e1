package beldetia.marvin.swing.moleculeview;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

/**
 * Molecules and event helpers of the view tests.
 */
final class Molecules {

    /**
     * Atoms 0 C, 1 O, 2 O, 3 C (the COOH group, listed O, O, C), 4 N, 5 R3 and 6 R1; contracted,
     * the visible indices are 0 C, 1 C, 2 N, 3 R3, 4 R1.
     */
    static <M extends Molecule> M scaffold(M m) {
        MolAtom c0 = atom(m, 6, 0, 0), o1 = atom(m, 8, -2.25, 1.3), o2 = atom(m, 8, -2.25, -1.3);
        MolAtom c = atom(m, 6, -1.5, 0), n = atom(m, 7, 1.5, 0);
        MolAtom r3 = atom(m, MolAtom.RGROUP, 2.25, 1.3), r1 = atom(m, MolAtom.RGROUP, 2.25, -1.3);
        r3.setRgroup(3);
        r1.setRgroup(1);
        m.add(new MolBond(c0, c, 1));
        m.add(new MolBond(c, o1, 2));
        m.add(new MolBond(c, o2, 1));
        m.add(new MolBond(c0, n, 1));
        m.add(new MolBond(n, r3, 1));
        m.add(new MolBond(n, r1, 1));
        m.addAbbreviationGroup("COOH", o1, o2, c);
        return m;
    }

    /**
     * The scaffold with R1 defined by Cl and by C-N below it; R3 is undefined.
     */
    static RgMolecule rgDocument() {
        RgMolecule m = scaffold(new RgMolecule());
        Molecule chlorine = new Molecule();
        atom(chlorine, 17, 0, -4);
        Molecule methylamine = new Molecule();
        methylamine.add(new MolBond(atom(methylamine, 6, 2, -4), atom(methylamine, 7, 3.5, -4), 1));
        m.addRgroupMember(1, chlorine);
        m.addRgroupMember(1, methylamine);
        return m;
    }

    private static MolAtom atom(Molecule m, int atno, double x, double y) {
        MolAtom atom = new MolAtom(atno, x, y, 0);
        m.add(atom);
        return atom;
    }

    /**
     * Sizes the component as a layout does and waits for its resize event.
     */
    static void resize(Component c, int width, int height) throws Exception {
        c.setSize(width, height);
        flush();
    }

    /**
     * Waits until the events queued so far are handled.
     */
    static void flush() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    static void mouse(Component c, int id, int x, int y, int modifiers, int clicks) {
        c.dispatchEvent(new MouseEvent(c, id, 0, modifiers, x, y, clicks, false));
    }

    static int[] paint(MoleculeViewComponent view) {
        BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setClip(0, 0, view.getWidth(), view.getHeight());
        view.paintComponent(g);
        g.dispose();
        return image.getRGB(0, 0, view.getWidth(), view.getHeight(), null, 0, view.getWidth());
    }
}
