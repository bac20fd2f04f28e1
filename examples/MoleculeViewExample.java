/*
 * Builds an R-group molecule on the Swing event thread and shows it in a window whose view reports
 * atom hover and click events. The queued task lays out a six-carbon ring, attaches an R1 atom and
 * a three-atom group named COOH, and adds chlorine and methylamine as members of R-group 1. It
 * then gives the scaffold to a markable view. A listener on that view highlights the hovered atom
 * and marks a clicked one, and closing the frame exits the program.
 */
import beldetia.marvin.swing.moleculeview.MarkController;
import beldetia.marvin.swing.moleculeview.MarkableMoleculeViewComponent;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashSet;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Shows an R-group document: a benzene scaffold carrying R1 and a contracted COOH group, with R1
 * defined by two members below it. Hovering highlights an atom, clicking marks it.
 */
public class MoleculeViewExample {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                RgMolecule scaffold = new RgMolecule();
                MolAtom[] ring = new MolAtom[6];
                for (int i = 0; i < 6; i++) {
                    // Ring atoms sit at 60 degree steps on a circle of radius 1.4, so i = 1 gives
                    // about (0.70, 1.21).
                    ring[i] = atom(scaffold, 6, 1.4 * Math.cos(i * Math.PI / 3), 1.4 * Math.sin(i * Math.PI / 3));
                    // Index 0 has no earlier atom to bond to; for i = 1..5 the bond order i % 2 +
                    // 1 alternates 2, 1, 2, 1, 2.
                    if (i > 0)
                        scaffold.add(new MolBond(ring[i - 1], ring[i], i % 2 + 1));
                }
                scaffold.add(new MolBond(ring[5], ring[0], 2));
                // The R1 atom lies on the x axis, 1.54 units beyond ring[3] at (-1.4, 0).
                MolAtom r1 = atom(scaffold, MolAtom.RGROUP, -2.94, 0);
                r1.setRgroup(1);
                scaffold.add(new MolBond(ring[3], r1, 1));
                // The group's carbon mirrors R1 on the other side, 1.54 units beyond ring[0] at
                // (1.4, 0).
                MolAtom c = atom(scaffold, 6, 2.94, 0);
                MolAtom o1 = atom(scaffold, 8, 3.71, 1.33);
                MolAtom o2 = atom(scaffold, 8, 3.71, -1.33);
                scaffold.add(new MolBond(ring[0], c, 1));
                scaffold.add(new MolBond(c, o1, 2));
                scaffold.add(new MolBond(c, o2, 1));
                // The group's standing atom starts as c, the first atom listed.
                scaffold.addAbbreviationGroup("COOH", c, o1, o2);

                Molecule chlorine = new Molecule();
                atom(chlorine, 17, -1.5, -4);
                Molecule methylamine = new Molecule();
                // Arguments are evaluated left to right, so the carbon is added before the
                // nitrogen.
                methylamine.add(new MolBond(atom(methylamine, 6, 1, -4), atom(methylamine, 7, 2.54, -4), 1));
                scaffold.addRgroupMember(1, chlorine);
                scaffold.addRgroupMember(1, methylamine);

                final MarkableMoleculeViewComponent view = new MarkableMoleculeViewComponent(
                        new MarkController(true, MarkController.ATOM_MARK_CIRCLE, true));
                view.setZoomEnabled(true);
                view.setRotateEnabled(true);
                view.setTranslateEnabled(true);
                view.setRotate3DEnabled(true);
                view.setResizeOnDoubleClick(true);
                view.setMolecule(scaffold);
                view.addPropertyChangeListener(new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent e) {
                        // Every property change of the component reaches this listener, so other
                        // events return here before the Integer cast below.
                        if (!MarkController.PROPERTY_NAME_ATOM_HOVERED.equals(e.getPropertyName())
                                && !MarkController.PROPERTY_NAME_ATOM_CLICKED.equals(e.getPropertyName()))
                            return;
                        System.out.println(e.getPropertyName() + ": " + e.getOldValue() + " -> " + e.getNewValue());
                        int atom = (Integer) e.getNewValue();
                        if (MarkController.PROPERTY_NAME_ATOM_HOVERED.equals(e.getPropertyName())) {
                            // Old highlights are cleared first so only the current atom stays lit,
                            // and NO_SIGN leaves nothing highlighted.
                            view.removeHighLights();
                            if (atom != MarkController.NO_SIGN)
                                view.highlightAtoms(new HashSet<Integer>(Collections.singleton(atom)),
                                        MarkController.DEFAULT_ATOM_HIGHLIGHT_COLOR);
                        } else if (atom != MarkController.NO_SIGN) {
                            view.markAtoms(new HashSet<Integer>(Collections.singleton(atom)),
                                    MarkController.DEFAULT_ATOM_MARK_COLOR);
                        }
                    }
                });

                JFrame frame = new JFrame("Molecule view");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.add(view);
                frame.setSize(600, 450);
                frame.setVisible(true);
            }
        });
    }

    /**
     * Places the atom at z = 0, adds it to the molecule and returns it so callers can bond it at
     * once.
     */
    private static MolAtom atom(Molecule molecule, int atno, double x, double y) {
        MolAtom atom = new MolAtom(atno, x, y, 0);
        molecule.add(atom);
        return atom;
    }
}
