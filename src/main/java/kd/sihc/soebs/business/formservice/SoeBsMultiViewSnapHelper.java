/*
 * Reads the cadre file snapshot settings that a caller put into a form's custom parameters: a flag
 * marking the form as a snapshot view, and JSON snapshot data that Jackson parses into lists of
 * CadreFileSnapDataBo keyed by string.
 */
package kd.sihc.soebs.business.formservice;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.sihc.soebs.business.application.service.cadre.CadreFileSnapDataBo;

import org.apache.commons.lang3.StringUtils;

public class SoeBsMultiViewSnapHelper {

    /**
     * Any non-empty flag value counts as a snapshot; a missing parameter reads as null and gives
     * false.
     */
    public static boolean isFileSnap(FormShowParameter curShowParameter) {
        String fileSnapFlag = (String) curShowParameter.getCustomParam("cadre_file_snap_flag");
        return StringUtils.isNotEmpty(fileSnapFlag);
    }


    public static Map<String, List<CadreFileSnapDataBo>> getFormParameterFileSnapData(FormShowParameter formShowParameter){
        String fileSnapDataStr = (String) formShowParameter.getCustomParam("cadre_file_snap_data");
        TypeReference<Map<String, List<CadreFileSnapDataBo>>> typeReference = new TypeReference<Map<String, List<CadreFileSnapDataBo>>>() {};
        try {
            // A parse failure is rethrown unchecked, so callers never receive a partial map.
            return new ObjectMapper().readValue(fileSnapDataStr, typeReference);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }


}
