/*
 * Checks that generateColors returns the requested count and gives the same list on a repeated
 * call. It also checks that every color lies at least 60 RGB units from the restricted colors and
 * from each earlier generated color.
 */
package beldetia.marvin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

public class ColorGeneratorTest {

    /**
     * Euclidean RGB distance; for example, black to (60,0,0) gives exactly 60, which still passes.
     */
    private static double distance(Color a, Color b) {
        int r = a.getRed() - b.getRed(), g = a.getGreen() - b.getGreen(), bl = a.getBlue() - b.getBlue();
        return Math.sqrt(r * r + g * g + bl * bl);
    }

    @Test
    public void givesExactlyTheCountEachApartFromTheOthersAndFromTheRestrictedColors() {
        Collection<Color> restricted = ColorGenerator.gatherBaseColorsAndBaseMoleculeColors(true);
        List<Color> colors = ColorGenerator.generateColors(12, restricted);
        assertEquals(12, colors.size());
        assertEquals(colors, ColorGenerator.generateColors(12, restricted));
        // This copy grows with each checked color, so every pair is compared once and restricted
        // is left untouched.
        List<Color> others = new ArrayList<Color>(restricted);
        for (Color color : colors) {
            for (Color other : others)
                assertTrue(color + " near " + other, distance(color, other) >= 60);
            others.add(color);
        }
    }
}
