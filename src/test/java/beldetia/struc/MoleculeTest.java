/*
 * Builds an N bonded to a C that carries two O atoms and groups C with both O atoms as a COOH
 * abbreviation. It then checks that contracting hides the members not bonded outside the group,
 * and that expanding restores everything.
 */
package beldetia.struc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import beldetia.marvin.io.util.ImportUtil;

import org.junit.Test;

public class MoleculeTest {

    @Test
    public void aContractedGroupShowsOnlyTheMemberBondedOutsideUntilExpanded() {
        Molecule m = new Molecule();
        MolAtom o1 = new MolAtom(8, -2.25, 1.3, 0), o2 = new MolAtom(8, -2.25, -1.3, 0);
        MolAtom c = new MolAtom(6, -1.5, 0, 0), n = new MolAtom(7, 0, 0, 0);
        for (MolAtom atom : new MolAtom[] {o1, o2, c, n})
            m.add(atom);
        // Kept for the identity check later, as the only bond leaving the group.
        MolBond outside = new MolBond(n, c, 1);
        m.add(new MolBond(c, o1, 2));
        m.add(new MolBond(c, o2, 1));
        m.add(outside);
        m.addAbbreviationGroup("COOH", o1, o2, c);
        ImportUtil.fixAbbreviation(m);

        m.setGUIContracted(true);
        assertArrayEquals(new MolAtom[] {c, n}, m.getAtomArray());
        // N moves from index 3 to 1 because both O atoms added before it are hidden.
        assertSame(n, m.getAtom(1));
        assertArrayEquals(new MolBond[] {outside}, m.getBondArray());
        m.setGUIContracted(false);
        // Expanding restores insertion order, so N is back at index 3.
        assertEquals(4, m.getAtomArray().length);
        assertSame(n, m.getAtom(3));
        assertEquals(3, m.getBondArray().length);
    }
}
