package beldetia.struc;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Document holding a main molecule and the checker marks drawn on its atoms.
 */
public class MDocument {
    private final Molecule mainMolecule;

    private final List<CheckerMark> checkerMarks = new ArrayList<CheckerMark>();

    /**
     * Becomes the document of the molecule.
     */
    public MDocument(Molecule mainMolecule) {
        this.mainMolecule = mainMolecule;
        mainMolecule.document = this;
    }

    public MoleculeGraph getMainMoleculeGraph() {
        return mainMolecule;
    }

    public void addCheckerMark(CheckerMark mark) {
        checkerMarks.add(mark);
    }

    public void clearCheckerMarks() {
        checkerMarks.clear();
    }

    public List<CheckerMark> getCheckerMarks() {
        return checkerMarks;
    }

    /**
     * Atoms drawn on a circle of one color.
     */
    public static class CheckerMark {
        private final MolAtom[] atoms;

        private final Color color;

        /**
         * @param bonds marked bonds; only atoms are drawn, so none are kept
         */
        public CheckerMark(MolAtom[] atoms, MolBond[] bonds, Color color) {
            this.atoms = atoms;
            this.color = color;
        }

        public MolAtom[] getAtoms() {
            return atoms;
        }

        public Color getColor() {
            return color;
        }
    }
}
