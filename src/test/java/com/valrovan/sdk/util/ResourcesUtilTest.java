/*
 * Checks that ResourcesUtil finds a string by its name under the same id as the generated R class,
 * and that the id resolves through its Resources to the text Cancel.
 */
package com.valrovan.sdk.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesUtilTest {
    @Test
    public void findsResourceByNameWithRJavaId() {
        ResourcesUtil tool = new ResourcesUtil(RuntimeEnvironment.getApplication());
        int id = tool.getString("lnfusion_update_cancel");
        assertEquals(com.valrovan.ahjxen.R.string.lnfusion_update_cancel, id);
        assertEquals("Cancel", tool.getResources().getString(id));
    }
}
