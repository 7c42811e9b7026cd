package com.valrovan.sdk.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesToolTest {
    @Test
    public void findsResourceByNameWithRJavaId() {
        ResourcesTool tool = new ResourcesTool(RuntimeEnvironment.getApplication());
        int id = tool.getString("lnfusion_update_cancel");
        assertEquals(com.valrovan.ahjxen.R.string.lnfusion_update_cancel, id);
        assertEquals("Cancel", tool.getResources().getString(id));
    }
}
