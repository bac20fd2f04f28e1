package beldetia.struc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Molecule of an R-group document. Its own atoms and bonds are the scaffold; the R-group
 * definitions are kept in the order of their first member. Its atom and bond arrays give the
 * scaffold's, then those of each member in definition order.
 */
public class RgMolecule extends Molecule implements RgMoleculeGraphIface {
    private final List<Integer> rgroups = new ArrayList<Integer>();

    private final List<List<Molecule>> members = new ArrayList<List<Molecule>>();

    /**
     * @return a graph of the scaffold alone, as contraction shows it
     */
    public MoleculeGraph getRootG() {
        MoleculeGraph root = new MoleculeGraph();
        root.atoms.addAll(Arrays.asList(super.getAtomArray()));
        root.bonds.addAll(Arrays.asList(super.getBondArray()));
        return root;
    }

    public MolAtom[] getAtomArray() {
        List<MolAtom> atomList = new ArrayList<MolAtom>(Arrays.asList(super.getAtomArray()));
        for (List<Molecule> definition : members) {
            for (Molecule member : definition)
                atomList.addAll(Arrays.asList(member.getAtomArray()));
        }
        return atomList.toArray(new MolAtom[atomList.size()]);
    }

    public MolBond[] getBondArray() {
        List<MolBond> bondList = new ArrayList<MolBond>(Arrays.asList(super.getBondArray()));
        for (List<Molecule> definition : members) {
            for (Molecule member : definition)
                bondList.addAll(Arrays.asList(member.getBondArray()));
        }
        return bondList.toArray(new MolBond[bondList.size()]);
    }

    public void addRgroupMember(int rgroup, Molecule member) {
        if (findRgroupIndex(rgroup) == -1) {
            rgroups.add(rgroup);
            members.add(new ArrayList<Molecule>());
        }
        members.get(findRgroupIndex(rgroup)).add(member);
    }

    /**
     * @return the index of the R-group's definition, or -1 if it is not defined
     */
    public int findRgroupIndex(int rgroup) {
        return rgroups.indexOf(rgroup);
    }

    public int getRgroupCount() {
        return rgroups.size();
    }

    /**
     * @return the R-group number of the definition at the index
     */
    public int getRgroupNumber(int index) {
        return rgroups.get(index);
    }

    public int getRgroupMemberCount(int index) {
        return members.get(index).size();
    }

    public MoleculeGraph getRgroupMemberG(int index, int member) {
        return members.get(index).get(member);
    }

    Molecule cloneMolecule() {
        RgMolecule copy = (RgMolecule) copyInto(new RgMolecule());
        for (int i = 0; i < rgroups.size(); i++) {
            for (Molecule member : members.get(i)) {
                copy.addRgroupMember(rgroups.get(i), member.cloneMolecule());
            }
        }
        return copy;
    }
}
