package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.metadata.clr.DataEntityType;

/** Stand-in for the platform's entity serializer: reads an object of the type's class from its JSON text (fastjson). */
public class DataEntitySerializer {
    public static Object deSerializerFromString(String text, DataEntityType type) {
        return JSON.parseObject(text, type.getJavaType());
    }
}
