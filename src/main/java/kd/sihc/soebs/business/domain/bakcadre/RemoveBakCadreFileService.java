/*
 * Takes reserve cadres out of the reserve pool and keeps linked data in step with that. Both
 * removeBakCadre overloads follow the same path. They write a new, disabled history version of
 * each cadre file and close the person's open training periods. They then save one exit record per
 * cadre and put the record ids in a distributed cache keyed by cadre id, so that handleAttachment
 * can copy the application's attachments onto those records. Last, they save exit snapshots and
 * sync them to a table. The other methods cover exits dated in the future, keeping application
 * links on save, submit and delete, opening forms, and finding applications still in progress.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hbp.business.helper.history.HisModelServiceHelper;
import kd.sihc.soebs.business.application.tablemanage.CadrefileDataTransHelper;
import kd.sihc.soebs.business.common.utils.AttachmentTransferUtils;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileSnapBO;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.DateUtils;
import kd.sihc.soebs.common.util.SIHCGeneralHisQFilters;

/**
 * 后备干部退出业务
 */
public class RemoveBakCadreFileService {

	private static final Log LOG = LogFactory.getLog(RemoveBakCadreFileService.class);

	private static final HRBaseServiceHelper BAKCADREFILE_HELPER = new HRBaseServiceHelper("soebs_bakcadrefile");

	private static final HRBaseServiceHelper REMOVEBAKAPPLY_HELPER = new HRBaseServiceHelper("soebs_removebakapply");

	private static final BakCadreFileSnapDomainService bakCadreFileSnapDomainService = ServiceFactory.getService(BakCadreFileSnapDomainService.class);

	private static final HRBaseServiceHelper BAKCADREPEROID_HELPER = new HRBaseServiceHelper("soecs_bakcadreperiod");

	private static final HRBaseServiceHelper BAKCADRERECORED_HELPER = new HRBaseServiceHelper("soecs_bacrecord");

	private static final HRBaseServiceHelper REPOSITORY = new HRBaseServiceHelper("soebs_bakcadretodolist");

	private static final HRBaseServiceHelper BAKCADRE_FILE_SNAP_HELP = HRBaseServiceHelper.create("soebs_bakcadrefilesnap");

	private static final HRBaseServiceHelper BAKCADRE_PERIOD_HELP = HRBaseServiceHelper.create("soecs_bakcadreperiod");

	/**
	 * Distributed cache that carries each cadre's exit record id from batchSaveRemoveRec to
	 * handleAttachment; entries are keyed by REMOVEBAK_CACHE_KEY plus the cadre id, and the value
	 * is the record id as a string.
	 */
	private static final DistributeSessionlessCache removeRecCache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache(RemoveBakCadreFileService.class.getName());

	private static final String REMOVEBAK_CACHE_KEY = "removeBakCadreId_";

	/**
	 * 后备干部退出处理
	 * @param removeApproval 后备干部退出申请单
	 * @param removeApprovalsEntrty 申请单明细
	 */
	public static void removeBakCadre(DynamicObject removeApproval,List<DynamicObject> removeApprovalsEntrty) {
		//后备干部id
		List<Long> bakcadreIds = removeApprovalsEntrty.stream().map(dynamicObject -> dynamicObject.getLong("bakcadre.id"))
				.collect(Collectors.toList());
		// These four maps are keyed by cadre id; if one cadre appears in two entry rows, the later
		// row's values replace the earlier ones.
		Map<Long, Date> exitDate = new HashMap<>(removeApprovalsEntrty.size());
		Map<Long, String> appSituation = new HashMap<>(removeApprovalsEntrty.size());
		Map<Long, DynamicObject> exitType = new HashMap<>(removeApprovalsEntrty.size());
		Map<Long, String> reason = new HashMap<>(removeApprovalsEntrty.size());
		//收集后备干部退出实体行中的退出日期、表现评语、退出类型、退出原因
		removeApprovalsEntrty.forEach(dynamicObject -> {
			exitDate.put(dynamicObject.getLong("bakcadre.id"),dynamicObject.getDate("bakexitdate"));
			appSituation.put(dynamicObject.getLong("bakcadre.id"),dynamicObject.getString("appsituation"));
			exitType.put(dynamicObject.getLong("bakcadre.id"),dynamicObject.getDynamicObject("exittype"));
			reason.put(dynamicObject.getLong("bakcadre.id"),dynamicObject.getString("reason"));
		});
		QFilter bakcadreFilter = new QFilter("id","in",bakcadreIds);
		// Only the current, effective version of each cadre file is loaded. An id in the entries
		// with no such version gets no new version, no period closing and no exit record, though
		// it still gets a snapshot BO below.
		DynamicObject[] effectBakCadres = BAKCADREFILE_HELPER.loadDynamicObjectArray(new QFilter[]{bakcadreFilter,
				SIHCGeneralHisQFilters.CURRENTVERSION, SIHCGeneralHisQFilters.EFFECTED});


		Map<Long, Long> globalPersonIds = new HashMap<>(effectBakCadres.length);
		Arrays.asList(effectBakCadres).forEach(bakCadre -> {
			// Maps global person id to cadre id, the direction closeBakCadrePeroid and finishTodo
			// use for their lookups; two cadres of the same person leave only the last one here.
			globalPersonIds.put(bakCadre.getLong("employee.globalperson.id"), bakCadre.getLong("id"));
			// The copy has a fresh id and no sourcevid; the loop then edits only the copy, and the
			// loaded version is not changed here.
			DynamicObject newversionBakCadre = cloneDataForHisModel(bakCadre);
			setSystemProperties(newversionBakCadre);
			// The new version takes effect on the entry's exit date, or today when the entry has
			// none; bakexitdate below falls back the same way.
			if (exitDate.get(bakCadre.getLong("id")) != null)
				newversionBakCadre.set("bsed",exitDate.get(bakCadre.getLong("id")));
			else
				newversionBakCadre.set("bsed",new Date());
			newversionBakCadre.set("businessstatus","-1");// 停用
			newversionBakCadre.set("isbakcadre","0");// 不是后备干部
			if(exitDate.get(bakCadre.getLong("id")) != null){
				// invaliddate comes from computeIneffectDate: it is the exit date itself when that
				// falls on the same calendar day as validdate, otherwise the day before the exit
				// date.
				newversionBakCadre.set("invaliddate", computeIneffectDate(exitDate.get(bakCadre.getLong("id")), bakCadre.getDate("validdate")));
			}
			else{
				newversionBakCadre.set("invaliddate",computeIneffectDate(new Date(),bakCadre.getDate("validdate")));
			}

			if (exitDate.get(bakCadre.getLong("id")) != null)
				newversionBakCadre.set("bakexitdate", exitDate.get(bakCadre.getLong("id")));
			else
				newversionBakCadre.set("bakexitdate", new Date());
			/**最新版的话本期变更为false*/
			newversionBakCadre.set("removebakapply", removeApproval.getString("billno"));
			newversionBakCadre.set("removebakappid", removeApproval.getLong("id"));
			// Each copy goes to createDataVersions alone, one call per cadre, with
			// iscurrentversion set to false.
			newversionBakCadre.set("iscurrentversion","false");
			//创建新版本数据
			createDataVersions(new DynamicObject[]{newversionBakCadre});
		});
		// createSource - 2 表格
		Map<Long, CadreFileSnapBO> infoMap = new HashMap<>(16);
		// One BO per requested cadre id; fields stay unset where the entry had no value, so the
		// snapshot's exit date can be null while the history version fell back to today.
		for (Long bakCadreId : bakcadreIds) {
			CadreFileSnapBO cadreFileSnapBO = new CadreFileSnapBO();
			cadreFileSnapBO.setCreateSource("2");
			if (reason.get(bakCadreId) != null) {
				cadreFileSnapBO.setQuitReason(reason.get(bakCadreId));
			}
			if (exitType.get(bakCadreId) != null) {
				cadreFileSnapBO.setQuitTypeId(exitType.get(bakCadreId).getLong("id"));
			}
			if (exitDate.get(bakCadreId) != null) {
				cadreFileSnapBO.setExitDate(exitDate.get(bakCadreId));
			}
			if (appSituation.get(bakCadreId) != null) {
				cadreFileSnapBO.setAppSituation(appSituation.get(bakCadreId));
			}
			infoMap.put(bakCadreId, cadreFileSnapBO);
		}

		// Periods are closed with exit dates and comments looked up by cadre id through the
		// person-to-cadre map.
		closeBakCadrePeroid(globalPersonIds, appSituation, exitDate);
		// Exit records must be saved before handleAttachment runs, because that step reads the
		// record ids back from the cache filled just below.
		Map<Long, Long> removeRec = batchSaveRemoveRec(Arrays.asList(effectBakCadres), exitType, appSituation, reason,
				exitDate);
		// 初始化退出记录到缓存中
		if (removeRec != null) {
			// A cadre whose record id is missing from the returned map gets no cache entry, and
			// handleAttachment then skips it.
			removeRec.forEach(
					(bakCadreId, removeRecId) -> removeRecCache.put(REMOVEBAK_CACHE_KEY + bakCadreId, removeRecId.toString()));
		}
		//保存退出记录附件
		try (TXHandle saveRemoveBakAttachmentHandle = TX.requiresNew("saveRemoveBakAttachment")) {
			try {
				handleAttachment(removeApproval,removeApprovalsEntrty);
			} catch (Exception e) {
				saveRemoveBakAttachmentHandle.markRollback();
				throw e;
			}
		}

		// 快照表保存
		doCreateCadreFileSnap(Arrays.asList(effectBakCadres), infoMap);
		// Marks the persons' open to-dos as handled by this application, using its billno and id.
		finishTodo(globalPersonIds,exitType,appSituation,removeApproval.getString("billno"),removeApproval.getLong("id"));
	}

	/**
	 * 后备干部退出处理(不经过申请单，直接手动处理后备干部的退出)
	 */
	public static void removeBakCadre(List<DynamicObject> bakcadreList) {
		//后备干部id
		List<Long> bakcadreIds = bakcadreList.stream().map(dynamicObject -> dynamicObject.getLong("id"))
				.collect(Collectors.toList());
		Map<Long, Date> exitDateMap = new HashMap<>(bakcadreIds.size());
		Map<Long, String> appSituationMap = new HashMap<>(bakcadreIds.size());
		Map<Long, DynamicObject> exitTypeMap = new HashMap<>(bakcadreIds.size());
		Map<Long, String> reasonMap = new HashMap<>(bakcadreIds.size());

		List<Long> removebakappid = bakcadreList.stream().map(dynamicObject -> dynamicObject.getLong("removebakappid"))
				.collect(Collectors.toList());
		// Loads every application referenced by the given cadres; a cadre with no removebakappid
		// contributes an id that matches no application, and its exit details fall back to
		// defaults.
		DynamicObject[] removeApproval = REMOVEBAKAPPLY_HELPER.
				loadDynamicObjectArray(new QFilter("id","in",removebakappid).toArray());
		//申请单明细
		List<DynamicObject> removeApprovalsEntrty = Arrays.stream(removeApproval)
				.flatMap(dynamicObject -> dynamicObject.getDynamicObjectCollection("entryentity").stream())
				.filter(dynamicObject -> bakcadreIds.contains(dynamicObject.getLong("bakcadre.id")))
				.collect(Collectors.toList());
		removeApprovalsEntrty.forEach(dynamicObject -> {
			exitDateMap.put(dynamicObject.getLong("bakcadre.id"),dynamicObject.getDate("bakexitdate"));
			appSituationMap.put(dynamicObject.getLong("bakcadre.id"),dynamicObject.getString("appsituation"));
			exitTypeMap.put(dynamicObject.getLong("bakcadre.id"),dynamicObject.getDynamicObject("exittype"));
			reasonMap.put(dynamicObject.getLong("bakcadre.id"),dynamicObject.getString("reason"));
		});
		// Unlike the other overload, the passed objects are used as they are, without reloading
		// the current effective versions.
		DynamicObject[] effectBakCadres = new DynamicObject[bakcadreList.size()];
		bakcadreList.toArray(effectBakCadres);
		Map<Long, Long> globalPersonIds = new HashMap<>(effectBakCadres.length);
		Arrays.asList(effectBakCadres).forEach(bakCadre -> {
			globalPersonIds.put(bakCadre.getLong("employee.globalperson.id"), bakCadre.getLong("id"));
			DynamicObject newversionBakCadre = cloneDataForHisModel(bakCadre);
			setSystemProperties(newversionBakCadre);
			if (exitDateMap.get(bakCadre.getLong("id")) != null)
				newversionBakCadre.set("bsed",exitDateMap.get(bakCadre.getLong("id")));
			else
				newversionBakCadre.set("bsed",new Date());
			newversionBakCadre.set("businessstatus","-1");// 停用
			newversionBakCadre.set("isbakcadre","0");// 不是后备干部
			/**停用不生效为空*/
			newversionBakCadre.set("bsled",null);
			if (exitDateMap.get(bakCadre.getLong("id")) != null)
				newversionBakCadre.set("invaliddate",computeIneffectDate(exitDateMap.get(bakCadre.getLong("id")), bakCadre.getDate("validdate")));
			else
				newversionBakCadre.set("invaliddate",computeIneffectDate(new Date(),bakCadre.getDate("validdate")));
			/**最新版的话本期变更为false*/
			newversionBakCadre.set("iscurrentversion","false");
			//创建新版本数据
			createDataVersions(new DynamicObject[]{newversionBakCadre});
		});

		Map<Long, CadreFileSnapBO> infoMap = new HashMap<>(16);
		for (Long bakCadreId : bakcadreIds) {
			CadreFileSnapBO cadreFileSnapBO = new CadreFileSnapBO();
			cadreFileSnapBO.setCreateSource("2");
			if (reasonMap.get(bakCadreId) != null) {
				cadreFileSnapBO.setQuitReason(reasonMap.get(bakCadreId));
			}
			if (exitTypeMap.get(bakCadreId) != null) {
				cadreFileSnapBO.setQuitTypeId(exitTypeMap.get(bakCadreId).getLong("id"));
			}
			if (exitDateMap.get(bakCadreId) != null) {
				cadreFileSnapBO.setExitDate(exitDateMap.get(bakCadreId));
			}
			if (appSituationMap.get(bakCadreId) != null) {
				cadreFileSnapBO.setAppSituation(appSituationMap.get(bakCadreId));
			}
			infoMap.put(bakCadreId, cadreFileSnapBO);
		}

		closeBakCadrePeroid(globalPersonIds, appSituationMap, exitDateMap);
		Map<Long, Long> removeRec = batchSaveRemoveRec(Arrays.asList(effectBakCadres), exitTypeMap, appSituationMap, reasonMap, exitDateMap);
		// 初始化退出记录到缓存中
		removeRec.forEach((bakCadreId, removeRecId) -> removeRecCache.put(REMOVEBAK_CACHE_KEY + bakCadreId, removeRecId.toString()));

		// Uses the array overload, which matches each cadre to the applications that list it; this
		// path does not call finishTodo.
		handleAttachment(removeApproval,removeApprovalsEntrty);
		doCreateCadreFileSnap(Arrays.asList(effectBakCadres), infoMap);
	}

	/**
	 * 复制历史模型数据并生成新的id
	 */
	public static DynamicObject cloneDataForHisModel(DynamicObject dynamicObject) {
		String entityName = dynamicObject.getDataEntityType().getName();
		// The empty object is created for the same entity as the source, so the copy fits
		// whichever history entity is passed in.
		DynamicObject clone = new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
		HRDynamicObjectUtils.copy(dynamicObject, clone, true);
		// Clearing sourcevid and assigning a new id generated for the entity keeps the copy from
		// carrying the source row's id or source link.
		clone.set("sourcevid", null);
		clone.set("id", ORM.create().genLongId(entityName));
		return clone;
	}

	/**
	 * 设置标准实体属性值
	 */
	public static void setSystemProperties(DynamicObject cadre) {
		// Creator and modifier are both the current request user; createtime and modifytime come
		// from separate Date calls.
		RequestContext context = RequestContext.get();
		cadre.set("createtime", new Date());
		cadre.set("creator", context.getCurrUserId());
		cadre.set("modifytime", new Date());
		cadre.set("modifier", context.getCurrUserId());
		// initdatasource is filled with "0" only when the copied value is empty, so an existing
		// source value is kept.
		if (HRStringUtils.isEmpty(cadre.getString("initdatasource"))) {
			cadre.set("initdatasource", "0");
		}
	}

	/**
	 * Compares only calendar days, by formatting both dates as yyyy-MM-dd. An exit on the same day
	 * as startDate returns now unchanged; an exit on day 10 with startDate on day 3 returns day 9,
	 * so the old version ends the day before the exit.
	 */
	private static Date computeIneffectDate(Date now, Date startDate) {
		String nowStr = HRDateTimeUtils.format(now, "yyyy-MM-dd");
		String startStr = HRDateTimeUtils.format(startDate, "yyyy-MM-dd");
		if (nowStr.equals(startStr)) {
			return now;
		} else {
			return HRDateTimeUtils.addDay(now, -1);
		}
	}

	/**
	 * 创建历史表数据版本
	 */
	public static HrApiResponse<HisCreateVersionReturnData> createDataVersions(DynamicObject[] bakCadres) {
		// The array must be non-empty, since the entity number is read from its first element; all
		// elements are saved as versions of that one entity.
		HisCreateVersionParam hisCreateVersionParam = new HisCreateVersionParam();
		hisCreateVersionParam.setDataList(Arrays.asList(bakCadres));
		hisCreateVersionParam.setEntityNumber(bakCadres[0].getDataEntityType().getName());
		// Callers in this class ignore the returned response.
		return HisModelServiceHelper.createDataVersions(hisCreateVersionParam);
	}

	/**
	 * 结束后备干部培养期间
	 */
	public static void closeBakCadrePeroid(Map<Long,Long> globalPersonIds, Map<Long, String> appSituation, Map<Long, Date> exitDate ){

		// Period lookups run by global person; the map's values, the cadre ids, are then used to
		// find the exit date and comment.
		List<Long> pid = new ArrayList<>(globalPersonIds.keySet());
		QFilter bakcadreId = new QFilter("employee.globalperson","in",pid);
		QFilter endDateNull = new QFilter("ideenddate","is null",null);
		// Only periods with no ideenddate are loaded, so a period closed earlier is left alone.
		DynamicObject[] peroids = BAKCADREPEROID_HELPER.loadDynamicObjectArray(new QFilter[]{bakcadreId,endDateNull});
		LOG.info("closeBakCadrePeroid personids {} relation peroids size {}", pid.toArray(), peroids.length);
		Arrays.asList(peroids).forEach(peroid -> {
			// The end date is set to today first and then replaced by the exit date when one is
			// known for the person's cadre.
			peroid.set("ideenddate",new Date());
			if (exitDate.get(globalPersonIds.get(peroid.getLong("employee.globalperson.id"))) != null) {
				peroid.set("ideenddate",exitDate.get(globalPersonIds.get(peroid.getLong("employee.globalperson.id"))));
			}
			if (appSituation.get(globalPersonIds.get(peroid.getLong("employee.globalperson.id"))) != null) {
				// When a comment exists it is written to every traininfo row of the period.
				peroid.getDynamicObjectCollection("traininfo").forEach(train -> {
					train.set("trainresult",appSituation.get(globalPersonIds.get(peroid.getLong("employee.globalperson.id"))));
				});
			}
		});
		// Update is skipped when no open period matched.
		if (peroids.length > 0) {
			BAKCADREPEROID_HELPER.update(peroids);
		}
		LOG.info("closeBakCadrePeroid finished size {}", peroids.length);
	}

	/**
	 * 批量保存退出记录
	 * @param bakCadres 后备干部申请单退出的后备干部
	 * @param exitType 退出类型
	 * @param appsituation 后备干部表现评语
	 * @param recordSeason 退出原因
	 * @param exitDate 退出日期
	 */
	public static Map<Long, Long> batchSaveRemoveRec(
			List<DynamicObject> bakCadres,
			Map<Long, DynamicObject> exitType,
			Map<Long,String> appsituation,
			Map<Long, String> recordSeason,
			Map<Long,Date> exitDate) {
		// Builds one exit record per cadre, with recordtype "1" (exit) and the optional type,
		// comment and reason; recorddate and operatetime are the current time.
		List<DynamicObject> records = new ArrayList<>(bakCadres.size());
		bakCadres.forEach(bakCadre -> {
			DynamicObject bakCadreRecord = BAKCADRERECORED_HELPER.generateEmptyDynamicObject();
			bakCadreRecord.set("employee",bakCadre.getDynamicObject("employee"));
			bakCadreRecord.set("bakcadre",bakCadre.getLong("id"));
			bakCadreRecord.set("recordtype","1");// 退出
			if (exitType.get(bakCadre.getLong("id")) != null) {
				bakCadreRecord.set("exittype",exitType.get(bakCadre.getLong("id")));
			}
			if (appsituation.get(bakCadre.getLong("id")) != null) {
				bakCadreRecord.set("appsituation",appsituation.get(bakCadre.getLong("id")));
			}
			if (recordSeason.get(bakCadre.getLong("id")) != null) {
				bakCadreRecord.set("recordnote",recordSeason.get(bakCadre.getLong("id")));
			}
			if (recordSeason.get(bakCadre.getLong("id")) != null) {
				bakCadreRecord.set("recordnote",recordSeason.get(bakCadre.getLong("id")));
			}
			bakCadreRecord.set("recorddate",new Date());//记录日期
			bakCadreRecord.set("operatetime",new Date());//操作时间
			bakCadreRecord.set("operator", RequestContext.get().getCurrUserId()); //操作人
			bakCadreRecord.set("initdatasource", "0");
			records.add(bakCadreRecord);
		});
		if (records.size() > 0) {
			// save returns the saved objects; their ids are used to reload only the bakcadre
			// field, which is needed to build the cadre-to-record map.
			Object[] objects = BAKCADRERECORED_HELPER.save(records.toArray(new DynamicObject[0]));
			List<Long> saveIds = Arrays.stream(objects).map(object -> {
				DynamicObject bakCadreRec = (DynamicObject) object;
				return bakCadreRec.getLong("id");
			}).collect(Collectors.toList());
			DynamicObject[] loadDyns = BAKCADRERECORED_HELPER.load("bakcadre", new QFilter("id", "in", saveIds).toArray());
			// Maps cadre id to exit record id, skipping null rows and null values; two records for
			// one cadre leave only the last one read.
			Map<Long, Long> map = new HashMap<>(16);
			for (DynamicObject dyn : loadDyns) {
				if (dyn != null) {
					Long key = dyn.getLong("bakcadre");
					Long value = dyn.getLong("id");
					if (key != null && value != null) {
						map.put(key, value);
					}
				}
			}
			return map;
		}
		// Returns an empty map, not null, when there were no cadres.
		return new HashMap<>(0);
	}

	/**
	 * 结束后备干部待处理
	 * globalPidMap k:全局人员id、v:后备干部id
	 */
	public static void finishTodo(Map<Long, Long> globalPidMap, Map<Long, DynamicObject> quitType,
			Map<Long, String> appointInfo, String removeBakAppBillno , Long removeBakAppId) {
		// An empty person map means nothing to finish, and no query is run.
		if (CollectionUtils.isEmpty(globalPidMap)) {
			return;
		}
		List<Long> pid = new ArrayList<>(globalPidMap.keySet());
		// Loads only the to-dos of these persons whose operatestatus is "1"; to-dos with any other
		// status are not touched.
		DynamicObject[] dynamicObjects = REPOSITORY.loadDynamicObjectArray(new QFilter[]{
				new QFilter("employee.globalperson.id","in",pid),
				new QFilter("operatestatus","=","1")});
		quitFinishTodo(dynamicObjects, globalPidMap, quitType, appointInfo, removeBakAppBillno, removeBakAppId);
	}

	/**
	 * 结束后备干部退出类型的待处理
	 * @param dynamicObjects 待处理列表
	 * @param globalPidMap k:全局人员id、v:后备干部id
	 * @param quitType k:后备干部id、v:退出类型
	 * @param appointInfo 表现评语
	 * @param removeBakAppId 后备干部退出单id
	 */
	public static void quitFinishTodo(DynamicObject[] dynamicObjects, Map<Long, Long> globalPidMap,
									  Map<Long, DynamicObject> quitType, Map<Long, String> appointInfo,
									  String removeBakAppBillno, Long removeBakAppId) {
		// Nothing is saved when no to-dos were found.
		if (dynamicObjects == null || dynamicObjects.length == 0) {
			return;
		}
		long currUserId = RequestContext.get().getCurrUserId();
		Date now = new Date();
		for (DynamicObject dynamicObject : dynamicObjects) {
			// Lookups go global person id to cadre id through globalPidMap, then to the exit type
			// or comment; a person missing from the map gets neither field set.
			if (quitType.get(globalPidMap.get(dynamicObject.getLong("employee.globalperson.id"))) != null) {
				//待处理后备干部退出类型退出
				dynamicObject.set("quittype", quitType.get(globalPidMap.get(dynamicObject.getLong("employee.globalperson.id"))));
			}
			if (appointInfo.get(globalPidMap.get(dynamicObject.getLong("employee.globalperson.id"))) != null) {
				//待处理后备干部表现评语
				dynamicObject.set("appointinfo", appointInfo.get(globalPidMap.get(dynamicObject.getLong("employee.globalperson.id"))));
			}
			// All to-dos share one timestamp and user for modifier and handler; operatestatus
			// moves to "2", so a repeat call will not load them again through finishTodo.
			dynamicObject.set("modifytime",now);
			dynamicObject.set("modifier",currUserId);
			dynamicObject.set("removebakappid",removeBakAppId);
			dynamicObject.set("removebakapply",removeBakAppBillno);
			dynamicObject.set("handletime",now);
			dynamicObject.set("handler",currUserId);
			dynamicObject.set("operatestatus","2");
		}
		REPOSITORY.save(dynamicObjects);
	}

	/**
	 * 处理后备干部快照实体
	 */
	public static void doCreateCadreFileSnap(List<DynamicObject> bakCadreFileList, Map<Long, CadreFileSnapBO> bakCadreFileSnapBOMap) {
		// Snapshots are saved first, then each saved snapshot is passed one at a time to the table
		// sync with the value 2.
		List<DynamicObject> cadreFileSnapList = createCadreFileSnap(bakCadreFileList, bakCadreFileSnapBOMap);
		BAKCADRE_FILE_SNAP_HELP.save(cadreFileSnapList.toArray(new DynamicObject[0]));
		//同步表格
		for(DynamicObject dy :cadreFileSnapList) {
			new CadrefileDataTransHelper().transData4Table(dy,2);
		}
	}

	/**
	 * 创建后备干部快照实体
	 */
	public static List<DynamicObject> createCadreFileSnap(List<DynamicObject> bakCadreFileList, Map<Long, CadreFileSnapBO> bakCadreFileSnapBOMap) {
		// Loads the rows whose id equals each cadre's sourcevid and indexes them by boid, keeping
		// the first row when two rows share a boid.
		List<Long> sourceVidList = bakCadreFileList.stream().map(dynObj -> dynObj.getLong("sourcevid"))
				.collect(Collectors.toList());
		DynamicObject[] hisCadreFileObjs = HRBaseServiceHelper.create("soebs_bakcadrefile").loadDynamicObjectArray(new QFilter("id", "in", sourceVidList).toArray());
		Map<Long, DynamicObject> hisCadreFileObjMap = Arrays.stream(hisCadreFileObjs).collect(Collectors.toMap(obj -> obj.getLong("boid"), Function.identity(), (k1, k2) -> k1));
		// Ids are generated in one batch for all snapshots and used in list order through idIndex.
		long[] ids = ID.genLongIds(bakCadreFileList.size());
		int idIndex = 0;
		List<DynamicObject> cadreFileSnapList = Lists.newArrayListWithCapacity(bakCadreFileList.size());
		List<Long> employeeIdList = bakCadreFileList.stream().map(dy -> dy.getLong("employee.id")).collect(Collectors.toList());
		// Builds employee id to cadre category from current cadre files with businessstatus "1";
		// when an employee has several such files, the first one wins.
		Map<Long, DynamicObject> employeeId2CategoryMap = Arrays.stream(HRBaseServiceHelper.create("soebs_cadrefile").loadDynamicObjectArray(new QFilter[]{new QFilter("employee", "in", employeeIdList),
			new QFilter("iscurrentversion", "=", "1"), new QFilter("businessstatus", "=", "1")})).collect(Collectors.toMap(dy -> dy.getLong("employee.id"), dy -> dy.getDynamicObject("cadrecategory"), (v1, v2) -> v1));
		for (DynamicObject cadreFile : bakCadreFileList) {
			long cadreFileId = cadreFile.getLong("id");
			DynamicObject bakCadreFileSnapObj = BAKCADRE_FILE_SNAP_HELP.generateEmptyDynamicObject();
			// The history row is found by this file's id through the boid index; with no match,
			// bakcadrefile is set to null.
			DynamicObject cadreFileHisObj = hisCadreFileObjMap.get(cadreFileId);
			// 系统属性
			bakCadreFileSnapObj.set("id", ids[idIndex++]);
			//干部类别
			if (!CollectionUtils.isEmpty(employeeId2CategoryMap)) {
				DynamicObject categoryDO = employeeId2CategoryMap.get(cadreFile.getLong("employee.id"));
				bakCadreFileSnapObj.set("cadrecategory", categoryDO);
			}
			// 源数据id、标识
			bakCadreFileSnapObj.set("bakcadrefile", cadreFileHisObj);
			bakCadreFileSnapObj.set("initdatasource", "0");
			bakCadreFileSnapObj.set("org", cadreFile.get("org"));
			bakCadreFileSnapObj.set("manageorg", cadreFile.get("manageorg"));
			bakCadreFileSnapObj.set("company", cadreFile.get("company"));
			bakCadreFileSnapObj.set("adminorg", cadreFile.get("adminorg"));
			bakCadreFileSnapObj.set("position", cadreFile.get("position"));
			bakCadreFileSnapObj.set("job", cadreFile.get("job"));
			// The snapshot keeps isbakcadre "1" while bakcadrestatus "2" and filestatus -1 mark it
			// as an exit.
			bakCadreFileSnapObj.set("isbakcadre", "1");
			bakCadreFileSnapObj.set("employee", cadreFile.get("employee"));
			bakCadreFileSnapObj.set("empposorgrel", cadreFile.get("empposorgrel"));
			bakCadreFileSnapObj.set("assignment", cadreFile.get("assignment"));
			bakCadreFileSnapObj.set("expdate", cadreFile.get("expdate"));
			bakCadreFileSnapObj.set("expstatus", cadreFile.get("expstatus"));
			bakCadreFileSnapObj.set("delayreason", cadreFile.get("delayreason"));
			bakCadreFileSnapObj.set("bakcadrestatus", "2"); // 退出
			bakCadreFileSnapObj.set("filestatus", -1);
			bakCadreFileSnapObj.set("validdate", cadreFile.get("validdate"));
			// 快照实体的创建信息
			// createSource
			CadreFileSnapBO cadreFileSnapBO = bakCadreFileSnapBOMap.get(cadreFileId);
			// invaliddate and quitdate both take the entry's exit date, and stay null when the
			// entry gave none.
			bakCadreFileSnapObj.set("invaliddate", cadreFileSnapBO.getExitDate());
			bakCadreFileSnapObj.set("createsource", cadreFileSnapBO.getCreateSource());
			bakCadreFileSnapObj.set("exittype", cadreFileSnapBO.getQuitTypeId());
			bakCadreFileSnapObj.set("reason", cadreFileSnapBO.getQuitReason());
			bakCadreFileSnapObj.set("createdate", new Date());
			// 退出时间
			bakCadreFileSnapObj.set("quitdate", cadreFileSnapBO.getExitDate());
			cadreFileSnapList.add(bakCadreFileSnapObj);
		}
		return cadreFileSnapList;
	}

	/**
	 * 处理退出记录的附件
	 * @param bakRemoveAppr 后备干部退出申请单
	 * @param removeApprovalsEntrty 后备干部退出申请单明细
	 */
	public static void handleAttachment(DynamicObject bakRemoveAppr, List<DynamicObject> removeApprovalsEntrty) {
		// 后备干部id
		List<Long> bakcadreIds = removeApprovalsEntrty.stream().map(dynamicObject -> dynamicObject.getLong("bakcadre.id"))
				.collect(Collectors.toList());
		// Entry rows are read only for their cadre ids; other entry fields are not used here.
		bakcadreIds.forEach(bakcadreId -> {
			String removeRecStr = (String) removeRecCache.get(REMOVEBAK_CACHE_KEY + bakcadreId);
			// Cadres with no cached exit record id are skipped, so nothing is copied for them.
			if (HRStringUtils.isNotEmpty(removeRecStr)) {
				// Copies attachments from this application's attachmentpanel to the exit record's
				// attachmentpanelap_std.
				AttachmentTransferUtils.attachmentTransfer("soebs_removebakapply", "soecs_bacrecord",
						bakRemoveAppr.getLong("id"), Long.parseLong(removeRecStr), "attachmentpanel", "attachmentpanelap_std");
			}
		});
	}

	/**
	 * 处理退出记录的附件
	 * @param bakRemoveApprs 后备干部退出申请单
	 * @param removeApprovalsEntrty 后备干部退出申请单明细
	 */
	public static void handleAttachment(DynamicObject[] bakRemoveApprs, List<DynamicObject> removeApprovalsEntrty) {
		// 后备干部id
		List<Long> bakcadreIds = removeApprovalsEntrty.stream().map(dynamicObject -> dynamicObject.getLong("bakcadre.id"))
				.collect(Collectors.toList());
		// Maps each application to the cadre ids in its entries; the applications must be distinct
		// objects, since toMap fails on duplicate keys.
		Map<DynamicObject, List<Long>> collect = Arrays.stream(bakRemoveApprs)
				.collect(Collectors.toMap(r -> r, r ->
						r.getDynamicObjectCollection("entryentity").stream()
								.map(entryentity -> entryentity.getLong("bakcadre.id")).collect(Collectors.toList())));
		bakcadreIds.forEach(bakcadreId -> {
			Set<Map.Entry<DynamicObject, List<Long>>> entries = collect.entrySet();
			for (Map.Entry<DynamicObject, List<Long>> dynamicObjectListEntry : entries) {
				// Every application that lists the cadre sends its attachments to the same exit
				// record, so a cadre listed in two applications gets both sets.
				if (dynamicObjectListEntry.getValue().contains(bakcadreId)) {
					String removeRecStr = (String) removeRecCache.get(REMOVEBAK_CACHE_KEY + bakcadreId);
					if (HRStringUtils.isNotEmpty(removeRecStr)) {
						AttachmentTransferUtils.attachmentTransfer("soebs_removebakapply", "soecs_bacrecord",
								dynamicObjectListEntry.getKey().getLong("id"), Long.parseLong(removeRecStr), "attachmentpanel", "attachmentpanelap_std");
					}
				}
			}
		});
	}


	public void showRemoveBakApp(IFormView formView,
								 List<Object> ids,String resourceType){
		// Opens the withdrawal application form and passes the selected ids and resource type as
		// custom parameters.
		BillShowParameter billShowParameter = new BaseShowParameter();
		billShowParameter.setFormId("soebs_removebakapply");
		Map<String, Object> params = formView.getFormShowParameter().getCustomParams();
		String param = (String) params.get("param");
		//区分是在弹窗显示还是页签显示
		if (HRStringUtils.isNotEmpty(param)){
			billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		}else {
			billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		}
		billShowParameter.setCustomParam("resourceType", resourceType);
		billShowParameter.setCustomParam("ids", ids);
		// The page id is the caller's page id plus the ids as JSON, so the id depends on the
		// selection being opened.
		billShowParameter.setPageId(formView.getPageId()+ JSON.toJSONString(ids));
		formView.showForm(billShowParameter);
	}

	public void showRemoveBakPop(IFormView formView,List<Object> ids,String resourceType){
		// Same parameters as showRemoveBakApp, but always modal, on the layout form and with the
		// access right flag set to true.
		BillShowParameter billShowParameter = new BaseShowParameter();
		billShowParameter.setFormId("soebs_removebakapp_layout");
		billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		billShowParameter.setCustomParam("resourceType", resourceType);
		billShowParameter.setCustomParam("ids", ids);
		billShowParameter.setPageId(formView.getPageId() + JSON.toJSONString(ids));
		billShowParameter.setHasRight(true);
		formView.showForm(billShowParameter);
	}

	/**
	 * 后备干部退出时间为未来时间，处理逻辑（此时后备干部不停用，添加待处理即可）
	 */
	public static void futureDateHandle(List<Long> bakcadreIds, Date date, Long removebakappid, DynamicObject exitType, String appSituation){
		// Only the listed fields are queried and written back; businessstatus is not changed, so
		// the cadre stays active until the exit date.
		DynamicObject[] bakcadres = BakCadreFileService.queryByIds("id,businessstatus,removebakapply,bakexitdate,bakexittime,removebakappid,employee.globalperson",bakcadreIds);
		List<Long> globalPersonIds = new ArrayList<>(bakcadres.length);
		for (DynamicObject bakcadre : bakcadres) {
			globalPersonIds.add(bakcadre.getLong("employee.globalperson.id"));
			bakcadre.set("removebakappid", removebakappid);
			// The application id is set but the billno is cleared.
			bakcadre.set("removebakapply", null);
			bakcadre.set("bakexitdate", date);
			String userTimeZone = DateUtils.getUserTimeZone(RequestContext.get().getCurrUserId());
			String sysTimeZone = DateUtils.getSystemZone();
			// bakexittime keeps the exit date converted from the current user's time zone to the
			// system zone; both zones are looked up again for each cadre.
			bakcadre.set("bakexittime", DateUtils.convertDateTimeZone(date,userTimeZone,sysTimeZone));
		}
		BakCadreFileService.updateBakcadreFile(bakcadres);
		// Passes the exit type and comment, one for all cadres, to the to-do service together with
		// the person ids.
		BakCadreTodoListDomainService.getInstance().finishTodo(globalPersonIds, exitType, appSituation);
	}

	/**
	 * 后备干部退出时间为未来时间，处理逻辑（此时后备干部不停用，添加待处理即可）
	 * 此方法给定的是后备干部退出申请单明细
	 */
	public static void futureDateHandle(List<DynamicObject> removeApprovalsEntrty, DynamicObject dataEntity){
		// Exit date, comment and type are per cadre, keyed by cadre id from the entry rows; the
		// entry's reason is not used on this path.
		Map<Long, String> appSituation = new HashMap<>(removeApprovalsEntrty.size());
		Map<Long, DynamicObject> exitType = new HashMap<>(removeApprovalsEntrty.size());
		Map<Long, Date> exitDate = new HashMap<>(removeApprovalsEntrty.size());
		removeApprovalsEntrty.forEach(dynamicObject -> {
			exitDate.put(dynamicObject.getLong("bakcadre.id"),dynamicObject.getDate("bakexitdate"));
			appSituation.put(dynamicObject.getLong("bakcadre.id"),dynamicObject.getString("appsituation"));
			exitType.put(dynamicObject.getLong("bakcadre.id"),dynamicObject.getDynamicObject("exittype"));
		});
		// Reads the id from the bakcadre object itself, so every entry row must have a bakcadre
		// set.
		List<Long> bakcadreIds = removeApprovalsEntrty.stream().map(dynamicObject -> dynamicObject.getDynamicObject("bakcadre").getLong("id"))
				.collect(Collectors.toList());
		DynamicObject[] bakcadres = BakCadreFileService.queryByIds("id,businessstatus,removebakapply,bakexitdate,bakexittime,removebakappid,employee.globalperson",bakcadreIds);
		Map<Long, Long> globalPersonIds = new HashMap<>(bakcadres.length);
		// The time zones are looked up once and reused for every cadre.
		String userTimeZone = DateUtils.getUserTimeZone(RequestContext.get().getCurrUserId());
		String sysTimeZone = DateUtils.getSystemZone();
		for (DynamicObject bakcadre : bakcadres) {
			globalPersonIds.put(bakcadre.getLong("employee.globalperson.id"), bakcadre.getLong("id"));
			// Unlike the overload above, this one stores both the billno and the id of the
			// application.
			bakcadre.set("removebakapply", dataEntity.getString("billno"));
			bakcadre.set("removebakappid", dataEntity.getLong("id"));
			bakcadre.set("bakexitdate", exitDate.get(bakcadre.getLong("id")));
			bakcadre.set("bakexittime", DateUtils.convertDateTimeZone(exitDate.get(bakcadre.getLong("id")), userTimeZone, sysTimeZone));
		}
		BakCadreFileService.updateBakcadreFile(bakcadres);
		// Uses this class's finishTodo, so the persons' open to-dos are marked handled with this
		// application.
		finishTodo(globalPersonIds,exitType,appSituation,dataEntity.getString("billno"),dataEntity.getLong("id"));
	}


	/**
	 * 提交保存的时候将后备干部的退出申请单信息置空
	 * （针对后备干部主体清空的逻辑）
	 */
	public static void emptyBakCadreWhenSaveOrSubmit(Long removebakappid){
		// Finds every cadre file that currently points at this application.
		DynamicObject[] bakcadres = BAKCADREFILE_HELPER.query("id,businessstatus,removebakapply,bakexitdate,removebakappid,employee",new QFilter("removebakappid","=",removebakappid).toArray());
		// When no file points at the application, neither the files nor the to-dos are updated.
		if (bakcadres == null || bakcadres.length == 0) {
			return;
		}
		List<Long> pids = new ArrayList<>(bakcadres.length);
		for (DynamicObject bakcadre : bakcadres) {
			pids.add(bakcadre.getLong("employee.globalperson.id"));
			// Clears both link fields, then passes the person ids to the to-do service with null
			// application values.
			bakcadre.set("removebakapply", null);
			bakcadre.set("removebakappid", null);
		}
		BakCadreFileService.updateBakcadreFile(bakcadres);
		BakCadreTodoListDomainService.getInstance().updateBakCadreWhenSaveOrSubmit(pids, null, null);
	}

	/**
	 * 提交保存的时候将后备干部主体的申请单id待处理的退出申请单id填充上
	 *（针对后备干部待处理的逻辑）
	 */
	public static void updateBakCadreWhenSaveOrSubmit(List<Long> bakcadreIds, Long removebakappid, String removebakapply){
		// Writes the given application id and billno onto each cadre file, then has the to-do
		// service write the same values for those persons.
		DynamicObject[] bakcadres = BakCadreFileService.queryByIds(
				"id,businessstatus,removebakapply,bakexitdate,removebakappid,employee",bakcadreIds);
		List<Long> pids = new ArrayList<>(bakcadres.length);
		for (DynamicObject bakcadre : bakcadres) {
			pids.add(bakcadre.getLong("employee.globalperson.id"));
			bakcadre.set("removebakapply", removebakapply);
			bakcadre.set("removebakappid", removebakappid);
		}
		BakCadreFileService.updateBakcadreFile(bakcadres);
		BakCadreTodoListDomainService.getInstance().updateBakCadreWhenSaveOrSubmit(pids, removebakappid, removebakapply);
	}

	/**
	 * 删除后备干部退出申请单的时候后备干部主体退出申请单信息回滚（此时后备干部还未退出）
	 */
	public static void updateBakCadreWhenDelete(List<Long> bakRemoveApprIds){

		// Clears the application link on every cadre file that points at any of the deleted
		// applications.
		DynamicObject[] bakcadres = BAKCADREFILE_HELPER.query("id,businessstatus,removebakapply,bakexitdate,removebakappid,person",new QFilter("removebakappid","in",bakRemoveApprIds).toArray());
		for (DynamicObject bakcadre : bakcadres) {
			bakcadre.set("removebakapply", null);
			bakcadre.set("removebakappid", null);
		}
		BakCadreFileService.updateBakcadreFile(bakcadres);

		// 清除待处理中的对应数据
		DynamicObject[] bakcadretodos = REPOSITORY.loadDynamicObjectArray(
				new QFilter[]{new QFilter("removebakappid", "in", bakRemoveApprIds),
						new QFilter("operatestatus","=","1")});
		for (DynamicObject bakcadretodo : bakcadretodos) {
			bakcadretodo.set("removebakapply", null);
			bakcadretodo.set("removebakappid", null);
		}
		REPOSITORY.save(bakcadretodos);
	}

	public void showPoolTips(IFormView view, IFormPlugin plugin){
		// Shows a message that the withdrawal approval parameter is off and the application cannot
		// be submitted; pressing OK calls back to the plugin with the id "btnok".
		view.showConfirm(ResManager.loadKDString("未开启后备干部退出审批参数，无法提交后备退出申请单，请调整。", "RemoveBakCadreFileService_0",
						"sihc-soebs-formplugin"),
				MessageBoxOptions.OK,new ConfirmCallBackListener("btnok",plugin));
	}


	/**
	 * 校验后备干部是否存在在途的退出申请单
	 */
	public static List<Long> batchValidateInWay(List<Long> bakCadreIds){
		// Loads applications that have an entry for any of the given cadres and keeps those whose
		// billstatus is D, B or G.
		DynamicObject[] query = REMOVEBAKAPPLY_HELPER.query("billstatus,entryentity,entryentity.bakcadre", new QFilter("entryentity.bakcadre.id", "in", bakCadreIds).toArray());
		// Entries of other cadres in the same applications are dropped by the contains filter; a
		// cadre found in several such applications appears once for each.
		return Arrays.stream(query)
			.filter(
			dynamicObject -> "D".equals(dynamicObject.getString("billstatus"))
				|| "B".equals(dynamicObject.getString("billstatus"))
				||  "G".equals(dynamicObject.getString("billstatus")))
			.flatMap(dynamicObject -> dynamicObject.getDynamicObjectCollection("entryentity").stream())
			.map(dynamicObject -> dynamicObject.getLong("bakcadre.id"))
			.filter(bakCadreIds::contains)
			.collect(Collectors.toList());
	}

}
