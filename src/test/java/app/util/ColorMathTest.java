/*
 * Checks colour compositing in its simplest case: a fully opaque second colour replaces the first
 * entirely.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorMathTest {

    @Test
    public void anOpaqueSecondColorCoversTheFirst() {
        // Alpha 0xFF on the blue second colour leaves no weight for the red first colour, so the
        // result is exactly 0xFF0000FF.
        assertEquals(0xFF0000FF, ColorMath.compositeColors(0xFFFF0000, 0xFF0000FF));
    }
}
