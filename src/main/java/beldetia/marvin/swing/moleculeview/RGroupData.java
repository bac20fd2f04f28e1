/*
 * Pairs one R-group number with its member graphs; getChildGroups builds these and passes a null
 * array for an undefined R-group when onlyDefined is false.
 */
package beldetia.marvin.swing.moleculeview;

import beldetia.struc.MoleculeGraph;

public class RGroupData {
	int rgroupNumber;
	MoleculeGraph[] graphArray;
	public RGroupData(int rgroupNumber, MoleculeGraph[] rgroup) {
		this.rgroupNumber = rgroupNumber;
		this.graphArray = rgroup;
	}
	public int getRGroupNumber() {
		return rgroupNumber;
	}
	/**
	 * May return null, for an R-group number not found in the molecule.
	 */
	public MoleculeGraph[] getGraphArray() {
		return graphArray;
	}
}
