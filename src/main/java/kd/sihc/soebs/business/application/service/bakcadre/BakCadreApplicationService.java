/*
 * Routes incoming event messages to handler classes, and creates bakcadre files, periods
 * (soecs_bakcadreperiod) and operation records, either for one person or in batches from a report
 * or from pooled people. The two batch entry points build index-aligned lists of file, period and
 * record objects, one per person. They start attachment copying on a background executor, then
 * call batchCreateBakCadre. That method removes any effective files for the same global persons,
 * fills main-position and org data, creates the files, and links periods and records to the new
 * file ids by global person id. beforeCreateBakCadreVersion handles a single person and reuses an
 * existing file's boid when the add strategy says to add a version. State is a lazily created
 * shared instance plus two domain services fetched from ServiceFactory when it is constructed.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.history.param.HisDeleteParam;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hbp.business.helper.history.HisModelServiceHelper;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.common.utils.AttachmentTransferUtils;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadrePeroidService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreRecordService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.infrastructure.client.IAssignmentWrapperService;
import kd.sihc.soebs.business.message.apiconsumer.BakCadreInfoCadmAppConsumer;
import kd.sihc.soebs.business.message.apiconsumer.BakCadreInfoCadmAppRemConsumer;
import kd.sihc.soebs.business.message.apiconsumer.BakCadreInfoQuitConsumer;
import kd.sihc.soebs.business.message.apiconsumer.BakCadreInfoTransferConsumer;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.thread.SIHCThreadExecutor;
import kd.sihc.soebs.business.thread.SIHCUnifiedTaskTypeEnum;
import kd.sihc.soebs.common.constants.bakcadre.AddStrategy;
import kd.sihc.soebs.common.constants.bakcadre.BakCadreTodoListConstants;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;
import kd.sihc.soebs.common.entity.bakcadre.BakCadreAddStrategyBO;
import kd.sihc.soebs.common.util.PropUtils;

public class BakCadreApplicationService {

	/**
	 * Per-instance logger; the numbered log messages in the batch path mark each stage so a
	 * partial run can be located in the log.
	 */
	private Log	LOG	= LogFactory.getLog(BakCadreApplicationService.class);

	/**
	 * 传参配置-PEROID
	 */
	public static String KEY_PEROID = "SIHC-PEROID";

	/**
	 * 传参配置-BAKCADREID
	 */
	public static String KEY_BAKCADREID = "SIHC-BAKCADREID";

	/**
	 * 传参配置-PEROID-ATTACHMENT
	 */
	public static String KEY_PEROID_ATTACHMENT = "SIHC-PEROID-ATTACHMENT";

	/**
	 * 传参配置-PERSONID
	 */
	public static String KEY_PERSONID = "SIHC-PERSONID";

	/**
	 * 返回配置-PERIODID
	 */
	public static String KEY_PERIONID = "CREATED-PEROION-ID";
	/**
	 * Result key under which beforeCreateBakCadreVersion returns the id of the operation record it
	 * saved.
	 */
	public static String KEY_RECORDID = "CREATED-RECORD-ID";
	/**
	 * Holds the same string as KEY_RECORDID, so either constant reads and writes the same map
	 * entry.
	 */
	public static String KEY_EXT_RECORDID = "CREATED-RECORD-ID";

	/**
	 * Source attachment field keys walked by handleAttachment; each key names the field on the
	 * source entity, and the target field is the same key unless handleAttachment remaps it.
	 */
	private static final String[] attachKeys = { "partyattachment",
			"remeetattachment", "talkattachment",
			"reviewattachment", "appattachment",
			"formattachment", "reportattachment" };

	/**
	 * Creates the instance on the first call and returns that same object on later calls; the
	 * field it fills is declared just below.
	 */
	public static BakCadreApplicationService getInstance() {
		if (instance == null)
			instance = new BakCadreApplicationService();
		return instance;
	}

	private static BakCadreApplicationService	instance;

	private final BakCadreFileService	bakCadreFileDomainService = ServiceFactory
			.getService(BakCadreFileService.class);

	/**
	 * Used only by batchCreateBakCadreByReport to load the researcher rows named in a report.
	 */
	private ResearcherDomainService	researcherDomainService	= ServiceFactory
			.getService(ResearcherDomainService.class);

	/**
	 * 任免通知或任免审批单审批通过更新后备数据
	 * 
	 * @param eventSource 消息来源
	 * @param perInfo     消息内容
	 * @return 返回处理结果
	 */
	public CadreMsgRes cadmAppRemBakCadreConsumerApi(Long affairsId, String eventSource, Map<String, Long> perInfo,
			Long cadretype) {
		CadreMsgRes res = new CadreMsgRes();
		LOG.info("cadmAppRemBakCadreConsumerApi eventSource is : {} start", eventSource);
		// eventSource is compared as a string, so a null eventSource throws here. "6" and "7"
		// share the transfer handler, which also receives cadretype; "2" and "3" receive
		// affairsId; "5" receives only perInfo. Any other value returns the empty CadreMsgRes
		// created above.
		if (eventSource.equals("6")
				|| eventSource.equals("7")) {
			res = BakCadreInfoTransferConsumer.transferInComConsumer(eventSource, perInfo, cadretype);

		} else if (eventSource.equals("2")) {
			res = BakCadreInfoCadmAppConsumer.cadmAppConsumer(affairsId, perInfo);

		} else if (eventSource.equals("3")) {
			res = BakCadreInfoCadmAppRemConsumer.cadmAppRemConsumer(affairsId, perInfo);

		} else if (eventSource.equals("5")) {
			res = BakCadreInfoQuitConsumer.quitConsumer(perInfo);
		}
		LOG.info("cadmAppRemBakCadreConsumerApi eventSource is : {} end", eventSource);
		return res;
	}

	/**
	 * 创建后备干部版本前处理
	 * 
	 * @param params 参数
	 * @return 执行结果
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map<String, Object> beforeCreateBakCadreVersion(Map<String, Object> params) {
		Map<String, Object> result = new HashMap<>(2);
		// All four keys must be present; if any is missing, nothing is created and the map holds
		// only issuccess set to FALSE.
		if (!params.containsKey(KEY_PERSONID) || !params.containsKey(KEY_PEROID)
				|| !params.containsKey(KEY_PEROID_ATTACHMENT) || !params.containsKey(KEY_BAKCADREID)) {
			LOG.info("beforeCreateBakCadreVersion param error!");
			result.put("issuccess", Boolean.FALSE);
			return result;
		}

		//结构化参数，获取必要的数据
		Long bakcadreId = (Long) params.get(KEY_BAKCADREID);
		DynamicObject peroid = (DynamicObject) params.get(KEY_PEROID);
		Map<String, List<Map<String, Object>>> attchMaps = (Map<String, List<Map<String, Object>>>) params
				.get(KEY_PEROID_ATTACHMENT);
		// Only the first reportinfo row of the period is read, and its idensubject becomes the
		// subject of the operation record.
		DynamicObject reportinfoitem = peroid.getDynamicObjectCollection("reportinfo").get(0);
		String subject = reportinfoitem.getString("idensubject");
		// When the person already has a file whose add strategy is ADDVERSION, its boid replaces
		// the passed bakcadre id and the period is relinked to it. The new period, record and
		// attachments then attach to the existing file instead of the passed one.
		Long boid = getExistFileBoid((DynamicObject) params.get(KEY_PERSONID));
		if (null != boid) {
			bakcadreId = boid;
			peroid.set("bakcadre", bakcadreId);
		}

		//创建后备干部周期
		Long periodId = BakCadrePeroidService.createBakCadrePeroid(peroid);
		//操作记录
		Long recordId = BakCadreRecordService.saveBakCadreRecord(((DynamicObject) params.get(KEY_PERSONID)).getLong("id"),
				bakcadreId, "0", subject, new Date());

		// The result carries the new period id, the record id and issuccess TRUE; the attachment
		// copy below is not reflected in it.
		result.put(KEY_PERIONID, periodId);
		result.put(KEY_RECORDID, recordId);
		result.put("issuccess", Boolean.TRUE);
		LOG.info("beforeCreateBakCadreVersion have created peroid and record!");

		//同步此周期关联的附件信息
		Long finalBakcadreId = bakcadreId;
		// Attachments are copied on a pool thread after the result is built, so the method returns
		// before the copies finish. The lambda needs the effectively final copy of bakcadreId
		// because that variable may be reassigned above.
		ThreadPools.executeOnce("BakCadreApplicationService.beforeCreateBakCadreVersion",
				() -> attchMaps.forEach((key, value) -> {
					BakCadrePeroidService.saveAttachmentByType(key, finalBakcadreId, value);
				}));
		return result;
	}

	/**
	 * 获取存在并且生效的档案的boid 如果档案不存在或者不生效，则返回null
	 * 
	 * @param employee 员工
	 * @return boid 档案boid
	 */
	public Long getExistFileBoid(DynamicObject employee) {
		// Builds a transient soebs_bakcadrefile holding only the employee so the batch strategy
		// calculation can be reused for one person, then reads the first result. A boid is
		// returned only when the strategy is ADDVERSION and a cadre is attached; every other case
		// returns null.
		List<DynamicObject> bakCadres = new ArrayList<>(1);
		DynamicObject object = BusinessDataServiceHelper.newDynamicObject("soebs_bakcadrefile");
		object.set("employee", employee);
		bakCadres.add(object);
		List<BakCadreAddStrategyBO> personAddStrategys = BakCadreFileService.calculateAddStrategy(bakCadres);
		BakCadreAddStrategyBO ruleBO = personAddStrategys.get(0);
		if (ruleBO.getStrategy() == AddStrategy.ADDVERSION) {
			DynamicObject existBakCadre = ruleBO.getCadre();
			if (null != existBakCadre) {
				return existBakCadre.getLong("boid");
			}
		}
		return null;
	}

	/**
	 * 获取人员任职主职组织
	 * 
	 * @param employeeId 员工id
	 * @return 组织
	 */
	public DynamicObject getOrgByEmployeeId(long employeeId) {
		// Only the org field of the primary assignment is loaded; when no assignment is found the
		// method logs and returns null.
		DynamicObject assignmentByEmployeeId = IAssignmentWrapperService.getInstance()
				.queryPrimaryAssignmentByEmployeeId(employeeId, "org");
		if (!HRObjectUtils.isEmpty(assignmentByEmployeeId)) {
			LOG.info("getOrgByEmployeeId {} geted orgid {} ", employeeId, assignmentByEmployeeId.getLong("org.id"));
			return assignmentByEmployeeId.getDynamicObject("org");
		}
		LOG.info("getOrgByEmployeeId {} assignmentByEmployeeId is null", employeeId);
		return null;
	}

	/**
	 * 获取人员任职主职组织
	 *
	 * @param employeeIds 员工id
	 * @return 组织
	 */
	public Map<Long, DynamicObject> getOrgsByEmployeeIds(List<Long> employeeIds) {
		// Batch form of getOrgByEmployeeId. Employees without a primary assignment are absent from
		// the map, and if two assignments share an employee id the later one in the array
		// overwrites the earlier.
		DynamicObject[] assignmentByEmployeeId = IAssignmentWrapperService.getInstance()
				.queryPrimaryAssignmentsByEmployeeIds(employeeIds, "employee,org");
		Map<Long, DynamicObject> orgMap = Maps.newHashMapWithExpectedSize(employeeIds.size());
		for (DynamicObject assignment : assignmentByEmployeeId) {
			Long employeeId = assignment.getLong(PropUtils.getIdDot("employee"));
			DynamicObject org = assignment.getDynamicObject("org");
			orgMap.put(employeeId, org);
		}
		return orgMap;
	}

	/**
	 * 删除人员当前生效的后备干部档案
	 */
	public static void deleteBakFile(List<DynamicObject> bakcadres) {
		// Every element must carry a non-null employee. Its id is used to look up that person's
		// effective files, and all of them are deleted through the history model as
		// soebs_bakcadrefile data.
		List<Long> employees = new ArrayList<Long>(bakcadres.size());
		bakcadres.forEach(bakcadre -> {
			employees.add(bakcadre.getDynamicObject("employee").getLong("id"));
		});
		DynamicObject[] bakfiles = BakCadreFileService.queryEffectBakCadreFileByPerson(employees);

		HisDeleteParam hisDeleteParam = new HisDeleteParam();
		hisDeleteParam.setEntityNumber("soebs_bakcadrefile");
		hisDeleteParam.setDataList(Arrays.asList(bakfiles));
		HisModelServiceHelper.deleteBo(hisDeleteParam);
	}

	/**
	 * 拼接后备干部修改操作的备注
	 * 
	 * @param beforeDate 到期日期修改前
	 * @param afterDate  到期日期修改后
	 * @param reason     修改原因
	 * @return 备注内容
	 */
	public String combinedBakRecordNote(Date beforeDate, Date afterDate, String reason) {
		// A new formatter is created on each call; each date renders as yyyy-MM-dd, and a null
		// date renders as the localized fallback text.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String beforeStr = beforeDate != null ? dateFormat.format(beforeDate)
				: ResManager.loadKDString("无", "BakCadreApplicationService_1", "sihc-soebs-business");
		String afterStr = afterDate != null ? dateFormat.format(afterDate)
				: ResManager.loadKDString("无", "BakCadreApplicationService_1", "sihc-soebs-business");
		// A non-empty reason is prefixed with a localized comma; an empty or null reason becomes a
		// localized full stop, so the note always ends with one of the two.
		reason = HRStringUtils.isNotEmpty(reason)
				? ResManager.loadKDString("，", "BakCadreApplicationService_2", "sihc-soebs-business") + reason
				: ResManager.loadKDString("。", "BakCadreApplicationService_3", "sihc-soebs-business");
		// Fills the template in order with the before text, the after text and the reason suffix.
		return ResManager.loadKDString("到期日期{%s}更新为{%s}%s", "BakCadreApplicationService_0",
				"sihc-soebs-business", beforeStr, afterStr, reason);

	}

	/**
	 * 后备干部调研呈报新增干部档案
	 * report 人员呈报的数据
	 */
	public void batchCreateBakCadreByReport(DynamicObject report) {
		// A null report is logged and ignored, so nothing is created.
		if (report == null) {
			LOG.info("batchCreateBakCadreByReport report is null");
			return;
		}
		DynamicObjectCollection rserEntity = report.getDynamicObjectCollection("rserentity");
		// Researcher ids come from the report's rserentity rows. If the query returns no
		// researchers, the method returns before any entity is built.
		List<Long> ids = rserEntity.stream().map(dy -> dy.getLong("researcher.id")).collect(Collectors.toList());
		//获取要新增的候选人，调研中人员
		DynamicObject[] researchers = researcherDomainService.queryResearchers(ids);
		if (researchers.length == 0) {
			LOG.info("batchCreateBakCadreByReport researcher size is 0");
			return;
		}

		List<DynamicObject> bakCadres = new ArrayList<>(researchers.length);
		List<DynamicObject> bakPeroids = new ArrayList<>(researchers.length);
		List<DynamicObject> bakRecords = new ArrayList<>(researchers.length);
		List<Long> employeeIds = new ArrayList<>(researchers.length);
		LOG.info("① batchCreateBakCadreByReport researcher size {}", researchers.length);
		//构造实体
		Arrays.asList(researchers).forEach(researchPeople -> {
			employeeIds.add(researchPeople.getLong("employee.id"));
			DynamicObject bakCadre = HRBaseServiceHelper.create("soebs_bakcadrefile").generateEmptyDynamicObject();
			HRDynamicObjectUtils.copy(report, bakCadre);
			HRDynamicObjectUtils.copy(researchPeople, bakCadre);
			bakCadre.set("employee", researchPeople.getDynamicObject("employee"));
			bakCadres.add(bakCadre);

			DynamicObject bakPeroid = HRBaseServiceHelper.create("soecs_bakcadreperiod").generateEmptyDynamicObject();
			HRDynamicObjectUtils.copy(report, bakPeroid);
			HRDynamicObjectUtils.copy(researchPeople, bakPeroid);
			bakPeroid.set("employee", researchPeople.getDynamicObject("employee"));
			// The period gets its id now, before it is saved, so both attachment transfers below
			// can target it. Its start date is the current time.
			bakPeroid.set("id", ID.genLongId());
			bakPeroid.set("initdatasource", "3");
			Date date = new Date();
			bakPeroid.set("idestartdate", date);
			createReportInfoEntityByReport(report, researchPeople, bakPeroid);
			// 并发处理，
			SIHCThreadExecutor.execute(() -> {
				// Researcher attachments copy in the background. The report's attachmentpanel
				// attachments, handled just below, copy synchronously into attachmentpanelap of
				// the same period id.
				this.handleAttachment(researchPeople, bakPeroid, "soebs_researchernew");
			}, SIHCUnifiedTaskTypeEnum.SOEBS_BATCHCREATE_BAKCADRE);

			// 呈报单附件放到新增的后备周期
			AttachmentTransferUtils.attachmentTransfer("soebs_reportappr",
					"soecs_bakcadreperiod",
					report.getLong("id"),
					bakPeroid.getLong("id"),
					"attachmentpanel",
					"attachmentpanelap");

			bakPeroids.add(bakPeroid);
			// The record carries only the employee; its bakcadre link is filled in
			// batchCreateBakCadre once file ids exist.
			DynamicObject bakRecord = HRBaseServiceHelper.create("soecs_bacrecord").generateEmptyDynamicObject();
			bakRecord.set("employee", researchPeople.getDynamicObject("employee"));
			bakRecords.add(bakRecord);
		});

		// The four lists are filled in the same order, one entry per researcher.
		batchCreateBakCadre(bakCadres, bakPeroids, bakRecords, employeeIds);
	}

	/**
	 * Appends one reportinfo row to the period. The row combines the report's subject, org, date
	 * and description with the researcher's five boolean flags.
	 */
	private void createReportInfoEntityByReport(DynamicObject report, DynamicObject researchPeople, DynamicObject bakPeroid) {
		DynamicObjectCollection list = bakPeroid.getDynamicObjectCollection("reportinfo");
		DynamicObject entry = new DynamicObject(list.getDynamicObjectType());
		entry.set("idensubject", report.getString("idensubject"));
		entry.set("reportorg", report.getDynamicObject("reportorg"));
		entry.set("repdate", report.getDate("repdate"));
		entry.set("reportdesc", report.getString("reportdesc"));
		entry.set("baksurvey", researchPeople.getBoolean("baksurvey"));
		entry.set("bakapply", researchPeople.getBoolean("bakapply"));
		entry.set("baktraininfo", researchPeople.getBoolean("baktraininfo"));
		entry.set("bakrecominfo", researchPeople.getBoolean("bakrecominfo"));
		entry.set("bakexamine", researchPeople.getBoolean("bakexamine"));
		list.add(entry);
	}

	/**
	 * 后备干部池中呈报的人员新增干部档案
	 * params 后备干部池中人员信息
	 * employeeIdAndValidDate 需要被重置日期的员工id和日期
	 */
	public void batchCreateBakCadreByPoolingPeople(List<DynamicObject> params, Map<Long, Date> employeeIdAndValidDate) {
		// An empty list is logged and ignored; a null list throws here.
		if (params.size() == 0) {
			LOG.info("batchCreateBakCadreByPooledPeople pooled people size is 0");
			return;
		}

		List<DynamicObject> bakCadres = new ArrayList<>(params.size());
		List<DynamicObject> bakPeroids = new ArrayList<>(params.size());
		List<DynamicObject> bakRecords = new ArrayList<>(params.size());
		List<Long> employeeIds = new ArrayList<>(params.size());
		LOG.info("① batchCreateBakCadreByPooledPeople pooled people size {}", params.size());
		//构造实体
		params.forEach(pooledPeople -> {
			employeeIds.add(pooledPeople.getLong("employee.id"));
			DynamicObject bakCadre = HRBaseServiceHelper.create("soebs_bakcadrefile").generateEmptyDynamicObject();
			HRDynamicObjectUtils.copy(pooledPeople, bakCadre);
			
			// When a non-empty date map is passed, the file's validdate and bsed are taken from it
			// by employee id. An employee missing from the map gets null for both.
			if (employeeIdAndValidDate != null && employeeIdAndValidDate.size() > 0) {
				//传入了重置日期时，重置档案有效期
				Date validDate = employeeIdAndValidDate.get(bakCadre.getLong("employee.id"));
				bakCadre.set("validdate", validDate);
				bakCadre.set("bsed", validDate);
			}
			bakCadres.add(bakCadre);

			DynamicObject bakPeroid = HRBaseServiceHelper.create("soecs_bakcadreperiod").generateEmptyDynamicObject();
			HRDynamicObjectUtils.copy(pooledPeople, bakPeroid);
			bakPeroid.set("id", ID.genLongId());
			bakPeroid.set("initdatasource", "3");
			//传入了重置日期时，重置周期的开始时间
			if (employeeIdAndValidDate != null && employeeIdAndValidDate.size() > 0) {
				Date validDate = employeeIdAndValidDate.get(bakCadre.getLong("employee.id"));
				bakPeroid.set("idestartdate", validDate);
			}else {
				bakPeroid.set("idestartdate", pooledPeople.getDate("waitgenerationtime"));
				//时间都设置为当前时间
				Date now = new Date();
				bakPeroid.set("createtime", now);
	            bakPeroid.set("modifytime", now);
			}
			
			
			createReportInfoEntityByPooling(pooledPeople, bakPeroid);
			// 并发处理文件
			SIHCThreadExecutor.execute(() -> {
				// Pooled people use the soebs_intopoolperson branch of handleAttachment; this path
				// copies no report attachments.
				this.handleAttachment(pooledPeople, bakPeroid, "soebs_intopoolperson");
			}, SIHCUnifiedTaskTypeEnum.SOEBS_BATCHHANDLE_ATTACH);
			bakPeroids.add(bakPeroid);
			// As in the report path, the record carries only the employee until
			// batchCreateBakCadre sets bakcadre.
			DynamicObject bakRecord = HRBaseServiceHelper.create("soecs_bacrecord").generateEmptyDynamicObject();
			bakRecord.set("employee", pooledPeople.getDynamicObject("employee"));
			bakRecords.add(bakRecord);
		});

		batchCreateBakCadre(bakCadres, bakPeroids, bakRecords, employeeIds);
	}

	/**
	 * 附件并发处理
	 * @param pooledPeople 源数据
	 * @param bakPeroids 附件目标数据
	 * @param identify 唯一标识
	 */
	private void handleAttachment(DynamicObject pooledPeople,
								  DynamicObject bakPeroids,
								  String identify) {
		// 附件处理
		for (String attachKey :attachKeys) {

			// For pooled people, appattachment goes to applyattachment, remeetattachment to
			// surveyattachment, formattachment to attachmentpanelap, and the other keys to the
			// same-named field. Each copy goes from the source row id to the period id.
			if ("soebs_intopoolperson".equals(identify)) {
				if ("appattachment".equals(attachKey)) {
                    //从池中获取的任职情况附件，放到新增的后备周期中
					AttachmentTransferUtils.attachmentTransfer("soebs_intopoolperson",
							"soecs_bakcadreperiod",
							pooledPeople.getLong("id"),
							bakPeroids.getLong("id"),
							attachKey,
							"applyattachment");
				} else if ("remeetattachment".equals(attachKey)) {
                    //从池中获取的附件，放到新增的后备周期调研附件中
					AttachmentTransferUtils.attachmentTransfer("soebs_intopoolperson",
							"soecs_bakcadreperiod",
							pooledPeople.getLong("id"),
							bakPeroids.getLong("id"),
							attachKey,
							"surveyattachment");
				} else if ("formattachment".equals(attachKey)) {
					//流程附件
					AttachmentTransferUtils.attachmentTransfer("soebs_intopoolperson",
							"soecs_bakcadreperiod",
							pooledPeople.getLong("id"),
							bakPeroids.getLong("id"),
							attachKey,
							"attachmentpanelap");
				} else {
					AttachmentTransferUtils.attachmentTransfer("soebs_intopoolperson",
							"soecs_bakcadreperiod",
							pooledPeople.getLong("id"),
							bakPeroids.getLong("id"),
							attachKey,
							attachKey);
				}
			} else if ("soebs_researchernew".equals(identify)){
				// For researchers, only appattachment and remeetattachment are remapped, and
				// formattachment keeps its own name. An identify matching neither branch copies
				// nothing.
				if ("appattachment".equals(attachKey)) {
					//调研人员的任职情况附件，放到新增的后备周期任职情况附件
					AttachmentTransferUtils.attachmentTransfer("soebs_researchernew",
							"soecs_bakcadreperiod",
							pooledPeople.getLong("id"),
							bakPeroids.getLong("id"),
							attachKey,
							"applyattachment");
				} else if ("remeetattachment".equals(attachKey)) {
					//调研人员的附件，放到新增的后备周期调研附件
					AttachmentTransferUtils.attachmentTransfer("soebs_researchernew",
							"soecs_bakcadreperiod",
							pooledPeople.getLong("id"),
							bakPeroids.getLong("id"),
							attachKey,
							"surveyattachment");
				} else {
					AttachmentTransferUtils.attachmentTransfer("soebs_researchernew",
							"soecs_bakcadreperiod",
							pooledPeople.getLong("id"),
							bakPeroids.getLong("id"),
							attachKey,
							attachKey);
				}
			}
		}
	}

	/**
	 * Same row layout as createReportInfoEntityByReport, but every field, the report header fields
	 * included, comes from the pooled person.
	 */
	private void createReportInfoEntityByPooling(DynamicObject pooledPeople, DynamicObject bakPeroid) {
		DynamicObjectCollection list = bakPeroid.getDynamicObjectCollection("reportinfo");
		DynamicObject entry = new DynamicObject(list.getDynamicObjectType());
		entry.set("idensubject", pooledPeople.getString("idensubject"));
		entry.set("reportorg", pooledPeople.getDynamicObject("reportorg"));
		entry.set("repdate", pooledPeople.getDate("repdate"));
		entry.set("reportdesc", pooledPeople.getString("reportdesc"));
		entry.set("baksurvey", pooledPeople.getBoolean("baksurvey"));
		entry.set("bakapply", pooledPeople.getBoolean("bakapply"));
		entry.set("baktraininfo", pooledPeople.getBoolean("baktraininfo"));
		entry.set("bakrecominfo", pooledPeople.getBoolean("bakrecominfo"));
		entry.set("bakexamine", pooledPeople.getBoolean("bakexamine"));
		list.add(entry);
	}

	/**
	 * Effective files are found by global person id rather than employee id. An existing file for
	 * the same global person is therefore removed even when it belongs to a different employee
	 * row.
	 */
	private void batchCreateBakCadre(List<DynamicObject> bakCadres, List<DynamicObject> bakPeroids,
			List<DynamicObject> bakRecords, List<Long> employeeIds) {
		//如果存在，先退出原档案的生效版本
		List<Long> globalPids = bakCadres.stream()
				.map(bakcadre -> bakcadre.getLong("employee.globalperson.id"))
				.collect(Collectors.toList());
		DynamicObject[] existedBakCadres = BakCadreFileService.queryEffectedBakCadreFileByGlobalPids(globalPids);
		List<Long> existedBakCadreIds = new ArrayList<Long>(existedBakCadres.length);
		Arrays.asList(existedBakCadres)
				.forEach(existedBakCadre -> existedBakCadreIds.add(existedBakCadre.getLong("id")));

		if (existedBakCadreIds.size() > 0) {
			LOG.info("② batchCreateBakCadre have {} exist effect bakcadre,ids :{}", existedBakCadreIds.size(),
					existedBakCadreIds);
			// The exit type is the system-preset row whose id is
			// BakCadreTodoListConstants.OTHER_TYPE; the removal note is a fixed localized text.
			BakCadreFileService.removeBakCadre(existedBakCadreIds, this.queryBakExitType(BakCadreTodoListConstants.OTHER_TYPE),
					null, ResManager.loadKDString("通过“后备调研呈报”退出后备干部档案。", "BakCadreApplicationService_4", "sihc-soebs-business"));
			LOG.info("③ batchCreateBakCadre have removed exist effect bakcadre");
		}

		LOG.info("④ batchCreateBakCadre start created bakcadre");
		//人员主职相关信息
		updateMainPosInfo(bakCadres, bakPeroids, employeeIds);
		//创建档案并放置返回的档案id
		Map<Long, Long> fileIdMap = BakCadreFileService.batchCreateBakCadreFile(bakCadres, bakPeroids);
		LOG.info("⑤ batchCreateBakCadre start created peroid");
		bakPeroids.forEach(peroids -> {
			// A period whose global person has no entry in the map gets a null bakcadre.
			peroids.set("bakcadre", fileIdMap.get(peroids.getLong("employee.globalperson.id")));
		});
		//创建初始周期
		BakCadrePeroidService.batchCreateBakCadrePeroid(bakPeroids);
		LOG.info("⑥ batchCreateBakCadre start created record");
		//创建生效操作记录
		bakRecords.forEach(bakRecord -> {
			// Records are linked the same way as periods, then saved in one batch with a fixed
			// localized note.
			bakRecord.set("bakcadre", fileIdMap.get(bakRecord.getLong("employee.globalperson.id")));
		});
		BakCadreRecordService.batchSaveBakCadreRecord(bakRecords,
				ResManager.loadKDString("通过“后备调研呈报”新增后备干部档案。", "BakCadreApplicationService_5", "sihc-soebs-business"));
		LOG.info("⑦ batchCreateBakCadre haved finished");
	}

	private void updateMainPosInfo(List<DynamicObject> bakCadres, List<DynamicObject> bakPeroids, List<Long> employeeIds) {
		//获取主职相关信息
		DynamicObject[] empposRels = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployees(employeeIds);
		// 获取人员的任职主职组织
		Map<Long, DynamicObject> orgsByEmployeeIds = getOrgsByEmployeeIds(employeeIds);
		// Main positions are keyed by employee id; when two share an id, the first one is kept.
		Map<Long, DynamicObject> mainPosMap = Arrays.stream(empposRels).collect(
				Collectors.toMap(dynamicObject ->dynamicObject.getLong("employee.id"),
						dynamicObject -> dynamicObject,
						(k1, k2) -> k1));
		Map<Long, DynamicObject> bakCadreOrgMap = new HashMap<>(bakCadres.size());

		bakCadres.forEach(bakCadre ->{
			DynamicObject mainPos = mainPosMap.get(bakCadre.getLong(PropUtils.getIdDot("employee")));
			// Company, adminorg, position, job and empposorgrel are set only for employees with a
			// main position. org is set only when the primary-assignment lookup also returned one.
			if (!HRObjectUtils.isEmpty(mainPos)) {
				bakCadre.set("company", mainPos.get("company"));
				bakCadre.set("adminorg", mainPos.get("adminorg"));
				bakCadre.set("position", mainPos.get("position"));
				bakCadre.set("job", mainPos.get("job"));
				bakCadre.set("empposorgrel", mainPos);
				//设置任职主职组织
				if (orgsByEmployeeIds.get(bakCadre.getLong("employee.id")) != null) {
					bakCadre.set("org", orgsByEmployeeIds.get(bakCadre.getLong("employee.id")));
					// The org is stored again by global person id so the periods, which are
					// matched by global person id below, get the same org as their file.
					bakCadreOrgMap.put(bakCadre.getLong("employee.globalperson.id"),
							orgsByEmployeeIds.get(bakCadre.getLong("employee.id")));
				}
			}
		});
		bakPeroids.forEach(bakPeroid -> {
			// A period keeps its copied org when no org was found for its global person.
			if (!HRObjectUtils.isEmpty(bakCadreOrgMap.get(bakPeroid.getLong("employee.globalperson.id")))) {
				bakPeroid.set("org", bakCadreOrgMap.get(bakPeroid.getLong("employee.globalperson.id")));
			}
		});
	}

	private DynamicObject queryBakExitType(Long pkId) {
		HRBaseServiceHelper helper = new HRBaseServiceHelper("soecs_bcexittype");
		// The row must match the given id and have issyspreset equal to "1".
		return helper.loadDynamicObject(new QFilter[] { new QFilter("id", "=", pkId),
				new QFilter("issyspreset", "=", "1") });
	}
}
