package beldetia.struc;

/**
 * Molecule graph of an R-group document.
 */
public interface RgMoleculeGraphIface {
    /**
     * @return the scaffold
     */
    MoleculeGraph getRootG();
}
