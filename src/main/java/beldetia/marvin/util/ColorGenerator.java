package beldetia.marvin.util;

import beldetia.marvin.paint.internal.MolPainterCommon;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Generates colors that stand apart from each other and from given colors.
 */
public final class ColorGenerator {

    /**
     * Distance in RGB space below which two colors are too near, as long as enough colors apart
     * by it can be found.
     */
    private static final double MIN_DISTANCE = 100;

    /**
     * @param withBaseColors whether black and white are added
     * @return the element colors of atom labels, and black and white if asked
     */
    public static Collection<Color> gatherBaseColorsAndBaseMoleculeColors(boolean withBaseColors) {
        List<Color> colors = new ArrayList<Color>(MolPainterCommon.ELEMENT_COLORS.values());
        if (withBaseColors) {
            colors.add(Color.BLACK);
            colors.add(Color.WHITE);
        }
        return colors;
    }

    /**
     * Returns exactly count colors, the same ones for the same arguments. Hues go around the
     * color wheel by the golden ratio, and a hue too near a restricted color or an earlier one is
     * skipped. The distance shrinks only when too few colors keep it.
     * @param count number of colors
     * @param restrictedColors colors to keep away from
     */
    public static List<Color> generateColors(int count, Collection<Color> restrictedColors) {
        List<Color> colors = new ArrayList<Color>();
        for (double distance = MIN_DISTANCE; colors.size() < count; distance *= 0.8) {
            colors.clear();
            for (int i = 0; i < 360 + 4 * count && colors.size() < count; i++) {
                Color color = Color.getHSBColor(i * 0.618034f % 1, 1 - i % 3 * 0.3f, 1 - i % 2 * 0.35f);
                if (isApart(color, restrictedColors, distance) && isApart(color, colors, distance)) {
                    colors.add(color);
                }
            }
        }
        return colors;
    }

    private static boolean isApart(Color color, Collection<Color> others, double distance) {
        for (Color other : others) {
            int r = color.getRed() - other.getRed();
            int g = color.getGreen() - other.getGreen();
            int b = color.getBlue() - other.getBlue();
            if (Math.sqrt(r * r + g * g + b * b) < distance) {
                return false;
            }
        }
        return true;
    }
}
