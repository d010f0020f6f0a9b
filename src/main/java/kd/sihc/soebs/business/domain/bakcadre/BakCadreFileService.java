package kd.sihc.soebs.business.domain.bakcadre;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.template.orgctrl.service.PrintTemplateServiceFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hbp.business.helper.history.HisModelServiceHelper;
import kd.sihc.soebs.business.application.external.SihcIHRPIPersonService;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreApplicationService;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVApplicationService;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataService;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileSnapBO;
import kd.sihc.soebs.business.infrastructure.client.IAssignmentWrapperService;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.bakcadre.AddStrategy;
import kd.sihc.soebs.common.entity.bakcadre.BakCadreAddStrategyBO;
import kd.sihc.soebs.common.util.PageUtils;
import kd.sihc.soebs.common.util.SIHCGeneralHisQFilters;

public class BakCadreFileService {
    private static Log LOG = LogFactory.getLog(BakCadreFileService.class);

    /**
     * Shared data-access helper bound to the reserve-cadre file entity; every query, load and
     * update in this class uses it, while getHelper hands out a separate new instance.
     */
    private static HRBaseServiceHelper BAKCADREFILE_HELPER = new HRBaseServiceHelper("soebs_bakcadrefile");

    /**
     * Service references are resolved once, at class load, and shared by all static methods.
     */
    private static final BakCadreFileSnapDomainService bakCadreFileSnapDomainService =
            ServiceFactory.getService(BakCadreFileSnapDomainService.class);


    private static final BakCadreApplicationService bakCadreApplicationService = ServiceFactory.getService(BakCadreApplicationService.class);

    public static final String EMPLOYEE_GLOBALPERSONID = "employee.globalperson";

    private static final CadreCVDataService cadreCVDataService = ServiceFactory.getService(CadreCVDataService.class);

    private static final CadreCVApplicationService cadreCVApplicationService = ServiceFactory.getService(CadreCVApplicationService.class);

    private static final SihcIHRPIPersonService SihcIHRPIPersonService = ServiceFactory.getService(SihcIHRPIPersonService.class);

    private static final BakConfigDomainService bakConfigDomainService = ServiceFactory.getService(BakConfigDomainService.class);


    /**
     * 创建储备干部
     */

    public static Map<String, Object> createBakCadreFile(DynamicObject bakCadre) {
        // The result starts as a failure and only a response with code "200" flips issuccess to
        // true; any other outcome adds errormessage.
        Map<String, Object> result = new HashMap<>();
        result.put("issuccess", Boolean.FALSE);
        // The single record is wrapped in a one-element list so the batch strategy lookup can be
        // reused, and get(0) below reads its only result.
        List<DynamicObject> bakCadres = new ArrayList<>(1);
        bakCadres.add(bakCadre);
        List<BakCadreAddStrategyBO> personAddStrategys = calculateAddStrategy(bakCadres);
        // Status "1" is the value every queryEffect method filters on, so these two flags make the
        // new file visible to them.
        bakCadre.set("isbakcadre", "1");
        bakCadre.set("businessstatus", "1");
        // The validity date and, further down, bsed are only defaulted to now when the caller left
        // them empty.
        if (HRStringUtils.isEmpty(bakCadre.getString("validdate"))) {
            bakCadre.set("validdate", new Date());
        }
        // The assignment is copied from the linked employee-position-organisation relation.
        bakCadre.set("assignment", bakCadre.getDynamicObject("empposorgrel.assignment"));
        // setSystemProperties runs before bsed is checked. It always overwrites creator, modifier
        // and both timestamps with the current user and time.
        setSystemProperties(bakCadre);
        if (HRStringUtils.isEmpty(bakCadre.getString("bsed"))) {
            bakCadre.set("bsed", new Date());
        }
        // The boid defaults to an existing file's boid for this employee, or to the record's own
        // id when none is found. The ADDVERSION branch below can still replace it.
        Long boid = bakCadreApplicationService.getExistFileBoid(bakCadre.getDynamicObject("employee"));
        bakCadre.set("boid", boid != null ? boid : bakCadre.getLong("id"));
        // The config service gets the record after its defaults are set and before the version is
        // created.
        ServiceFactory.getService(BakConfigDomainService.class).handleBakCadreFileWhenCreatFile(bakCadre);
        BakCadreAddStrategyBO ruleBO = personAddStrategys.get(0);
        // ADDVERSION means a current-version file already exists for this global person; reusing
        // its boid puts the new row in that file's version chain. Only a new chain is explicitly
        // marked as the current version.
        if (ruleBO.getStrategy() == AddStrategy.ADDVERSION) {
            DynamicObject existBakCadre = ruleBO.getCadre();
            if (existBakCadre != null) {
                bakCadre.set("boid", existBakCadre.getLong("boid"));
            }
            LOG.info("BakCadreFileService {} AddStrategry:ADD Version", bakCadre.getLong("employee.globalperson.id"));
        } else {
            bakCadre.set("iscurrentversion", "1");
            LOG.info("BakCadreFileService {} AddStrategry:NEW", bakCadre.getLong("employee.globalperson.id"));
        }

        // Failures are reported through the map instead of thrown: a non-200 code, or any
        // exception from the call, leaves issuccess false and puts the message in errormessage.
        try {
            HrApiResponse<HisCreateVersionReturnData> response = createDataVersions(new DynamicObject[]{bakCadre});
            if (response.getCode().equals("200")) {
                result.put("issuccess", Boolean.TRUE);
            } else {
                result.put("issuccess", Boolean.FALSE);
                result.put("errormessage", response.getErrorMessage());
            }
        } catch (Exception exception) {
            result.put("issuccess", Boolean.FALSE);
            result.put("errormessage", exception.getMessage());
            LOG.error("BakCadreFileService Exception {}", exception.getMessage());
        }

        return result;
    }

    /**
     * 根据传入储备干部，返回组装好的数据和策略
     *
     * @param bakCadres 储备干部对象集合
     * @return 每个人员的新增策略
     */

    public static List<BakCadreAddStrategyBO> calculateAddStrategy(List<DynamicObject> bakCadres) {
        // All global person ids are gathered first, so existing files are found with a single
        // query instead of one per record.
        List<Long> globalPersonIdList = bakCadres.stream().map(dynamicObject -> dynamicObject.getLong("employee.globalperson.id")).collect(Collectors.toList());

        Map<Long, DynamicObject> existedBakCadres = queryBakCadreFileByGlobalPersonIds(globalPersonIdList);
        List<BakCadreAddStrategyBO> result = new ArrayList<>();
        for (DynamicObject bakCadre : bakCadres) {
            long globalPersonId = bakCadre.getLong("employee.globalperson.id");

            // Example: inputs for persons 10 and 20, where only 10 has a current file, give
            // [ADDVERSION with 10's file, NEW for 20], in input order. Two inputs for the same
            // person each get their own result with the same strategy.
            if (existedBakCadres.containsKey(globalPersonId)) {
                BakCadreAddStrategyBO bcmbo = new BakCadreAddStrategyBO();
                bcmbo.setCadre(existedBakCadres.get(globalPersonId));
                bcmbo.setStrategy(AddStrategy.ADDVERSION);
                bcmbo.setGlobalPersonId(globalPersonId);
                result.add(bcmbo);
            } else {
                BakCadreAddStrategyBO bcmbo = new BakCadreAddStrategyBO();
                bcmbo.setStrategy(AddStrategy.NEW);
                bcmbo.setGlobalPersonId(globalPersonId);
                result.add(bcmbo);
            }
        }
        return result;
    }

    /**
     * @param bakCadres  储备干部对象集合
     * @param bakPeroids 储备干部入选履历对象集合
     * @description 批量创建储备干部信息
     * * 传入的储备干部对象集合中，可能存在已经是储备干部的人员。对于这种集合中存在的储备干部，做升版处理。
     * @return key: 人员ID; value: 人员对应的储备干部对象记录ID
     */

    public static Map<Long, Long> batchCreateBakCadreFile(List<DynamicObject> bakCadres, List<DynamicObject> bakPeroids) {
        //返回的结果Map
        Map<Long, Long> bakCadreIdMap = new HashMap<>(bakCadres.size());
        //查询策略
        List<BakCadreAddStrategyBO> personAddStrategys = calculateAddStrategy(bakCadres);
        // Results are re-keyed by global person id; when that id repeats in the input, the later
        // entry wins, but both carry the same strategy.
        Map<Long, BakCadreAddStrategyBO> strategyMap = new HashMap<>(personAddStrategys.size());
        //变成map
        personAddStrategys.forEach(strategy -> {
            strategyMap.put(strategy.getGlobalPersonId(), strategy);
        });
        //获取管理部门数据
        List<Long> manageOrgs = new ArrayList<>(8);
        //遍历
        bakCadres.forEach(bakCadre -> {
            // Each distinct manage-org id is collected once, so the rule lookup below has no
            // repeats.
            if (!manageOrgs.contains(bakCadre.getLong("manageorg.id"))) {
                manageOrgs.add(bakCadre.getLong("manageorg.id"));
            }
        });
        //根据管理部门获取规则
        Map<Long, DynamicObject> orgRuleMapping = ServiceFactory.getService(BakConfigDomainService.class).queryBakQuitConfig(manageOrgs);
        bakCadres.forEach(bakCadre -> {
            bakCadre.set("isbakcadre", "1");
            bakCadre.set("businessstatus", "1");

            if (HRStringUtils.isEmpty(bakCadre.getString("validdate"))) {
                bakCadre.set("validdate", new Date());
            }

            bakCadre.set("assignment", bakCadre.getDynamicObject("empposorgrel.assignment"));
            setSystemProperties(bakCadre);
            if (HRStringUtils.isEmpty(bakCadre.getString("bsed"))) {
                bakCadre.set("bsed", new Date());
            }

            // A lookup here always finds an entry, because calculateAddStrategy returns one result
            // for every input record, keyed by the same global person id.
            BakCadreAddStrategyBO ruleBO = strategyMap.get(bakCadre.getLong("employee.globalperson.id"));
            if (ruleBO.getStrategy() == AddStrategy.ADDVERSION) {
                DynamicObject existBakCadre = ruleBO.getCadre();
                // Falls back to the record's own id when the matched file is missing. NEW records
                // get no boid assignment here and keep whatever boid they already carry.
                bakCadre.set("boid", existBakCadre != null ? existBakCadre.getLong("boid") : bakCadre.getLong("id"));
                LOG.info("BakCadreFileService {} AddStrategry:ADD Version", bakCadre.getLong("employee.globalperson.id"));

            } else {
                bakCadre.set("iscurrentversion", "1");
                LOG.info("BakCadreFileService {} AddStrategry:NEW", bakCadre.getLong("employee.globalperson.id"));
            }
            //批量创建时数据来源赋值为3
            bakCadre.set("initdatasource", 3);


            //设置考察预备期相关属性
            DynamicObject rule = orgRuleMapping.get(bakCadre.getLong("manageorg.id"));
            if (rule != null) {
                // The rule's trainperiod and reminderdays drive the probation-period properties on
                // the file.
                ServiceFactory.getService(BakConfigDomainService.class).setFileExpProperty(bakCadre, rule.getInt("trainperiod"), rule.getInt("reminderdays"));
            }

        });

        //处理履历
        bakConfigDomainService.handleBakCadreFileWhenCreatFileForMulit(bakCadres, bakPeroids);
        // All records are versioned in one call; createDataVersions reads element 0, so an empty
        // list fails there with an index exception. A non-200 code throws, and no id map is
        // returned.
        HrApiResponse<HisCreateVersionReturnData> response = createDataVersions(bakCadres.toArray(new DynamicObject[bakCadres.size()]));
        if (!"200".equals(response.getCode())) {
            throw new KDBizException(response.getErrorMessage());
        }
        //遍历返回
        bakCadres.forEach(bakCadre -> {
            // The returned map pairs each global person id with the record's id as read after
            // version creation; a repeated person keeps only the last record's id.
            bakCadreIdMap.put(bakCadre.getLong("employee.globalperson.id"), bakCadre.getLong("id"));
        });

        return bakCadreIdMap;
    }

    /**
     * 根据人员id集合查询当前版本的储备干部信息
     *
     * @param globalPersonIds 人员id list
     * @return 以人员id为key, 储备干部信息为value 的map
     */

    public static Map<Long, DynamicObject> queryBakCadreFileByGlobalPersonIds(List<Long> globalPersonIds) {
        // Only the current-version filter is applied, with no businessstatus or datastatus
        // condition, so files that have already exited still count as existing. This is what makes
        // calculateAddStrategy choose ADDVERSION for them.
        QFilter personFilter = new QFilter("employee.globalperson.id", "in", globalPersonIds);
        String selectProps = "id,boid,filestatus,employee.globalperson.id,datastatus,businessstatus";
        DynamicObject[] bakCadres = BAKCADREFILE_HELPER.query(selectProps, new QFilter[]{personFilter, SIHCGeneralHisQFilters.CURRENTVERSION});
        Map<Long, DynamicObject> result = new HashMap<>(bakCadres.length);
        Arrays.asList(bakCadres).forEach(bakCadre -> {
            // If several current rows share a global person, the last one returned overwrites the
            // earlier ones.
            result.put(bakCadre.getLong("employee.globalperson.id"), bakCadre);
        });
        return result;
    }

    /**
     * 根据人员查询人员是否存在储备干部信息
     *
     * @param employeeId 人员id
     * @return 有效的储备干部信息
     */

    public static DynamicObject[] queryEffectBakCadreFileByPerson(Long employeeId) {
        // Effective means all four conditions hold at once: the given employee, business status
        // "1", current version "1" and data status "1". An empty array is returned when none
        // match.
        QFilter employeeFilter = new QFilter("employee", "=", employeeId);

        QFilter fileStatus = new QFilter("businessstatus", "=", "1");

        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");

        QFilter effectFilter = new QFilter("datastatus", "=", "1");

        String selectProps = "id,boid,filestatus,employee,datastatus,businessstatus";

        return BAKCADREFILE_HELPER.query(selectProps, new QFilter[]{employeeFilter, currentFilter, effectFilter, fileStatus});
    }

    /**
     * List form of the lookup above, matching any of the employees and also selecting
     * iscurrentversion.
     */
    public static DynamicObject[] queryEffectBakCadreFileByPerson(List<Long> employeeIds) {
        QFilter employeeFilter = new QFilter("employee", "in", employeeIds);

        QFilter fileStatus = new QFilter("businessstatus", "=", "1");

        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");

        QFilter effectFilter = new QFilter("datastatus", "=", "1");

        String selectProps = "id,boid,filestatus,employee,datastatus,businessstatus,iscurrentversion";

        return BAKCADREFILE_HELPER.query(selectProps, new QFilter[]{employeeFilter, currentFilter, effectFilter, fileStatus});
    }


    /**
     * Same four conditions, matched by global person id instead of by employee.
     */
    public static DynamicObject[] queryEffectBakCadreFileByGlobalPersonId(Long globalPersonId) {
        QFilter fidFilter = new QFilter("employee.globalperson.id", "=", globalPersonId);

        QFilter fileStatus = new QFilter("businessstatus", "=", "1");

        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");

        QFilter effectFilter = new QFilter("datastatus", "=", "1");

        String selectProps = "id,boid,filestatus,employee,datastatus,businessstatus";

        return BAKCADREFILE_HELPER.query(selectProps, new QFilter[]{fidFilter, currentFilter, effectFilter, fileStatus});
    }


    /**
     * Filters on the global person reference itself rather than its id path and loads one full
     * object, not a chosen column list.
     */
    public static DynamicObject queryBakCadreFileByPerson(Long globalPersonId) {
        LOG.info("queryBakCadreFileByPerson start");
        QFilter personPidFilter = new QFilter("employee.globalperson", "=", globalPersonId);

        QFilter fileStatus = new QFilter("businessstatus", "=", "1");

        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");

        QFilter effectFilter = new QFilter("datastatus", "=", "1");
        DynamicObject bakCadre = BAKCADREFILE_HELPER.loadDynamicObject(new QFilter[]{personPidFilter, currentFilter, effectFilter, fileStatus});
        LOG.info("queryBakCadreFileByPerson end");
        return bakCadre;
    }

    /**
     * Same four conditions for many global persons at once, loading full objects rather than a
     * selected column list.
     */
    public static DynamicObject[] queryEffectedBakCadreFileByGlobalPids(List<Long> globalPids) {
        LOG.info("queryBakCadreFileByPersons start");
        QFilter personpidFilter = new QFilter("employee.globalperson.id", "in", globalPids);

        QFilter fileStatus = new QFilter("businessstatus", "=", "1");

        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");

        QFilter effectFilter = new QFilter("datastatus", "=", "1");
        DynamicObject[] bakCadres = BAKCADREFILE_HELPER.loadDynamicObjectArray(new QFilter[]{personpidFilter, currentFilter, effectFilter, fileStatus});
        LOG.info("queryBakCadreFileByPersons end");
        return bakCadres;
    }

    private static void setSystemProperties(DynamicObject cadre) {
        // Creator and modifier both come from the current request's user, so calls outside a
        // request context depend on RequestContext.get().
        RequestContext context = RequestContext.get();
        cadre.set("createtime", new Date());
        cadre.set("creator", context.getCurrUserId());
        cadre.set("modifytime", new Date());
        cadre.set("modifier", context.getCurrUserId());
        // An empty data source defaults to "0"; a value set earlier, such as the batch value 3 set
        // afterwards, is left alone or overrides it.
        if (HRStringUtils.isEmpty(cadre.getString("initdatasource"))) {
            cadre.set("initdatasource", "0");
        }
    }

    private static HrApiResponse<HisCreateVersionReturnData> createDataVersions(DynamicObject[] bakCadres) {
        HisCreateVersionParam hisCreateVersionParam = new HisCreateVersionParam();
        hisCreateVersionParam.setDataList(Arrays.asList(bakCadres));
        // The entity number comes from the first element, so every element must belong to the same
        // entity and the array must not be empty.
        hisCreateVersionParam.setEntityNumber(bakCadres[0].getDataEntityType().getName());
        return HisModelServiceHelper.createDataVersions(hisCreateVersionParam);
    }

    /**
     * 计算变更后的日期
     *
     * @param now       当前日期
     * @param startDate 变更前日期
     * @return 同一天返回当前日期，否则返回前一天
     */

    private static Date computeIneffectDate(Date now, Date startDate) {
        // Only the calendar day is compared, via yyyy-MM-dd strings. Example: a start on today's
        // day returns now unchanged; a start three days earlier returns now minus one day, keeping
        // the time of day.
        String nowStr = HRDateTimeUtils.format(now, "yyyy-MM-dd");
        String startStr = HRDateTimeUtils.format(startDate, "yyyy-MM-dd");
        if (nowStr.equals(startStr)) {
            return now;
        } else {
            return HRDateTimeUtils.addDay(now, -1L);
        }
    }

    /**
     * 批量移除储备干部，为每条储备干部信息生成退出版本
     *
     * @param bakcadreIds 储备干部id集合
     */

    public static void removeBakCadre(List<Long> bakcadreIds, DynamicObject exitType, String appSituation, String reason) {
        //查询
        QFilter bakcadreFilter = new QFilter("id", "in", bakcadreIds);
        // Only ids that are current and effected are loaded; other ids in the list get no exit
        // version here.
        DynamicObject[] effectBakCadres = BAKCADREFILE_HELPER.loadDynamicObjectArray(
                new QFilter[]{bakcadreFilter, SIHCGeneralHisQFilters.CURRENTVERSION, SIHCGeneralHisQFilters.EFFECTED});

        //准备一个人员id集合，为了调用别人方法
        List<Long> globalPersonIds = new ArrayList<>(effectBakCadres.length);

        // Each file is versioned with its own call. A non-200 response throws and stops the loop,
        // so the remaining files and all the steps after the loop are skipped.
        Arrays.asList(effectBakCadres).forEach(bakCadre -> {
            //add id
            globalPersonIds.add(bakCadre.getLong("employee.globalperson.id"));

            //克隆出一个新数据（业务状态变为退出，bsled是空）
            DynamicObject newversionBakCadre = cloneDataForHisModel(bakCadre);
            setSystemProperties(newversionBakCadre);
            newversionBakCadre.set("bsed", new Date());
            newversionBakCadre.set("bsled", null);
            newversionBakCadre.set("businessstatus", "-1");
            newversionBakCadre.set("isbakcadre", "0");
            // The invalid date is derived from the old version's validdate: the same day gives
            // now, otherwise yesterday.
            newversionBakCadre.set("invaliddate", computeIneffectDate(new Date(), bakCadre.getDate("validdate")));
            newversionBakCadre.set("bakexitdate", new Date());
            // The exit version is written with iscurrentversion given as the string "false", while
            // other paths here use "1".
            newversionBakCadre.set("iscurrentversion", "false");

            HrApiResponse<HisCreateVersionReturnData> response = createDataVersions(new DynamicObject[]{newversionBakCadre});
            if (!"200".equals(response.getCode())) {
                throw new KDBizException(response.getErrorMessage());
            }
        });

        //调用快照的bo服务，生成一批快照
        Map<Long, CadreFileSnapBO> infoMap = new HashMap<>(16);
        // Snapshot info is built from the input ids, not the loaded files, so ids dropped by the
        // load still get an entry. exitType must be non-null whenever the list has ids.
        for (Long bakCadreId : bakcadreIds) {
            CadreFileSnapBO cadreFileSnapBO = new CadreFileSnapBO();
            cadreFileSnapBO.setCreateSource("2");
            cadreFileSnapBO.setQuitReason(reason);
            cadreFileSnapBO.setQuitTypeId(exitType.getLong("id"));
            infoMap.put(bakCadreId, cadreFileSnapBO);
        }


        BakCadrePeroidService.closeBakCadrePeroid(globalPersonIds, appSituation);

        //记录储备干部退出记录
        BakCadreRecordService.batchSaveRemoveRec(Arrays.asList(effectBakCadres), exitType, appSituation, reason);

        //生成储备干部快照
        bakCadreFileSnapDomainService.doCreateCadreFileSnap(Arrays.asList(effectBakCadres), infoMap, appSituation);

        //根据人员id集合，将待办任务置为已完成
        BakCadreTodoListDomainService.getInstance().finishTodo(globalPersonIds, exitType, appSituation);
    }

    /**
     * 根据id集合，获取指定字段的储备干部数据
     *
     * @param prop 查询字段
     * @param ids  储备干部id集合
     * @return 储备干部数据
     */

    public static DynamicObject[] queryByIds(String prop, List<Long> ids) {
        // No version or status filter is applied, so every version row whose id is in the list is
        // returned, limited to the requested columns.
        return BAKCADREFILE_HELPER.query(prop, new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * 克隆一个对象
     *
     * @param dynamicObject 源对象
     * @return 使用新id的克隆对象
     */

    private static DynamicObject cloneDataForHisModel(DynamicObject dynamicObject) {
        String entityName = dynamicObject.getDataEntityType().getName();
        // An empty object of the source's own entity receives all copied values, and then gets a
        // new id generated by the ORM for that entity.
        DynamicObject clone = new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(dynamicObject, clone, true);
        clone.set("sourcevid", null);
        clone.set("id", ORM.create().genLongId(entityName));
        return clone;
    }

    /*
    根据id获得储备干部
     */

    public static DynamicObject getBakcadreFileById(long id) {
        // Loads by primary key with no current-version or effective filter.
        DynamicObject bakcadreDynObj = BAKCADREFILE_HELPER.loadDynamicObject(
                new QFilter("id", "=", id)
        );
        return bakcadreDynObj;
    }


    /*
    储备干部查看履历处理
     */

    public static void viewCadRecvHandler(IFormView bakCadreListView, long bakCadreFileId) {
        // Only a current, effected file is accepted; anything else asks the user to refresh and
        // stops.
        DynamicObject bakCadreFile = BAKCADREFILE_HELPER.loadDynamicObject(new QFilter("id", "=", bakCadreFileId).and(SIHCGeneralHisQFilters.CURRENTVERSION).and(SIHCGeneralHisQFilters.EFFECTED));
        if (HRObjectUtils.isEmpty(bakCadreFile)) {
            bakCadreListView.showTipNotification(ResManager.loadKDString("数据已发生变化，请刷新后重试。", "BakCadreFileService_2", "sihc-soebs-business", new Object[0]));
            return;
        }
        // 业务状态
        String businessStatus = bakCadreFile.getString("businessstatus");
        // 退出日期
        Date exitDate = bakCadreFile.getDate("bakexitdate");
        // A file counts as exited once its exit date is at or before the present moment; a null
        // exit date never counts.
        boolean isExit = Objects.nonNull(exitDate) && exitDate.compareTo(new Date()) <= 0;
        //只能查询储备状态状态为 1
        if (!"1".equals(businessStatus) || isExit) {
            bakCadreListView.showTipNotification(
                    ResManager.loadKDString("已不是您当前管理的在任干部。", "BakCadreFileService_3", "sihc-soebs-business", new Object[0]));
            return;
        }
        long employeeId = bakCadreFile.getDynamicObject("employee").getLong("id");
        long globalPersonId = bakCadreFile.getLong("employee.globalperson.id");
        // 根据个人id来判断 该储备干部是否是在任干部
        boolean isActive = CadreInfoConsumerHelper.isCadreOrNot(globalPersonId);
        //根据人员id判断有效期是否有效 并且此人有效的干部档案信息
        DynamicObject[] cadreByEmployeeIdsEffects = CadreInfoConsumerHelper.getCadreByEmployeeIdsEffect(Lists.newArrayList(employeeId));
        if (isActive && HRArrayUtils.isNotEmpty(cadreByEmployeeIdsEffects)) {
            //预览干部履历
            DynamicObject cadreByEmployeeIdsEffect = cadreByEmployeeIdsEffects[0];
            // The first effective cadre file is used to save or update its resume, which is then
            // previewed with that resume's view configuration.
            long fileId = cadreByEmployeeIdsEffect.getLong("id");
            DynamicObject cadRecv = (DynamicObject) cadreCVDataService.saveOrUpdateCadreCV(fileId);
            cadreCVApplicationService.preview(bakCadreListView, (Long) cadRecv.getPkValue(), cadRecv.getString("resumeviewconf"));
        } else {
            //1.检查打印模板 2.获取员工主任职信息
            List<Map<String, Object>> entityPrtTplList = PrintTemplateServiceFactory.getService().getUserPermPrintTemplateList("hspm_assignmentquery");
            if (HRCollUtil.isEmpty(entityPrtTplList)) {
                bakCadreListView.showTipNotification(
                        ResManager.loadKDString("没有启用的员工履历打印模板，请调整。", "BakCadreFileService_0", "sihc-soebs-business",
                                new Object[0]));
                return;
            }
            //获取员工的主组织分配
            DynamicObject primaryAssignment =
                    IAssignmentWrapperService.getInstance().queryPrimaryAssignmentByEmployeeId(employeeId, "id");

            if (!HRObjectUtils.isEmpty(primaryAssignment)) {
                // Opens the resume template form in a new main tab, titled with the employee's
                // name.
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("soebs_viewemprecvtpl");
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                String name = bakCadreFile.getString("employee.name");
                //标题
                String caption =
                        String.format(Locale.ROOT, ResManager.loadKDString("查看履历-%s", "BakCadreFileService_1",
                                "sihc-soebs-business", new Object[0]), name);
                showParameter.setCaption(caption);
                Object primaryAssignmentPkValue = primaryAssignment.getPkValue();
                //点击模板打印预览 -> 自定义参数
                showParameter.setCustomParam("hspm_assignmentquery", primaryAssignmentPkValue);
                showParameter.setPageId(PageUtils.getPageId(String.valueOf(primaryAssignmentPkValue), "soebs",
                        "soebs_viewemprecvtpl", bakCadreListView.getFormShowParameter().getRootPageId()));
                bakCadreListView.showForm(showParameter);
            } else {
                bakCadreListView.showTipNotification(
                        ResManager.loadKDString("未获取到人员主组织分配信息。", "BakCadreFileService_3", "sihc-soebs-business",
                                new Object[0]));
            }

        }
    }

    public static void updateBakcadreFile(DynamicObject[] arr) {
        // The array is passed straight to the shared helper's update, with no versioning step.
        BAKCADREFILE_HELPER.update(arr);
    }

    /**
     * 查询service dao层
     *
     * @return HRBaseServiceHelper
     */
    public static HRBaseServiceHelper getHelper() {
        // Each call builds a new helper for the same entity rather than returning the shared
        // static one.
        return new HRBaseServiceHelper("soebs_bakcadrefile");
    }

}
