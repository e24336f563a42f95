/*
 * Reverses a hover halfway through: after 50 ms of easing in, switching off continues from that
 * value with no jump, falls toward 0 and reaches exactly 0.
 */
package dev.e33.trellis.motion;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class HoverTest {

    @Test
    void aReversalEasesBackFromWhereItStood() {
        Hover hover = new Hover();
        hover.set(true, 0);
        float midway = hover.at(50_000_000L);
        assertTrue(midway > 0f && midway < 1f);
        hover.set(false, 50_000_000L);
        assertEquals(midway, hover.at(50_000_000L), "no jump");
        float back = hover.at(80_000_000L);
        assertTrue(back < midway && back > 0f);
        assertEquals(0f, hover.at(1_000_000_000L));
        assertEquals(0f, hover.value());
    }
}
