/*
 * Builds QFilter conditions on the enddate field measured against the start of the current day,
 * and reads the latest allowed end date from the hbss application parameters. Each of the three
 * filter methods cuts the current time back to midnight by formatting and reparsing it, then
 * compares enddate with that value.
 */
package kd.sihc.soebs.business.infrastructure.utils;

import java.text.ParseException;
import java.util.Date;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sihc.soebs.business.infrastructure.client.IBaseWrapperService;

/**
 * Description: 时间轴修改结束时间公用方法
 */
public class TimelineEndDateTool {
    private static final Log LOG = LogFactory.getLog(TimelineEndDateTool.class);

	public static QFilter getTimelineValidFilter() {
		Date now = HRDateTimeUtils.getNowDate();
		// Formatting to yyyy-MM-dd and parsing back drops the time of day, so 14:30 becomes 00:00
		// of the same day and a record ending today still passes >=. If parsing fails, the full
		// current time is kept.
		String dataStr = HRDateTimeUtils.format(now, "yyyy-MM-dd");
		try {
			now = HRDateTimeUtils.parseDate(dataStr);
		}catch (ParseException exception){
			LogFactory.getLog(IBaseWrapperService.class).error(exception);
		}
		return new QFilter("enddate",">=",now);
	}

	public static QFilter getReverseTimelineValidFilter() {
		Date now = HRDateTimeUtils.getNowDate();
		String dataStr = HRDateTimeUtils.format(now, "yyyy-MM-dd");
		try {
			now = HRDateTimeUtils.parseDate(dataStr);
		}catch (ParseException exception){
			LogFactory.getLog(IBaseWrapperService.class).error(exception);
		}
		// This is the complement of getTimelineValidFilter: it keeps only records whose end date
		// falls before today.
		return new QFilter("enddate","<",now);
	}
	
	/**
	 * 当前日期-岗位状态：当前任职-自然分隔
	 * 
	 * @return Qfilter
	 */
	public static QFilter getNowDateAndNotMaxtimeSeqRecordFilter() {
		Date now = HRDateTimeUtils.getNowDate();
		String dataStr = HRDateTimeUtils.format(now, "yyyy-MM-dd");
		try {
			now = HRDateTimeUtils.parseDate(dataStr);
		}catch (ParseException exception){
			LogFactory.getLog(IBaseWrapperService.class).error(exception);
		}
		
		// Matches records that end exactly today and whose ismaxtimeseqrecord is not "1".
		return new QFilter("enddate","=",now).and(new QFilter("ismaxtimeseqrecord","!=","1"));
	}

	public static Date getMaxDate(){
		// The parameter is read for the HR root organisation, so the result does not depend on the
		// caller's own org.
		Long defaultOrgId = OrgServiceUtil.getHRRootOrgId();
		AppInfo appInfo = AppMetadataCache.getAppInfo("hbss");
		String appId = appInfo.getId();
		AppParam apm = new AppParam();
		apm.setAppId(appId);
		apm.setOrgId(defaultOrgId);
		Object latestendDate = SystemParamServiceHelper.loadAppParameterFromCache(apm, "latestenddate");
		// This is the fallback value. A missing parameter (toString on null throws) or an
		// unparseable one is logged and leaves this system maximum date as the result.
		Date result = HRDateTimeUtils.getSysMaxDate();
		try{
			result = HRDateTimeUtils.parseDate(latestendDate.toString());
		} catch(Exception exception){
			LOG.error("TimelineEndDateTool-getMaxDate {}", exception.getMessage());
		}

		return result;
	}

	public static String getMaxDateStr(){
		return HRDateTimeUtils.format(getMaxDate(), "yyyy-MM-dd");
	}
}
