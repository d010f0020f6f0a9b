/*
 * Copies a person's HR records into snapshot tables tied to one record, dy. transData4Table reads
 * the mapping rows from "soebs_archsnapmapping" for the employee group and the assignment group.
 * For each mapping row, processMappingObjects loads the source records from the origin entity and
 * clones them into the objective entity with new ids and snapshot keys. Appoint and remove copies
 * get show flags from exeAppointRemoveRel. The copies are then saved, and attachments move from
 * each source record to its copy on a background thread. dy's id becomes cadresnapid on every
 * copy, and its employee fields drive the queries.
 */
package kd.sihc.soebs.business.application.tablemanage;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.net.URLDecoder;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.common.utils.AttachmentTransferUtils;
import kd.sihc.soebs.business.infrastructure.client.IAssignmentWrapperService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CadrefileDataTransHelper {

    private static final Logger logger = LoggerFactory.getLogger(CadrefileDataTransHelper.class);


    private static final String SYNC_DATA_FIELD_EMPLOYEE = "employee";
    private static final String SYNC_DATA_FIELD_ASSIGNMENT = "assignment";
    private static final String EMPLOYEE_ID_FIELD = "employee.id";
    private static final String EMPLOYEE_FIELD = "employee";
    private static final String ASSIGNMENT_ID_FIELD = "assignment.id";
    private static final String CADRE_SNAP_TYPE = "cadresnaptype";
    private static final String CADRE_SNAP_ID = "cadresnapid";

    private static final String SOURCE_ID = "sourceid";
    private static final String SOEBS_ARCHSNAPMAPPING = "soebs_archsnapmapping";
    private static final String SYNC_DATA_FIELD = "syncdatafield";
    private static final String ORIGIN_ENTITY_CODE = "originentitycode";
    private static final String OBJECTIVE_ENTITY_CODE = "objectiveentitycode";
    private static final String HRPI_ASSIGNMENT = "hrpi_assignment";
    private static final String HRPI_EMPLOYEE = "hrpi_employee";
    private static final String HRPI_TRIALPERIOD = "hrpi_trialperiod";
    private static final String IS_CURRENT_DATA = "iscurrentdata";

    /**
     * The attachment panel keys checked on every source record; each panel that has files is
     * copied under the same key on the copy.
     */
    private static final String[] attachKeys = new String[]{"attachmentpanelap_std", "attachmentpanelap_reg", "attachmentpanelap"};

    /**
     * type is stored on every copy as cadresnaptype. The employee mappings run before the
     * assignment mappings, and each group is processed on its own.
     */
    public void transData4Table(DynamicObject dy, int type) {

        HRBaseServiceHelper archSnapMappingHelper = new HRBaseServiceHelper(SOEBS_ARCHSNAPMAPPING);
        // Mapping rows are chosen by their syncdatafield value, so each group gets only its own
        // rows.
        DynamicObject[] employeeObjects = archSnapMappingHelper.loadDynamicObjectArray(new QFilter[]{new QFilter(SYNC_DATA_FIELD, "=", SYNC_DATA_FIELD_EMPLOYEE)});
        logger.info("employeeObjects size:{}", HRArrayUtils.isEmpty(employeeObjects)?0:employeeObjects.length);
        DynamicObject[] assignmentObjects = archSnapMappingHelper.loadDynamicObjectArray(new QFilter[]{new QFilter(SYNC_DATA_FIELD, "=", SYNC_DATA_FIELD_ASSIGNMENT)});
        logger.info("assignmentObjects size:{}", HRArrayUtils.isEmpty(assignmentObjects)?0:assignmentObjects.length);
        logger.info("start employee processMappingObjects");
        processMappingObjects(employeeObjects, dy, EMPLOYEE_ID_FIELD, EMPLOYEE_FIELD, type);
        logger.info("end employee processMappingObjects");
        logger.info("start assignment processMappingObjects");
        // The assignment group keys its queries on dy's assignment id, where the employee group
        // uses employee.id.
        processMappingObjects(assignmentObjects, dy, ASSIGNMENT_ID_FIELD, SYNC_DATA_FIELD_ASSIGNMENT, type);
        logger.info("end assignment processMappingObjects");
    }

    private void processMappingObjects(DynamicObject[] mappingObjects, DynamicObject dy, String idField, String syncDataField, int type) {
        // The primary assignment is looked up again for each group from dy's employee. When none
        // is found, mainassignment stays 0 and hrpi_assignment rows are queried with id 0.
        DynamicObject mainAssignment = IAssignmentWrapperService.getInstance().queryPrimaryAssignmentByEmployeeId(dy.getLong(EMPLOYEE_ID_FIELD), "id");
        long mainassignment = 0L;
        if (mainAssignment != null) {
            mainassignment = mainAssignment.getLong("id");
        }
        long id = dy.getLong(idField);
        long globalPersonId = dy.getLong("employee.globalperson.id");
        logger.info("mainassignment:{},id:{},globalPersonId:{}", mainassignment, id, globalPersonId);

        for (DynamicObject mappingObj : mappingObjects) {
            // Mapping rows with an empty sync data field are skipped.
            if (StringUtils.isEmpty(mappingObj.getString(SYNC_DATA_FIELD))) {
                continue;
            }
            String originEntityCode = mappingObj.getString(ORIGIN_ENTITY_CODE);
            HRBaseServiceHelper hrpiHelper = new HRBaseServiceHelper(originEntityCode);
            String objectiveEntityCode = mappingObj.getString(OBJECTIVE_ENTITY_CODE);
            HRBaseServiceHelper soebsHelper = new HRBaseServiceHelper(objectiveEntityCode);

            QFilter qFilter;
            // The origin entity decides the filter. Assignment origins match the primary
            // assignment id, and employee origins match the id from dy. The two relation entities
            // match every record of the global person. Any other origin matches syncDataField
            // against the id; for example, in the employee group with id 100, the filter is
            // employee = 100.
            if (HRPI_ASSIGNMENT.equals(originEntityCode)) {
                qFilter = new QFilter("id", "=", mainassignment);
            } else if (HRPI_EMPLOYEE.equals(originEntityCode)) {
                qFilter = new QFilter("id", "=", id);
            } else if ("hrpi_appointremoverel".equals(originEntityCode) || "hrpi_empposorgrel".equals(originEntityCode)) {
                qFilter = new QFilter("employee.globalperson.id", "=", globalPersonId);
            } else {
                qFilter = new QFilter(syncDataField, "=", id);
            }

            DynamicObject[] objects = hrpiHelper.loadDynamicObjectArray(qFilter.toArray());
            // For trial period origins with a primary assignment, the first result is replaced by
            // rows whose syncDataField equals the primary assignment id and whose iscurrentdata is
            // "1".
            if (0 != mainassignment && HRPI_TRIALPERIOD.equals(originEntityCode)) {
                objects = hrpiHelper.loadDynamicObjectArray(new QFilter(syncDataField, "=", mainassignment).and(IS_CURRENT_DATA, "=", "1").toArray());
            }


            logger.info("originEntityCode:{},objectiveEntityCode:{},objects size:{}", originEntityCode, objectiveEntityCode, HRArrayUtils.isEmpty(objects)?0:objects.length);
            List<DynamicObject> result = Lists.newArrayListWithExpectedSize(10);
            // Maps each source id to the new id of its copy; it is read only by the attachment
            // task after the save.
            Map<Long, Long> maps = Maps.newHashMapWithExpectedSize(16);
            for (DynamicObject object : objects) {
                DynamicObject newObject = soebsHelper.generateEmptyDynamicObject();
                HRDynamicObjectUtils.copy(object, newObject);
                // Each copy gets a fresh id, while sourceid keeps the source id so the copy can be
                // traced back to it; creator and modifier are set to the current user, and both
                // times to now.
                long longId = ID.genLongId();
                maps.put(object.getLong("id"), longId);
                newObject.set("id", longId);
                newObject.set(CADRE_SNAP_TYPE, type);
                newObject.set(CADRE_SNAP_ID, dy.getLong("id"));
                newObject.set(SOURCE_ID, object.getLong("id"));
                newObject.set("createtime", new Date());
                newObject.set("creator", RequestContext.get().getCurrUserId());
                newObject.set("modifytime", new Date());
                newObject.set("modifier", RequestContext.get().getCurrUserId());
                result.add(newObject);
            }

            String createSource = dy.getString("createsource");

            // Only copies whose target is soebs_appointremoverel are changed here; other targets
            // are saved as copied.
            afterAssembleSoebsData(result, originEntityCode, objectiveEntityCode, mainAssignment, id, createSource);

            logger.info("result size:{}", result.size());
            // When no source records matched, nothing is saved and no attachment task is started.
            if (!result.isEmpty()) {
                soebsHelper.save(result.toArray(new DynamicObject[0]));
                // Attachments are copied after the save, in a task run once on a thread pool, so
                // this method does not wait for the uploads.
                ThreadPools.executeOnce("handleAttachment", () -> {
                    for (Map.Entry<Long, Long> entry : maps.entrySet()) {
                        attachmentTransfer(originEntityCode, objectiveEntityCode, entry.getKey(), entry.getValue());
                    }
                });
            }
        }
    }

    private void afterAssembleSoebsData(List<DynamicObject> result, String originEntityCode, String objectiveEntityCode, DynamicObject mainAssignment, long id, String createSource) {
        if (HRStringUtils.equals(objectiveEntityCode, "soebs_appointremoverel")) {
            exeAppointRemoveRel(result, createSource);
        }
    }

    /**
     * Sets show to "1" on copies in two steps. First it marks rows whose post state class id is
     * 1010 and whose appointtypestatus is "1". Among the other rows it finds the latest end date,
     * leaving out null and the system max date, and marks every row ending on that date. For
     * example, with unmarked end dates A before B plus one system max date, only the row ending on
     * B is marked.
     */
    private void exeAppointRemoveRel(List<DynamicObject> appointRemoveRels, String createSource) {
        if (HRCollUtil.isEmpty(appointRemoveRels)) {
            return;
        }
        List<Long> relIds = appointRemoveRels.stream().map(rel -> rel.getLong("id")).collect(Collectors.toList());
        logger.info("exeAppointRemoveRel appointRemoveRel ids is {}, createSource = {}", relIds, createSource);
        List<Long> isMarkRels = Lists.newArrayListWithExpectedSize(appointRemoveRels.size());
        for (DynamicObject appointRemoveRel : appointRemoveRels) {
            long posStStateClsId = appointRemoveRel.getLong("posstatus.poststatecls.id");
            String appointTypeStatus = appointRemoveRel.getString("appointtypestatus");
            if (posStStateClsId == Long.parseLong("1010") && ("1".equals(appointTypeStatus))) {
                appointRemoveRel.set("show", "1");
                isMarkRels.add(appointRemoveRel.getLong("id"));
            }
        }

        // If every unmarked row has a null or system max end date, no more rows are marked.
        Optional<Date> hasMaxDate = appointRemoveRels.stream().filter(rel -> !isMarkRels.contains(rel.getLong("id")))
                .map(rel -> rel.getDate("enddate"))
                .filter(endDate1 -> endDate1 != null && !HRDateTimeUtils.getSysMaxDate().equals(endDate1))
                .max(Comparator.naturalOrder());
        logger.info("exeAppointRemoveRel multi appRems hasMaxDate is {}", hasMaxDate.isPresent());
        if (hasMaxDate.isPresent()) {
            Date maxDate = hasMaxDate.get();
            logger.info("exeAppointRemoveRel multi appRems maxDate is {}", maxDate);
            for (DynamicObject appointRemoveRel : appointRemoveRels) {
                if (isMarkRels.contains(appointRemoveRel.getLong("id"))) {
                    continue;
                }
                Date endDate = appointRemoveRel.getDate("enddate");
                if (endDate != null && endDate.compareTo(maxDate) == 0) {
                    appointRemoveRel.set("show", "1");
                }
            }
        }
    }


    /**
     * For each panel key, reads the source record's attachments and uploads any found to the
     * target record under the same key.
     */
    public static void attachmentTransfer(String fromFormId, String toFormId, Long formPkId, Long toPkId) {
        for (String attachKey : attachKeys) {
            List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(fromFormId, formPkId, attachKey);
            if (!attachments.isEmpty()) {
                attachmentTransfer(toFormId, toPkId, attachKey, attachments);
            }
        }
    }

    /**
     * Before upload, each attachment's lastModified is cleared, and its url is URL-decoded as
     * UTF-8 and reduced to a path. If this fails for an entry, the error is logged and the entry
     * is uploaded with the values it holds at that point. All entries go up in one call.
     */
    public static void attachmentTransfer(String formId, Long pkId, String attachKey, List<Map<String, Object>> attachmentData) {
        for (Map<String, Object> attachmentDatum : attachmentData) {
            try {
                attachmentDatum.put("lastModified", null);
                attachmentDatum.put("url", AttachmentTransferUtils.getPathfromDownloadUrl(URLDecoder.decode(String.valueOf(attachmentDatum.get("url")), "UTF-8")));
            } catch (Exception e) {
                logger.error("InvestigationRecordEdit.attachmentData:", e);
            }
        }
        AttachmentServiceHelper.upload(formId, pkId, attachKey, attachmentData);
    }

}
