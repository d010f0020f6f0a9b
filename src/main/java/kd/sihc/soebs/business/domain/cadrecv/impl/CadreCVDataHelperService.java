/*
 * Merges a cadre's history from two sources into single lists of string-keyed maps. One source is
 * the records passed in from the evaluation; the other is the records that
 * CadreCVDataUpdateService loads from the appointment approval form for the cadre id. Both sources
 * are first converted to maps that share key names, with datamark 1 on evaluation rows and 0 on
 * approval-form rows. Evaluation rows are kept in their given order and come first. An
 * approval-form row is appended after them when no evaluation row matches it. For family members,
 * it is also appended when a matching evaluation row differs in political status or work unit.
 */
package kd.sihc.soebs.business.domain.cadrecv.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.cadrecv.CadreCVDataUpdateService;

public class CadreCVDataHelperService {
	
	/**
	 * Used only by checkEmpHaveOrNot, to record an exception that ends a comparison early.
	 */
	protected static final Log logger = LogFactory.getLog(CadreCVDataHelperService.class);

	/**
     * 工作经历汇集：评价中的工作经历加上干部任免审批件中开始年月未出现的工作经历
     *
     * @param empposorgrelDOs
     * @param cadreId
     * @return
     */
    public static List<Map<String,Object>> cadreEmpposorgrelDataCV(DynamicObjectCollection empposorgrelDOs,Long cadreId) {
    	
    	// Evaluation rows go in first and matched approval-form rows are dropped, so the size is
    	// the evaluation count plus the number of unmatched approval rows.
    	List<Map<String,Object>> empposorgrelDataResult =new ArrayList<>(16);
    	//获取干部任免审批件-工作经历
    	List<DynamicObject> cadreWorkExpDOs=CadreCVDataUpdateService.getWorkExpByAppEdiForm(cadreId);
    	//convert为对象列表
    	List<Map<String,Object>> empposorgrelEmpList=empposorgrelEmpListDataConvert(empposorgrelDOs);
    	List<Map<String,Object>> cadreWorkExpList=cadreWorkExpListDataConvert(cadreWorkExpDOs);
    	List<Map<String,Object>> addExpList=new ArrayList<>(1);
    	// Each approval-form row is checked against every evaluation row. Example: evaluation rows
    	// start 2015-03-01 and 2018-07-10, and approval rows start 2015-03-28 and 2020-01-01. The
    	// first approval row formats to "2015.03" and matches, so it is dropped; the 2020 row is
    	// appended.
    	for(int cdIndex=0;cdIndex<cadreWorkExpList.size();cdIndex++) {
    		// Returns false when the evaluation list is empty or the approval row has no start
    		// date, so such rows are always appended.
    		Boolean checkHaveOrNot = checkEmpHaveOrNot(empposorgrelEmpList,cadreWorkExpList.get(cdIndex));
    		if(!checkHaveOrNot) {
    			addExpList.add(cadreWorkExpList.get(cdIndex));
    		}
    	}
    	// The order is fixed: evaluation rows first, then appended approval rows in their original
    	// order.
    	empposorgrelDataResult.addAll(empposorgrelEmpList);
    	empposorgrelDataResult.addAll(addExpList);
    	return empposorgrelDataResult;
    }
    
    /**
     * 判断工作经历中的某条数据是否在评价中已存在
     * 按开始日期的年月判断
     * @param empposorgrelEmpList
     * @param cadreWorkExpMap
     * @return
     */
    private static Boolean checkEmpHaveOrNot(List<Map<String, Object>> empposorgrelEmpList,Map<String,Object> cadreWorkExpMap) {
    	
    	// Stays false unless a start-month match returns early; it is also returned after an
    	// exception, so a row that fails comparison is treated as new.
    	Boolean checkRes =false;
    	// Any exception in the loop, such as a start date value that is not a Date, is logged and
    	// the method falls through to false.
    	try {
	    	for(int cvIndex=0;cvIndex<empposorgrelEmpList.size();cvIndex++) {
				// This check sits inside the loop, so it only runs when the evaluation list has at
				// least one row; with an empty list the loop is skipped and false is still
				// returned.
				if (cadreWorkExpMap.get("startdate") == null) {
					return false;
				}
	    		// An evaluation row without a start date can never match, so it is skipped rather
	    		// than compared.
	    		if(empposorgrelEmpList.get(cvIndex).get("startdate")!=null) {
	    			Date cvStartDate=(Date)empposorgrelEmpList.get(cvIndex).get("startdate");
	    			// Only year and month are compared, so the day and time of either date have no
	    			// effect.
	    			String cvStartDateStr=HRDateTimeUtils.format(cvStartDate,"yyyy.MM");
	    			// The approval-form start date is cut to year and month, so two records
	    			// starting in the same month, such as 2015-03-01 and 2015-03-28, count as the
	    			// same experience.
	    			Date cdStartDate=(Date)cadreWorkExpMap.get("startdate");
	    			String cdStartDateStr=HRDateTimeUtils.format(cdStartDate,"yyyy.MM");
	    			// Compares the two "yyyy.MM" strings; the first evaluation row with the same
	    			// month ends the search with true.
	    			if(HRStringUtils.equals(cvStartDateStr, cdStartDateStr)) {
	    				return true;
	    			}
	    		}
	    	}
    	}catch(Exception e) {
    		logger.error("checkEmpHaveOrNot errror ", e);
    	}
    	return checkRes;
    }
    
    /**
     * empposorgrel的工作经历--来自评价
     * @param empposorgrelDOs
     * @return
     */
    private static List<Map<String,Object>> empposorgrelEmpListDataConvert(DynamicObjectCollection empposorgrelDOs){
    	List<Map<String,Object>> convertResult=new ArrayList<>(16);
    	// A null or empty collection gives an empty list, so the caller then keeps every
    	// approval-form row.
    	if(empposorgrelDOs==null||empposorgrelDOs.size()==0) {
    		return convertResult;
    	}else {
	    	for(int i=0;i<empposorgrelDOs.size();i++) {
	    		
	    		DynamicObject empposorgrelDO= (DynamicObject) empposorgrelDOs.get(i);
	    		Map<String,Object> empposorgrelMap=new HashMap<>(16);
	    		
	    		
	    		// Field names are copied one to one, so evaluation rows already use the shared
	    		// keys the merged list is read by.
	    		empposorgrelMap.put("startdate", empposorgrelDO.getDate("startdate"));
	    		empposorgrelMap.put("enddate", empposorgrelDO.getDate("enddate"));
	    		empposorgrelMap.put("whitherto", empposorgrelDO.getString("whitherto"));
	    		empposorgrelMap.put("wworkunitposition", empposorgrelDO.getString("wworkunitposition"));
	    		empposorgrelMap.put("wcertifier", empposorgrelDO.getString("wcertifier"));
	    		// Stored as a String here, while approval-form rows put a Long 0 under the same
	    		// key.
	    		empposorgrelMap.put("workexpentryboid", empposorgrelDO.getString("workexpentryboid"));
	    		empposorgrelMap.put("workdatasource", empposorgrelDO.getString("workdatasource"));
	    		empposorgrelMap.put("worktype", empposorgrelDO.getString("worktype"));
	    		// 1 marks a row as coming from the evaluation; approval-form rows carry 0.
	    		empposorgrelMap.put("datamark", 1);
	    		convertResult.add(empposorgrelMap);
	    	}
	    	return convertResult;
    	}
    }
    
    /**
     * 干部任免审批件-工作经历
     * @param cadreWorkExpDOs
     * @return
     */
    private static List<Map<String,Object>> cadreWorkExpListDataConvert(List<DynamicObject> cadreWorkExpDOs){
    	List<Map<String,Object>> convertResult=new ArrayList<>(1);
    	if(cadreWorkExpDOs==null||cadreWorkExpDOs.size()==0) {
    		return convertResult;
    	}else {
    		for(int i=0;i<cadreWorkExpDOs.size();i++) {
	    		DynamicObject cadreWorkExpDO= cadreWorkExpDOs.get(i);
	    		Map<String,Object> cadreWorkExpMap=new HashMap<>(16);	
	    		// The approval form's constartdate and conenddate are renamed to startdate and
	    		// enddate so both sources can be compared on the same key.
	    		cadreWorkExpMap.put("startdate", cadreWorkExpDO.getDate("constartdate"));
	    		cadreWorkExpMap.put("enddate", cadreWorkExpDO.getDate("conenddate"));
	    		//如果开始时间不为空，结束时间为空，为至今
	    		if(cadreWorkExpDO.getDate("constartdate")!=null && cadreWorkExpDO.getDate("conenddate")==null) {
	    			cadreWorkExpMap.put("whitherto", "1");
	    		}else {
	    			// This branch covers both dates set and a missing start date, even when the
	    			// end date is also missing. For example, no start and no end gives "0", not
	    			// "1".
	    			cadreWorkExpMap.put("whitherto", "0");
	    		}
	    		// The form's concontent text fills the unit-and-position field.
	    		cadreWorkExpMap.put("wworkunitposition", cadreWorkExpDO.getString("concontent"));
	    		// The approval form has no certifier, so a single space is stored rather than
	    		// null.
	    		cadreWorkExpMap.put("wcertifier", " ");
	    		// Approval-form rows have no evaluation entry id, so 0 is used.
	    		cadreWorkExpMap.put("workexpentryboid", 0L);
	    		cadreWorkExpMap.put("workdatasource", "1");
	    		cadreWorkExpMap.put("worktype", cadreWorkExpDO.getString("contype"));
	    		// 0 marks the row as coming from the approval form.
	    		cadreWorkExpMap.put("datamark", 0);
	    		convertResult.add(cadreWorkExpMap);
    		}
    		return convertResult;
    	}
    }
    
    
    
    /**
     * 家庭成员汇集：familyInfoDateType为"0"时处理主要家庭成员，为"1"时处理其他家庭成员
     */
    public static List<Map<String,Object>> cadreFamilyInfoDataCV(Map<String, Object> spouseInfo,DynamicObjectCollection cvFamilyInfoDOs,String familyInfoDateType,Long cadreId,String modifytimeCV) {
    	
    	List<Map<String,Object>> cadreFamilyInfoResult=new ArrayList<>(16);
    	// The returned map must hold "familyentry", "socialrelentry" and "modifytime"; the last is
    	// turned into a string below.
    	Map<String,Object> cadreFamilyInfo=CadreCVDataUpdateService.getFamilyAndSocialRelationByAppEdiForm(cadreId);
    	// Only "0" and "1" produce rows; any other value returns an empty list after the approval
    	// form has been loaded. A null type throws a NullPointerException here.
    	if(familyInfoDateType.equals("0")) {
    		// Unchecked cast: the entry is expected to be a List of DynamicObject.
    		List<DynamicObject> mainFamilyCD=(List<DynamicObject>) cadreFamilyInfo.get("familyentry");
    		//主要家庭成员 数据兼容
    		List<Map<String,Object>> cvMainFamilyList= mainFamilytDataConvertCV(cvFamilyInfoDOs,spouseInfo,modifytimeCV);
    		// If "modifytime" is absent from the loaded map, toString throws a
    		// NullPointerException.
    		List<Map<String,Object>> cdMainFamilyList= mainFamilytDataConvertCD(mainFamilyCD,cadreFamilyInfo.get("modifytime").toString());
    		cadreFamilyInfoResult=unionFamilyInfo(cvMainFamilyList,cdMainFamilyList,familyInfoDateType);
    	}else if(familyInfoDateType.equals("1")) {
    		// Other family members come from the social-relations entry rather than the family
    		// entry, and use the "sr"-prefixed keys.
    		List<DynamicObject> otherFamilyCD=(List<DynamicObject>) cadreFamilyInfo.get("socialrelentry");
    		//其他家庭成员 数据兼容
    		List<Map<String,Object>> cvOtherFamilyList= otherFamilytDataConvertCV(cvFamilyInfoDOs,modifytimeCV);
    		List<Map<String,Object>> cdOtherFamilyList= otherFamilytDataConvertCD(otherFamilyCD,cadreFamilyInfo.get("modifytime").toString());
    		cadreFamilyInfoResult=unionFamilyInfo(cvOtherFamilyList,cdOtherFamilyList,familyInfoDateType);
    	}
    	// Stays empty when the type is neither "0" nor "1".
    	return cadreFamilyInfoResult;
    }
    
    /**
     * 主要家庭成员--来自人才评价
     * 逻辑：配偶录入到主要家庭成员中，
     * @param cvMainFamilyInfoDOs
     * @param spouseInfo
     * @param modifytimeCV
     * @return
     */
    private static List<Map<String,Object>> mainFamilytDataConvertCV(DynamicObjectCollection cvMainFamilyInfoDOs,Map<String,Object> spouseInfo,String modifytimeCV){
    	List<Map<String,Object>> convertResult=new ArrayList<>(1);
    	if(cvMainFamilyInfoDOs==null||cvMainFamilyInfoDOs.size()==0) {
    		return convertResult;
    	}else {
    		// The spouse is added only when the evaluation has at least one main family member,
    		// and it always goes first in the list. The spouse keys are the CV's spouse fields.
    		Map<String,Object> cvSpouseMap=new HashMap<>(1);
    		// A null or empty spouseInfo adds no spouse row.
    		if(spouseInfo!=null && spouseInfo.size()>0) {
    			cvSpouseMap.put("omrelationship", spouseInfo.get("srelationship"));
    			cvSpouseMap.put("omfullname", spouseInfo.get("sfullname"));
    			cvSpouseMap.put("ombirthday", spouseInfo.get("sbirthday"));
    			cvSpouseMap.put("ompoliticalstatus", spouseInfo.get("politicalstatus"));
    			cvSpouseMap.put("omworkunitposition", spouseInfo.get("sworkunitposition"));
    			// The spouse is not an evaluation entry, so its entry id is 0.
    			cvSpouseMap.put("othmementryboid", 0L);
    			// Null, unlike approval-form rows, which put "1" under this key.
    			cvSpouseMap.put("familydatasource", null);
    			cvSpouseMap.put("datamark", 1);
    			cvSpouseMap.put("modifytime", modifytimeCV);
        		convertResult.add(cvSpouseMap);
    		}
    		for(int index=0;index<cvMainFamilyInfoDOs.size();index++) {
    			DynamicObject cvMainFamilyDO = (DynamicObject) cvMainFamilyInfoDOs.get(index);
    			Map<String,Object> cvMainFamilyMap=new HashMap<>(16);
    			cvMainFamilyMap.put("omrelationship", cvMainFamilyDO.getString("omrelationship"));
    			cvMainFamilyMap.put("omfullname", cvMainFamilyDO.getString("omfullname"));
    			cvMainFamilyMap.put("ombirthday", cvMainFamilyDO.getDate("ombirthday"));
    			// The political status is stored as the referenced record's Long id. The checks
    			// later compare it through toString, so the approval form's Long id matches it
    			// digit for digit.
    			cvMainFamilyMap.put("ompoliticalstatus", cvMainFamilyDO.getLong("ompoliticalstatus.id"));
    			cvMainFamilyMap.put("omworkunitposition", cvMainFamilyDO.getString("omworkunitposition"));
    			// Kept as a String for evaluation main members, while the spouse row and approval
    			// rows put a Long 0 under this key.
    			cvMainFamilyMap.put("othmementryboid", cvMainFamilyDO.getString("othmementryboid"));
    			cvMainFamilyMap.put("familydatasource", cvMainFamilyDO.getString("familydatasource"));
    			cvMainFamilyMap.put("datamark", 1);
    			// Every evaluation row carries the same modify time passed in by the caller.
    			cvMainFamilyMap.put("modifytime", modifytimeCV);
    			convertResult.add(cvMainFamilyMap);
    		}
    		return convertResult;
    	}
    }
    
    /**
     * 主要家庭成员-来自干审件
     * @param cdMainFamilyResultCD
     * @param modifytimeSPB
     * @return
     */
    private static List<Map<String,Object>> mainFamilytDataConvertCD(List<DynamicObject> cdMainFamilyResultCD,String modifytimeSPB){
    	List<Map<String,Object>> convertResult=new ArrayList<>(1);
    	if(cdMainFamilyResultCD==null||cdMainFamilyResultCD.size()==0) {
    		return convertResult;
    	}else {
    		for(int index=0;index<cdMainFamilyResultCD.size();index++) {
    			DynamicObject cdMainFamilyDO = cdMainFamilyResultCD.get(index);
    			Map<String,Object> cdMainFamilyMap=new HashMap<>(16);
    			// The relationship is the referenced record's name text, which the spouse checks
    			// compare against the localized spouse, wife and husband labels.
    			cdMainFamilyMap.put("omrelationship", cdMainFamilyDO.getString("memberrel.name"));
    			cdMainFamilyMap.put("omfullname", cdMainFamilyDO.getString("menname"));
    			// Stored as a Long id, the same form as the evaluation side, so equal ids compare
    			// equal as strings.
    			cdMainFamilyMap.put("ompoliticalstatus", cdMainFamilyDO.getLong("mempolstatus.id"));
    			cdMainFamilyMap.put("omworkunitposition", cdMainFamilyDO.getString("memunit"));
    			cdMainFamilyMap.put("othmementryboid", 0L);
    			// "1" is the data-source value for rows taken from the approval form.
    			cdMainFamilyMap.put("familydatasource", "1");
    			// 0 marks approval-form rows; their modify time is the one the approval-form map
    			// carries, not the evaluation's.
    			cdMainFamilyMap.put("datamark", 0);
    			cdMainFamilyMap.put("modifytime", modifytimeSPB);
    			convertResult.add(cdMainFamilyMap);
    		}
    		return convertResult;
    	}	
    }
    
    /**
     * Same conversion as for main members, but under the "sr"-prefixed keys, with
     * societydatasource taken from the evaluation row.
     */
    private static List<Map<String,Object>> otherFamilytDataConvertCV(DynamicObjectCollection otherFamilyInfoDOs,String modifytimeCV){
    	List<Map<String,Object>> convertResult=new ArrayList<>(1);
    	if(otherFamilyInfoDOs==null||otherFamilyInfoDOs.size()==0) {
    		return convertResult;
    	}else {
    		for(int index=0;index<otherFamilyInfoDOs.size();index++) {
    			DynamicObject cvOtherFamilyDO = (DynamicObject) otherFamilyInfoDOs.get(index);
    			Map<String,Object> cvOtherFamilyMap=new HashMap<>(16);
    			cvOtherFamilyMap.put("srrelationship", cvOtherFamilyDO.getString("srrelationship"));
    			cvOtherFamilyMap.put("srfullname", cvOtherFamilyDO.getString("srfullname"));
    			cvOtherFamilyMap.put("srbirthday", cvOtherFamilyDO.getDate("srbirthday"));
    			cvOtherFamilyMap.put("srpoliticalstatus", cvOtherFamilyDO.getLong("srpoliticalstatus.id"));
    			cvOtherFamilyMap.put("srworkunitposition", cvOtherFamilyDO.getString("srworkunitposition"));
    			// Unlike evaluation main members, evaluation other-member rows always get a Long 0
    			// entry id.
    			cvOtherFamilyMap.put("othmementryboid", 0L);
    			// The evaluation's own data-source value is kept; approval-form rows put "1".
    			cvOtherFamilyMap.put("societydatasource", cvOtherFamilyDO.getString("societydatasource"));
    			cvOtherFamilyMap.put("datamark", 1);
    			cvOtherFamilyMap.put("modifytime", modifytimeCV);
    			convertResult.add(cvOtherFamilyMap);
    		}
    		return convertResult;
    	}
    }
    
    /**
     * Reads the same approval-form fields as the main-member conversion, but writes them under the
     * "sr"-prefixed keys.
     */
    private static List<Map<String,Object>> otherFamilytDataConvertCD(List<DynamicObject> otherFamilyResultCD,String modifytimeSPB){
    	List<Map<String,Object>> convertResult=new ArrayList<>(1);
    	if(otherFamilyResultCD==null||otherFamilyResultCD.size()==0) {
    		return convertResult;
    	}else {
    		for(int index=0;index<otherFamilyResultCD.size();index++) {
    			DynamicObject cdOtherFamilyDO = otherFamilyResultCD.get(index);
    			Map<String,Object> cdOtherFamilyMap=new HashMap<>(16);
    			cdOtherFamilyMap.put("srrelationship", cdOtherFamilyDO.getString("memberrel.name"));
    			cdOtherFamilyMap.put("srfullname", cdOtherFamilyDO.getString("menname"));
    			cdOtherFamilyMap.put("srpoliticalstatus", cdOtherFamilyDO.getLong("mempolstatus.id"));
    			cdOtherFamilyMap.put("srworkunitposition", cdOtherFamilyDO.getString("memunit"));
    			cdOtherFamilyMap.put("othmementryboid", 0L);
    			// "1" is the data-source value for rows taken from the approval form.
    			cdOtherFamilyMap.put("societydatasource", "1");
    			cdOtherFamilyMap.put("datamark", 0);
    			cdOtherFamilyMap.put("modifytime", modifytimeSPB);
    			convertResult.add(cdOtherFamilyMap);
    		}
    		return convertResult;
    	}	
    }
    
    
    
    
    
    
    /**
     * 合并家庭成员：评价数据全部保留，干审件中不存在或信息有修改的数据追加在后
     */
    private static List<Map<String,Object>> unionFamilyInfo(List<Map<String,Object>> cvFamilyInfo,List<Map<String,Object>> cdFamilyInfo,String familyInfoDateType) {
    	
    	// Evaluation rows are kept whole and first, followed by the approval-form rows selected
    	// below.
    	List<Map<String,Object>> unionFamilyInfo=new ArrayList<>(16);
    	List<Map<String,Object>> addExpList=new ArrayList<>(1);
    	for(int cdIndex=0;cdIndex<cdFamilyInfo.size();cdIndex++) {
    		Boolean checkHaveOrNot=checkFamilyHaveOrNot(cvFamilyInfo,cdFamilyInfo.get(cdIndex),familyInfoDateType);
    		Boolean checkInfoChange=checkFamilyInfoChangeOrNot(cvFamilyInfo,cdFamilyInfo.get(cdIndex),familyInfoDateType);
    		// An approval row is appended when nothing matches it, or when something matches but
    		// differs. Example: the evaluation has a spouse row with political status id 100 and
    		// unit "X". The approval form has a wife row with the same name, id 100 and unit "Y".
    		// That row exists and has changed, so it is appended and both rows appear.
    		if(!checkHaveOrNot || checkInfoChange) {
    			addExpList.add(cdFamilyInfo.get(cdIndex));
    		}
    	}
    	// Evaluation rows are added unchanged, including the spouse row placed first by the
    	// main-member conversion.
    	unionFamilyInfo.addAll(cvFamilyInfo);
    	unionFamilyInfo.addAll(addExpList);
    	return unionFamilyInfo;
    }
    
    /**
     * 判断家庭信息是否修改
     * 姓名、关系相同，政治面貌、工作单位有修改
     * 或者干审件中关系为配偶、妻子、丈夫，评价中关系为配偶，姓名相同，政治面貌、工作单位有修改
     * @param cvFamilyInfo
     * @param spbFamilyMap
     * @param familyInfoDateType
     * @return
     */
    private static Boolean checkFamilyInfoChangeOrNot(List<Map<String, Object>> cvFamilyInfo,Map<String, Object> spbFamilyMap,String familyInfoDateType) {
    	// Returned when no evaluation row both matches the approval row and differs from it.
    	Boolean changekResult=false;
    	
    	// The first evaluation row that matches by identity and differs in status or unit ends the
    	// scan with true; later rows are not looked at.
    	for(int cvIndex=0;cvIndex<cvFamilyInfo.size();cvIndex++) {
    		String cvName="";
    		String cvSrrelationship="";
    		String cvOmpoliticalstatus="";
    		String cvOmworkunitposition="";
    	
    		String spbName="";
    		String spbSrrelationship="";
    		String spbOmpoliticalstatus="";
    		String spbOmworkunitposition="";
    		
    		// Null values become "" so the equals calls below cannot throw. A side effect is that
    		// two rows with null name and null relationship match each other.
    		if(familyInfoDateType.equals("0")) {
    			cvName=cvFamilyInfo.get(cvIndex).get("omfullname")==null?"":cvFamilyInfo.get(cvIndex).get("omfullname").toString();
        		cvSrrelationship=cvFamilyInfo.get(cvIndex).get("omrelationship")==null?"":cvFamilyInfo.get(cvIndex).get("omrelationship").toString();
        		cvOmpoliticalstatus=cvFamilyInfo.get(cvIndex).get("ompoliticalstatus")==null?"":cvFamilyInfo.get(cvIndex).get("ompoliticalstatus").toString();
        		cvOmworkunitposition=cvFamilyInfo.get(cvIndex).get("omworkunitposition")==null?"":cvFamilyInfo.get(cvIndex).get("omworkunitposition").toString();
        		
        		spbName=spbFamilyMap.get("omfullname")==null?"":spbFamilyMap.get("omfullname").toString();
        		spbSrrelationship=spbFamilyMap.get("omrelationship")==null?"":spbFamilyMap.get("omrelationship").toString();
        		spbOmpoliticalstatus=spbFamilyMap.get("ompoliticalstatus")==null?"":spbFamilyMap.get("ompoliticalstatus").toString();
        		spbOmworkunitposition=spbFamilyMap.get("omworkunitposition")==null?"":spbFamilyMap.get("omworkunitposition").toString();
    		}else if(familyInfoDateType.equals("1")) {
    			
    			cvName=cvFamilyInfo.get(cvIndex).get("srfullname")==null?"":cvFamilyInfo.get(cvIndex).get("srfullname").toString();
        		cvSrrelationship=cvFamilyInfo.get(cvIndex).get("srrelationship")==null?"":cvFamilyInfo.get(cvIndex).get("srrelationship").toString();
        		// For other members, an approval row without a name or relationship is reported as
        		// unchanged, but only when the evaluation list is not empty.
        		if(spbFamilyMap.get("srfullname")==null) {
        			return false;
        		}
        		cvOmpoliticalstatus=cvFamilyInfo.get(cvIndex).get("srpoliticalstatus")==null?"":cvFamilyInfo.get(cvIndex).get("srpoliticalstatus").toString();
        		cvOmworkunitposition=cvFamilyInfo.get(cvIndex).get("srworkunitposition")==null?"":cvFamilyInfo.get(cvIndex).get("srworkunitposition").toString();
        		
        		// Safe to call toString here because the null case returned above.
        		spbName=spbFamilyMap.get("srfullname").toString();
        		if(spbFamilyMap.get("srrelationship")==null) {
        			return false;
        		}
        		spbSrrelationship=spbFamilyMap.get("srrelationship")==null?"":spbFamilyMap.get("srrelationship").toString();
        		spbOmpoliticalstatus=spbFamilyMap.get("srpoliticalstatus")==null?"":spbFamilyMap.get("srpoliticalstatus").toString();
        		spbOmworkunitposition=spbFamilyMap.get("srworkunitposition")==null?"":spbFamilyMap.get("srworkunitposition").toString();
    		}
    		// The three labels are loaded from resources on every pass. Relationship text from
    		// both sources must equal these localized strings exactly for the spouse rule to
    		// apply.
    		String spouse = ResManager.loadKDString("配偶", "CadreCVDataHelperService_0",
    				"sihc-soebs-business", new Object[0]);
    		String wife = ResManager.loadKDString("妻子", "CadreCVDataHelperService_1",
    				"sihc-soebs-business", new Object[0]);
    		String husband = ResManager.loadKDString("丈夫", "CadreCVDataHelperService_2",
    				"sihc-soebs-business", new Object[0]);
        		
    		// If the approval row is husband, wife or spouse, it only matches an evaluation row
    		// whose relationship is exactly the spouse label. An evaluation row labelled husband
    		// or wife does not match here.
    		if (spbSrrelationship.equals(husband) || spbSrrelationship.equals(wife) || spbSrrelationship.equals(spouse)) {
    			if(cvSrrelationship.equals(spouse) && cvName.equals(spbName)) {
    				// A change in either field is enough. For example, ids 100 and 100 with units
    				// "X" and "Y" give true.
    				if (!cvOmpoliticalstatus.equals(spbOmpoliticalstatus) || !cvOmworkunitposition.equals(spbOmworkunitposition)) {
						return true;
					}
        		}
        	}else {
        		// Any other relationship needs both the name and the relationship text to be equal
        		// before the fields are compared.
        		if(cvName.equals(spbName) && cvSrrelationship.equals(spbSrrelationship)) {
        			if (!cvOmpoliticalstatus.equals(spbOmpoliticalstatus) || !cvOmworkunitposition.equals(spbOmworkunitposition)) {
						return true;
					}
        		}
        	}
    	}
    	// Always false here, because every true result returns from inside the loop.
    	return changekResult;
    }
    
    
    
    /**
     * 判断干审件中的某条家庭成员数据是否在评价中已存在：
     * 干审件中关系为配偶、妻子、丈夫时，评价中关系为配偶且姓名相同即为存在
     * 其他关系按姓名、关系判断重复
     * @param cvFamilyInfo
     * @param cdFamilyMap
     * @param familyInfoDateType
     * @return
     */
    private static Boolean checkFamilyHaveOrNot(List<Map<String, Object>> cvFamilyInfo,Map<String, Object> cdFamilyMap,String familyInfoDateType) {
    	// Stays false unless an evaluation row matches; with an empty evaluation list every
    	// approval row counts as missing.
    	Boolean checkResult=false;
    	for(int cvIndex=0;cvIndex<cvFamilyInfo.size();cvIndex++) {
    		String cvName="";
    		String cvSrrelationship="";
    		String cdName="";
    		String cdSrrelationship="";
    		// Null fields become "", so rows with no name and no relationship on both sides count
    		// as the same person.
    		if(familyInfoDateType.equals("0")) {
    			cvName=cvFamilyInfo.get(cvIndex).get("omfullname")==null?"":cvFamilyInfo.get(cvIndex).get("omfullname").toString();
        		cvSrrelationship=cvFamilyInfo.get(cvIndex).get("omrelationship")==null?"":cvFamilyInfo.get(cvIndex).get("omrelationship").toString();
        		cdName=cdFamilyMap.get("omfullname")==null?"":cdFamilyMap.get("omfullname").toString();
        		cdSrrelationship=cdFamilyMap.get("omrelationship")==null?"":cdFamilyMap.get("omrelationship").toString();
    		}else if(familyInfoDateType.equals("1")) {
    			
    			cvName=cvFamilyInfo.get(cvIndex).get("srfullname")==null?"":cvFamilyInfo.get(cvIndex).get("srfullname").toString();
        		cvSrrelationship=cvFamilyInfo.get(cvIndex).get("srrelationship")==null?"":cvFamilyInfo.get(cvIndex).get("srrelationship").toString();
        		// An approval other-member row without a name or relationship is reported as
        		// missing, so unionFamilyInfo appends it.
        		if(cdFamilyMap.get("srfullname")==null) {
        			return false;
        		}
        		cdName=cdFamilyMap.get("srfullname").toString();
        		if(cdFamilyMap.get("srrelationship")==null) {
        			return false;
        		}
        		cdSrrelationship=cdFamilyMap.get("srrelationship")==null?"":cdFamilyMap.get("srrelationship").toString();
    		}
    		String spouse = ResManager.loadKDString("配偶", "CadreCVDataHelperService_0",
    				"sihc-soebs-business", new Object[0]);
    		String wife = ResManager.loadKDString("妻子", "CadreCVDataHelperService_1",
    				"sihc-soebs-business", new Object[0]);
    		String husband = ResManager.loadKDString("丈夫", "CadreCVDataHelperService_2",
    				"sihc-soebs-business", new Object[0]);
    		
    		// Spouse rule: the approval form may say husband, wife or spouse, but the evaluation
    		// side must say spouse, and the names must be equal.
    		if (cdSrrelationship.equals(husband) || cdSrrelationship.equals(wife) || cdSrrelationship.equals(spouse)) {
        		if(cvSrrelationship.equals(spouse) && cvName.equals(cdName)) {
        			return true;
        		}
        	}else {
        		// Any other relationship counts as present only when the name and the relationship
        		// text are both equal.
        		if(cvName.equals(cdName) && cvSrrelationship.equals(cdSrrelationship)) {
        			return true;
        		}
        	}
    	}
    	// Reached only when no evaluation row matched, so false means the approval row is new.
    	return checkResult;
    }
    
    

}
