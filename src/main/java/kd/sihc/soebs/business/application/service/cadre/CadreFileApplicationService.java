package kd.sihc.soebs.business.application.service.cadre;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.application.external.SihcHRCSDataPermissionService;
import kd.sihc.soebs.business.application.service.apprem.AppRemApplicationService;
import kd.sihc.soebs.business.application.service.sort.SortApplicationService;
import kd.sihc.soebs.business.domain.approvalform.AppEdiFormDomainService;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileDomainService;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileSnapBO;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileSnapDomainService;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreTodoListDomainServiceImpl;
import kd.sihc.soebs.business.message.apiconsumer.CadreInfoCadmAppConsumer;
import kd.sihc.soebs.business.message.apiconsumer.CadreInfoCadmAppRemConsumer;
import kd.sihc.soebs.business.message.apiconsumer.CadreInfoCadmAppRemEffectConsumer;
import kd.sihc.soebs.business.message.apiconsumer.CadreInfoCadmRemConsumer;
import kd.sihc.soebs.business.message.apiconsumer.CadreInfoHomConsumer;
import kd.sihc.soebs.business.message.apiconsumer.CadreInfoQuitConsumer;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.cadre.CadreFileAuthStatusDto;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class CadreFileApplicationService {

  private static final Log log = LogFactory.getLog(CadreFileApplicationService.class);

  // 排序规则服务
  private final SortApplicationService sortAppService;

  // 干部档案领域服务
  private final CadreFileDomainService cadreFileDomainService;

  // 筛入筛出干部待办领域服务
  private final CadreTodoListDomainServiceImpl todoListDomainService;

  /**
   * Used only by matchDataRule to evaluate data permission rules for the current user.
   */
  private final SihcHRCSDataPermissionService permissionService;

  /**
   * Used only by quitCadreFileHr to end appointment/removal records and cadre post records.
   */
  private final AppRemApplicationService appRemApplicationService;

  //干部档案快照领域服务
  private final CadreFileSnapDomainService fileSnapDomainService;

  public CadreFileApplicationService() {
    this.sortAppService = ServiceFactory.getService(SortApplicationService.class);
    this.cadreFileDomainService = ServiceFactory.getService(CadreFileDomainServiceImpl.class);
    this.todoListDomainService = ServiceFactory.getService(CadreTodoListDomainServiceImpl.class);
    this.permissionService = ServiceFactory.getService(SihcHRCSDataPermissionService.class);
    this.appRemApplicationService = ServiceFactory.getService(AppRemApplicationService.class);
    this.fileSnapDomainService = ServiceFactory.getService(CadreFileSnapDomainService.class);
  }

  /**
   * 排序用户编码 根据排序规则 【干部档案排序】、【干部档案快照排序】
   */
  public void sortByRuleConfig() {
    // 干部档案排序
    sortCadreFile();
    // 干部档案快照排序
    sortCadreSnapFile();
  }

  /**
   * 干部档案排序
   */
  public void sortCadreFile() {
    // Passing null is harmless because the overload replaces its parameter with the sort result
    // before using it.
    sortCadreFile(null);
  }

  /**
   * 根据排序规则 排序用户编号，入参不参与排序
   */
  public void sortCadreFile(List<DynamicObject> updateSortNumObjs) {
    log.info("CadreFileApplicationService.sortCadreFile");
    // The domain filter limits which cadre files take part in the ranking; the list returned by
    // sortByRuleConf, not the caller's argument, is what gets written back.
    List<QFilter> dataFilter = CadreFileDomainService.getDataFilter();
    //  根据配置，排序用户编号
    updateSortNumObjs = sortAppService
        .sortByRuleConf("soebs_cadrefile", "soebs_cadrefile",
            dataFilter, "usersortnum,sourcevid", true);
    // 更新
    cadreFileDomainService.updateCadreFileSortNumByHisService(updateSortNumObjs);
  }

  /**
   * 根据排序规则 排序用户编号，入参档案不参与排序，并发送MQ消息
   */
  public void sortCadreFileSendMsg(List<DynamicObject> updateSortNumObjs,
      List<Long> globalpersonIds) {
    // Same ranking and update as sortCadreFile, including the log text; the "createCadreFile" MQ
    // message for the given person ids is sent only after the sort numbers have been updated.
    log.info("CadreFileApplicationService.sortCadreFile");
    List<QFilter> dataFilter = CadreFileDomainService.getDataFilter();
    //  根据配置，排序用户编号
    updateSortNumObjs = sortAppService
        .sortByRuleConf("soebs_cadrefile", "soebs_cadrefile",
            dataFilter, "usersortnum,sourcevid", true);
    // 更新
    cadreFileDomainService.updateCadreFileSortNumByHisService(updateSortNumObjs);
    //发送MQ消息
    CadreInfoConsumerHelper.sendMQMsg("createCadreFile", globalpersonIds);
  }


  /**
   * 干部档案快照排序
   */
  public void sortCadreSnapFile() {
    // The array of latest snapshots is wrapped in a mutable list; if it is empty, the overload
    // returns without sorting.
    DynamicObject[] dynamicObjects = fileSnapDomainService.queryLatestList();
    sortCadreSnapFile(Lists.newArrayList(dynamicObjects));
  }

  /**
   * 排序 干部档案快照
   */
  public void sortCadreSnapFile(List<DynamicObject> cadreFileSnapList) {
    log.info("CadreFileApplicationService.sortCadreSnapFile");
    // A null or empty list means there is nothing to rank, so no query or update is made.
    if (CollectionUtils.isEmpty(cadreFileSnapList)) {
      return;
    }
    // 并集干部管理机构id
    QFilter groupDataFilter =
        SortApplicationService.DEFAULT_FILTER_FUN.apply("manageorg.id",
            cadreFileSnapList.toArray(new DynamicObject[0]));
    // 最新数据
    QFilter latestVerFilter = new QFilter("latestver", "=", "1");
    // The ranking covers every latest-version snapshot ("latestver" = "1") in the management
    // organisations of the given snapshots, not only the snapshots passed in; it uses the cadre
    // file rule key and sorts by "usersortnum" alone.
    List<QFilter> filters = Lists.newArrayList(groupDataFilter, latestVerFilter);
    //  根据配置，排序用户编号
    List<DynamicObject> objs = sortAppService
        .sortByRuleConf("soebs_cadrefilesnap", "soebs_cadrefile",
            filters, "usersortnum", false);
    //  更新
    fileSnapDomainService.update(objs);
  }

  /**
   * 根据规则的排序结果，更新档案排序数值
   *
   * @param userRuleSortNumMap 规则排序结果 key-id value-排序值
   */
  public void updateUserSortNum(Map<Long, Integer> userRuleSortNumMap) {
    // Keys are cadre file ids and values the rule-computed sort numbers; the write is delegated to
    // the domain service.
    cadreFileDomainService.updateUserSortNum(userRuleSortNumMap);
  }

  /**
   * 提供给干部履历接口调用
   *
   * @param affairsId         干部信息的事务id
   * @param eventSource       事件来源
   * @param isChangeCadreInfo 是否更改干部信息
   * @param perInfo           人员信息
   * @return 处理结果
   */
  public CadreMsgRes cadmAppRemCadreConsumerApi(Long affairsId, String eventSource,
      boolean isChangeCadreInfo, Map<String, Long> perInfo) {
    // If eventSource matches no branch, this default result is returned unchanged; eventSource
    // must be non-null because equals is called on it.
    CadreMsgRes res = new CadreMsgRes();
    log.info("cadmAppRemCadreConsumerApi eventSource is : {} start", eventSource);
    // Codes "10", "6"/"7" and "8"/"9" go to the domain service, and the code it receives can
    // differ from the incoming one: "10" is sent as "3", "7" is sent as "6", and "8" and "9" are
    // passed through unchanged.
    if (eventSource.equals("10")) {
      res = cadreFileDomainService
          .cadmAppRemCadreConsumerApi("3", isChangeCadreInfo, perInfo);
    } else if (eventSource.equals("6") || eventSource.equals("7")) {
      res = cadreFileDomainService
          .cadmAppRemCadreConsumerApi("6", isChangeCadreInfo, perInfo);
    } else if (eventSource.equals("8") || eventSource.equals("9")) {
      res = cadreFileDomainService
          .cadmAppRemCadreConsumerApi(eventSource, isChangeCadreInfo, perInfo);
    } else if (eventSource.equals("2")) {
      res = CadreInfoCadmAppConsumer.cadmAppConsumer(isChangeCadreInfo, perInfo);
    } else if (eventSource.equals("3")) {
      res = CadreInfoCadmAppRemConsumer.cadmAppRemConsumer(isChangeCadreInfo, perInfo);
    } else if (eventSource.equals("4")) {
      res = CadreInfoCadmRemConsumer.cadmRemConsumer(isChangeCadreInfo, perInfo);
    } else if (eventSource.equals("1")) {
      // Sources "1" and "5" use only perInfo; isChangeCadreInfo is ignored for them.
      res = CadreInfoHomConsumer.homConsumer(perInfo);
    } else if (eventSource.equals("5")) {
      res = CadreInfoQuitConsumer.quitConsumer(perInfo);
    } else if (eventSource.equals("11")) {
      res =  CadreInfoCadmAppRemEffectConsumer.cadmAppRemEffectConsumer(isChangeCadreInfo, perInfo);
    }
    log.info("cadmAppRemCadreConsumerApi eventSource is : {} end", eventSource);
    return res;
  }

  /**
   * 创建并排序快照并且更新最新快照
   *
   * @param cadreFileList      档案
   * @param cadreFileSnapBOMap 快照创建参数
   */
  public void createCadreFileSnap(List<DynamicObject> cadreFileList,
      Map<Long, CadreFileSnapBO> cadreFileSnapBOMap) {
    log.info("CadreFileApplicationService.createCadreFileSnap#cadreFileSnapBOMap: {}",
        cadreFileSnapBOMap);
    // The work is delegated to the public createCadreFileSnapThread, which runs on the caller's
    // thread.
    createCadreFileSnapThread(cadreFileList, cadreFileSnapBOMap);
  }

  /**
   * Snapshots must exist before they can be ranked, and the latest flag is updated last, after the
   * new snapshots have their sort numbers.
   */
  public void createCadreFileSnapThread(List<DynamicObject> cadreFileList,
      Map<Long, CadreFileSnapBO> cadreFileSnapBOMap) {
    //1.创建快照，批量保存
    DynamicObject[] cadreFileSnap = fileSnapDomainService
        .doCreateCadreFileSnap(cadreFileList, cadreFileSnapBOMap);
    //2.排序快照
    sortCadreSnapFile(Lists.newArrayList(cadreFileSnap));
    //3.更新最新快照
    // 文件快照与管理机构key value
    Map<Long, Long> cadreFileOrgMap = Maps.newHashMapWithExpectedSize(cadreFileSnapBOMap.size());
    for (Map.Entry<Long, CadreFileSnapBO> entry : cadreFileSnapBOMap.entrySet()) {
      // Each snapshot-parameter key is paired with the new management org id carried by its BO,
      // which forms the id-to-org map the latest-version update expects.
      cadreFileOrgMap.put(entry.getKey(), entry.getValue().getNewManagerOrgId());
    }
    fileSnapDomainService.updateCadreFileSnapLatestVerByIdOrgMap(cadreFileOrgMap);
  }

  /**
   * 根据新干部档案bo生成的快照，更新快照最新版本标志
   *
   * @param cadreFileList 入参
   */
  public void updateCadreFileSnapLatestVerByNewFiles(List<DynamicObject> cadreFileList) {
    // Builds a boid-to-management-org map; if two files share a boid, the first one is kept. The
    // org field may hold a loaded object or a raw id, so both forms are read. A null org value
    // makes Collectors.toMap throw a NullPointerException.
    Map<Long, Long> cadreFileOrgMap = cadreFileList.stream().collect(
        Collectors.toMap(obj -> obj.getLong("boid"),
            obj -> {
              // 管理机构可能是DynamicObject，也可能是Long
              Object manageOrg = obj.get("manageorg");
              if (manageOrg instanceof DynamicObject) {
                return obj.getLong("manageorg.id");
              } else {
                return (Long) manageOrg;
              }
            }, (k1, k2) -> k1));
    // 文件快照与管理机构key value
    log.info("updateCadreFileSnapLatestVerByNewFiles#cadreFileOrgMap: {}", cadreFileOrgMap);
    fileSnapDomainService.updateCadreFileSnapLatestVerByIdOrgMap(cadreFileOrgMap);
  }

  /**
   * 匹配数据规则，返回无权看规则数据，true有权，false无权
   */
  public Map<Object, Boolean> matchDataRule(List<Long> cadreFileIds, String checkRightAppId) {
    // Permissions are checked for the user of the current request context.
    long userId = RequestContext.get().getCurrUserId();
    // The parameter order is fixed by the permission service: user id, app id, cadre file entity,
    // a fixed permission item code, an id-in filter over the given files, and an empty extra map.
    Object[] permParams =
        {
            userId,
            checkRightAppId,
            "soebs_cadrefile",
            "47150e89000000ac",
            new QFilter[]{new QFilter("id", "in", cadreFileIds)},
            Collections.emptyMap()};
    // The result is keyed by cadre file id; true means the user may see the file and false means
    // they may not.
    return permissionService.matchDataRule(permParams);
  }

  /**
   * 干部离任
   *
   * @param cadreFileObjArr 干部档案对象
   */
  public void quitCadreFile(DynamicObject[] cadreFileObjArr, Map<Long, Map<String, Object>> quitInfoMap) {
    // The file's own quit steps run before the appointment records are ended, and
    // establishment-form sync runs last. Any exception is logged here and rethrown unchanged.
    try {
      // 干部档案本身做离任操作
      quitCadreFileSelf(cadreFileObjArr, quitInfoMap);
      //结束跟当前任免信息相关的任职和任免记录
      endCadreAndAppRem(cadreFileObjArr, quitInfoMap);
      //干部档案来源于编制则同步编制
      AppEdiFormDomainService appEdiFormService = new AppEdiFormDomainService();
      // A new form domain service is created for each call rather than taken from ServiceFactory.
      appEdiFormService.quitCadreFileSetEdiFormStatus(cadreFileObjArr);
    } catch (Exception exception) {
      log.error("CadreFileApplicationService.quitCadreFile error", exception);
      throw exception;
    }
  }

  /**
   * 结束跟当前任免信息相关的任职和任免记录
   *
   * @param cadreFileObjArr 入参
   * @param quitInfoMap     入参
   */
  private void endCadreAndAppRem(DynamicObject[] cadreFileObjArr,
      Map<Long, Map<String, Object>> quitInfoMap) {
    // 取出职务信息离任字段
    Map<Long, Date> quitMap = getQuitInfoMap(cadreFileObjArr, quitInfoMap);
    // The map passed on is keyed by global person id, not by cadre file id.
    log.info("quitCadreFile_quitMap: {}", quitMap);
    try {
      // 结束职务相关信息
      this.quitCadreFileHr(cadreFileObjArr, quitMap);
      log.info("CadreFileApplicationService.quitCadreFileHr end");
    } catch (Exception exception) {
      throw exception;
    }
  }

  /**
   * 取出职务信息 离任日期字段
   *
   * @param cadreFileObjArr 需离任的干部
   * @param quitInfoMap     离任信息 包括 离任原因、离任类型、离任日期
   * @return <人员ID, 离任日期>
   */
  private Map<Long, Date> getQuitInfoMap(DynamicObject[] cadreFileObjArr,
      Map<Long, Map<String, Object>> quitInfoMap) {
    // <档案id-人员id>
    Map<Long, Long> cadreFileEmpMap =
        Arrays.stream(cadreFileObjArr)
            .collect(
                Collectors.toMap(
                    obj -> obj.getLong("id"),
                    obj ->
                        obj.getLong("employee.globalperson.id"),
                    (k1, k2) -> k1));
    // Entries whose "enddate" is empty are dropped; the value must be epoch milliseconds as a
    // Long, or the cast throws a ClassCastException.
    Map<Long, Date> cadreFileDateMap =
        quitInfoMap.entrySet().stream()
            .filter(entry -> !HRObjectUtils.isEmpty(entry.getValue().get("enddate")))
            .collect(
                HashMap::new,
                (m, v) -> {
                  m.put(v.getKey(), new Date((Long) v.getValue().get("enddate")));
                },
                HashMap::putAll);
    Map<Long, Date> quitMap = Maps.newHashMapWithExpectedSize(cadreFileDateMap.size());
    // Re-keys the end dates from file id to person id. For example, files {101→person 9,
    // 102→person 9} with quit info {101: enddate t1, 102: enddate t2} give {9: t1 or t2},
    // whichever is iterated last. A file id that is missing from the array becomes a null key.
    for (Map.Entry<Long, Date> cadreFileDateMapEntry : cadreFileDateMap.entrySet()) {
      quitMap.put(cadreFileEmpMap.get(cadreFileDateMapEntry.getKey()),
          cadreFileDateMapEntry.getValue());
    }
    return quitMap;
  }

  /**
   * 结束跟当前任免信息相关的任职和任免记录
   *
   * @param cadreFileObjArr 入参
   * @param pidQuitDateMap  入参
   */
  public void quitCadreFileHr(DynamicObject[] cadreFileObjArr, Map<Long, Date> pidQuitDateMap) {
    // 处理任免生效记录
    appRemApplicationService.disableAppointRemoveRelByEmpCadre(cadreFileObjArr, pidQuitDateMap);

    // 如果干部离任 时，无离任相关信息，无需处理
    if (MapUtils.isEmpty(pidQuitDateMap)) {
      // With no end dates, only the effective-record step above has run; application forms and
      // post records are left unchanged.
      log.info("quitCadreFile_quitMap empty, no handle");
      return;
    }
    // 处理任免申请单信息
    appRemApplicationService.disableAppointRemoveRel(pidQuitDateMap);
    // 处理任职生效记录
    appRemApplicationService.disableEmpCadre(pidQuitDateMap);
  }

  /**
   * 1、干部待办：更新筛出 2、创建离任快照 3、干部档案本身：更新干部档案(拔出标识) 4、发送MQ消息
   *
   * @param cadreFileObjArr 需要离任的干部档案
   * @param quitInfoMap     离任信息<key:干部档案ID,离任相关字段>
   */
  public void quitCadreFileSelf(DynamicObject[] cadreFileObjArr,
      Map<Long, Map<String, Object>> quitInfoMap) {
    // 取出人员ID列表
    List<Long> globalPersonIdList =
        Arrays.stream(cadreFileObjArr)
            .map(obj -> obj.getLong("employee.globalperson.id"))
            .collect(Collectors.toList());
    // 更新筛出干部待办
    todoListDomainService.finishQuitTodo(globalPersonIdList);
    // 更新失效离任干部待办
    todoListDomainService.invalidTodo(globalPersonIdList);

    // One snapshot parameter is built per quit entry and keyed by file id; snapshots are created
    // before the files are marked quit.
    Map<Long, CadreFileSnapBO> cadreFileSnapBOMap = getCadreFileSnapBOMap(quitInfoMap);
    // 离任改动档案的快照信息
    createCadreFileSnap(Lists.newArrayList(cadreFileObjArr), cadreFileSnapBOMap);
    // 更新干部档案状态（拔出标识）
    cadreFileDomainService.doQuitCadreFile(cadreFileObjArr);

    // 发送MQ消息
    log.info("CadreFileApplicationService quit cadreFiles sentMQMsg start globalPersonIdList is: {}", globalPersonIdList);
    // The message lists every quitting person, including those without an end date, and is sent
    // only after the file status update.
    CadreInfoConsumerHelper.sendMQMsg("quitCadreFile", globalPersonIdList);
    log.info("CadreFileApplicationService quit cadreFiles sentMQMsg end");
  }

  /**
   * 根据离任的<档案ID<离任信息>>，构建干部档案快照更新入参
   *
   * @param quitInfoMap 离任信息
   * @return 干部档案快照更新入参
   */
  private Map<Long, CadreFileSnapBO> getCadreFileSnapBOMap(Map<Long, Map<String, Object>> quitInfoMap) {
    // Each BO receives only the create source "2", the raw quit reason and the quit type id. A
    // "quittype" value that is not a Long throws a ClassCastException, while a missing one stays
    // null.
    Map<Long, CadreFileSnapBO> cadreFileSnapBOMap = Maps.newHashMapWithExpectedSize(quitInfoMap.size());
    for (Map.Entry<Long, Map<String, Object>> quitInfoEntry : quitInfoMap.entrySet()) {
      Long cadreFileId = quitInfoEntry.getKey();
      Map<String, Object> quitInfoMapVal = quitInfoEntry.getValue();
      CadreFileSnapBO cadreFileSnapBO = new CadreFileSnapBO();
      // 创建来源
      cadreFileSnapBO.setCreateSource("2");
      // 离任原因
      cadreFileSnapBO.setQuitReason(quitInfoMapVal.get("quitreason"));
      // 离任类型
      cadreFileSnapBO.setQuitTypeId((Long) quitInfoMapVal.get("quittype"));
      cadreFileSnapBOMap.put(cadreFileId, cadreFileSnapBO);
    }
    return cadreFileSnapBOMap;
  }

  /**
   * 根据员工ID获取干部档案状态
   */
  public DynamicObject[] queryCadreStatusByEmployeeIds(List<Long> employeeIds) {
    // This is a read-only query that passes the employee ids straight to the domain service.
    return cadreFileDomainService.queryCadreStatusByEmployeeIds(employeeIds);
  }

  /**
   * 鉴权方法调用干部管理获取干部档案数据
   * @param employeeIds 员工id 集合
   * @return 返回节点数据
   */
  public List<CadreFileAuthStatusDto> queryAuthCadreStatusByEmployeeIds(List<Long> employeeIds) {
    // The status check for authorisation is also delegated without filtering, so the result keeps
    // whatever order and contents the domain service returns.
    return cadreFileDomainService.queryAuthCadreStatusByEmployeeIds(employeeIds);
  }
}
