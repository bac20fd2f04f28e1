package beldetia.marvin.swing.moleculeview;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helpers over the R-group definitions of an RgMolecule. R-group numbers are mapped to positional
 * indexes with findRgroupIndex, where -1 means not defined.
 */
public final class RGMoleculeGraphUtils {

    /**
     * Get rgroup related molecule graph array from the given molecule.
     * 
     * @param rgroupNumber R-group number
     * @param molecule R-group molecule
     * @return the member graphs, or null if the R-group does not exist
     */
    public static MoleculeGraph[] getRGroupGraphArray(int rgroupNumber, RgMolecule molecule) {
        // get the index of the rgroup
        int rgindex = molecule.findRgroupIndex(rgroupNumber);
        // Returns null rather than an empty array, so callers can tell an undefined group apart.
        if (rgindex == -1)
            return null;
        
        // get molecule members array
        MoleculeGraph[] graphArray = new MoleculeGraph[molecule.getRgroupMemberCount(rgindex)];
        for (int i = 0; i < graphArray.length; i++) {
            graphArray[i] = molecule.getRgroupMemberG(rgindex, i);
        }
        return graphArray;
    }

    /**
     * Collects the R-groups referenced by the R-group atoms of the graph.
     * 
     * @param atomMolg graph to search
     * @param molecule R-group molecule
     * @param onlyDefined skip R-groups that do not exist in the molecule
     * @return the child groups sorted by number, or null if there is no R-group atom
     */
    public static List<RGroupData> getChildGroups(MoleculeGraph atomMolg,
            RgMolecule molecule, boolean onlyDefined) {
        // Returns null when the graph has no R-group atoms. The list can still be empty when
        // onlyDefined skips every group. Two atoms with the same R-group number give two entries.
        List<RGroupData> groupArray = new ArrayList<RGroupData>();
        List<Integer> attachedRgroupArray = new ArrayList<Integer>();
        // collect the R-group numbers of the R-group atoms (atomic number 134)
        MolAtom[] atomArray = atomMolg.getAtomArray();
        for (MolAtom molAtom : atomArray) {
            if (molAtom.getAtno() == MolAtom.RGROUP){
                attachedRgroupArray.add(molAtom.getRgroup());
            }
        }
        if(attachedRgroupArray.isEmpty()) return null;
        // Ascending by number, so R3 and R1 are returned as R1 then R3.
        Collections.sort(attachedRgroupArray);
        //Get child groups (contained childlist of parent group)
        for (int rgroup : attachedRgroupArray) {
            MoleculeGraph[] childGroups = getRGroupGraphArray(rgroup, molecule);
            // When onlyDefined is false, undefined groups are kept with a null graph array.
            if(onlyDefined && childGroups == null) { 
                continue;
            }
            groupArray.add( new RGroupData( rgroup, childGroups ) );
        }
        return groupArray;
    }
    
    /**
     * Check if any R-group atom of the graph refers to a defined rgroup
     * 
     * @param atomMolg
     *              atom graph of the molecule to check
     * @param molecule
     *              R-group molecule holding the rgroup definitions
     * @return
     *              true if the given graph has a defined child rgroup
     *              false otherwise 
     */
    public static boolean hasDefinedChildGroups(MoleculeGraph atomMolg,
            RgMolecule molecule) {
        // This is stricter than a non-null getRGroupGraphArray. The group needs at least one
        // member, and the first member must be non-null. It returns on the first match.
        MolAtom[] atomArray = atomMolg.getAtomArray();
        for (MolAtom molAtom : atomArray) {
            if (molAtom.getAtno() == MolAtom.RGROUP) {
                int rg = molAtom.getRgroup();
                int rgindex = molecule.findRgroupIndex(rg);
                if (rgindex != -1) { // rgroup exists
                    int rgsize = molecule.getRgroupMemberCount(rgindex);
                    if (rgsize > 0 && molecule.getRgroupMemberG(rgindex, 0) != null)
                        return true;
                }
            }
        }
        return false;
    } 
}
