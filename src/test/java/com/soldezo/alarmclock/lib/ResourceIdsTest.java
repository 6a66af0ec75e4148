/*
 * Compares the resource ids held in the hand-written *Ids classes with the ones aapt generates in
 * R. Each pair maps a pinned class to its R inner class. Every static field of the pinned class is
 * read by reflection and compared with the field of the same name in R. int[] values, as found in
 * styleable, are compared element by element. A count of checked fields at the end makes sure the
 * loop really visited the classes.
 */
package com.soldezo.alarmclock.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

/** The ids that aapt gives the resources are the ones the code holds in its *Ids classes. */
public class ResourceIdsTest {

    @Test
    public void generatedIdsEqualPinnedIds() throws Exception {
        Object[][] pairs = {
                {AttrResourceIds.class, R.attr.class}, {LayoutIds.class, R.layout.class},
                {AnimationIds.class, R.anim.class}, {XmlIds.class, R.xml.class}, {RawIds.class, R.raw.class},
                {StyleIds.class, R.style.class}, {StringResources.class, R.string.class},
                {ColorResourceIds.class, R.color.class}, {ViewIds.class, R.id.class},
                {DimenResourceIds.class, R.dimen.class}, {ArrayResourceIds.class, R.array.class},
                {DrawableRes.class, R.drawable.class}, {StyleableIds.class, R.styleable.class}};
        int checked = 0;
        for (Object[] pair : pairs) {
            Class<?> pinned = (Class<?>) pair[0];
            Class<?> generated = (Class<?>) pair[1];
            for (Field field : pinned.getDeclaredFields()) {
                // Instance fields, such as a this$0 reference, carry no id and are skipped.
                if (!Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // Pinned fields may be private; setAccessible lets get(null) read them.
                field.setAccessible(true);
                Object expected = field.get(null);
                // getField throws NoSuchFieldException if R has no field of that name, which fails
                // the test.
                Object actual = generated.getField(field.getName()).get(null);
                String name = pinned.getSimpleName() + "." + field.getName();
                // Styleable entries are arrays, and assertEquals would compare them by reference.
                if (expected instanceof int[]) {
                    assertArrayEquals(name, (int[]) expected, (int[]) actual);
                } else {
                    assertEquals(name, expected, actual);
                }
                checked++;
            }
        }
        // The count guards against the pairs or the pinned classes ending up empty, which would
        // make every loop pass trivially.
        assertTrue(checked > 1697);
    }
}
