/*
 * Molecule view component that hands all marking and highlighting to one MarkController and keeps
 * the two linked both ways: setting a controller makes it take this view, and a missing controller
 * is created on first use. The public marking methods only forward to the controller, and each new
 * molecule clears the controller's marks and the molecule's atom map numbers.
 */
package beldetia.marvin.swing.moleculeview;

import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * {@link beldetia.marvin.swing.moleculeview.MoleculeViewComponent}
 * extension with marking and highlighting of atoms.
 * @see beldetia.marvin.swing.moleculeview.MarkController
 *
 */
public class MarkableMoleculeViewComponent extends MoleculeViewComponent
{

    private MarkController markController;

    public MarkableMoleculeViewComponent()
    {
        super();
    }

    public MarkableMoleculeViewComponent(MolPainterCommon common)
    {
    	super(common);
    }
    
    public MarkableMoleculeViewComponent(MolPainterCommon common, MarkController markController)
    {
    	this(common);
        // A null controller is ignored here, so the default controller is created on first use
        // instead.
        setMarkController(markController);
    }

    public MarkableMoleculeViewComponent(MarkController markController)
    {
        this();
        setMarkController(markController);
    }

    public void setMolecule(Molecule m)
    {
        // Passes on the result of cloneMoleculeWithDocument; setCopiedMolecule shows a molecule as
        // given.
        setCopiedMolecule(m.cloneMoleculeWithDocument());
    }

    public void setCopiedMolecule(Molecule m)
    {
		super.setMolecule(m);
        // Runs after the molecule is set, so clearAll drops the stored highlight and color mark
        // sets and resets every atom map number of this new molecule to 0.
        getMarkController().clearAll();
	}

    public MarkController getMarkController()
    {
        if (markController == null)
        {
            // Default: no hover highlighting, no atom marks, and removal by atom set deletes only
            // sets equal to the given one.
            markController = new MarkController(false, MarkController.NO_ATOM_MARK, true);
            // The field is assigned before setView, so setView finds this controller already in
            // place and does not call back into setMarkController.
            markController.setView(this);
        }
        return markController;
    }

    public void setMarkController(MarkController markController)
    {
        if (markController == null)
        {
            return;
        }
        // Assigned before setView so that the controller's check of getMarkController() finds
        // itself, and the two setters stop after one round.
        this.markController = markController;
        if (this.markController.getView() != this)
        {
            this.markController.setView(this);
        }
    }

	public void changeProperty(final String propertyName, final Integer oldValue, final Integer newValue)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // Deferred with invokeLater so listeners run on the event dispatch thread after
                // the current mouse handling. A null oldValue lets the event fire even when the
                // new value equals the last one, which MarkController uses to report a repeated
                // click on the same atom.
                firePropertyChange(propertyName, oldValue, newValue);
            }
        });
    }

    public void clearAll()
    {
        // This and every method below delegate to getMarkController(), so calling any of them
        // creates the default controller if none is set.
        getMarkController().clearAll();
    }

    public Map<Integer, Set<Integer>> convertColorMarksToNumberMarks()
    {
        return getMarkController().convertColorMarksToNumberMarks();
    }

    public Map<Color, Set<Integer>> convertNumberMarksToColorMarks(Collection<Color> restrictedColors)
    {
        return getMarkController().convertNumberMarksToColorMarks(restrictedColors);
    }

    public int getAtomMarkMode()
    {
        return getMarkController().getAtomMarkMode();
    }

    public void setAtomMarkMode(int atomMarkMode)
    {
        getMarkController().setAtomMarkMode(atomMarkMode);
    }

    public void highlightAtoms(Set<Integer> atoms, Color color)
    {
        getMarkController().highlightAtoms(atoms, color);
    }

    public boolean isHighlightEnabled()
    {
        return getMarkController().isHighlightEnabled();
    }

    public void setHighlightEnabled(boolean highlightEnabled)
    {
        getMarkController().setHighlightEnabled(highlightEnabled);
    }

    public boolean isUnmarkAndUnhighlightEqualSetsOnly()
    {
        return getMarkController().isUnmarkAndUnhighlightEqualSetsOnly();
    }

    public void markAtoms(Set<Integer> atoms, Color color)
    {
        getMarkController().markAtoms(atoms, color);
    }

    public void markAtoms(Set<Integer> atoms, int atomMap)
    {
        getMarkController().markAtoms(atoms, atomMap);
    }

    public void removeColorMark(Color color)
    {
        getMarkController().removeColorMark(color);
    }

    public void removeColorMark(Set<Integer> atoms)
    {
        getMarkController().removeColorMark(atoms);
    }

    public void removeColorMarks()
    {
        getMarkController().removeColorMarks();
    }

    public void removeHighLight(Color color)
    {
        getMarkController().removeHighLight(color);
    }

    public void removeHighLight(Set<Integer> atoms)
    {
        getMarkController().removeHighLight(atoms);
    }

    public void removeHighLights()
    {
        getMarkController().removeHighLights();
    }

    public void removeNumberMark(int atomMap)
    {
        getMarkController().removeNumberMark(atomMap);
    }

    public void removeNumberMark(Set<Integer> atoms)
    {
        getMarkController().removeNumberMark(atoms);
    }

    public void removeNumberMarks()
    {
        getMarkController().removeNumberMarks();
    }
}
