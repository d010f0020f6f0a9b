/*
 * Reads the message whitelist of the soebs_msgwhitelist entity through one shared helper. One
 * method returns the employee ids of the entries. The other passes the caller's fields and filters
 * straight to the query.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.constants.whitelist.WhiteListConstants;

/**
 * 消息白名单 db
 *
 */
public class WhiteListQueryService implements WhiteListConstants {

    // 消息白名单
    private static final HRBaseServiceHelper MSG_WHITELIST =
            new HRBaseServiceHelper("soebs_msgwhitelist");

    public List<Long> getWhiteListPerson() {
        // No filter array is passed, so the query is not narrowed to any subset of entries.
        DynamicObject[] dynamicObjects = MSG_WHITELIST.query("id,employee", null);
        // An entry without an employee yields 0L. The list therefore has one element per entry and
        // may contain 0.
        return Arrays.stream(dynamicObjects)
                .map(dynObj -> dynObj.getDynamicObject("employee") != null ? dynObj.getDynamicObject("employee").getLong("id") : 0L)
                .collect(Collectors.toList());
    }


    /**
     * 根据指定的字段、过滤条件查找对应的消息白名单
     * @param selectProperties 要查找的字段，多个字段用','隔开
     * @param qFilters 过滤条件
     * @return 消息白名单
     */
    public DynamicObject[] getWhiteListInfo(String selectProperties,QFilter[] qFilters){
        return MSG_WHITELIST.query(selectProperties,qFilters);
    }


}
