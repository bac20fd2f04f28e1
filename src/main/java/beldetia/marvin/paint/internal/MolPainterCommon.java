package beldetia.marvin.paint.internal;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Display settings that painters can share.
 */
public class MolPainterCommon {
    /**
     * Bit of the display options: atom indices are written beside the atoms.
     */
    public static final int DISPOPT_ATOM_NUMBERS = 1;

    /**
     * Bit of the extended display options: every label is written in the foreground color
     * instead of its element color.
     */
    public static final int DISPOPTEXT_MONOCHROME = 1;

    /**
     * Label colors by atomic number. Elements not listed are written in the foreground color.
     */
    public static final Map<Integer, Color> ELEMENT_COLORS = new HashMap<Integer, Color>();

    static {
        ELEMENT_COLORS.put(1, new Color(128, 128, 128));
        ELEMENT_COLORS.put(6, new Color(64, 64, 64));
        ELEMENT_COLORS.put(7, new Color(48, 80, 248));
        ELEMENT_COLORS.put(8, new Color(255, 13, 13));
        ELEMENT_COLORS.put(9, new Color(80, 176, 0));
        ELEMENT_COLORS.put(15, new Color(255, 128, 0));
        ELEMENT_COLORS.put(16, new Color(200, 160, 0));
        ELEMENT_COLORS.put(17, new Color(0, 160, 0));
        ELEMENT_COLORS.put(35, new Color(166, 41, 41));
        ELEMENT_COLORS.put(53, new Color(148, 0, 148));
    }

    private int dispopts = 0;

    private int dispoptsExt = 0;

    private boolean atomMappingVisible = false;

    public int getDispopts() {
        return dispopts;
    }

    public void setDispopts(int dispopts) {
        this.dispopts = dispopts;
    }

    public int getDispoptsExt() {
        return dispoptsExt;
    }

    public void setDispoptsExt(int dispoptsExt) {
        this.dispoptsExt = dispoptsExt;
    }

    public boolean isAtomMappingVisible() {
        return atomMappingVisible;
    }

    public void setAtomMappingVisible(boolean atomMappingVisible) {
        this.atomMappingVisible = atomMappingVisible;
    }
}
