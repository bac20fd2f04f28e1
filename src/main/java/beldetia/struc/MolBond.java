package beldetia.struc;

/**
 * Bond between two atoms. The type is the bond order: 1, 2 or 3.
 */
public class MolBond {
    private final MolAtom atom1, atom2;

    private final int type;

    public MolBond(MolAtom atom1, MolAtom atom2, int type) {
        this.atom1 = atom1;
        this.atom2 = atom2;
        this.type = type;
    }

    public MolAtom getAtom1() {
        return atom1;
    }

    public MolAtom getAtom2() {
        return atom2;
    }

    public int getType() {
        return type;
    }
}
