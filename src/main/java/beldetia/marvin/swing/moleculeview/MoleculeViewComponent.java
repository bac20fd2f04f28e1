package beldetia.marvin.swing.moleculeview;

import beldetia.marvin.io.util.ImportUtil;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.RgMoleculeGraphIface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Swing view of one molecule. The MolPainter does the drawing, and every zoom, rotate and
 * translate goes through MolTransformUtil onto that painter. This class keeps the molecule's
 * center, the view center and the last size so that the view survives resizes.
 */
public class MoleculeViewComponent extends JComponent {
  private static final long serialVersionUID = -1911964249431296350L;

  private Molecule molecule = null;

    private MolPainter painter;

    private MDocument document;

    private Point mousePos;

    /**
     * Molecule coordinates from calcCenter() in setMolecule. This is the pivot for rotations and
     * fits. It stays null until a molecule is set, and the resize listener checks for that.
     */
    private DPoint3 center;
    
    /**
     * Molecule coordinates of the point under the middle of the component. It is refreshed by
     * updateViewCenter() after every transform.
     */
    private DPoint3 viewCenterMol;
    
    /**
     * Set by the first resize event that has a molecule. That event sets the scale and centers the
     * molecule; later resizes refit or keep the zoom.
     */
    private boolean initialized = false;
    
    /**
     * Size at the last setMolecule or resize. A value of 1x1 marks the placeholder used while the
     * component had zero area.
     */
    private Dimension lastSize;

    /**
     * Applies to each molecule passed to setMolecule afterwards.
     */
    private boolean contractVisibleMolecule = true;
    
    /**
     * Adjust molecule size on component resize.
     */
    private boolean fitOnResize = true;

    /**
     * Control variables for the standard listeners added by the component.
     */
    private boolean zoomEnabled = false,
        rotateEnabled = false,
        translateEnabled = false,
        rotate3DEnabled = false,
        resizeOnDoubleClick = false;

    /**
     * Double click listener adds to the component to resize molecule on double click.
     */
    private MouseAdapter doubleClickListener;

    /**
     * New X-Y molecule translate, rotate, rotate 3d, zoom listener to the molecule
     * added to the component
     */
    private MouseMotionAdapter translateListener, rotate3DListener, rotateListener;
    
    private MouseWheelListener zoomListener;

    /**
     * Available properties for the molecule component.
     */
    public static final String PROPERTY_KEY_LOADING = "loading";

    /**
     * Fraction of the maximum scale used when fitting the molecule into the component.
     */
    private double relativeScaleFactor = 0.6;
    
    
    /**
     * Constructor for viewer component
     */
    public MoleculeViewComponent() {
        setPainter(new MolPainter(new MolPainterCommon()));
        // Centering is done by this component, in the resize listener and centerize(), not by the
        // painter.
        getPainter().setCentralized(false);
        // Must come after setPainter: initListeners calls the overridden setBackground, which uses
        // the painter.
        initListeners();
    }
    
    public MoleculeViewComponent(MolPainterCommon painterCommon) {
        // A null argument falls back to a default MolPainterCommon.
        if (painterCommon == null) {
            painterCommon = new MolPainterCommon();
        }
        setPainter(new MolPainter(painterCommon));
        getPainter().setCentralized(false);
        initListeners();
    }

    public Molecule getMolecule() {
        return molecule;
    }

    /**
     * A null argument leaves that option unchanged.
     */
    public void setDisplayOptions(Integer dispopts, Integer dispoptsExt) {
        if (dispopts != null) getPainter().getCommon().setDispopts(dispopts);
        if (dispoptsExt != null) getPainter().getCommon().setDispoptsExt(dispoptsExt);
        repaint();
    }

    MolPainter getPainter() {
        return painter;
    }

    private void setPainter(MolPainter painter) {
        this.painter = painter;
    }

    /**
     * Scale the molecule fits the component dimension. Range (0..1).
     * Values outside the range are ignored.
     * @param relativeScaleFactor fraction of the maximum scale
     */
    public void setRelativeScaleFactor(double relativeScaleFactor) {
        // Both bounds are exclusive, so 0 and 1 are rejected. A rejected value does not recenter.
        if (relativeScaleFactor < 1.0 && relativeScaleFactor > 0.0) {
            this.relativeScaleFactor = relativeScaleFactor;
            centerize();
        }
    }

    /**
     * The order matters. The center must exist before zoomToFragment uses it. The view center is
     * read after the zoom so it matches the new transform. lastSize is stored so the next resize
     * compares against this size.
     */
    public void setMolecule(Molecule molecule) {
        if (molecule != null)
            ImportUtil.fixAbbreviation(molecule);
        if (isContractVisibleMolecule()) {
        molecule.setGUIContracted(true);
        }
        this.molecule = molecule;
        getPainter().resetMolPainter();
        // Bounds are taken after the reset so that no state from the previous molecule is kept.
        getPainter().setBoundsFor(getDocument());
        setCenter(getMolecule().calcCenter());
        // Before layout getSize() is 0x0. The first resize event then rescales and recenters
        // through the uninitialized branch.
        MolTransformUtil.zoomToFragment(new  MoleculeGraph[]{ getDocument().getMainMoleculeGraph()}, getCenter(), getSize(), getPainter());
        updateViewCenter();
        lastSize = getSize();
        repaint();
    }

    /**
     * Looks up the molecule's document on every call. If the molecule has none, a new MDocument
     * wrapping it is returned. A molecule must be set.
     */
    protected MDocument getDocument() {
        document = getMolecule().getDocument();
        if (document == null) {
            document = new MDocument(getMolecule());
        }
        return document;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Paints on a copy so the color change stays off the caller's Graphics. The copy is
        // disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        // fill background
        g2d.setColor(getBackground());
        // Only the clip area is filled, because that is all Swing repaints.
        Rectangle rectangle = g2d.getClipBounds();
        g2d.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);

        // With no molecule only the background is drawn.
        if (getMolecule() != null)
            getPainter().paintDocument(g2d, getDocument(), null);

        g2d.dispose();
    }

    private void initListeners() {
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                // Null molecule, center panic, if molecule is null then its center is null 
                if (getMolecule() == null || getCenter() == null)
                    return;
                
                // In case of height or width is 0 the molecule will be scattered
                // on the total screen so in order to center it and avoid the
                // scatter of molecule we need an initial size to add molecule at first paint event
                Dimension newSize = getHeight() * getWidth() > 0 ? getSize() : new Dimension(1,1);
                getPainter().setScreen(newSize);
                
                // Molecule position info at initialization
                if (!initialized) {
                    // The first sizing uses a fraction of the painter's maximum scale for this
                    // size, e.g. 0.6 x maxScale.
                    getPainter().setScale( relativeScaleFactor * getPainter().maxScale(newSize) );
                    initialized = true;
                    
                    // Calculate molecule center on screen projection
                    Point moleculeCenterGP = getPainter().calcGP(getCenter().x, getCenter().y, getCenter().z);
                    // Calculate screen center
                    Point screenCenterGP = new Point( getWidth()/2, getHeight()/2 );
                    // Center the molecule
                    MolTransformUtil.translate(
                            moleculeCenterGP.x-screenCenterGP.x,
                            moleculeCenterGP.y-screenCenterGP.y,
                            getPainter() );
                } 
                else {
                    // Refit when asked to, or when the previous size was the 1x1 zero-area
                    // placeholder, since a zoom kept from that size would be meaningless.
                    if (fitOnResize || lastSize.equals( new Dimension(1, 1)) ) {
                        // Centralize molecule
                        centerize();
                    }
                    else {
                        // Calculate molecule center on screen projection
                        Point moleculeCenterGP = getPainter().calcGP(viewCenterMol.x, viewCenterMol.y, viewCenterMol.z);
                        // Calculate screen center
                        Point screenCenterGP = new Point(getWidth() / 2, getHeight() / 2);
                        //Scale molecule
                        MolTransformUtil.scale(
                                Math.max(1, Math.min(getWidth(), getHeight())) / Math.max(1, Math.min(lastSize.getWidth(), lastSize.getHeight())),
                                moleculeCenterGP,
                                getPainter());
                        //Center molecule
                        MolTransformUtil.translate( //translate back to center
                                moleculeCenterGP.x - screenCenterGP.x,
                                moleculeCenterGP.y - screenCenterGP.y,
                                getPainter() );
                    }
                }
                repaint();
                // Must run after the transforms, or the next resize would re-center on a stale
                // point.
                updateViewCenter();
                // May store the 1x1 placeholder, which forces a refit on the next resize.
                lastSize = newSize;
            }
        });

        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // The press position is the anchor for the drag listeners. They take deltas from
                // it and then move it to the current point.
                setMousePos(e.getPoint());
            }
        });

        // Update the molecule component background
        setBackground(getPainter().getBackground());
    }

    public Point getMousePos() {
        return mousePos;
    }

    public void setMousePos(Point mousePos) {
        this.mousePos = mousePos;
    }

    /**
     * Must be called after every change to the painter's transform.
     */
    private void updateViewCenter() {
        viewCenterMol = getPainter().calcMolP( getWidth()/2, getHeight()/2 );
    }

    /**
     * Refits with relativeScaleFactor around the center computed in setMolecule. With no molecule
     * it only repaints.
     */
    public void centerize() {
        // fitToSize size the molecule and centers in the component
        fitToSize(this.getSize());
        repaint();
    }

    private void fitToSize(Dimension size) {
        // if there is not molecule to zoom then return
        if (getMolecule() == null) return;

        // Zoom molecule to dimension
        MolTransformUtil.zoomToFragment(new MoleculeGraph[]{ getDocument().getMainMoleculeGraph() },
            getCenter(), size, getPainter(), relativeScaleFactor);
    }

    /**
     * Rotate molecule among any spatial axises.
     * @param angleXdeg rotation angle around x axis
     * @param angleYdeg rotation angle around y axis
     * @param angleZdeg rotation angle around z axis
     */
    public void rotate(double angleXdeg, double angleYdeg, double angleZdeg) {
        // if there is not molecule to rotate then return
        if (getMolecule() == null) return;

        // Rotate with specified angle
        MolTransformUtil.rotate( getCenter(), angleXdeg, angleYdeg, angleZdeg, getPainter());
        // Rotation pivots on the center stored in setMolecule.
        repaint();
        updateViewCenter();
    }

    /**
     * Translate molecule in the 2D plane, can be used with calculated difference or
     * mouse dragged events.
     * @param dx x
     * @param dy y
     */
    public void translate(int dx, int dy) {
        // if there is not molecule to translate then return
        if (getMolecule() == null) return;
        
        // Translate with specified offset
        MolTransformUtil.translate(dx, dy, getPainter());
        repaint();
        updateViewCenter();
    }

    /**
     * Scale the molecule with the specified factor at the so called center point.
     * @param scaleFactor zoom in or zoom out by this factor
     * @param centerPos mouse position point of enlargement
     */
    public void scale(double scaleFactor, Point centerPos) {
        // if there is not molecule to zoom then return
        if (getMolecule() == null) return;

        // Scale at center point
        MolTransformUtil.scale(scaleFactor, centerPos, getPainter());
        repaint();
        updateViewCenter();
    }

    /**
     * Zoom to R-Group document's scaffold.
     */
    public void zoomToScaffold() {
        // check if the document is an rgroup document
        if (!isRgroupDocument()) return;
        
        // get scaffold graph
        MoleculeGraph scaffold = ((RgMoleculeGraphIface) getDocument()
                .getMainMoleculeGraph()).getRootG();
        
        // call zoom to graph
        zoomToGraphs(new MoleculeGraph[] { scaffold }, MolTransformUtil.NOT_AN_RGROUP);
    }
    
    /**
     * Zoom to the specific R-Group in the R-group document
     * @param rgroupIndex R-group number
     */
    public void zoomToRGroup(int rgroupIndex) {
        // check if the document is an rgroup document
        if (!isRgroupDocument()) return;
        
        // get the rgroups and zoom to them
        MoleculeGraph[] graphs = RGMoleculeGraphUtils.getRGroupGraphArray(rgroupIndex, (RgMolecule)getMolecule());
        // Null means the R-group number is not defined. Then nothing happens.
        if (graphs !=null)
            zoomToGraphs(graphs, rgroupIndex);
    }
    
    /**
     * Zoom to related R-Group(z), regarding the given rgroup index set.
     * Including the attachment point atom in the fragment.  
     * @param rgroupIndexSet R-group numbers, -1 stands for the scaffold
     */
    public void zoomToRGroups(Set<Integer> rgroupIndexSet) {
        // check if the document is an rgroup document
        if (!isRgroupDocument()) return;
        
        // iterate the rgroups 
        List<MoleculeGraph> rgroupList = new ArrayList<MoleculeGraph>();
        for (int groupNumber : rgroupIndexSet) {
            // -1 selects the scaffold (root graph). Any other number adds all members of that
            // R-group.
            if (groupNumber == -1) { // if scaffold is selected
                rgroupList.add(((RgMoleculeGraphIface) getDocument().getMainMoleculeGraph())
                        .getRootG());
            } 
            else { // rgroup selected
                // get the selected rgroup
                MoleculeGraph[] graphArray = RGMoleculeGraphUtils.getRGroupGraphArray(groupNumber,
                        (RgMolecule) getMolecule());
                if (graphArray != null) { // add the graph's to RGroup list
                    for (MoleculeGraph graph : graphArray) {
                        rgroupList.add(graph);
                    }
                }
            }
            // Mode 0 zooms including the attachment point atoms.
            if (!rgroupList.isEmpty()) // if not empty then zoom to rgroups
                zoomToGraphs(
                        rgroupList
                                .toArray(new MoleculeGraph[rgroupList.size()]), 0);
        }
    }

    /**
     * Zoom to the specific molecule group
     * @param mgArray graphs to zoom to
     */
    public void zoomTo(MoleculeGraph[] mgArray) {
        // Mode -1 zooms to the given graphs only.
        zoomToGraphs(mgArray, MolTransformUtil.NOT_AN_RGROUP);
    }
    /**
     * 
     * @param graphArray Graphs which should be in the center of the painter component. 
     * @param rgroupNum 
     *              -1 zoom to molgraphs
     *              0  zoom with attachment point
     *              N  zoom to all Rgroups
     */
    private void zoomToGraphs(MoleculeGraph[] graphArray, int rgroupNum) {
        // if there is not molecule to zoom then return
        if (getMolecule() == null)
            return;

        // Zoom the graph
        MolTransformUtil.zoomToFragment(graphArray, getSize(), getPainter(), rgroupNum);
        repaint();
        updateViewCenter();
    }
    
    /**
     * Check if the document is an rgroup document.
     * @return true if the main molecule graph is an R-group graph
     */
    private boolean isRgroupDocument() {
        // A molecule must be set, since getDocument() reads it.
        return (getDocument().getMainMoleculeGraph() instanceof RgMoleculeGraphIface);
    }

    /**
     * Converts a molecule coordinate to a screen position.
     * @param pointMol point in molecule coordinates
     * @return the point in pixels
     */
    public Point getMoleculePointInPixels(DPoint3 pointMol) {
        // Uses the painter's current transform, so the result changes after any zoom, rotate or
        // translate.
        return getPainter().calcGP(pointMol.x, pointMol.y, pointMol.z);
    }

    private DPoint3 getCenter() {
        return center;
    }

    private void setCenter(DPoint3 center) {
        this.center = center;
    }

    // -----------------------------------------------------
    // PUBLIC properties of Molecule Component

    /**
     * Setter for adjusting molecule size on component resize
     * @param fitOnResize true to fit the molecule on resize
     */
    public void setFitOnResize(boolean fitOnResize) {
        this.fitOnResize = fitOnResize;
    }

    public boolean getFitonResize() {
        return this.fitOnResize;
    }
    
    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    /**
     * Zoom states:
     * true - add default mouse listener to the component
     * false - not zoom is available with mouse on the component
     * @param zoomEnabled default zoom action from mouse
     */
    public void setZoomEnabled(boolean zoomEnabled) {
        // Each getter returns one cached listener. The change check keeps it from being added
        // twice, and removal finds it because it is the same instance.
        if (zoomEnabled != isZoomEnabled()) // validate change
            if (zoomEnabled) // enable zoom
                addMouseWheelListener(getZoomListener());
            else // disable zoom
                removeMouseWheelListener(getZoomListener()); 
        this.zoomEnabled = zoomEnabled;
    }

    public boolean isRotateEnabled() {
        return rotateEnabled;
    }

    
    /**
     * Rotate states:
     * true - add default mouse listener to the component
     * false - not rotation is available in 2D on the component screen with mouse
     * @param rotateEnabled add default X-Y rotation 
     */
    public void setRotateEnabled(boolean rotateEnabled) {
        // The rotate, translate and 3D rotate listeners can all be registered at once. They are
        // told apart by the modifier keys held while dragging.
        if (rotateEnabled != isRotateEnabled()) // validate change
            if (rotateEnabled) // enable rotate
                addMouseMotionListener(getRotateListener());
            else // disable rotate
                removeMouseMotionListener(getRotateListener());
        this.rotateEnabled = rotateEnabled; 
    }

    public boolean isTranslateEnabled() {
        return translateEnabled;
    }

    /**
     * Translate states:
     * true - add default mouse listener to the component
     * false - not translate is available 2D on the component screen with mouse
     * @param translateEnabled par of the state of translation provide
     */
    public void setTranslateEnabled(boolean translateEnabled) {
        if (translateEnabled != isTranslateEnabled()) // validate change
            if (translateEnabled) // enable translation
                addMouseMotionListener(getTranslateListener());
            else // disable translation
                removeMouseMotionListener(getTranslateListener());
        this.translateEnabled = translateEnabled;
    }

    public boolean isRotate3DEnabled() {
        return rotate3DEnabled;
    }

    /**
     * Rotate 3D states
     * true - add default mouse listener to the component
     * false - not rotate is available with mouse on the component
     */
    public void setRotate3DEnabled(boolean rotate3DEnabled) {
        if (rotate3DEnabled != isRotate3DEnabled()) // validate change
            if (rotate3DEnabled) // enable 3D rotate
                addMouseMotionListener(getRotate3DListener());
            else // disable 3D rotate
                removeMouseMotionListener(getRotate3DListener());
        this.rotate3DEnabled = rotate3DEnabled;
    }

    public boolean isResizeOnDoubleClick() {
        return resizeOnDoubleClick;
    }

    /**
     * Double click listener control state 
     * true - add listener to the component
     * false - no double click to resize action stands for any longer at the component
     * @param resizeOnDoubleClick resize to double click 
     */
    public void setResizeOnDoubleClick(boolean resizeOnDoubleClick) {
        // Same guard as above, for the cached double-click listener.
        if (resizeOnDoubleClick != isResizeOnDoubleClick()) // validate change
            if (resizeOnDoubleClick) // enable resize
                addMouseListener(getDoubleClickListener());
            else // disable resize
                removeMouseListener(getDoubleClickListener());
        this.resizeOnDoubleClick = resizeOnDoubleClick;
    }

    // -----------------------------------------------------
    // PRIVATE Listeners for Molecule Component

    /**
     * Private mouse listener that centers and fits the molecule on double click.
     */
    private MouseAdapter getDoubleClickListener() {
        // Created once and reused, so remove finds the instance that was added.
        if (doubleClickListener == null)
            doubleClickListener = new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        // double click centralize molecule
                        centerize();
                    }
                }
            };
        return doubleClickListener;
    }

    /**
     * Private X-Y drag listener for 2D translation when its added to the
     * molecule component if the drag event operates translation the 
     * molecule should by moved the difference between the current and the last mouse position
     */
    private MouseMotionAdapter getTranslateListener() {
        if (translateListener == null)
            translateListener = new MouseMotionAdapter() {
                public void mouseDragged(MouseEvent e) {
                    // if null molecule then displaces no dragging listener action
                    if (getMolecule() == null) return;

                    // All bits of the platform menu shortcut mask must be set. That is Ctrl on
                    // most platforms and Command on macOS.
                    if ((e.getModifiers() & Toolkit.getDefaultToolkit()
                            .getMenuShortcutKeyMask()) == Toolkit.getDefaultToolkit()
                            .getMenuShortcutKeyMask()) {
                        // get difference between the current and the last mouse position and
                        // use that in translation
                        translate(getMousePos().x - e.getX(), getMousePos().y - e.getY());
                        // Moving the anchor makes each event apply only the movement since the
                        // previous event.
                        setMousePos(e.getPoint());
                    }
                }
            };
        return translateListener;
    }

    /**
     * Private X-Y drag listener for 3D rotation when its added to the
     * molecule component if the drag event operates 3D rotation the 
     * molecule should by moved the difference between the current and the last mouse position
     */
    private MouseMotionAdapter getRotate3DListener() {
        if (rotate3DListener == null)
            rotate3DListener = new MouseMotionAdapter() {
                public void mouseDragged(MouseEvent e) {
                    // if null molecule then displaces no dragging listener action
                    if (getMolecule() == null) return;

                    // Only drags with Shift held rotate in 3D.
                    if (e.isShiftDown()) {
                        // get difference between the current and the last mouse position and
                        // use that in 3D rotation
                        rotate(
                                Math.toRadians(getMousePos().y - e.getY()), // rotate around X axis
                                Math.toRadians(getMousePos().x - e.getX()), // rotate around Y axis
                                0 // no rotation around Z axis angle
                        );
                        setMousePos(e.getPoint());
                    }
                }
            };
        return rotate3DListener;
    }

    /**
     * Private X-Y drag listener for Z rotation when its added to the
     * molecule component if the drag event operates Z-axis rotation the 
     * molecule should by moved the difference between the current and the last mouse position
     */
    private MouseMotionAdapter getRotateListener() {
        if (rotateListener == null)
            rotateListener = new MouseMotionAdapter() {
                public void mouseDragged(MouseEvent e) {
                    // if null molecule then displaces no dragging listener action
                    if (getMolecule() == null) return;

                    // Z rotation runs only when neither Shift nor the shortcut key is held, so it
                    // does not act together with the 3D rotate or translate drags.
                    if (!e.isShiftDown()
                            && (e.getModifiers() & Toolkit.getDefaultToolkit()
                                    .getMenuShortcutKeyMask()) != Toolkit.getDefaultToolkit()
                                    .getMenuShortcutKeyMask()) {
                        // get the angle between the last and the current mouse position
                        // around the molecule center and use that in Z rotation
                        rotate(0, 0,
                                MolTransformUtil.calcAngle(getMousePos(),
                                        getMoleculePointInPixels(getCenter()), e.getPoint()));
                        setMousePos(e.getPoint());
                    }
                }
            };
        return rotateListener;
    }

    // private mouse wheel listener for the standard zoom action
    private MouseWheelListener getZoomListener() {
        if (zoomListener == null)
            zoomListener = new MouseWheelListener() {

                // Each notch multiplies the scale by 0.9. A rotation of 1 gives 0.9, -1 gives
                // about 1.111, and 3 gives 0.729.
                @Override
                public void mouseWheelMoved(MouseWheelEvent e) {
                    // if null molecule then no zoom on wheel event action is available
                    if (getMolecule() == null)
                        return;

                    // zoom only while the menu shortcut key is held,
                    // otherwise the event is passed to the parent
                    if ((e.getModifiers() & Toolkit.getDefaultToolkit()
                            .getMenuShortcutKeyMask()) == Toolkit.getDefaultToolkit()
                            .getMenuShortcutKeyMask()) {
                        // scale around the mouse position
                        scale(Math.pow(0.9, e.getWheelRotation()), e.getPoint());
                    } else {
                        // A component with a wheel listener takes wheel events away from its
                        // ancestors. Re-dispatching in parent coordinates lets an enclosing scroll
                        // pane still scroll.
                        MoleculeViewComponent.this.getParent().dispatchEvent(
                                SwingUtilities.convertMouseEvent(MoleculeViewComponent.this, e, MoleculeViewComponent.this.getParent()));
                    }
                
                }
            };
        return zoomListener;
    }
    
    /**
     * Tells whether a newly set molecule is shown contracted.
     * @return contraction state of the molecule view
     */
    public boolean isContractVisibleMolecule() {
        return contractVisibleMolecule;
    }

    /*
     * Sets the default contraction state of the molecule view, true by default
     * means that the molecule view is contracted. The current molecule is
     * updated if its state differs.
     */
    public void setContractVisibleMolecule(boolean contractVisibleMolecule) {
        // if the molecule exists & the value differs then refresh expand/collapse 
        if (getMolecule() != null && contractVisibleMolecule != getMolecule().isGUIContracted())
            // Dependent on contractVisibleMolecule parameter
            getMolecule().setGUIContracted( contractVisibleMolecule );
        // The current molecule was updated above. The stored flag also applies to molecules set
        // later.
        this.contractVisibleMolecule = contractVisibleMolecule;
    }

    @Override
    public void setBackground(Color bg) {
        // Keeps the painter's background in step with the fill in paintComponent.
        getPainter().setBackground(bg);
        super.setBackground(bg);
    }

}
