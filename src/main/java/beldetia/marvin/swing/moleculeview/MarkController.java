package beldetia.marvin.swing.moleculeview;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.util.ColorGenerator;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is a mediator between 
 * {@link beldetia.marvin.swing.moleculeview.MarkableMoleculeViewComponent} and 
 * a {@link beldetia.marvin.paint.internal.MolPainter} which draws signs on atoms 
 * and on canvas.
 *
 * Highlighting atoms can be switched on and off by {@link #setHighlightEnabled(boolean)}.
 * @see #setHighlightEnabled(boolean)
 *
 * The atom marking mode is one of
 * {@link beldetia.marvin.swing.moleculeview.MarkController#NO_ATOM_MARK}, 
 * {@link beldetia.marvin.swing.moleculeview.MarkController#ATOM_MARK_CIRCLE} and
 * {@link beldetia.marvin.swing.moleculeview.MarkController#ATOM_MARK_ATOM_MAP_NUMBER}.
 * @see #setAtomMarkMode(int)
 *
 * @see beldetia.marvin.swing.moleculeview.MarkController#ATOM_MARK_CIRCLE
 * @see beldetia.marvin.swing.moleculeview.MarkController#ATOM_MARK_ATOM_MAP_NUMBER
 * @see beldetia.marvin.swing.moleculeview.MarkController#NO_ATOM_MARK
 **/
public class MarkController
{

    private boolean highlightEnabled = false;
    private int atomMarkMode = NO_ATOM_MARK;

    /**
     * Default value of atom highlight color.
     */
    public static final Color DEFAULT_ATOM_HIGHLIGHT_COLOR = new Color(200, 200, 255);

    /**
     * Default value of atom marking color.
    */
    public static final Color DEFAULT_ATOM_MARK_COLOR = new Color(150, 150, 255);

    /**
     * Type of the marking: no marks on atoms.
     * @see #setAtomMarkMode(int)
     */
    public static final int NO_ATOM_MARK = 0;

    /**
     * Type of the marking: color signs on atoms.
     * @see #setAtomMarkMode(int)
     */
    public static final int ATOM_MARK_CIRCLE = 1;

    /**
     * Type of the marking: numbers are signed under atoms.
     * @see #setAtomMarkMode(int)
     */
    public static final int ATOM_MARK_ATOM_MAP_NUMBER = 2;

    /**
     * Name of the property fired when the hovered atom changes.
     */
    public static final String PROPERTY_NAME_ATOM_HOVERED = "atomHovered";

    /**
     * Name of the property fired when an atom is clicked.
     */
    public static final String PROPERTY_NAME_ATOM_CLICKED = "atomClicked";

    /**
     * Decription of no clicked or hovered atom.
     */
    public static final int NO_SIGN = -1;

    /**
     * Color-to-atom-index sets. These two maps are what refreshMarks() draws from for highlights
     * and circle marks. Each color appears at most once per map, and adding atoms under an
     * existing color merges them into that color's set.
     */
    private Map<Color, Set<Integer>> highlightSigns;
    private Map<Color, Set<Integer>> colorMarkSigns;
    /**
     * Both hold NO_SIGN (-1) when no atom is clicked or hovered. findAtomAt returns the same value
     * when the pointer is over no atom.
     */
    private int clickedAtom = NO_SIGN;
    private int hoveredAtom = NO_SIGN;
    private boolean unmarkAndUnhighlightEqualSetsOnly = false;
    private MarkableMoleculeViewComponent view;
    private MouseMotionAdapter motionListener;
    private MouseAdapter mouseListener;

    /**
     * @param highlightEnabled whether highlighting in hover is possible
     * @param atomMarkMode      the mode of atom marking
     *                          (by color marks, atom map numbers or none)
     * @param unmarkAndUnhighlightEqualSetsOnly if it set, marking and highlighting
     *                                          only those marking/highlighted atom sets
     *                                          will be removed which are equal
     *                                          with removing set
    */

    public MarkController(boolean highlightEnabled, int atomMarkMode,
                          boolean unmarkAndUnhighlightEqualSetsOnly)
    {
        setHighlightEnabled(highlightEnabled);
        setAtomMarkMode(atomMarkMode);
        setUnmarkAndUnhighlightEqualSetsOnly(unmarkAndUnhighlightEqualSetsOnly);
    }

    /**
     * Registers the pointer listeners on the current view and does nothing while no view is set.
     * Hover is tracked only while highlighting is enabled, and clicks only while a mark mode other
     * than NO_ATOM_MARK is active.
     */
    private void addViewListeners()
    {
        if (getView() == null)
        {
            return;
        }
	getView().addMouseMotionListener(motionListener = new MouseMotionAdapter()
	{
	    public void mouseMoved(MouseEvent ev)
	    {
		super.mouseMoved(ev);
		if (getView().getMolecule() == null)
		    return;
               	if (isHighlightEnabled())
	        {
                    int atom = findAtomAt(ev.getPoint());
                    // A hover change is sent only when the atom under the pointer changes. Moving
                    // within one atom, or across empty canvas, sends nothing.
                    if (atom != getHoveredAtom())
                    {
                        getView().changeProperty(PROPERTY_NAME_ATOM_HOVERED, hoveredAtom, atom);
                        setHoveredAtom(atom);
                    }
                }
	    }
	});

        getView().addMouseListener(mouseListener = new MouseAdapter()
        {
	    public void mousePressed(MouseEvent ev)
	    {
		super.mousePressed(ev);
                if (getView().getMolecule() == null)
                    return;
                if (getAtomMarkMode() != NO_ATOM_MARK)
                {
                    int atom = findAtomAt(ev.getPoint());
                    // When the same atom is clicked again, null is passed as the old value. Swing
                    // drops property changes whose old and new values are equal and non-null, so
                    // this keeps repeated clicks reported.
                    getView().changeProperty(PROPERTY_NAME_ATOM_CLICKED,
                                        clickedAtom == atom ? null : clickedAtom,
                                        atom);
                    setClickedAtom(atom);
		}
	    }

	    public void mouseExited(MouseEvent ev)
	    {
		super.mouseExited(ev);
		if (getView().getMolecule() == null)
		    return;
		// Crossing the component border clears the hover, so no atom stays reported as hovered
		// while the pointer is outside it.
		if (isHighlightEnabled() && hoveredAtom != NO_SIGN)
		{
		    getView().changeProperty(PROPERTY_NAME_ATOM_HOVERED, hoveredAtom, NO_SIGN);
                    setHoveredAtom(NO_SIGN);
                }
	    }

            public void mouseEntered(MouseEvent ev)
            {
                super.mouseEntered(ev);
                if (getView().getMolecule() == null)
                    return;
                if (isHighlightEnabled() && hoveredAtom != NO_SIGN)
		{
		    getView().changeProperty(PROPERTY_NAME_ATOM_HOVERED, hoveredAtom, NO_SIGN);
                    setHoveredAtom(NO_SIGN);
                }
            }
        });
    }

    /**
     * Returns whether highlighting enabled as hovering.
     * @return whether highlighting is enabled
     */
    public boolean isHighlightEnabled()
    {
        return highlightEnabled;
    }

    /**
     * Sets whether highlighting enabled as hovering.
     * @param highlightEnabled  whether highlighting is enabled
     */
    public void setHighlightEnabled(boolean highlightEnabled)
    {
        this.highlightEnabled = highlightEnabled;
    }

    /**
     * Returns the type of atom marking.
     * @return atom marking type
     */
    public int getAtomMarkMode()
    {
        return atomMarkMode;
    }

    /**
     * Sets type of atom marking mode.
     * @param atomMarkMode atom marking mode
      */
    public void setAtomMarkMode(int atomMarkMode)
    {
        // Values other than the three mode constants are ignored and the current mode is kept.
        if (atomMarkMode == NO_ATOM_MARK || atomMarkMode == ATOM_MARK_CIRCLE || atomMarkMode == ATOM_MARK_ATOM_MAP_NUMBER)
        {
            this.atomMarkMode = atomMarkMode;
            // Map-number mode turns atom mapping on in the painter. Leaving this mode does not
            // turn it off here.
            if (atomMarkMode == ATOM_MARK_ATOM_MAP_NUMBER && getView() != null)
            {
                getView().getPainter().getCommon().setAtomMappingVisible(true);
                getView().repaint();
            }
        }
    }

    /**
     * Highligths atoms.
     * @param atoms     set of atoms to hightlight
     * @param color     color to highlight with
     * @see #convertColorMarksToNumberMarks()
     * @see #convertNumberMarksToColorMarks(java.util.Collection)
     * @see MarkController#setAtomMarkMode(int)
     */
    public void highlightAtoms(Set<Integer> atoms, Color color)
    {
        // Does nothing without a view molecule, while highlighting is disabled, or for a null or
        // empty set or a null color.
        if (!isViewReady() || !isHighlightEnabled() || atoms == null || atoms.isEmpty() || color == null)
        {
            return;
        }
        addSigns(atoms, color, getHighlightSigns());
        refreshMarks();
    }

    /**
     * Marks atoms.
     * @param atoms set of atoms to mark
     * @param color color with which the atoms are marked
     * @see #convertColorMarksToNumberMarks()
     * @see #convertNumberMarksToColorMarks(java.util.Collection)
     * @see MarkController#setAtomMarkMode(int)
     * @see #ATOM_MARK_CIRCLE
     */
    public void markAtoms(Set<Integer> atoms, Color color)
    {
        // Color marks are accepted only in ATOM_MARK_CIRCLE mode; in other modes the call is
        // ignored.
        if (!isViewReady() || getAtomMarkMode() != ATOM_MARK_CIRCLE || atoms == null || atoms.isEmpty() || color == null)
        {
            return;
        }
        addSigns(atoms, color, getColorMarkSigns());
        refreshMarks();
    }

    /**
     * Marks atoms.
     * @param atoms     set of atoms to mark
     * @param atomMap   sign of marking
     * @see #convertColorMarksToNumberMarks()
     * @see #convertNumberMarksToColorMarks(java.util.Collection)
     * @see MarkController#setAtomMarkMode(int)
     * @see #ATOM_MARK_ATOM_MAP_NUMBER
     */
    public void markAtoms(Set<Integer> atoms, int atomMap)
    {
        // Number marks are written into the atoms' own map numbers, not into the sign maps, so
        // refreshMarks() plays no part. Writing 0 is what the removal methods use to unmark.
        if (!isViewReady() || getAtomMarkMode() != ATOM_MARK_ATOM_MAP_NUMBER || atoms == null || atoms.isEmpty())
        {
            return;
        }
        // Atoms are addressed by index with GUI contraction switched off, and contraction is
        // restored afterwards. The other index-based updates here use the same bracket.
        if (getView().isContractVisibleMolecule())
        {
            getView().getMolecule().setGUIContracted(false);
        }
        for (int atomNum : atoms)
        {
            getView().getMolecule().getAtom(atomNum).setAtomMap(atomMap);
        }
        if (getView().isContractVisibleMolecule())
        {
            getView().getMolecule().setGUIContracted(true);
        }
        getView().repaint();
    }

    /**
     * Merges into an existing entry of the same color. A new color stores the caller's set object
     * itself, so later merges for that color add into the caller's set.
     */
    private static final void addSigns(Set<Integer> atoms, Color color, Map<Color, Set<Integer>> signs)
    {
        if (signs.containsKey(color))
        {
            signs.get(color).addAll(atoms);
        } else
        {
            signs.put(color, atoms);
        }
    }



	
	/**
	 * Removes highlight from atoms in the view molecule.
	 * @param atoms set of atoms from which highlight will be removed
	 */
    public void removeHighLight(Set<Integer> atoms)
    {
        if (!isViewReady() || atoms == null || atoms.isEmpty())
        {
            return;
        }
        if (isUnmarkAndUnhighlightEqualSetsOnly())
        {
            removeSigns(atoms, getHighlightSigns());
        } else
        {
            removeAnySigns(atoms, getHighlightSigns());
        }
        refreshMarks();
    }

	/**
	 * Removes highlight from atoms in the view molecule.
	 * @param color color of atom hightlight
	 */
	
    public void removeHighLight(Color color)
    {
        if (!isViewReady() || color == null)
        {
            return;
        }
        removeSigns(color, getHighlightSigns());
        refreshMarks();
    }

	
	/** Removes color marks from atoms in the view molecule.
	 * @param atoms The set of atoms' indices
	 * @see #removeColorMark(java.awt.Color) 
	 * @see #removeColorMarks()
	 */
	 
    public void removeColorMark(Set<Integer> atoms)
    {
        if (!isViewReady() || atoms == null || atoms.isEmpty())
        {
            return;
        }
        if (isUnmarkAndUnhighlightEqualSetsOnly())
        {
            removeSigns(atoms, getColorMarkSigns());
        } else
        {
            removeAnySigns(atoms, getColorMarkSigns());
        }
        refreshMarks();
    }

	
	/**
	 * Removes color marks from atoms in the view molecule.
	 * @param color the color to remove
	 * @see #removeColorMark(java.util.Set)
	 * @see #removeColorMarks()
	 */
	 
	public void removeColorMark(Color color)
    {
        if (!isViewReady() || color == null)
        {
            return;
        }
        removeSigns(color, getColorMarkSigns());
        refreshMarks();
    }

    /**
     * Removes sign by its atom map number.
     * @param atomMap sign of atom mapping
     * @see #removeNumberMark(java.util.Set)
     * @see #removeNumberMarks()
     */
    public void removeNumberMark(int atomMap)
    {
        if (!isViewReady())
        {
            return;
        }
        if (getView().isContractVisibleMolecule())
        {
            getView().getMolecule().setGUIContracted(false);
        }
        for (MolAtom atom : getView().getMolecule().getAtomArray())
        {
            if (atom.getAtomMap() == atomMap)
            {
                atom.setAtomMap(0);
            }
        }
        if (getView().isContractVisibleMolecule())
        {
            getView().getMolecule().setGUIContracted(true);
        }
        getView().repaint();
    }

    /**
     * Removes the atom map numbers of the given atoms.
     * @param atoms indexes of mapped atoms
     * @see #removeNumberMarks()
     * @see #removeNumberMark(int)
     */
    public void removeNumberMark(Set<Integer> atoms)
    {
        if (!isViewReady() || atoms == null || atoms.isEmpty())
        {
            return;
        }
        if (getView().isContractVisibleMolecule())
        {
            getView().getMolecule().setGUIContracted(false);
        }
        for (int atom : atoms)
        {
            getView().getMolecule().getAtom(atom).setAtomMap(0);
        }
        if (getView().isContractVisibleMolecule())
        {
            getView().getMolecule().setGUIContracted(true);
        }
        getView().repaint();
    }

    /**
     * Drops only entries whose set equals the given one. For example, removing {1,2} drops a {1,2}
     * entry but keeps {1,2,3} and {2}.
     */
    private static final void removeSigns(Set<Integer> atoms, Map<Color, Set<Integer>> signs)
    {
        Iterator<Map.Entry<Color, Set<Integer>>> entries = signs.entrySet().iterator();
        while (entries.hasNext())
        {
            if (atoms.equals(entries.next().getValue()))
            {
                entries.remove();
            }
        }
    }

    private static final void removeSigns(Color color, Map<Color, Set<Integer>> signs)
    {
        if (signs.containsKey(color))
        {
            signs.remove(color);
        }

    }

    /**
     * Drops every entry whose set shares at least one atom with the given set. For example, with
     * red {1,2} and blue {3}, removing {2} drops the whole red entry, atom 1 included.
     */
    private static final void removeAnySigns(Set<Integer> atoms, Map<Color, Set<Integer>> signs)
    {
        Iterator<Map.Entry<Color, Set<Integer>>> entries = signs.entrySet().iterator();
        while (entries.hasNext())
        {
            Map.Entry<Color, Set<Integer>> filledSetInEntry = entries.next();
            for (int atom : atoms)
            {
                if (filledSetInEntry.getValue().contains(atom))
                {
                    entries.remove();
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds the checker marks from the sign maps. Highlights are drawn only while enabled and
     * color marks only in circle mode, but map entries are kept while they are not drawn.
     */
    private void refreshMarks()
    {
        if (!isViewReady())
        {
            return;
        }
        if (getView().isContractVisibleMolecule())
        {
            getView().getMolecule().setGUIContracted(false);
        }
        // Clears every checker mark of the document, including any not added by this controller.
        getView().getDocument().clearCheckerMarks();

        if (isHighlightEnabled())
        {
            addCheckerMarks(getHighlightSigns());
        }

        if (getAtomMarkMode() == ATOM_MARK_CIRCLE)
        {
            addCheckerMarks(getColorMarkSigns());
        }

        if (getView().isContractVisibleMolecule())
        {
            getView().getMolecule().setGUIContracted(true);
        }
        getView().repaint();
    }


    private void addCheckerMarks(Map<Color, Set<Integer>> signs)
    {
        for (Map.Entry<Color, Set<Integer>> entry : signs.entrySet())
        {
            getView().getDocument().addCheckerMark(new MDocument.CheckerMark(toAtomArray(entry.getValue()), null, entry.getKey()));
        }
    }
    
    /**
     * Indices must be valid for the molecule with contraction switched off; refreshMarks()
     * switches it off before calling this.
     */
    private MolAtom[] toAtomArray(Set<Integer> set)
    {
        List<MolAtom> list = new ArrayList<MolAtom>();
        for (int atomNum : set)
        {
            list.add(getView().getMolecule().getAtom(atomNum));
        }
        return list.toArray(new MolAtom[list.size()]);
    }

    /**
     * Created on first use, so these getters never return null; refreshMarks() reads the maps
     * through them.
     */
    private Map<Color, Set<Integer>> getHighlightSigns()
    {
        if (highlightSigns == null)
        {
            highlightSigns = new HashMap<Color, Set<Integer>>();
        }
        return highlightSigns;
    }

    private Map<Color, Set<Integer>> getColorMarkSigns()
    {
        if (colorMarkSigns == null)
        {
            colorMarkSigns = new HashMap<Color, Set<Integer>>();
        }
        return colorMarkSigns;
    }

 	/**
 	 * Removes highlight from atom set
 	 * of the view molecule.
 	 */
    public void removeHighLights()
    {
        getHighlightSigns().clear();
        refreshMarks();
    }

    /**
     * Removes color marks from atoms
     * of the view molecule.
     */
    public void removeColorMarks()
    {
        getColorMarkSigns().clear();
        refreshMarks();
    }

    /**
     * Removes number marks from atoms
     * of the view molecule.
     */
    public void removeNumberMarks()
    {
        // Resets the map number of every atom to 0, not only those set through markAtoms. This
        // method does not repaint; clearAll repaints afterwards.
        if (!isViewReady())
        {
            return;
        }
        if (getView().isContractVisibleMolecule())
        {
            getView().getMolecule().setGUIContracted(false);
        }
        for (MolAtom atom : getView().getMolecule().getAtomArray())
        {
            atom.setAtomMap(0);
        }
        if (getView().isContractVisibleMolecule())
        {
            getView().getMolecule().setGUIContracted(true);
        }
    }

    /**
     * Clears all highlights and marks
     * of the view molecule.
     */
    public void clearAll()
    {
        removeHighLights();
        removeColorMarks();
        removeNumberMarks();
        setClickedAtom(NO_SIGN);
        setHoveredAtom(NO_SIGN);
        getView().repaint();
    }

    private void setClickedAtom(int clickedAtom)
    {
        this.clickedAtom = clickedAtom;
    }

    private int getHoveredAtom()
    {
        return hoveredAtom;
    }

    private void setHoveredAtom(int hoveredAtom)
    {
        this.hoveredAtom = hoveredAtom;
    }

    // Of the atoms under the point, returns the one with the greatest transformed z.
    private int findAtomAt(Point point)
    {
        if (!isViewReady())
        {
            return NO_SIGN;
        }

        MolPainter pa = getView().getPainter();
		final double sizeFactor = 1.54;
        // The pick area is a square of side sensitivityRadius centred on the point, scaled by atom
        // size and both zoom factors. For example, atom size 0.5, transform scale 1 and painter
        // scale 30 give round(2*0.5*1*30/1.54) = 19 pixels.
        int sensitivityRadius = (int)Math.round(2*pa.getAtomSize()* pa.getRTransform().getScale() * pa.getScale() / sizeFactor );
        Rectangle sensitivityRect = new Rectangle(point.x - sensitivityRadius/2,
                                                  point.y - sensitivityRadius/2,
                                                  sensitivityRadius,
                                                  sensitivityRadius);

        // atomMax starts at NO_SIGN and is returned unchanged when no atom falls in the square.
        // maxZ is compared only after the first hit has set it.
        int atomMax = NO_SIGN;
        boolean atomFound = false;
        double maxZ = Double.MIN_VALUE;

        if (getView().isContractVisibleMolecule())
	{
	    getView().getMolecule().setGUIContracted(false);
	}
        for (int atom = 0; atom < view.getMolecule().getAtomArray().length; atom++)
        {
            MolAtom molAtom = view.getMolecule().getAtom(atom);
            DPoint3 pti = new DPoint3(molAtom.getX(), molAtom.getY(), molAtom.getZ());
            Point ptiOnScreen = pa.calcGP(pti.x, pti.y,pti.z);
            if (!sensitivityRect.contains(ptiOnScreen))
                continue;

            // Depth is compared after the view transform, so the atom with the largest transformed
            // z wins. On equal z, the lower index is kept.
            pa.getTransformMatrix().transform(pti);

            if (!atomFound)
            {
                maxZ = pti.z;
                atomMax = atom;
                atomFound = true;
            } else
            {
                if (pti.z > maxZ)
                {
                    maxZ = pti.z;
                    atomMax = atom;
                }
            }
        }
	if (getView().isContractVisibleMolecule())
	{
	    getView().getMolecule().setGUIContracted(true);
	}
        return atomMax;
    }

    /**
     * Returns whether removing marks and highlights removes only the
     * sets equal with the removed set, or any set that contains
     * one of the removed atoms.
     * @return whether only equal sets are removed
     */
    public boolean isUnmarkAndUnhighlightEqualSetsOnly()
    {
        return unmarkAndUnhighlightEqualSetsOnly;
    }

	/**
	 * Sets whether removing marks and highlights removes only the
	 * sets equal with the removed set, or any set that contains
	 * one of the removed atoms.
	 */
	
    public void setUnmarkAndUnhighlightEqualSetsOnly(boolean unmarkAndUnhighlightEqualSetsOnly)
    {
        this.unmarkAndUnhighlightEqualSetsOnly = unmarkAndUnhighlightEqualSetsOnly;
    }

	/**
	 * Returns the viewed {@link MarkableMoleculeViewComponent}.
	 * @return the viewed {@link MarkableMoleculeViewComponent}.
	 */
	
    public MarkableMoleculeViewComponent getView()
    {
        return view;
    }

	/**
	 * Sets the view to work on.
	 * @param view the view to work on
	 */
	
	
    public void setView(MarkableMoleculeViewComponent view)
    {
        // A null view is ignored and the previous view is kept.
        if (view != null)
        {
            // The listeners move to the new view, so a view never holds them twice.
            if (this.view != null)
            {
                this.view.removeMouseMotionListener(motionListener);
                this.view.removeMouseListener(mouseListener);
            }
            this.view = view;
            setAtomMarkMode(getAtomMarkMode());
            // Each side checks the other's link before setting it, which stops setView and
            // setMarkController from calling each other endlessly.
            if (view.getMarkController() != this)
            {
                view.setMarkController(this);
            }
	    addViewListeners();
            // Marks from a previous view or molecule are dropped when a view is attached.
            clearAll();
        }
    }

    private boolean isViewReady()
    {
        return getView() != null && getView().getMolecule() != null;
    }

    private class NumberMarkComparator implements Comparator<NumberMark>
    {

        public int compare(NumberMark nm1, NumberMark nm2)
        {
            return nm1.getAtomMap().compareTo(nm2.getAtomMap());
        }
    }


	/**
	 *Converts number marks into color marks.
	 * @param restrictedColors set of colors that can be created by the generating of the colors
	 * @return map of number marks converted to color marks
	 * @see MarkController#ATOM_MARK_ATOM_MAP_NUMBER
	 * @see #highlightAtoms(java.util.Set, java.awt.Color)
	 * @see #convertColorMarksToNumberMarks()
	* @see #markAtoms(java.util.Set, java.awt.Color)
	 */
	 
	
    public Map<Color, Set<Integer>> convertNumberMarksToColorMarks(Collection<Color> restrictedColors)
    {
        if (!isViewReady() || getAtomMarkMode() == ATOM_MARK_ATOM_MAP_NUMBER)
        {
            return null;
        }

        if (getView().isContractVisibleMolecule())
        {
            getView().getMolecule().setGUIContracted(false);
        }
        // Reading the number marks also resets each read atom map number to 0, so the numbers are
        // consumed by the conversion.
        List<NumberMark> numberMarks = getNumberMarks();
        if (getView().isContractVisibleMolecule())
        {
            getView().getMolecule().setGUIContracted(true);
        }
        if (numberMarks.isEmpty())
        {
            return null;
        }

        List<Color> colors = ColorGenerator.generateColors(
                numberMarks.size(),
                restrictedColors == null ? ColorGenerator.gatherBaseColorsAndBaseMoleculeColors(true) : restrictedColors);
        // The i-th color goes to the i-th mark in ascending map order. For example, maps 3,0,1,3
        // on atoms 0..3 give marks 1:{2} and 3:{0,3}, so the first color marks atom 2.
        for (int i = 0; i < colors.size(); i++)
        {
            getColorMarkSigns().put(colors.get(i), numberMarks.get(i).getAtoms());
        }
        setAtomMarkMode(ATOM_MARK_CIRCLE);
        refreshMarks();
        // Returns a copy of the map, so changing it leaves the stored marks as they are. The atom
        // sets inside are the same objects.
        Map<Color, Set<Integer>> signs = new HashMap<Color, Set<Integer>>();
        signs.putAll(getColorMarkSigns());
        return signs;
    }

    private List<NumberMark> getNumberMarks()
    {
        if (!isViewReady() || getAtomMarkMode() == ATOM_MARK_ATOM_MAP_NUMBER)
        {
            return null;

        }
        List<NumberMark> numberMarks = new ArrayList<NumberMark>();
        MolAtom[] atoms = getView().getMolecule().getAtomArray();
        for (int i = 0; i < atoms.length; i++)
        {
            if (atoms[i].getAtomMap() != 0)
            {
                boolean found = false;
                // Linear search over the marks found so far, giving one mark per distinct non-zero
                // map number.
                for (NumberMark mark : numberMarks)
                {
                    if (mark.getAtomMap() == atoms[i].getAtomMap())
                    {
                        mark.addAtom(i);
                        found = true;
                    }
                }
                if (!found)
                {
                    numberMarks.add(new NumberMark(atoms[i].getAtomMap(), i));
                }
                // After this reset the map numbers exist only as collected marks.
                atoms[i].setAtomMap(0);
            }
        }
        if (!numberMarks.isEmpty())
        {
            Collections.sort(numberMarks, new NumberMarkComparator());
        }
        return numberMarks;
    }
    
    /**
     * Converts color marks into number marks.
     * @return set of atom maps that contain indices of atoms
     * @see #markAtoms(java.util.Set, java.awt.Color)
     * @see #convertNumberMarksToColorMarks(java.util.Collection)
     */
    public Map<Integer, Set<Integer>> convertColorMarksToNumberMarks()
    {
        if (!isViewReady() || getAtomMarkMode() != ATOM_MARK_CIRCLE || getColorMarkSigns().isEmpty())
        {
            return null;

        }
        if (getView().isContractVisibleMolecule())
        {
            getView().getMolecule().setGUIContracted(false);
        }
        // Numbering starts at 1, since map number 0 is what the removal methods write to unmark.
        // Sets are numbered in HashMap iteration order, so which color gets which number is not
        // defined; for example, three colored sets become maps 1, 2 and 3.
        int counter = 1;
        Map<Integer, Set<Integer>> map = new HashMap<Integer, Set<Integer>>();
        for (Set<Integer> atoms : getColorMarkSigns().values())
        {
            for (int atom : atoms)
            {
                getView().getMolecule().getAtom(atom).setAtomMap(counter);
            }
            map.put(counter++, atoms);
        }
        if (getView().isContractVisibleMolecule())
        {
            getView().getMolecule().setGUIContracted(true);
        }
        setAtomMarkMode(ATOM_MARK_ATOM_MAP_NUMBER);
        // Clearing the color map leaves the sets themselves intact; they stay referenced by the
        // returned map.
        getColorMarkSigns().clear();
        refreshMarks();
        return map;
    }

    /**
     * One atom map number with the indices of the atoms that carry it.
     */
    private class NumberMark
    {

        private int atomMap;
        private Set<Integer> atoms;

        private NumberMark(int atomMap, int atom)
        {
            this.atomMap = atomMap;
            atoms = new HashSet<Integer>();
            atoms.add(atom);
        }

        private void addAtom(int atom)
        {
            getAtoms().add(atom);
        }

        private Set<Integer> getAtoms()
        {
            return atoms;
        }

        private Integer getAtomMap()
        {
            return atomMap;
        }
    }
}
