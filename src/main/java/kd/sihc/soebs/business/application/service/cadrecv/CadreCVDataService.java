/*
 * Builds or refreshes the current, non-archived cadre CV for a cadre file and saves it.
 * saveOrUpdateCadreCV puts a fresh CadreCVDataContext through fixed steps in order: it loads the
 * view config, then gathers the data source from the file's employee plus the soebs_appediform
 * entry. It then loads the existing non-archived CV or creates an empty one, runs the handler
 * class named in the view config by reflection, and stamps bookkeeping fields and the merged
 * source JSON. Each step reads what the earlier ones put in the context, so the order matters.
 * updateCadreCV writes a given object directly and skips these steps.
 */
package kd.sihc.soebs.business.application.service.cadrecv;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sdk.sihc.soecadm.business.internal.ServiceFactory;
import kd.sihc.soebs.business.domain.appointeditor.AppointEdiFormHelper;
import kd.sihc.soebs.business.domain.cadrecv.CadreCVDataChangeService;
import kd.sihc.soebs.business.domain.cadrecv.IViewConfService;
import kd.sihc.soebs.business.domain.cadrecv.impl.CadreFieldExternalService;
import kd.sihc.soebs.business.domain.cadrecv.impl.ViewConfServiceImpl;
import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfResDTO;

/**
 * description:干部履历生成服务
 */
public class CadreCVDataService {

	private static final Log log = LogFactory.getLog(CadreCVDataService.class);

	private final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("soebs_cadrecv");

	private static final IViewConfService viewConfService = ServiceFactory.getService(ViewConfServiceImpl.class);

	private static final CadreCVDataChangeService cadreCVDataChangeService = ServiceFactory.getService(CadreCVDataChangeService.class);

	/**
	 *  保存或更新干部履历
	 * @param cadreFieldId
	 * @return
	 */
	public Object saveOrUpdateCadreCV(Long cadreFieldId){

		// A new context is made for each call, so concurrent calls share no generation state.
		CadreCVDataContext context = new CadreCVDataContext();
		context.setCadreFileId(cadreFieldId);

		//1：获取干部履历视图配置
		getViewConf(context);
		//2：获取干部履历需要的数据源
		getDataSource(context);
		//3：根据数据源配置和新获取的干部档案数据源，查询出目前已经存在的干部履历 如果不存在，就重新创建一个
		queryCadreCV(context);
		//4：比对旧的干部履历动态模型数据中可以忽略的字段，根据干部履历的视图配置收集需要忽略的字段到context中
		compareFields(context);
		//5：处理最终需要生成到干部履历中的数据，此处设置最终的值
		handleCadreCVData(context);

		DynamicObject cadreCVDyn = context.getCadreCVDyn();
		// Returns whatever saveOne returns for the filled CV row.
		return SERVICE_HELPER.saveOne(cadreCVDyn);
	}


	/**
	 * 获取干部履历视图配置
	 * @param context
	 */
	private void getViewConf(CadreCVDataContext context) {
		final ViewConfResDTO viewConfResDTO = viewConfService.getViewConf();
		context.setViewConfResDTO(viewConfResDTO);
	}

	/**
	 * 获取干部履历需要的数据源
	 *
	 * @param context
	 */
	private void getDataSource(CadreCVDataContext context) {

		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soebs_cadrefile");
		QFilter idFilter = new QFilter("id", "=", context.getCadreFileId());
		// Looks up the cadre file by id, selecting only its employee reference.
		DynamicObject cadreFile = serviceHelper.queryOne("employee", idFilter);
		// With no cadre file, the method logs and returns, leaving the employee id and data source
		// unset in the context.
		if (HRObjectUtils.isEmpty(cadreFile)) {
			log.error("cadreFile result is null!!!");
			return;
		}
		Long employeeId = cadreFile.getLong("employee.id");
		Long globalPersonId = cadreFile.getLong("employee.globalperson.id");
		context.setEmployeeId(employeeId);
		log.info("CadreCVDataService.getDataSource employee id is {}", employeeId);
		// The global person id and employee id together select the external CV source data.
		Map<String, Object> cadreResumeSource = CadreFieldExternalService.getCadreResumeSource(globalPersonId, employeeId);
		context.setDataSource(cadreResumeSource);
		//加入干部档案附件上传表，应用编辑页的部分数据
		AddCadreFileAndAppEdiFormDataSource(context);
	}

	/**
	 *  根据数据源配置和新获取的干部档案数据源，查询出目前已经存在的干部履历 如果不存在，就重新创建一个
	 * @param context
	 */
	private void queryCadreCV(CadreCVDataContext context) {

		Long cadreFileId = context.getCadreFileId();
		QFilter cadrefileFilter = new QFilter("cadrefileid", "=", cadreFileId);
		QFilter isarversionFilter = new QFilter("isarversion", "=", false);

		// Only the non-archived CV of this cadre file is loaded, so archived copies made by
		// onFileCadreCV are never refreshed here.
		DynamicObject cadreCVDyn = SERVICE_HELPER.loadDynamicObject(new QFilter[]{cadrefileFilter, isarversionFilter});
		// No current CV exists, so an empty object is created and the run is flagged as a first
		// generation.
		if (HRObjectUtils.isEmpty(cadreCVDyn)) {
			cadreCVDyn = SERVICE_HELPER.generateEmptyDynamicObject();
			context.setNewCadreCV(true);
		} else {
			// For an existing CV with no lastuptime, it is backfilled from modifytime before the
			// handler runs.
			if (HRObjectUtils.isEmpty(cadreCVDyn.getDate("lastuptime"))) {
				cadreCVDyn.set("lastuptime", cadreCVDyn.getDate("modifytime"));
			}
			context.setNewCadreCV(false);
		}
		context.setCadreCVDyn(cadreCVDyn);
	}

	/**
	 * 比对旧的干部履历动态模型数据中可以忽略的字段，根据干部履历的视图配置收集需要忽略的字段到context中
	 * @param context
	 */
	private void compareFields(CadreCVDataContext context) {
		// A first generation has nothing to compare against, so no fields are ignored.
		if (context.isNewCadreCV()) {
			context.setIgnoreFields(null);
			return;
		}
	}

	/**
	 * 处理最终需要生成到干部履历中的数据，此处设置最终的值
	 * @param context
	 */
	private void handleCadreCVData(CadreCVDataContext context) {

		ViewConfResDTO viewConfResDTO = context.getViewConfResDTO();

		// The handler class named in the view config needs a public no-argument constructor and a
		// public fieldJoinHandle(CadreCVDataContext) method; any failure is logged and rethrown as
		// a RuntimeException, so nothing is saved.
		try {
			Class<?> clazz = Class.forName(viewConfResDTO.getHandleClass());
			Object service = clazz.newInstance();
			Method method = clazz.getMethod("fieldJoinHandle", CadreCVDataContext.class);
			method.invoke(service, context);
		} catch (Exception exp) {
			log.error("CadreCVDataService.handleCadreCVData.invoke error -> ", exp);
			throw new RuntimeException(exp);
		}

		//部分字段和值处理
		Long cadreFileId = context.getCadreFileId();
		DynamicObject cadreResumeDyn = context.getCadreCVDyn();
		// These fields are set after the handler, so they overwrite any values it wrote for them
		// and always mark the row as the current, non-archived CV of this file and employee.
		cadreResumeDyn.set("cadrefileid", cadreFileId);
		cadreResumeDyn.set("viewconfid", viewConfResDTO.getViewConfId());
		cadreResumeDyn.set("resumeviewconf", viewConfResDTO.getVersion());
		cadreResumeDyn.set("isarversion", false);
		cadreResumeDyn.set("employee", context.getEmployeeId());
		try {
			// Stores the data source used for this generation, including the soebs_appediform
			// entry, over the stored one, so fields this run did not overwrite keep their sources.
			String sourceJson = cadreResumeDyn.getString("sourcejson");
			// For example, stored {"a":1,"soebs_appediform":X} merged with a new source
			// {"soebs_appediform":Y,"b":2} gives {"a":1,"soebs_appediform":Y,"b":2}, since keys
			// from this run replace stored keys of the same name.
			Map<String, Object> source = HRStringUtils.isEmpty(sourceJson) ? new HashMap<>(16) : HRJSONUtils.convertJSONObjectToMap(sourceJson);
			source.putAll(context.getDataSource());
			cadreResumeDyn.set("sourcejson", HRJSONUtils.toString(source));
		} catch (IOException exception) {
			// A JSON read or write failure aborts the run like a handler failure.
			log.error("set sourcejson error", exception);
			throw new RuntimeException(exception);
		}


	}

	/**
	 *  修改干部履历
	 * @param cadreDyn
	 */
	public void updateCadreCV(DynamicObject cadreDyn){
		// Writes the given object as it is, without view config, data source or handler steps.
		SERVICE_HELPER.updateOne(cadreDyn);
	}


	/**
	 * 将应用编辑页的部分数据加入数据源
	 * @param context
	 */
	private void AddCadreFileAndAppEdiFormDataSource(CadreCVDataContext context) {

		// Reads the soebs_appediform entry of this cadre file with datavertype "1"; if none
		// exists, the data source gets no soebs_appediform key.
		HRBaseServiceHelper appEdiFormHelper = new HRBaseServiceHelper("soebs_appediform");
		Long  cadreFileId = context.getCadreFileId();
		QFilter cadreFileFilter = new QFilter("cadrefileid","=",cadreFileId);
		QFilter dataVerTypeFilter = new QFilter("datavertype","=","1");
		DynamicObject appEdiFormDy = appEdiFormHelper.queryOne("id,gender,idcard,heacondition,curposition,picturefield,workdate,proprofession,modfieldjson,employee",
						new QFilter[]{cadreFileFilter,dataVerTypeFilter});
		if (appEdiFormDy!=null) {
			List<Map<String, Object>> personParam = Lists.newArrayListWithExpectedSize(16);
			Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
			// Both ids come from the form's employee reference and form the single request passed
			// to AppointEdiFormHelper.getPersonObject.
			long globalpersonId = appEdiFormDy.getLong("employee.globalperson.id");
			long employeeId = appEdiFormDy.getLong("employee.id");
			map.put("globalpersonid", globalpersonId);
			map.put("employeeid", employeeId);
			map.put("resource", "0");
			personParam.add(map);
			List<Person> personObject = AppointEdiFormHelper.getPersonObject(personParam);
			Map<String,Object> appEdiFormMap = new HashMap<>(16);
			// With no person data returned, every value comes from the saved form through
			// setAppEdiFormData; otherwise only the first person is used.
			if(personObject==null||personObject.size()==0){
				setAppEdiFormData(appEdiFormDy, appEdiFormMap);
			}else {
				//已修改的字段
				String modField = appEdiFormDy.getString("modfieldjson");
				Person person = personObject.get(0);
				// An empty modfieldjson means no field was edited on the form, so gender, ID
				// number, position, work date and title come from the person data.
				if (HRStringUtils.isEmpty(modField)) {
					//性别
					appEdiFormMap.put("gendertext", person.getXingBie());
					//身份证
					appEdiFormMap.put("idnumber", person.getShenFenZheng());
					//单位及现任职务
					appEdiFormMap.put("workunitposition", person.getXianRenZhiWu());
					// The portrait and health status always come from the form, whichever branch
					// runs.
					appEdiFormMap.put("headportrait",appEdiFormDy.getString("picturefield"));
					appEdiFormMap.put("healthstatus",appEdiFormDy.getString("heacondition"));
					setWorkDateInfo(appEdiFormMap, person.getCanJiaGongZuoShiJian());
					appEdiFormMap.put("dutytitle",person.getZhuanYeJiShuZhiWu());
				} else {
					//性别
					if (modField.contains("gender")) {
						appEdiFormMap.put("gendertext", appEdiFormDy.getString("gender"));
					} else {
						appEdiFormMap.put("gendertext", person.getXingBie());
					}
					//身份证
					if (modField.contains("idcard")) {
						appEdiFormMap.put("idnumber", appEdiFormDy.getString("idcard"));
					} else {
						appEdiFormMap.put("idnumber", person.getShenFenZheng());
					}
					//单位及现任职务 curposition
					if (modField.contains("curposition")) {
						appEdiFormMap.put("workunitposition", appEdiFormDy.getString("curposition"));
					} else {
						appEdiFormMap.put("workunitposition", person.getXianRenZhiWu());
					}
					appEdiFormMap.put("headportrait",appEdiFormDy.getString("picturefield"));
					appEdiFormMap.put("healthstatus",appEdiFormDy.getString("heacondition"));
					//参加工作时间
					String workDate;
					if(modField.contains("workdate")){
						workDate = appEdiFormDy.getString("workdate");
					}else {
						workDate = person.getCanJiaGongZuoShiJian();
					}
					setWorkDateInfo(appEdiFormMap, workDate);
					//专业技术职务
					if(modField.contains("proprofession")){
						appEdiFormMap.put("dutytitle",appEdiFormDy.getString("proprofession"));
					}else {
						appEdiFormMap.put("dutytitle",person.getZhuanYeJiShuZhiWu());
					}
				}
			}
			// Added under the key soebs_appediform, so the handler can read it and it is merged
			// into sourcejson in handleCadreCVData.
			context.getDataSource().put("soebs_appediform", appEdiFormMap);
		}
	}

	/**
	 * 使用应用编辑页保存的数据填充
	 * @param appEdiFormDy
	 * @param appEdiFormMap
	 */
	private void setAppEdiFormData(DynamicObject appEdiFormDy, Map<String, Object> appEdiFormMap) {
		// Fills the same keys as the person-based branches, so the handler sees one map shape
		// whatever the source.
		appEdiFormMap.put("gendertext", appEdiFormDy.getString("gender"));
		appEdiFormMap.put("idnumber", appEdiFormDy.getString("idcard"));
		appEdiFormMap.put("healthstatus", appEdiFormDy.getString("heacondition"));
		appEdiFormMap.put("workunitposition", appEdiFormDy.getString("curposition"));
		appEdiFormMap.put("headportrait", appEdiFormDy.getString("picturefield"));
		String workDate = appEdiFormDy.getString("workdate");
		setWorkDateInfo(appEdiFormMap, workDate);
		appEdiFormMap.put("dutytitle", appEdiFormDy.getString("proprofession"));
	}

	private void setWorkDateInfo(Map<String, Object> appEdiFormMap, String workDate) {
		// A six-character value is split into its first four characters as the year and last two
		// as the month and put into the localized joined-work text; null, empty or any other
		// length gives the localized "无" text instead.
		if (HRStringUtils.isNotEmpty(workDate)&& workDate.length()==6) {
			String year = workDate.substring(0,4);
			String month = workDate.substring(4);
			String joinWorkInfo = String.format(ResManager.loadKDString("%1$s年%2$s月参加工作", "CadreCVDataService_0", "sihc-soebs-business", new Object[0]), year, month);
			appEdiFormMap.put("firstworktimeunit", joinWorkInfo);
		}else {
			appEdiFormMap.put("firstworktimeunit",ResManager.loadKDString("无", "CadreCVDataService_1", "sihc-soebs-business", new Object[0]));
		}
	}

}
