package beldetia.struc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Molecule with abbreviation groups. While it is GUI contracted, every member of a group but the
 * standing atom is hidden: {@link #getAtomArray()}, {@link #getAtom(int)} and
 * {@link #getBondArray()} leave them and their bonds out, so atom indices count the visible atoms.
 */
public class Molecule extends MoleculeGraph {
    /**
     * Set by the MDocument that holds this molecule.
     */
    MDocument document;

    private final List<AbbreviationGroup> abbreviationGroups = new ArrayList<AbbreviationGroup>();

    private boolean guiContracted = false;

    public MDocument getDocument() {
        return document;
    }

    /**
     * @param name name written for the group while contracted
     * @param atoms members of the group, already added to this molecule
     */
    public void addAbbreviationGroup(String name, MolAtom... atoms) {
        abbreviationGroups.add(new AbbreviationGroup(name, atoms));
    }

    public List<AbbreviationGroup> getAbbreviationGroups() {
        return abbreviationGroups;
    }

    public boolean isGUIContracted() {
        return guiContracted;
    }

    public void setGUIContracted(boolean guiContracted) {
        this.guiContracted = guiContracted;
    }

    public MolAtom[] getAtomArray() {
        List<MolAtom> visible = new ArrayList<MolAtom>();
        for (MolAtom atom : atoms) {
            if (isVisible(atom))
                visible.add(atom);
        }
        return visible.toArray(new MolAtom[visible.size()]);
    }

    public MolBond[] getBondArray() {
        List<MolBond> visible = new ArrayList<MolBond>();
        for (MolBond bond : bonds) {
            if (isVisible(bond.getAtom1()) && isVisible(bond.getAtom2()))
                visible.add(bond);
        }
        return visible.toArray(new MolBond[visible.size()]);
    }

    private boolean isVisible(MolAtom atom) {
        if (guiContracted) {
            for (AbbreviationGroup group : abbreviationGroups) {
                if (group.getAtoms().contains(atom) && atom != group.getStandingAtom())
                    return false;
            }
        }
        return true;
    }

    /**
     * @return the mean of the visible atoms' coordinates
     */
    public DPoint3 calcCenter() {
        MolAtom[] atomArray = getAtomArray();
        DPoint3 center = new DPoint3();
        for (MolAtom atom : atomArray) {
            center.x += atom.getX() / atomArray.length;
            center.y += atom.getY() / atomArray.length;
            center.z += atom.getZ() / atomArray.length;
        }
        return center;
    }

    /**
     * Deep copy of the same class inside a new MDocument of its own.
     */
    public Molecule cloneMoleculeWithDocument() {
        Molecule copy = cloneMolecule();
        new MDocument(copy);
        return copy;
    }

    Molecule cloneMolecule() {
        return copyInto(new Molecule());
    }

    /**
     * Copies the atoms, bonds, abbreviation groups and contraction state into an empty molecule.
     */
    Molecule copyInto(Molecule copy) {
        Map<MolAtom, MolAtom> copies = new HashMap<MolAtom, MolAtom>();
        for (MolAtom atom : atoms) {
            MolAtom atomCopy = new MolAtom(atom.getAtno(), atom.getX(), atom.getY(), atom.getZ());
            atomCopy.setRgroup(atom.getRgroup());
            atomCopy.setAtomMap(atom.getAtomMap());
            copies.put(atom, atomCopy);
            copy.add(atomCopy);
        }
        for (MolBond bond : bonds) {
            copy.add(new MolBond(copies.get(bond.getAtom1()), copies.get(bond.getAtom2()), bond.getType()));
        }
        for (AbbreviationGroup group : abbreviationGroups) {
            List<MolAtom> members = new ArrayList<MolAtom>();
            for (MolAtom atom : group.getAtoms()) {
                members.add(copies.get(atom));
            }
            AbbreviationGroup groupCopy = new AbbreviationGroup(group.getName(),
                    members.toArray(new MolAtom[members.size()]));
            groupCopy.setStandingAtom(copies.get(group.getStandingAtom()));
            copy.abbreviationGroups.add(groupCopy);
        }
        copy.guiContracted = guiContracted;
        return copy;
    }
}
