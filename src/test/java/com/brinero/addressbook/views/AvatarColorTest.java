/*
 * Calls AvatarColor.getColorForContact 300 times, checking that every result is a colour resource
 * id and that more than one distinct colour comes back.
 */
package com.brinero.addressbook.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AvatarColorTest {
    @Test
    public void everyReturnedIdResolvesToAColourAndTheColoursVary() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < 300; i++) {
            int id = AvatarColor.getColorForContact();
            assertEquals("color", resources.getResourceTypeName(id));
            // Collects the resolved colour values rather than the ids, so two ids with the same
            // colour count once.
            colours.add(resources.getColor(id, null));
        }
        assertTrue(colours.size() > 1);
    }
}
