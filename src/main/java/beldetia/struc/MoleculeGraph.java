package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

/**
 * Atoms and bonds of a molecule or of a part of it.
 */
public class MoleculeGraph {
    final List<MolAtom> atoms = new ArrayList<MolAtom>();

    final List<MolBond> bonds = new ArrayList<MolBond>();

    public void add(MolAtom atom) {
        atoms.add(atom);
    }

    public void add(MolBond bond) {
        bonds.add(bond);
    }

    public MolAtom[] getAtomArray() {
        return atoms.toArray(new MolAtom[atoms.size()]);
    }

    /**
     * @param i index in {@link #getAtomArray()}
     */
    public MolAtom getAtom(int i) {
        return getAtomArray()[i];
    }

    public MolBond[] getBondArray() {
        return bonds.toArray(new MolBond[bonds.size()]);
    }
}
