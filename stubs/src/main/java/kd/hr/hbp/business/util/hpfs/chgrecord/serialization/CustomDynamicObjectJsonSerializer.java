package kd.hr.hbp.business.util.hpfs.chgrecord.serialization;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

/** Stand-in for the change-record serializer: a row as a JSON object (a reference as its id, entries as arrays); hands on to fastjson. */
public class CustomDynamicObjectJsonSerializer {
    public static String convertDynamicObjectToJson(DynamicObject row) {
        return JSON.toJSONString(HRDynamicObjectUtils.convertDynamicObjectToMap(row));
    }
}
