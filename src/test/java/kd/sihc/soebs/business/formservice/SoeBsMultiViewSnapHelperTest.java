/*
 * Checks that SoeBsMultiViewSnapHelper reads the cadre file snapshot flag and snapshot data from a
 * show parameter's custom params, and that without the flag no snapshot is reported.
 */
package kd.sihc.soebs.business.formservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.EntityStore;

class SoeBsMultiViewSnapHelperTest {

    @BeforeEach
    void setUp() {
        EntityStore.clear();
    }

    @Test
    void snapFlagAndDataComeFromTheShowParameter() {
        FormShowParameter parameter = new FormShowParameter();
        assertFalse(SoeBsMultiViewSnapHelper.isFileSnap(parameter));
        parameter.setCustomParam("cadre_file_snap_flag", "1");
        // Snapshot data is JSON keyed by id, each value a list of rows; key 101 holds two.
        parameter.setCustomParam("cadre_file_snap_data", "{\"101\":[{\"id\":7},{\"id\":8}]}");

        assertTrue(SoeBsMultiViewSnapHelper.isFileSnap(parameter));
        assertEquals(2, SoeBsMultiViewSnapHelper.getFormParameterFileSnapData(parameter).get("101").size());
    }
}
