package beldetia.struc;

import java.util.Arrays;
import java.util.List;

/**
 * Named group of atoms, such as COOH. While its molecule is GUI contracted, only the standing
 * atom of the group is shown, labelled with the group's name.
 */
public class AbbreviationGroup {
    private final String name;

    private final List<MolAtom> atoms;

    /**
     * The first atom until another is chosen.
     */
    private MolAtom standingAtom;

    AbbreviationGroup(String name, MolAtom[] atoms) {
        this.name = name;
        this.atoms = Arrays.asList(atoms);
        standingAtom = atoms[0];
    }

    public String getName() {
        return name;
    }

    public List<MolAtom> getAtoms() {
        return atoms;
    }

    public MolAtom getStandingAtom() {
        return standingAtom;
    }

    public void setStandingAtom(MolAtom standingAtom) {
        this.standingAtom = standingAtom;
    }
}
