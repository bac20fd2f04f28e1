/*
 * Drives a MarkableMoleculeViewComponent through its MarkController on the test scaffold and
 * checks the results the view exposes: checker marks of the document for colour marks and
 * highlights, atom map numbers for number marks, painted pixels, and atomHovered and atomClicked
 * property events. Each test starts from a view showing the scaffold at 400 by 300 pixels in
 * circle mark mode, with a listener that records every property change as text. Marks are named by
 * indices into the expanded atom array, where 0 is C, 4 is N, 5 is R3 and 6 is R1, even though the
 * view keeps the COOH abbreviation contracted.
 */
package beldetia.marvin.swing.moleculeview;

import static beldetia.marvin.swing.moleculeview.Molecules.flush;
import static beldetia.marvin.swing.moleculeview.Molecules.mouse;
import static beldetia.marvin.swing.moleculeview.Molecules.paint;
import static beldetia.marvin.swing.moleculeview.Molecules.resize;
import static beldetia.marvin.swing.moleculeview.Molecules.rgDocument;
import static beldetia.marvin.swing.moleculeview.Molecules.scaffold;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import beldetia.marvin.util.ColorGenerator;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class MarkControllerTest {
    /**
     * The view below is built on this same controller, so a test can change a controller setting,
     * such as equal-set removal, and the view's mark calls follow it.
     */
    private final MarkController controller = new MarkController(true, MarkController.ATOM_MARK_CIRCLE, true);

    private final MarkableMoleculeViewComponent view = new MarkableMoleculeViewComponent(controller);

    /**
     * Filled by the listener that showMolecule adds; tests that dispatch mouse events flush the
     * event queue before comparing it.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void showMolecule() throws Exception {
        view.setMolecule(scaffold(new Molecule()));
        resize(view, 400, 300);
        view.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // An entry such as "atomHovered -1 4" means the hover went from no atom, -1, to
                // atom 4; a null old value prints as "null".
                events.add(e.getPropertyName() + " " + e.getOldValue() + " " + e.getNewValue());
            }
        });
    }

    private static Set<Integer> set(Integer... atoms) {
        return new HashSet<Integer>(Arrays.asList(atoms));
    }

    /**
     * Every atom of the view's molecule, as the marks index them.
     */
    private MolAtom[] atoms() {
        Molecule m = view.getMolecule();
        // Contraction is switched off only to read the full array and is then restored, so the
        // helper leaves the view's contracted state as it found it, which two tests assert.
        boolean contracted = m.isGUIContracted();
        m.setGUIContracted(false);
        MolAtom[] atoms = m.getAtomArray();
        m.setGUIContracted(contracted);
        return atoms;
    }

    /**
     * The checker marks that the painter draws, with atom indices.
     */
    private Map<Color, Set<Integer>> marks() {
        Map<Color, Set<Integer>> marks = new HashMap<Color, Set<Integer>>();
        for (MDocument.CheckerMark mark : view.getDocument().getCheckerMarks()) {
            Set<Integer> atoms = new HashSet<Integer>();
            // An atom of a mark that is not in the expanded array would show up as index -1.
            for (MolAtom atom : mark.getAtoms())
                atoms.add(Arrays.asList(atoms()).indexOf(atom));
            marks.put(mark.getColor(), atoms);
        }
        return marks;
    }

    private static Map<Color, Set<Integer>> marks(Color color, Set<Integer> atoms) {
        return Collections.singletonMap(color, atoms);
    }

    /**
     * Concatenates one map number per expanded atom; with seven atoms and one-digit maps,
     * "3000305" means atoms 0 and 4 carry 3, atom 6 carries 5 and the others 0.
     */
    private String atomMaps() {
        StringBuilder maps = new StringBuilder();
        for (MolAtom atom : atoms())
            maps.append(atom.getAtomMap());
        return maps.toString();
    }

    /**
     * Screen position of an expanded atom, where the mouse tests move or press to hit it.
     */
    private Point px(int atom) {
        MolAtom a = atoms()[atom];
        return view.getMoleculePointInPixels(new DPoint3(a.getX(), a.getY(), a.getZ()));
    }

    private static int count(int[] pixels, Color color) {
        int count = 0;
        for (int rgb : pixels) {
            // Only the low 24 bits, red, green and blue, are compared, so an alpha byte in
            // Color.getRGB or in the image pixels does not matter.
            if ((rgb & 0xffffff) == (color.getRGB() & 0xffffff))
                count++;
        }
        return count;
    }

    @Test
    public void highlightsAtomsAndRemovesThemBySetByColorOrAll() {
        view.highlightAtoms(set(0, 4), Color.RED);
        view.highlightAtoms(set(6), Color.BLUE);
        Map<Color, Set<Integer>> expected = new HashMap<Color, Set<Integer>>();
        expected.put(Color.RED, set(0, 4));
        expected.put(Color.BLUE, set(6));
        assertEquals(expected, marks());
        // More than 100 pure red pixels show that the highlight is painted, not only stored.
        assertTrue(count(paint(view), Color.RED) > 100);
        // Removing by the exact set {0, 4} takes only the red highlight; removing by colour then
        // takes the blue one while green stays.
        view.removeHighLight(set(0, 4));
        assertEquals(marks(Color.BLUE, set(6)), marks());
        view.highlightAtoms(set(5), Color.GREEN);
        view.removeHighLight(Color.BLUE);
        assertEquals(marks(Color.GREEN, set(5)), marks());
        view.removeHighLights();
        assertTrue(marks().isEmpty());
    }

    @Test
    public void colorMarksMergeByColorAndAreRemovedBySetByColorOrAll() {
        view.markAtoms(set(0), Color.RED);
        view.markAtoms(set(4), Color.BLUE);
        // A second red mark joins the first under one colour key, which is why the red entry
        // becomes {0, 5} rather than two marks.
        view.markAtoms(set(5), Color.RED);
        view.removeColorMark(set(4));
        assertEquals(marks(Color.RED, set(0, 5)), marks());
        view.markAtoms(set(6), Color.BLUE);
        view.removeColorMark(Color.RED);
        assertEquals(marks(Color.BLUE, set(6)), marks());
        view.removeColorMarks();
        assertTrue(marks().isEmpty());
    }

    @Test
    public void numberMarksAreAtomMapsDrawnAsNumbers() {
        view.setAtomMarkMode(MarkController.ATOM_MARK_ATOM_MAP_NUMBER);
        int[] before = paint(view);
        // In number mode the number becomes the atom map of each atom in the set, and drawing the
        // maps changes the painted image.
        view.markAtoms(set(0, 4), 3);
        view.markAtoms(set(6), 5);
        assertEquals("3000305", atomMaps());
        assertFalse(Arrays.equals(before, paint(view)));
        // Removing by number clears both atoms mapped 3; removing by the set {6} then clears only
        // atom 6 and leaves atom 1's new map 2.
        view.removeNumberMark(3);
        assertEquals("0000005", atomMaps());
        view.markAtoms(set(1), 2);
        view.removeNumberMark(set(6));
        assertEquals("0200000", atomMaps());
        view.removeNumberMarks();
        assertEquals("0000000", atomMaps());
    }

    @Test
    public void marksAreIgnoredOutsideTheirModesAndHighlightsWhileDisabled() {
        view.setHighlightEnabled(false);
        view.highlightAtoms(set(0), Color.RED);
        // A highlight with highlighting off and a number mark in circle mode both leave no trace;
        // below, a colour mark in number mode is dropped as well.
        view.markAtoms(set(0), 4);
        assertTrue(marks().isEmpty());
        assertEquals("0000000", atomMaps());
        view.setAtomMarkMode(MarkController.ATOM_MARK_ATOM_MAP_NUMBER);
        view.markAtoms(set(0), Color.RED);
        assertTrue(marks().isEmpty());
    }

    @Test
    public void removalTakesEqualSetsOnlyOrEverySetSharingAnAtom() {
        view.markAtoms(set(0, 4), Color.RED);
        view.markAtoms(set(5), Color.BLUE);
        // {0} is not equal to the red set {0, 4}, so with equal-sets-only removal, as this
        // controller is set up, nothing goes; once that is off, any set sharing atom 0 is removed.
        view.removeColorMark(set(0));
        assertEquals(2, marks().size());
        controller.setUnmarkAndUnhighlightEqualSetsOnly(false);
        view.removeColorMark(set(0));
        assertEquals(marks(Color.BLUE, set(5)), marks());
    }

    @Test
    public void colorMarksConvertToNumberMarksAndBack() {
        view.markAtoms(set(0), Color.RED);
        view.markAtoms(set(4, 6), Color.BLUE);
        // Each colour mark becomes one number, 1 or 2, written as atom maps; the mode switches to
        // numbers and the checker marks are emptied.
        Map<Integer, Set<Integer>> numbers = view.convertColorMarksToNumberMarks();
        assertEquals(set(1, 2), numbers.keySet());
        assertEquals(new HashSet<Set<Integer>>(Arrays.asList(set(0), set(4, 6))),
                new HashSet<Set<Integer>>(numbers.values()));
        // Which colour gets 1 is not fixed, so red's number is read back and 3 - red is the other;
        // red = 1 gives "1000202" for atoms 0, 4 and 6.
        int red = numbers.get(1).contains(0) ? 1 : 2;
        assertEquals(red + "000" + (3 - red) + "0" + (3 - red), atomMaps());
        assertEquals(MarkController.ATOM_MARK_ATOM_MAP_NUMBER, view.getAtomMarkMode());
        assertTrue(marks().isEmpty());

        view.setAtomMarkMode(MarkController.ATOM_MARK_CIRCLE);
        // With null as the restricted colour list the numbers come back as colour marks, and the
        // returned map matches what the document now holds.
        Map<Color, Set<Integer>> colors = view.convertNumberMarksToColorMarks(null);
        assertEquals(colors, marks());
        assertEquals(new HashSet<Set<Integer>>(Arrays.asList(set(0), set(4, 6))),
                new HashSet<Set<Integer>>(colors.values()));
    }

    @Test
    public void numberMarksConvertToColorsInAscendingMapOrderAndAreConsumed() {
        view.setAtomMarkMode(MarkController.ATOM_MARK_ATOM_MAP_NUMBER);
        view.markAtoms(set(0, 4), 3);
        view.markAtoms(set(6), 1);
        view.setAtomMarkMode(MarkController.ATOM_MARK_CIRCLE);
        List<Color> restricted = Arrays.asList(Color.BLACK, Color.WHITE);
        // The same generator call with the same restrictions predicts the colours: the lowest map,
        // 1 on atom 6, gets the first and map 3 on atoms 0 and 4 the second.
        List<Color> expected = ColorGenerator.generateColors(2, restricted);
        Map<Color, Set<Integer>> colors = view.convertNumberMarksToColorMarks(restricted);
        assertEquals(set(6), colors.get(expected.get(0)));
        assertEquals(set(0, 4), colors.get(expected.get(1)));
        // Conversion consumes the number marks, so a second conversion finds none and returns
        // null, and the molecule stays contracted.
        assertEquals("0000000", atomMaps());
        assertNull(view.convertNumberMarksToColorMarks(restricted));
        assertTrue(view.getMolecule().isGUIContracted());
    }

    @Test
    public void hoverAndClickAreReportedAndLeavingClearsTheHover() throws Exception {
        Point n = px(4);
        // Moving onto N reports a hover from -1 to 4, leaving the component reports 4 to -1, and
        // the press reports a click but no new hover.
        mouse(view, MouseEvent.MOUSE_MOVED, n.x, n.y, 0, 0);
        mouse(view, MouseEvent.MOUSE_EXITED, 0, 0, 0, 0);
        mouse(view, MouseEvent.MOUSE_PRESSED, n.x, n.y, 0, 1);
        flush();
        assertEquals(Arrays.asList("atomHovered -1 4", "atomHovered 4 -1", "atomClicked -1 4"), events);
    }

    @Test
    public void hoverIsReportedOnlyWhenTheAtomChangesAndRepeatedClicksAlways() throws Exception {
        Point c = px(0), n = px(4);
        mouse(view, MouseEvent.MOUSE_MOVED, c.x, c.y, 0, 0);
        // A move a few pixels off atom 0 still hits it, so no second hover event follows.
        mouse(view, MouseEvent.MOUSE_MOVED, c.x + 2, c.y + 1, 0, 0);
        // Halfway to N there is no atom: the hover goes back to -1, and a second move there sends
        // nothing.
        mouse(view, MouseEvent.MOUSE_MOVED, (c.x + n.x) / 2, c.y, 0, 0);
        mouse(view, MouseEvent.MOUSE_MOVED, (c.x + n.x) / 2, c.y + 3, 0, 0);
        mouse(view, MouseEvent.MOUSE_PRESSED, n.x, n.y, 0, 1);
        // The repeated click on N is still reported, with a null old value where the first press
        // gave -1.
        mouse(view, MouseEvent.MOUSE_PRESSED, n.x, n.y, 0, 1);
        flush();
        assertEquals(Arrays.asList("atomHovered -1 0", "atomHovered 0 -1", "atomClicked -1 4",
                "atomClicked null 4"), events);
    }

    @Test
    public void pointingAtAContractedMoleculeKeepsItContractedAndGivesTheMarkingIndex() throws Exception {
        // Index 4 is N in the expanded array, though contracted it is the third visible atom,
        // index 2; the events use the expanded index, the same one the marks take.
        Point n = px(4);
        mouse(view, MouseEvent.MOUSE_MOVED, n.x, n.y, 0, 0);
        mouse(view, MouseEvent.MOUSE_PRESSED, n.x, n.y, 0, 1);
        flush();
        assertTrue(view.getMolecule().isGUIContracted());
        assertEquals(Arrays.asList("atomHovered -1 4", "atomClicked -1 4"), events);
        view.markAtoms(set(4), Color.RED);
        // Atomic number 7 confirms that mark index 4 is the nitrogen.
        assertEquals(7, atoms()[4].getAtno());
        assertEquals(marks(Color.RED, set(4)), marks());
    }

    @Test
    public void theViewShowsACloneOrTheMoleculeItselfAndClearsTheMarks() {
        RgMolecule m = rgDocument();
        view.markAtoms(set(0), Color.RED);
        // Setting a molecule clears the marks and shows a copy of the R-group document, members
        // included.
        view.setMolecule(m);
        assertTrue(marks().isEmpty());
        assertNotSame(m, view.getMolecule());
        assertTrue(view.getMolecule() instanceof RgMolecule);
        // Index 0 is the R1 definition; both of its members are present in the copy and are not
        // the caller's objects.
        assertEquals(2, ((RgMolecule) view.getMolecule()).getRgroupMemberCount(0));
        assertNotSame(m.getRgroupMemberG(0, 0), ((RgMolecule) view.getMolecule()).getRgroupMemberG(0, 0));
        view.markAtoms(set(0), Color.RED);
        view.setAtomMarkMode(MarkController.ATOM_MARK_ATOM_MAP_NUMBER);
        view.markAtoms(set(1), 2);
        // Marks on the copy leave the caller's atom maps at 0 and its contraction off.
        assertEquals(0, m.getAtom(1).getAtomMap());
        assertFalse(m.isGUIContracted());

        view.setAtomMarkMode(MarkController.ATOM_MARK_CIRCLE);
        // setCopiedMolecule shows the given molecule itself and also clears the marks.
        view.setCopiedMolecule(m);
        assertSame(m, view.getMolecule());
        assertTrue(marks().isEmpty());
        view.highlightAtoms(set(0), Color.RED);
        view.markAtoms(set(4), Color.BLUE);
        // clearAll removes highlights and colour marks together.
        view.clearAll();
        assertTrue(marks().isEmpty());
    }

    @Test
    public void aCallersControllerInAnyModeIsLinkedBothWays() {
        for (int mode : new int[] {MarkController.NO_ATOM_MARK, MarkController.ATOM_MARK_CIRCLE,
                MarkController.ATOM_MARK_ATOM_MAP_NUMBER}) {
            // A controller passed to setMarkController becomes the view's and points back to it,
            // and atom maps are shown only in number mode.
            MarkableMoleculeViewComponent other = new MarkableMoleculeViewComponent();
            MarkController own = new MarkController(false, mode, true);
            other.setMarkController(own);
            assertSame(own, other.getMarkController());
            assertSame(other, own.getView());
            assertEquals(mode == MarkController.ATOM_MARK_ATOM_MAP_NUMBER,
                    other.getPainter().getCommon().isAtomMappingVisible());
        }
        MarkController own = new MarkController(false, MarkController.ATOM_MARK_CIRCLE, false);
        // Linking from the controller side with setView also sets the view's controller, and the
        // controller's own markAtoms then paints on that view.
        own.setView(view);
        assertSame(own, view.getMarkController());
        assertSame(view, own.getView());
        own.markAtoms(set(0), Color.RED);
        assertTrue(count(paint(view), Color.RED) > 100);
    }
}
