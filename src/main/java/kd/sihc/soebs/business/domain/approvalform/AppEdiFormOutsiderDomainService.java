/*
 * Looks up, creates and saves cadre information collection forms (entity soebs_appediform) for
 * persons outside the organisation. It also wraps related remote calls, base-data lookups and
 * permission filters. The check and lookup methods share one filter shape: a source value, a
 * version type of "1" and an identity condition that matches on id card, or on telephone plus user
 * name when a phone is given. buildOutsiderDyn fills a new form from a Person, writes source "2"
 * and saves it, and checkOutsiderAppEdiForm and getOutsiderId search forms with that same source
 * "2". The other methods are single calls that share only the static helpers.
 */
package kd.sihc.soebs.business.domain.approvalform;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;

public class AppEdiFormOutsiderDomainService implements AppEdiFormConstants {
	/**
	 * Shared helper for the collection form entity, used by every form query and save in this
	 * class; it is public and not final, so other code can reach or replace it.
	 */
	public static HRBaseServiceHelper APPEDIFORM_HELPER = new HRBaseServiceHelper("soebs_appediform");
	private static final Log LOG = LogFactory.getLog(AppEdiFormOutsiderDomainService.class);
	/**
	 * Resolved once at class load; buildOutsiderDyn relies on it for the common field mapping, the
	 * default dates and the Lrmx-derived fields.
	 */
	private static final AppEdiFormDomainService APP_EDI_FORM_DOMAIN_SERVICE = ServiceFactory.getService(AppEdiFormDomainService.class);
	/**
	 * Base-data helpers for sex, ethnic group and diploma, each queried only by exact name.
	 */
	private static final HRBaseServiceHelper SEX_HELPER = new HRBaseServiceHelper("hbss_sex");
	private static final HRBaseServiceHelper FLOK_HELPER = new HRBaseServiceHelper("hbss_flok");
	private static final HRBaseServiceHelper DIPLOMA_HELPER = new HRBaseServiceHelper("hbss_diploma");


	/**
	 * <p>
	 * 校验外部人员-干部信息采集表是否存在
	 * </p>
	 *
	 * @param idNumber 身份证号
	 * @param name     姓名
	 * @param phone    手机号
	 * @return 返回true/false,true表示存在;
	 */
	public boolean checkOutsiderAppEdiForm(String idNumber, String name, String phone) {
		// With all three identity values empty there is nothing to match on, so the query is
		// skipped and the form is reported absent.
		if (HRStringUtils.isEmpty(idNumber) && HRStringUtils.isEmpty(name) && HRStringUtils.isEmpty(phone)) {
			return false;
		}
		QFilter filter1 = new QFilter("resource", "=", "2");
		QFilter filter2 = new QFilter("datastatus", "=", "1");
		QFilter filter3 = new QFilter("datavertype", "=", "1");
		// filter4 ends up as the identity condition: id card equal, or, when a phone is supplied,
		// telephone and user name both equal; the name is never used on its own.
		QFilter filter4 = new QFilter("idcard", "=", idNumber);
		if (HRStringUtils.isNotEmpty(phone)) {
			QFilter filter5 = new QFilter("telephone", "=", phone);
			filter5.and(new QFilter("username", "=", name));
			filter4.or(filter5);
		}
		// The four filters must all hold, so a match needs source "2", datastatus "1", version
		// type "1" and the identity condition.
		return APPEDIFORM_HELPER.isExists(new QFilter[]{filter1, filter2, filter3, filter4});
	}


	/**
	 * <p>
	 * 校验在职人员干部信息采集表是否处于审批中状态
	 * </p>
	 *
	 * @param idNumber 身份证号
	 * @param name     姓名
	 * @param phone    手机号
	 * @return 返回true/false,true表示存在;
	 */
	public boolean checkInProcessAppEdiForm(String idNumber, String name, String phone) {
		if (HRStringUtils.isEmpty(idNumber) && HRStringUtils.isEmpty(name) && HRStringUtils.isEmpty(phone)) {
			return false;
		}
		// Unlike the outsider check, this one looks at source "1" forms and filters on
		// appremstatus A or B instead of datastatus.
		QFilter filter1 = new QFilter("resource", "=", "1");
		QFilter filter2 = new QFilter("appremstatus", "in", Arrays.asList("A", "B"));
		QFilter filter3 = new QFilter("datavertype", "=", "1");
		QFilter filter4 = new QFilter("idcard", "=", idNumber);
		if (HRStringUtils.isNotEmpty(phone)) {
			QFilter filter5 = new QFilter("telephone", "=", phone);
			filter5.and(new QFilter("username", "=", name));
			filter4.or(filter5);
		}
		return APPEDIFORM_HELPER.isExists(new QFilter[]{filter1, filter2, filter3, filter4});
	}

	/**
	 * <p>
	 * 构建外部人员 人才信息采集对象
	 * </p>
	 *
	 * @param person 人员信息
	 * @param phone 手机号
	 * @param adminOrg 管理团队
	 * @param outsiderId 外部人员ID
	 * @param orgId 任职单位
	 */
	public void buildOutsiderDyn(Person person, String phone, Long adminOrg, Long outsiderId, Long orgId) {
		try {
			//生成来源为外部人员的DY
			DynamicObject appEdiRecordDyn = APPEDIFORM_HELPER.generateEmptyDynamicObject();
			appEdiRecordDyn.set("verstatus", "1");
			appEdiRecordDyn.set("createtime", new Date());
			appEdiRecordDyn.set("status", "C");
			appEdiRecordDyn.set("enable", "1");
			appEdiRecordDyn.set("datastatus", "1");

			// 通用属性赋值
			DynamicObject appEdiRecordObj = APP_EDI_FORM_DOMAIN_SERVICE.strAppEdiFormDynObj(person, appEdiRecordDyn, null);

			appEdiRecordDyn.set("resource", "2");
			appEdiRecordObj.set("isedit", "1");
			appEdiRecordObj.set("gender", person.getXingBie());//性别
			appEdiRecordObj.set("workdate", person.getCanJiaGongZuoShiJian());//参加工作时间
			appEdiRecordObj.set("heacondition", person.getJianKangZhuangKuang());//健康状况
			appEdiRecordObj.set("proprofession", person.getZhuanYeJiShuZhiWu());//专业技术职务
			appEdiRecordObj.set("rewandpun", person.getJiangChengQingKuang());//奖惩情况	
			appEdiRecordObj.set("assreasons", person.getNianDuKaoHeJieGuo());//年度考核结果
			appEdiRecordObj.set("idcard", person.getShenFenZheng());
			appEdiRecordObj.set("birthdate", person.getChuShengNianYue());
			appEdiRecordObj.set("nation", person.getMinZu());
			appEdiRecordObj.set("nativeplace", person.getJiGuan());
			appEdiRecordObj.set("birthplace", person.getChuShengDi());
			appEdiRecordObj.set("joinpartydate", person.getRuDangShiJian());

			appEdiRecordObj.set("workdate", person.getCanJiaGongZuoShiJian());
			appEdiRecordObj.set("heacondition", person.getJianKangZhuangKuang());
			appEdiRecordObj.set("proprofession", person.getZhuanYeJiShuZhiWu());
			appEdiRecordObj.set("specialty", person.getShuXiZhuanYeYouHeZhuanChang());

			appEdiRecordObj.set("fulltimedu", person.getQuanRiZhiJiaoYu_XueLi());
			appEdiRecordObj.set("fulltimedegr", person.getQuanRiZhiJiaoYu_XueWei());
			appEdiRecordObj.set("fullschooledu", person.getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
			appEdiRecordObj.set("fullschooldegr", person.getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());

			appEdiRecordObj.set("inserviceedu", person.getZaiZhiJiaoYu_XueLi());
			appEdiRecordObj.set("inserviceedr", person.getZaiZhiJiaoYu_XueWei());
			appEdiRecordObj.set("inschooledu", person.getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
			appEdiRecordObj.set("inschooledr", person.getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
			// 手机号不为空时写入
			if (HRStringUtils.isNotEmpty(phone)) {
				appEdiRecordObj.set("telephone", phone);
			}
			appEdiRecordObj.set("belongadminorg", adminOrg);
			appEdiRecordObj.set("outsider", outsiderId);
			appEdiRecordObj.set("persource", "1");
			appEdiRecordObj.set("org", orgId);

			// 默认起止时间
			APP_EDI_FORM_DOMAIN_SERVICE.setDate(appEdiRecordObj);
			AppEdiFormDomainService.setDaoLingInfoFromLrmx(appEdiRecordObj, person, "2");
			appEdiRecordObj.set("creator", RequestContext.get().getCurrUserId());
			APPEDIFORM_HELPER.saveOne(appEdiRecordObj);
		} catch (Exception exception) {
			LOG.error("buildOutsiderDyn error: ", exception);
			throw new RuntimeException(exception);
		}
	}


	/**
	 * <p>
	 * 根据身份证号/手机号【姓名】判断外部人员是否存在，返回外部人员ID
	 * </p>
	 *
	 * @param idNumber 身份证号
	 * @param name     姓名
	 * @param phone    手机号
	 * @return 返回外部人员ID，0表示不存在
	 */
	public long getOutsiderId(String idNumber, String name, String phone) {
		if (HRStringUtils.isEmpty(idNumber) && HRStringUtils.isEmpty(name) && HRStringUtils.isEmpty(phone)) {
			return 0;
		}
		QFilter filter1 = new QFilter("resource", "=", "2");
		// Like checkOutsiderAppEdiForm, this lookup matches only datastatus "1" rows.
		QFilter filter2 = new QFilter("datastatus", "=", "1");
		QFilter filter3 = new QFilter("datavertype", "=", "1");
		QFilter filter4 = new QFilter("idcard", "=", idNumber);
		if (HRStringUtils.isNotEmpty(phone)) {
			QFilter filter5 = new QFilter("telephone", "=", phone);
			filter5.and(new QFilter("username", "=", name));
			filter4.or(filter5);
		}
		// Only the outsider reference is selected; if several forms match, queryOne still yields a
		// single row.
		DynamicObject outsiderDy = APPEDIFORM_HELPER.queryOne("outsider", new QFilter[]{filter1, filter2, filter3, filter4});
		if (outsiderDy == null) {
			return 0;
		}
		// 0 is the not-found value, so callers must treat 0 as absent rather than as an id.
		return outsiderDy.getLong("outsider.id");
	}

	

	/**
	 * 根据 id查询 申报人干部表实体
	 */
	public DynamicObject queryOne(Object id) {
		LOG.info("request.soecs.saveOrUpdate.id:{}", id);
		// Remote call to the soecs AppRemPersonMService; the result is cast without a check, so a
		// different return type would throw ClassCastException.
		return (DynamicObject) HRMServiceHelper.invokeHRMPService("soecs", "AppRemPersonMService", "queryOne",
				new Object[]{ id });
	}

	/**
	 * 批量保存干部信息采集表
	 */
	public void saveOutEdiForm(DynamicObject[] outEdiFormDOs) {
		APPEDIFORM_HELPER.save(outEdiFormDOs);
	}

	/**
	 * 保存 申报人干部表
	 */
	public Long saveOrUpdate(DynamicObject appRemPersonDO) {
		// Returns the Long id produced by the remote saveOrUpdate; a non-Long result would fail
		// the cast.
		return (Long) HRMServiceHelper.invokeHRMPService("soecs", "AppRemPersonMService", "saveOrUpdate",
				new Object[]{ appRemPersonDO });
	}


	public DynamicObject queryOneByIdNumber(String idNumber) {
		return (DynamicObject) HRMServiceHelper.invokeHRMPService("soecs", "AppRemPersonMService", "queryOneWithIdCard",
				new Object[]{ idNumber });
	}

	/**
	 * Passes two arguments, name first then phone, to the same remote method name the single-id
	 * queryOne uses; the order must be kept as written.
	 */
	public DynamicObject queryOneByPhone(String phone, String name) {
		return (DynamicObject) HRMServiceHelper.invokeHRMPService("soecs", "AppRemPersonMService", "queryOne",
				new Object[]{ name,phone });
	}

	/**
	 * 查询性别
	 */
	public long getSexIdByName(String name) {
		// Exact name match; when no row matches, 0 is returned in place of an id, as in the folk
		// and diploma lookups below.
		QFilter filter = new QFilter("name", "=", name);
		DynamicObject dy = SEX_HELPER.queryOne("id", new QFilter[]{filter});
		if (dy == null) {
			return 0;
		}
		return dy.getLong("id");
	}
	
	/**
	 * 查询民族
	 */
	public long getFolkIdByName(String name) {
		QFilter filter = new QFilter("name", "=", name);
		DynamicObject dy = FLOK_HELPER.queryOne("id", new QFilter[]{filter});
		if (dy == null) {
			return 0;
		}
		return dy.getLong("id");
	}
	/**
	 * 查询文化程度和学位
	 */
	public long getDiplomaIdByName(String name) {
		QFilter filter = new QFilter("name", "=", name);
		DynamicObject dy = DIPLOMA_HELPER.queryOne("id", new QFilter[]{filter});
		if (dy == null) {
			return 0;
		}
		return dy.getLong("id");
	}
	/**
	 * 批量获取干部信息列表
	 */
	public DynamicObject[] getAppEdiForm(List<String> perNames, String resource) {
		// An empty name list returns null, not an empty array, so callers must null-check the
		// result.
		if(HRObjectUtils.isEmpty(perNames)) {
			return null;
		}
		QFilter filter1 = new QFilter("resource", "=", resource);
		QFilter filter2 = new QFilter("datastatus", "=", "1");
		QFilter filter3 = new QFilter("datavertype", "=", "1");
		// Matches on user name only, so people sharing a name all come back, each form carrying
		// the listed header fields and its entryentity rows.
		QFilter filter4 = new QFilter("username", "in", perNames);
		return APPEDIFORM_HELPER.load("id,username,agelimittype,agetime,agetimedesc,birthplace,inschooledr,"
				+ "inschooledu,inserviceedr,specialty,inserviceedu,fullschooldegr,fullschooledu,fulltimedegr,"
				+ "fulltimedu,joinpartydate,nation,nativeplace,birthdate,telephone,idcard,workdate,"
				+ "picturefield,gender,heacondition,curposition,proprofession,datastatus,modifytime,"
				+ "modifier,appremstatus,proposition,proremposition,rewandpun,assreasons,appremreasons,"
				+ "repunit,calagetimedis,writedate,writtenby,entryentity.memtitle,entryentity.menname,"
				+ "entryentity.membirth,entryentity.mempolitlook,entryentity.memunit,entryentity.memberrel,"
				+ "entryentity.mempolstatus,entryentity.memtype,entryentity.membirthdis",
				new QFilter[]{filter1,filter2,filter3,filter4});
	}
	/**
	 * 获取当前用户有权限的组织过滤条件（用于F7过滤组织范围）
	 *
	 */
	public QFilter getUserOrgFilter(String filterPropKey) {
		HasPermOrgResult result = PermissionServiceHelper.getUserHasPermOrgs(RequestContext.get().getCurrUserId(), true);
		if (!Objects.isNull(result)){
			// Full permission yields the filter 1 = 1, which matches every row, so F7 lists are
			// not narrowed; otherwise filterPropKey is restricted to the permitted org ids.
			if (result.hasAllOrgPerm()) {
				return new QFilter("1", "=", 1);
			} else {
				return new QFilter(filterPropKey, "in", result.getHasPermOrgs());
			}
		}
		// A null permission result gives a null filter, which callers must handle before adding it
		// to a query.
		return null;
	}

	/**
	 * 获取当前用户有权限的治理团队过滤条件（用于F7过滤行政范围）
	 *
	 */
	public QFilter getUserAdminOrgF74View(String entityNumber, String propKey, String checkRightAppId) {
		// The current user, app id, entity number and propKey are forwarded to the hrcs permission
		// service together with an empty parameter map.
		Object result = DispatchServiceHelper.invokeBizService("hrmp",
				"hrcs", "IHRCSBizDataPermissionService",
				"getUserAdminOrgs",
				new Object[]{RequestContext.get().getCurrUserId(),
						checkRightAppId,
						entityNumber,
						"47150e89000000ac",
						propKey,
						Maps.newHashMapWithExpectedSize(0)});
		// Only an AuthorizedOrgResult is used; a null result or any other type yields a null
		// filter.
		if (!Objects.isNull(result) && result instanceof AuthorizedOrgResult) {
			if (((AuthorizedOrgResult) result).isHasAllOrgPerm()) {
				return new QFilter("1", "=", 1);
			} else {
				// The restricted filter is built on "id" regardless of propKey, so it applies to
				// queries whose rows are the admin orgs themselves.
				return new QFilter("id", "in", ((AuthorizedOrgResult) result).getHasPermOrgs());
			}
		}
		return null;
	}
}
