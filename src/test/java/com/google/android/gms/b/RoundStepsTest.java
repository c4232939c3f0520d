/*
 * Checks each of four functions that build a do_ from a dm. A seeded random value is set in every
 * int field of dm, and a second copy differs in one bit of one field. After a(null, null) runs on
 * both, the first copy must have changed. The two copies may then differ only in that one bit
 * position, in any field.
 */
package com.google.android.gms.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.Function;

import org.junit.Test;

public class RoundStepsTest {

    /**
     * Every declared field of dm is read and written through reflection as an int, and its index
     * in this array is the index used in the int arrays below.
     */
    private static final Field[] FIELDS = dm.class.getDeclaredFields();

    @SuppressWarnings("unchecked")
    private static final Function<dm, do_>[] ROUNDS = new Function[] {
        (Function<dm, do_>) dt::new, (Function<dm, do_>) du::new,
        (Function<dm, do_>) dv::new, (Function<dm, do_>) ea::new };

    private static int[] words(dm state) throws Exception {
        int[] values = new int[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++)
            values[i] = FIELDS[i].getInt(state);
        return values;
    }

    private static dm state(int[] values) throws Exception {
        dm state = new dm();
        for (int i = 0; i < FIELDS.length; i++)
            FIELDS[i].setInt(state, values[i]);
        return state;
    }

    @Test
    public void eachRoundChangesItsStateAndKeepsBitLanesApart() throws Exception {
        // A fixed seed makes the starting words, the lane and the field the same on every run.
        Random random = new Random(7);
        for (Function<dm, do_> round : ROUNDS) {
            int[] start = new int[FIELDS.length];
            for (int i = 0; i < start.length; i++)
                start[i] = random.nextInt();
            int lane = random.nextInt(32);
            int field = random.nextInt(FIELDS.length);
            int[] flipped = start.clone();
            // The two starting copies differ only in bit lane of one field.
            flipped[field] ^= 1 << lane;

            dm plain = state(start);
            dm other = state(flipped);
            round.apply(plain).a(null, null);
            round.apply(other).a(null, null);

            int[] after = words(plain);
            int[] afterFlipped = words(other);
            // Comparing the array texts checks that running the step changed at least one field.
            assertNotEquals(java.util.Arrays.toString(start), java.util.Arrays.toString(after));
            for (int i = 0; i < after.length; i++)
                assertEquals(FIELDS[i].getName(), 0, (after[i] ^ afterFlipped[i]) & ~(1 << lane));
        }
    }
}
