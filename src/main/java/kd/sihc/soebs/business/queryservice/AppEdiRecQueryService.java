/*
 * Query helpers for the soebs_appediform registration records, plus name and id lookups on related
 * base data (admin orgs, family relations, political status, sex, flok and diploma). Each method
 * builds QFilter conditions joined with and() and hands them to a shared HRBaseServiceHelper bound
 * to one entity. Most record queries narrow by datavertype "1" and by a resource code, where "0"
 * and "1" select different record sources. The class holds no state beyond its static helpers, so
 * calls can come in any order.
 */
package kd.sihc.soebs.business.queryservice;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;

public class AppEdiRecQueryService implements AppEdiFormConstants {
    /**
     * Main helper for the registration form entity; every record query in this class goes through
     * it.
     */
    private static final HRBaseServiceHelper HELPER = HRBaseServiceHelper.create("soebs_appediform");
    private static final HRBaseServiceHelper ADMORG_HELPER = new HRBaseServiceHelper("haos_adminorghrf7");
    private static final HRBaseServiceHelper FAMILYMEMBERREL_HELPER = new HRBaseServiceHelper("hbss_familymemberrel");
    private static final HRBaseServiceHelper POLITICALSTATUS_HELPER = new HRBaseServiceHelper("hbss_politicalstatus");
    private static final HRBaseServiceHelper HBSS_SEX_HELPER = new HRBaseServiceHelper("hbss_sex");
    private static final HRBaseServiceHelper HBSS_FLOK_HELPER = new HRBaseServiceHelper("hbss_flok");
    private static final HRBaseServiceHelper HBSS_DIPLOMA_HELPER = new HRBaseServiceHelper("hbss_diploma");

    /**
     * All four conditions must match. A record is found only when its person number, user name,
     * data version type and resource all equal the arguments.
     */
    public DynamicObject[] queryAppEdiRec(String name, String number,String dataVerType ,String resource) {
        QFilter filter = new QFilter("personnum", "=", number);
        filter.and(new QFilter("username", "=", name));
        filter.and(new QFilter("datavertype", "=", dataVerType));
        filter.and(new QFilter("resource", "=", resource));
        return HELPER.loadDynamicObjectArray(filter.toArray());
    }

    /**
     * 根据id查询干部信息登记表
     * AppEdi
     *
     * @param id 主键
     */
    public DynamicObject queryAppEdiRec(Object id) {
        QFilter filter = new QFilter("id", "=", id);
        return HELPER.loadDynamicObject(filter.toArray());
    }

    public DynamicObject[] queryAppEdiRecArr(List<Long> ids) {
        QFilter qFilter = new QFilter("id", "in", ids);
        return HELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    public DynamicObject[] queryAppEdiRecArrByCadre(List<Long> cadreIds){
        QFilter qFilter = new QFilter("cadrefileid","in",cadreIds);
       // Unlike the other loaders, this query reads only the id field, so the returned objects
       // carry nothing else.
       return HELPER.query("id", new QFilter[]{qFilter});
    }

    public DynamicObject generateEmptyDynamicObject() {
        return HELPER.generateEmptyDynamicObject();
    }

    public DynamicObject[] queryAppEdiRecByCadId(List<Long> cadId, String resource) {
        QFilter filter = new QFilter("cadrefileid", "in", cadId);
        filter.and(new QFilter("resource", "=", resource));
        // datavertype "1" restricts the result to the version type used by the other "current
        // record" queries here.
        filter.and(new QFilter("datavertype", "=", "1"));
        return HELPER.loadDynamicObjectArray(filter.toArray());
    }

    public List<DynamicObject> queryAdminOrgByIds(List<Long> ids) {
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1");
        qFilter.and(new QFilter("id", "in", ids));
        qFilter.and(new QFilter("datastatus", "=", "1"));
        DynamicObject[] longNumberDys = ADMORG_HELPER.queryOriginalArray("structlongnumber,id", qFilter.toArray());
        if (longNumberDys != null) {
            // Orgs are ordered by ascending length of structlongnumber, so shorter long numbers
            // come first. For example, lengths 4, 12 and 8 come out as 4, 8, 12.
            return Arrays.stream(longNumberDys).sorted(Comparator.comparing(s -> s.getString("structlongnumber").length(), Comparator.naturalOrder())).collect(Collectors.toList());
        }
        // Null is returned only when the helper yields no array; an empty array gives an empty
        // list.
        return null;
    }

    public DynamicObject[] queryAppEdiIsNotEdit(QFilter filter){
        // The caller's filter object receives the extra datavertype condition, so reusing it
        // afterwards carries that condition along.
        filter.and(new QFilter("datavertype","=", "1"));
        return HELPER.loadDynamicObjectArray(filter.toArray());
    }

    public DynamicObject queryAppSPB(Long globalPersonId,String resource, Long appRemId ) {
        QFilter qFilter = new QFilter("resource", "=", resource);
        qFilter.and(new QFilter("datavertype", "=","1" ));
        qFilter.and(new QFilter("employee.globalperson.id", "=", globalPersonId));
        // The bill id is added only for resource "1"; for any other resource, the person, resource
        // and version type alone pick the record.
        if (resource.equals("1")) {
            qFilter.and(new QFilter("billid", "=", appRemId));
        }
        return HELPER.loadDynamicObject(qFilter.toArray());
    }

    /**
     * 根据人员信息id 和职务信息id个人基本信息表
     * @param globalPersonId 人员信息id
     * @param curDataId 个人基本信息表id
     * @return DynamicObject[]AppEdi
     */
    public DynamicObject[] queryAppEdiCurPerInfo(long globalPersonId, long curDataId) {
        // Finds the person's other records, excluding curDataId, that have version type "1" and
        // data status "1".
        QFilter filter = new QFilter("employee.globalperson.id", "=", globalPersonId);
        filter.and(new QFilter("id", "!=", curDataId));
        filter.and(new QFilter("datavertype", "=", "1"));
        filter.and(new QFilter("datastatus", "=", "1"));
        QFilter resourceCadre = new QFilter("resource", "=", "0");
        QFilter resourceAppRem = new QFilter("resource", "=", "1");
        // Records with resource "0" match regardless of status. Records with resource "1" match
        // only when appremstatus is A or B, so a resource-"1" record in status C is left out.
        filter.and(resourceCadre.or(resourceAppRem.and(new QFilter("appremstatus", "in", Lists.newArrayList("A", "B")))));
        return HELPER.loadDynamicObjectArray(filter.toArray());
    }

    /**
     * Matches family-relation base data whose name is in the list, one query for all names.
     */
    public DynamicObject[] queryRelByName(List<String> nameList){
        QFilter qFilter = new QFilter("name", "in", nameList);
        return FAMILYMEMBERREL_HELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    public DynamicObject[] queryPolStsByName(List<String> nameList){
        QFilter qFilter = new QFilter("name", "in", nameList);
        return POLITICALSTATUS_HELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * Exact name lookups on the sex, flok and diploma entities, each returning a single object.
     */
    public DynamicObject queryGenderByName(String genderStr){
        QFilter qFilter = new QFilter("name", "=", genderStr);
        return HBSS_SEX_HELPER.loadDynamicObject(qFilter.toArray());
    }
    public DynamicObject queryNationByName(String nationStr){
        QFilter qFilter = new QFilter("name", "=", nationStr);
        return HBSS_FLOK_HELPER.loadDynamicObject(qFilter.toArray());
    }
    public DynamicObject queryHighEduByName(String highEduStr){
        QFilter qFilter = new QFilter("name", "=", highEduStr);
        return HBSS_DIPLOMA_HELPER.loadDynamicObject(qFilter.toArray());
    }

}
