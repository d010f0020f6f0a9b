/*
 * Generic query helpers that the wrapper implementations inherit; each builds a fresh
 * HRBaseServiceHelper for the entity name it is given and holds no state between calls. Lookups
 * filter on id. queryById adds current-version and data-status conditions. query, queryByIds and
 * queryDynamicObjectById fill in defaults for a missing select, missing filters or blank
 * properties.
 */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.infrastructure.client.IBaseWrapperService;
import kd.sihc.soebs.business.infrastructure.utils.QueryParam;

/**
 * 封装公用基础类
 */
public class BaseWrapperServiceImpl implements IBaseWrapperService {
    protected final static HRBaseServiceHelper HELPER_PERSONUSEREL = new HRBaseServiceHelper("hrpi_personuserrel");

    @Override
    public DynamicObject queryById(String meta, long id) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(meta);
        // Only the current version with datastatus '0' or '1' matches, so an id that points at a
        // non-current version is not found.
        QFilter hisFilter = (new QFilter("id", "=", id))
                .and("iscurrentversion", "=", "1")
                .and("datastatus","in", Arrays.asList(new String[]{"0","1"}));
        return helper.loadDynamicObject(hisFilter);
    }

    @Override
    public DynamicObject[] queryByIds(String meta, String select, List<Long> ids) {
        // Null or empty ids become an empty list, giving an id-in filter with no values instead of
        // a null argument; a blank select falls back to 'id'.
        if(HRObjectUtils.isEmpty(ids)){
            ids = new ArrayList<>();
        }
        if(HRObjectUtils.isEmpty(select)){
            select = "id";
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(meta);
        return helper.query(select, new QFilter[]{new QFilter("id", "in", ids)});
    }

    @Override
    public DynamicObject generateDynamicObject(String meta) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(meta);
        return helper.generateEmptyDynamicObject();
    }

    @Override
    public QFilter getCommonHistoryFilter() {
        // Shared filter on datastatus '1', initstatus '2' and iscurrentversion '1'.
        return (new QFilter("datastatus", "=", "1")
                .and("initstatus", "=", "2")
                .and("iscurrentversion", "=", "1"));
    }

    @Override
    public DynamicObject[] query(String entityName, QueryParam param) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        DynamicObject[] result = null;
        // param must not be null. A missing select and missing filters are written back into it,
        // defaulting to 'id' and to 'id is not null'; that filter matches every row, so an
        // unfiltered param loads the whole entity.
        if(HRObjectUtils.isEmpty(param.getSelect())){
            param.setSelect("id");
        }
        if(HRObjectUtils.isEmpty(param.getFilters())){
            param.setFilters(Collections.singletonList(new QFilter("id", "is not null", null)));
        }
        // The order-by overload is used only when an order is set.
        if(!HRObjectUtils.isEmpty(param.getOrderBy())){
            result = helper.query(param.getSelect(), param.getFilters().toArray(new QFilter[0]), param.getOrderBy());
        }else{
            result = helper.query(param.getSelect(), param.getFilters().toArray(new QFilter[0]));
        }
        return result;
    }

    @Override
    public DynamicObject queryDynamicObjectById(String meta, Long id, String properties) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(meta);
        QFilter idFilter = new QFilter("id", "=", id);
        if (HRStringUtils.isEmpty(properties)) {
            return helper.loadDynamicObject(idFilter);
        }
        return  helper.loadOne(properties, idFilter);
    }

    @Override
    public DynamicObject[] loadDynamicObjectArray(String meta, Object[] idArray) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(meta);
        return  helper.loadDynamicObjectArray(idArray);
    }
}
