package kd.sihc.soebs.business.formservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.EntityStore;
import kd.sihc.soebs.business.application.service.cadre.CadreFileSnapDataBo;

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
        parameter.setCustomParam("cadre_file_snap_data", "{\"101\":[{\"id\":7},{\"id\":8}],\"102\":[]}");

        assertTrue(SoeBsMultiViewSnapHelper.isFileSnap(parameter));
        Map<String, List<CadreFileSnapDataBo>> data = SoeBsMultiViewSnapHelper.getFormParameterFileSnapData(parameter);
        assertEquals(2, data.get("101").size());
        assertTrue(data.get("102").isEmpty());
    }

    @Test
    void brokenSnapDataIsRethrownUnchecked() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParam("cadre_file_snap_data", "{\"101\":");
        assertThrows(RuntimeException.class, () -> SoeBsMultiViewSnapHelper.getFormParameterFileSnapData(parameter));
    }
}
