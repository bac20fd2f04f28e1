/*
 * Checks RGMoleculeGraphUtils against the shared R-group document: finding member graphs by
 * R-group number, telling whether a graph refers to defined groups, and listing child groups
 * sorted by number, with undefined groups optionally dropped.
 */
package beldetia.marvin.swing.moleculeview;

import static beldetia.marvin.swing.moleculeview.Molecules.rgDocument;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import java.util.List;

import org.junit.Test;

public class RGMoleculeGraphUtilsTest {
    /**
     * JUnit 4 builds a new test instance for each method, so each test reads a fresh document.
     */
    private final RgMolecule molecule = rgDocument();

    @Test
    public void givesTheMembersOfADefinedRGroupOnly() {
        // Number 1 is expected to map to group slot 0, which yields its two members in order.
        assertArrayEquals(new MoleculeGraph[] {molecule.getRgroupMemberG(0, 0), molecule.getRgroupMemberG(0, 1)},
                RGMoleculeGraphUtils.getRGroupGraphArray(1, molecule));
        // R3 is referenced but undefined, so null is expected rather than an empty array.
        assertNull(RGMoleculeGraphUtils.getRGroupGraphArray(3, molecule));
        assertTrue(RGMoleculeGraphUtils.hasDefinedChildGroups(molecule, molecule));
        assertFalse(RGMoleculeGraphUtils.hasDefinedChildGroups(molecule.getRgroupMemberG(0, 1), molecule));
    }

    @Test
    public void childGroupsAreSortedByNumberAndOnlyDefinedSkipsTheOthers() {
        // the scaffold holds R3 before R1
        List<RGroupData> all = RGMoleculeGraphUtils.getChildGroups(molecule.getRootG(), molecule, false);
        assertEquals(2, all.size());
        assertEquals(1, all.get(0).getRGroupNumber());
        assertEquals(2, all.get(0).getGraphArray().length);
        assertEquals(3, all.get(1).getRGroupNumber());
        // Undefined R3 stays in the full list but carries a null graph array.
        assertNull(all.get(1).getGraphArray());
        List<RGroupData> defined = RGMoleculeGraphUtils.getChildGroups(molecule.getRootG(), molecule, true);
        assertEquals(1, defined.size());
        assertEquals(1, defined.get(0).getRGroupNumber());
        // A member graph with no child groups yields null, not an empty list.
        assertNull(RGMoleculeGraphUtils.getChildGroups(molecule.getRgroupMemberG(0, 0), molecule, false));
    }
}
