package beldetia.marvin.io.util;

import beldetia.struc.AbbreviationGroup;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * Helpers that prepare a molecule after it is read or built.
 */
public final class ImportUtil {

    /**
     * Chooses the atom that stands for each abbreviation group while the molecule is contracted:
     * the member bonded to an atom outside the group, else the group's first atom.
     * @param m molecule to fix
     */
    public static void fixAbbreviation(Molecule m) {
        // Bonds of hidden members count too, so they are read with contraction switched off.
        boolean contracted = m.isGUIContracted();
        m.setGUIContracted(false);
        for (AbbreviationGroup group : m.getAbbreviationGroups()) {
            List<MolAtom> members = group.getAtoms();
            for (MolBond bond : m.getBondArray()) {
                if (members.contains(bond.getAtom1()) != members.contains(bond.getAtom2())) {
                    group.setStandingAtom(members.contains(bond.getAtom1()) ? bond.getAtom1() : bond.getAtom2());
                    break;
                }
            }
        }
        m.setGUIContracted(contracted);
    }
}
