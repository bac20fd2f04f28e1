package beldetia.struc;

/**
 * Atom of a molecule graph. Coordinates are in molecule units with y pointing up.
 */
public class MolAtom {
    /**
     * Atomic number of an R-group atom.
     */
    public static final int RGROUP = 134;

    private static final String[] SYMBOLS = ("H He Li Be B C N O F Ne Na Mg Al Si P S Cl Ar "
            + "K Ca Sc Ti V Cr Mn Fe Co Ni Cu Zn Ga Ge As Se Br Kr Rb Sr Y Zr Nb Mo Tc Ru Rh Pd "
            + "Ag Cd In Sn Sb Te I Xe").split(" ");

    private final int atno;

    private final double x, y, z;

    private int rgroup;

    /**
     * Atom map number, 0 means none.
     */
    private int atomMap;

    public MolAtom(int atno, double x, double y, double z) {
        this.atno = atno;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getAtno() {
        return atno;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getRgroup() {
        return rgroup;
    }

    public void setRgroup(int rgroup) {
        this.rgroup = rgroup;
    }

    public int getAtomMap() {
        return atomMap;
    }

    public void setAtomMap(int atomMap) {
        this.atomMap = atomMap;
    }

    /**
     * @return the element symbol, or "R" and the R-group number for an R-group atom
     */
    public String getSymbol() {
        return atno == RGROUP ? "R" + rgroup : SYMBOLS[atno - 1];
    }
}
