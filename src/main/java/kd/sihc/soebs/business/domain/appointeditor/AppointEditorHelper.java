/*
 * Builds appointment-approval data for people and turns it into downloadable files.
 * getPersonObject and getBatchPersonObject read an employee id and a global person id from each
 * parameter map. They fill a Person through a fixed chain of lookups: basic info, professional
 * title, region and party, resume, positions, rewards and family. A registered
 * IPersonInfoExtPlugin may then replace the whole list. appointEditorUrl serialises each Person
 * into an .lrmx XML file by reflecting over its getters, and appointEditorWordUrl renders a .docx
 * through CadreAppointReplaceService; both cache the files for 180 seconds and zip them when there
 * is more than one. The resume text merges position history, appointment relations, education and
 * concurrent outside work, unless an IResumeInfoExtPlugin supplies it.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import kd.bos.attachment.DisposableUrlParam;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.extplugin.PluginProxy;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.util.ConfigurationUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.IPersonInfoExtPlugin;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.IResumeInfoExtPlugin;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.FamilyMember;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVApplicationService;
import kd.sihc.soebs.business.common.constants.SOEBSDateUtils;
import kd.sihc.soebs.business.domain.word.CadreAppointReplaceService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.util.AppRemRelDistinctUtil;
import kd.sihc.soebs.common.constants.appointeditor.AppointEditorConstants;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;

import org.apache.commons.collections4.CollectionUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 任免流程审批表
 *
 */
public class AppointEditorHelper implements AppEdiFormConstants {

    private static final Log LOG = LogFactory.getLog(AppointEditorHelper.class);

    /**
     * Extension point consulted in getResume: when any plugin returns a resume string, the first
     * one replaces the resume that would otherwise be built here.
     */
    private static final PluginProxy<IResumeInfoExtPlugin> pluginProxy = PluginProxy.create(IResumeInfoExtPlugin.class, "kd.sdk.sihc.soebs.business.extpoint.appointeditor.IResumeInfoExtPlugin");

    /**
     * Extension point consulted at the end of getPersonObject and getBatchPersonObject: the first
     * result list from callReplace replaces the list assembled here.
     */
    private static final PluginProxy<IPersonInfoExtPlugin> personProxy = PluginProxy.create(IPersonInfoExtPlugin.class, "kd.sdk.sihc.soebs.business.extpoint.appointeditor.IPersonInfoExtPlugin");

    /**
     * 下载任免流程审批表
     *
     * @param personList
     * @return
     */
    public static String appointEditorUrl(List<Person> personList) {
        // personList must not be empty, because the zip branch below reads its first element to
        // choose the archive name.
        List<String> urlList = new ArrayList<>(personList.size());
        // 用于重名区分
        Map<String, Integer> fileNameMap = new HashMap<>(personList.size());
        // The base file name is the person's name plus "_" and the job number; with no job number
        // it is the localized external-person prefix followed by the name.
        for (Person person : personList) {
            String fileName = person.getXingMing();
            if (HRStringUtils.isNotEmpty(person.getGongHao())) {
                fileName = fileName + "_" + person.getGongHao();
            } else {
                fileName = ResManager.loadKDString("外部人员", "AppointEditorHelper_22", "sihc-soebs-business") + fileName;
            }
            // fileNameMap stores how many repeats of a base name came before it. The first
            // occurrence stores 0 and keeps the plain name; the second stores 1 and gets "(1)",
            // the third "(2)". Example: two people resolving to "A_001" produce "A_001" and
            // "A_001(1)".
            Integer num = fileNameMap.get(fileName);
            if (num != null) {
                fileNameMap.put(fileName, num + 1);
                // 文件名重复会导致后者覆盖前者
                fileName = fileName + String.format("(%d)", num + 1);
            } else {
                fileNameMap.put(fileName, 0);
            }
            // exportXml rethrows every failure as a RuntimeException, so one person that cannot be
            // serialised aborts the whole download. The Word path skips such a person instead.
            String cacheUrl = exportXml(person, fileName);
            urlList.add(cacheUrl);
        }
        String downLoadUrl;
        // With exactly one file its cached URL is used directly. Otherwise all cached URLs are
        // compressed into one zip that also lives for 180 seconds.
        if (urlList.size() == 1) {
            downLoadUrl = urlList.get(0);
        } else {
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            String zipName;
            // The zip name follows only the first person's resource value: "2", "1" and any other
            // value give three different localized names, so a mixed list is named after whoever
            // comes first.
            String resource = personList.get(0).getResource();
            if ("2".equals(resource)) {
                zipName = ResManager.loadKDString("外部人员审批表", "AppointEditorHelper_20", "sihc-soebs-business");
            } else if ("1".equals(resource)) {
                zipName = ResManager.loadKDString("任免流程审批表", "AppointEditorHelper_21", "sihc-soebs-business");
            } else {
                zipName = ResManager.loadKDString("干部档案审批表", "AppointEditorHelper_19", "sihc-soebs-business");
            }
            downLoadUrl = cache.compress(zipName + ".zip", urlList.toArray(new String[0]), 180);
        }
        // 批量下载直接返回压缩包
        if (urlList.size() > 1) {
            return downLoadUrl;
        }
        DisposableUrlParam dis = new DisposableUrlParam(downLoadUrl, "soebs_appedirecord", 0L, null);
        return AttachmentServiceHelper.genCustomAttachUrl(dis);
    }

    /**
     * 批量下载Word类型的审批表
     *
     * @param personList
     * @return
     */
    public static String appointEditorWordUrl(List<Person> personList) {
        // Uses the same naming and duplicate-numbering scheme as appointEditorUrl, but each person
        // is rendered to a .docx document instead of XML.
        List<String> urlList = new ArrayList<>(personList.size());
        // 用于重名区分
        Map<String, Integer> fileNameMap = new HashMap<>(personList.size());
        for (Person person : personList) {
            String fileName = person.getXingMing();
            if (HRStringUtils.isNotEmpty(person.getGongHao())) {
                fileName = fileName + "_" + person.getGongHao();
            } else {
                fileName = ResManager.loadKDString("外部人员", "AppointEditorHelper_22", "sihc-soebs-business") + fileName;
            }
            Integer num = fileNameMap.get(fileName);
            if (num != null) {
                fileNameMap.put(fileName, num + 1);
                // 文件名重复会导致后者覆盖前者
                fileName = fileName + String.format("(%d)", num + 1);
            } else {
                fileNameMap.put(fileName, 0);
            }
            ByteArrayOutputStream outputStream;
            // A failed rendering is logged and that person is skipped. Their name was already
            // counted in fileNameMap, so a later duplicate still gets the next suffix number.
            try {
                outputStream = new CadreAppointReplaceService().replace(person);
            } catch (Exception exception) {
                LOG.error("AppointEditorHelper appointEditorWordUrl error:", exception);
                continue;
            }
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            String cacheUrl = cache.saveAsFullUrl(fileName + ".docx", outputStream.toByteArray(), 180);
            urlList.add(cacheUrl);
        }
        // If every rendering failed, an empty string is returned instead of a URL.
        if (urlList.isEmpty()) {
            return "";
        }
        String downLoadUrl;
        // Unlike the XML path, both the single file and the zip are wrapped in a disposable URL.
        // The zip name here is a fixed localized string, whatever the resource.
        if (urlList.size() == 1) {
            downLoadUrl = urlList.get(0);
        } else {
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            downLoadUrl = cache.compress(ResManager.loadKDString("任免审批表文件.zip", "AppointEditorHelper_0", "sihc-soebs-business"), urlList.toArray(new String[0]), 180);
        }
        DisposableUrlParam dis = new DisposableUrlParam(downLoadUrl, "soebs_appedirecord", 0L, null);
        return AttachmentServiceHelper.genCustomAttachUrl(dis);
    }

    /**
     * 获取person对象
     *
     * @param personMapParamList
     * @return
     */
    public static List<Person> getPersonObject(List<Map<String, Object>> personMapParamList) {
        // Rows missing either id are skipped without logging. employeeIdList collects only the ids
        // of rows actually processed, and personList keeps input order minus the skipped rows.
        List<Person> personList = new ArrayList<>();
        List<Long> employeeIdList = new ArrayList<>(personMapParamList.size());
        for (int index = 0; index < personMapParamList.size(); index++) {
            String employeeStr = getValue(personMapParamList.get(index), "employeeid");
            String globalPersonStr = getValue(personMapParamList.get(index), "globalpersonid");
            if (HRStringUtils.isBlank(globalPersonStr) || HRStringUtils.isBlank(employeeStr)) {
                continue;
            }
            // Long.valueOf throws NumberFormatException for non-numeric text, and nothing in this
            // method catches it.
            Long employeeId = Long.valueOf(employeeStr);
            Long globalPersonId = Long.valueOf(globalPersonStr);
            employeeIdList.add(employeeId);
            // Each helper below writes its own Person fields. The only overlap is the work start
            // date: getPersonInfo may set it from employee data, and the cadre-file pass after the
            // loop can replace it.
            Person person = new Person();
            // 设置人员employeeid、GlobalPerSonId
            person.setGlobalPersonId(globalPersonId);
            person.setEmployeeId(employeeId);
            // 人员基本信息
            getPersonInfo(person, employeeId, personMapParamList.get(index));
            // 专业技术职务
            getProproFessionInfo(person, employeeId);
            // 人员籍贯
            getPersonRegion(person, employeeId);
            // 履历、现任职务、拟任职务、拟免职务
            getResume(person, employeeId, personMapParamList.get(index));
            // getAppointDismiss copies resource onto the Person, and appointEditorUrl later reads
            // that value to name the zip.
            getAppointDismiss(person, employeeId, personMapParamList.get(index));
            // 奖惩情况
            getRewardRecord(person,employeeId);
            // 家庭成员信息
            getFamilyMember(person,employeeId);
            personList.add(person);
        }
        // Once any cadre file is returned, every person's speciality is overwritten. A person with
        // no cadre begin date keeps a value getPersonInfo set from employee data, or else gets "".
        if (employeeIdList.size() > 0) {
            // 参加工作时间、熟悉专业有何专长
            CadreFileQueryService CADRE_FILE_QUERY_SERVICE = ServiceFactory.getService(CadreFileQueryService.class);
            // Cadre files for all processed employees are fetched in one query rather than one
            // lookup per person, which is how getPerson does it.
            DynamicObject[] cadreFileDys = CADRE_FILE_QUERY_SERVICE.queryCadreFilesByEmployeeIdsEffect(employeeIdList);
            try {
                if (cadreFileDys != null && cadreFileDys.length > 0) {
                    // Files without a begin date are dropped before collecting. When an employee
                    // has several files, the merge function keeps the first one returned. Example:
                    // files [E1 dated 2001-03-15, E1 dated 2005-07-01] map E1 to the 2001 date.
                    Map<Long, Date> joinDateMap = Arrays.stream(cadreFileDys).filter(dy -> dy.getDate("beginservicedate") != null).collect(Collectors.toMap(dy -> dy.getLong("employee.id"), dy -> dy.getDate("beginservicedate"), (key1, key2) -> key1));
                    // Speciality uses the same keep-first rule. The filter checks getString, while
                    // the stored value is the locale value of the multilingual field.
                    Map<Long,String> specialityMap = Arrays.stream(cadreFileDys).filter(dy -> HRStringUtils.isNotEmpty(dy.getString("speciality"))).collect(Collectors.toMap(dy -> dy.getLong("employee.id"), dy -> dy.getLocaleString("speciality").getLocaleValue(),(key1, key2) -> key1));
                    for (Person person : personList) {
                        Date date = joinDateMap.get(person.getEmployeeId());
                        // The begin date is formatted as yyyyMM, so 2001-03-15 becomes "200103";
                        // with no cadre date the candidate value is "".
                        String beginWorkDate = date == null ? "" : HRDateTimeUtils.format(date, "yyyyMM");
                        if (date != null || HRStringUtils.isEmpty(person.getCanJiaGongZuoShiJian())) {
                            person.setCanJiaGongZuoShiJian(beginWorkDate);
                        }
                        // specialityMap has no entry for employees without a speciality, so their
                        // field is set to null here.
                        String specialityStr = specialityMap.get(person.getEmployeeId());
                        person.setShuXiZhuanYeYouHeZhuanChang(specialityStr);
                    }
                }
            } catch (Exception exception) {
                // Any failure while building the maps or applying them is logged and rethrown
                // unchecked, which stops the whole batch.
                LOG.error("AppointEditorHelper getPersonObject error:", exception);
                throw new RuntimeException(exception);
            }
        }
        // callReplace gathers results from the registered IPersonInfoExtPlugin implementations.
        // Only the first result is used; when none comes back, the locally built list is returned
        // unchanged.
        List<List<Person>> genPersonList = personProxy.callReplace(plugin -> plugin.onGeneratePersonInfo(personList));
        if (CollectionUtils.isNotEmpty(genPersonList)) {
            return genPersonList.get(0);
        }
        return personList;
    }


    /**
     * Builds each Person independently through getPerson, which reads one cadre file per employee
     * and never throws. A map with a blank id adds a null element. An exception anywhere else in
     * this method, the plugin call included, yields an empty list rather than a partial one.
     */
    public static List<Person> getBatchPersonObject(List<Map<String, Object>> personMapParams){
        try {
            List<Person> personList = new ArrayList<Person>(personMapParams.size());
            for (Map<String, Object> personMapParam : personMapParams) {
                personList.add(getPerson(personMapParam));
            }
            List<List<Person>> genPersonList = personProxy.callReplace(plugin -> plugin.onGeneratePersonInfo(personList));
            if (CollectionUtils.isNotEmpty(genPersonList)) {
                return genPersonList.get(0);
            }
            return personList;
        } catch (Exception exception){
            LOG.error("AppointEditorHelper.getBatchPersonObject.error: ", exception);
            return new ArrayList<Person>(1);
        }
    }

    /**
     * Fills one Person with the same helper chain as getPersonObject, then applies that employee's
     * single cadre file. It returns null only when either id is blank. Any later exception is
     * logged with the parameter map, and the partly filled Person is still returned.
     */
    private static Person getPerson(Map<String, Object> personMapParam){
        Person person = new Person();
        try {
            String employeeStr = getValue(personMapParam, "employeeid");
            String globalPersonStr = getValue(personMapParam, "globalpersonid");
            if (HRStringUtils.isBlank(globalPersonStr) || HRStringUtils.isBlank(employeeStr)) {
                return null;
            }
            Long employeeId = Long.valueOf(employeeStr);
            Long globalpersonid = Long.valueOf(globalPersonStr);

            // 设置人员employeeid、GlobalPerSonId
            person.setGlobalPersonId(globalpersonid);
            person.setEmployeeId(employeeId);
            // 人员基本信息
            getPersonInfo(person, employeeId, personMapParam);
            // 专业技术职务
            getProproFessionInfo(person, employeeId);
            // 人员籍贯
            getPersonRegion(person, employeeId);
            // 履历、现任职务、拟任职务、拟免职务
            getResume(person, employeeId, personMapParam);
            getAppointDismiss(person, employeeId, personMapParam);
            // 奖惩情况
            getRewardRecord(person,employeeId);
            // 家庭成员信息
            getFamilyMember(person,employeeId);
            //参加工作年月
            DynamicObject cafileDO = ServiceFactory.getService(CadreFileQueryService.class).getCadreByEmployeeId(employeeId);
            // With a cadre file, the begin date and speciality are replaced unconditionally, even
            // by "" when the file has no date. Here the employee-data date from getPersonInfo does
            // not survive, unlike in getPersonObject.
            if (cafileDO!=null){
                Date date = cafileDO.getDate("beginservicedate");
                String beginWorkDate = date == null ? "" : HRDateTimeUtils.format(date, "yyyyMM");
                person.setCanJiaGongZuoShiJian(beginWorkDate);
                String specialityStr = cafileDO.getLocaleString("speciality").getLocaleValue();
                person.setShuXiZhuanYeYouHeZhuanChang(specialityStr);
            }
        } catch (Exception exception){
            LOG.error("AppointEditorHelper.getBatchPersonObject.personMapParam: ", personMapParam);
        }
        return person;

    }

    /**
     * 生成xml的文件
     */
    public static String exportXml(Object obj, String fileName) {
        // Serialises obj into a DOM document by reflection, writes it indented into memory and
        // stores the bytes in the temp file cache as fileName.lrmx for 180 seconds, returning the
        // cache URL.
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            /* 防xee攻击 */
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            // 创建一个新的dom节点解析器对象
            DocumentBuilder documentBuilder = dbf.newDocumentBuilder();
            // 创建一个dom的document对象用于生成xml的Document
            Document document = documentBuilder.newDocument();

            // The root element is named after the runtime class's simple name, so a Person yields
            // a Person root element.
            Element rootElement = document.createElement(obj.getClass().getSimpleName());
            // createElement is passed on as a Method object, so generateElement can create child
            // elements reflectively at every depth of the object graph.
            Method createElementMethod = Document.class.getMethod("createElement", String.class);
            generateElement(document, createElementMethod, rootElement, obj.getClass(), obj);
            document.appendChild(rootElement);

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);//使用安全设置-防漏洞
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");//使用安全设置-防漏洞
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");//使用安全设置-防漏洞
            Transformer tf = transformerFactory.newTransformer();
            tf.setOutputProperty(OutputKeys.INDENT, "yes"); // 是否设置为自动缩进
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            StreamResult streamResult = new StreamResult(bos);
            tf.transform(new DOMSource(document), streamResult);
            byte[] bytes = bos.toByteArray();
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            // Any failure, from parser setup through transformation to caching, is logged by
            // message only and rethrown as a RuntimeException.
            String url = cache.saveAsFullUrl(fileName + ".lrmx", bytes, 180);
            return url;
        } catch (Exception e) {
            LOG.error("AppointEditorHelper exportXml error:{}", e.getMessage());
            throw new RuntimeException(e);
        }
    }


    /**
     * Walks the getters declared directly on clazz, not inherited ones, and appends one child per
     * getter, named by the method name without "get". Example: getXingMing() yields an XingMing
     * element. getDeclaredMethods returns methods in no particular order, so this code does not
     * fix the order of elements in the XML.
     */
    private static void generateElement(Document document, Method method, Element rootElement, Class<?> clazz, Object curInstance) {
        try {
            Method[] methods = clazz.getDeclaredMethods();
            for (Method declaredMethod : methods) {
                String methodName = declaredMethod.getName();
                if (methodName.startsWith("get")) {
                    String attribute = methodName.replaceFirst("get", "");
                    Element element = (Element) method.invoke(document, attribute);
                    Object obj = declaredMethod.invoke(curInstance);
                    // A null value still produces an element with no text, because the append at
                    // the end of the loop body runs in every case.
                    if (obj != null) {
                        if (obj instanceof List) {
                            List list = (List) obj;
                            Type genericType = declaredMethod.getGenericReturnType();
                            // List items become Item children, each expanded recursively with the
                            // element type taken from the getter's generic signature. A raw List
                            // return type leaves the element empty.
                            if (genericType instanceof ParameterizedType) {
                                ParameterizedType pt = (ParameterizedType) genericType;
                                Class<?> actualTypeArgumentClazz = (Class<?>) pt.getActualTypeArguments()[0];
                                for (Object itemObj : list) {
                                    Element item = (Element) method.invoke(document, "Item");
                                    generateElement(document, method, item, actualTypeArgumentClazz, itemObj);
                                    element.appendChild(item);
                                }
                            }
                        } else {
                            // Any other value is written as its toString text; non-list objects
                            // are not expanded into child elements.
                            String content = obj.toString();
                            element.setTextContent(content);
                        }
                    }
                    rootElement.appendChild(element);
                }
            }
        } catch (Exception e) {
            // A reflection failure at any depth is logged and rethrown, which exportXml then
            // rethrows again.
            LOG.error("AppointEditorHelper generateElement error:{}", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * 人员基本信息
     *
     * @param person
     * @param employeeId
     */
    private static void getPersonInfo(Person person, Long employeeId, Map<String, Object> personMapParam) {
        // When the employee lookup returns null, only the ID number at the end of this method is
        // filled; all other basic fields stay unset.
        Map<String, Object> employeeInfoMap = AppointExternalService.getPersonInfo(employeeId);
        if (employeeInfoMap != null) {
            // 姓名
            String name = getValue(employeeInfoMap, "name");
            // Names longer than 18 characters are cut to their first 18 and an error is logged;
            // shorter names pass unchanged.
            name = checkLength(name, ResManager.loadKDString("姓名", "AppointEditorHelper_1", "sihc-soebs-business"), 18);
            person.setXingMing(name);
            // 工号
            String number = getValue(employeeInfoMap, "number");
            person.setGongHao(number);
            // 性别
            String gender = getValue(employeeInfoMap, "gender");
            String man = ResManager.loadKDString("男", "AppointEditorHelper_2", "sihc-soebs-business");
            String woman = ResManager.loadKDString("女", "AppointEditorHelper_3", "sihc-soebs-business");
            // Gender is kept only when it equals one of the two localized labels. Any other value,
            // blank included, becomes "".
            HashSet<String> genderSet = Sets.newHashSet(man, woman);
            if (genderSet.contains(gender)) {
                person.setXingBie(gender);
            } else {
                person.setXingBie("");
            }
            // 出生日期 判断是否存在干部档案
            boolean flag = isCadreFile(personMapParam);
            if (flag) {
                // 干部档案生日字段
                DynamicObject cafileInfo =  ServiceFactory.getService(CadreFileQueryService.class).getCadreByEmployeeId(employeeId);
                // When no cadre file is found, the birth month stays unset in this branch.
                if (cafileInfo!=null){
                    try {
                        Date birthday = cafileInfo.getDate("birthday");
                        // The birthday is formatted as yyyyMM, so 1980-05-20 becomes "198005".
                        String birthdayStr = birthday == null ? "" : HRDateTimeUtils.format(birthday, "yyyyMM");
                        LOG.info("AppointEditorHelper getPersonInfo GB :{}", birthdayStr);
                        person.setChuShengNianYue(birthdayStr);
                    } catch (Exception exception) {
                        LOG.error("AppointEditorHelper getPersonInfo error:", exception);
                        throw new RuntimeException(exception);
                    }
                }
            } else {
                Date birthday = (Date) employeeInfoMap.get("birthday");
                String birthdayStr = birthday == null ? "" : HRDateTimeUtils.format(birthday, "yyyyMM");
                LOG.info("AppointEditorHelper getPersonInfo RY :{}", birthdayStr);
                person.setChuShengNianYue(birthdayStr);
                // 人资入口参加工作时间查询
                if (employeeInfoMap.get("beginservicedate")!=null && HRStringUtils.isNotEmpty(employeeInfoMap.get("beginservicedate").toString())){
                    Object beginServiceDateObj = employeeInfoMap.get("beginservicedate");
                    Date beginServiceDate = null;
                    if (beginServiceDateObj instanceof Date){
                        beginServiceDate = (Date) employeeInfoMap.get("beginservicedate");
                    }
                    if (beginServiceDateObj instanceof String){
                        try {
                            // A string that does not match yyyy-MM-dd raises a ParseException,
                            // rethrown unchecked, which stops assembly of this person.
                            beginServiceDate = HRDateTimeUtils.parseDate(beginServiceDateObj.toString(), "yyyy-MM-dd");
                        } catch (ParseException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    String beginWorkDate = beginServiceDate == null ? "" : HRDateTimeUtils.format(beginServiceDate, "yyyyMM");
                    person.setCanJiaGongZuoShiJian(beginWorkDate);
                }
            }
            // 头像
            if (HRStringUtils.equals("0", getValue(personMapParam, "resource"))) {
                CadreCVApplicationService cadreCVApplicationService = new CadreCVApplicationService();
                String headSculpture = cadreCVApplicationService.cadreCvHeadPortraitQuery(employeeId);
                LOG.info("getPersonInfo headSculpture==={}", headSculpture);
                if (StringUtils.isNotBlank(headSculpture)) {
                    String base64Str = getImgBase64Str(headSculpture);
                    person.setZhaoPian(base64Str);
                    person.setTouXiangUrl(headSculpture);
                }
            }
            // 民族
            String folk = getValue(employeeInfoMap, "folk");
            person.setMinZu(folk);
            // 健康状况
            String healthStatus = getValue(employeeInfoMap, "healthstatus");
            person.setJianKangZhuangKuang(healthStatus);
        }
        // 身份证号
        String cadreNumber = AppointExternalService.getPerCre(employeeId);
        person.setShenFenZheng(cadreNumber);

    }

    /**
     * 证书类别 = 技术 ishigh=true 【专业技术职务】
     *
     * @param person
     * @param employeeId
     */
    private static void getProproFessionInfo(Person person, Long employeeId) {
        // Queries professional titles for this one employee. Every record flagged ishigh
        // overwrites the field, so with several flagged records the last in query order wins; with
        // none, the field is left untouched.
        List<Long> employeeIds = new ArrayList<>(16);
        employeeIds.add(employeeId);
        DynamicObject[] protitleDOs = IEmployeeWrapperService.getInstance().queryEmployeeperProtitleById(employeeIds, null);
        if (HRObjectUtils.isEmpty(protitleDOs)) {
            return;
        }
        for (DynamicObject protitleDO : protitleDOs) {
            Object isHigh = protitleDO.get("ishigh");
            // 专业
            if (isHigh != null && (boolean) isHigh) {
                String professional = protitleDO.getString("professional.name");
                person.setZhuanYeJiShuZhiWu(professional);
            }
        }
    }

    /**
     * 人员籍贯 【人员政治面貌，党龄】
     *
     * @param person
     * @param employeeId
     */
    private static void getPersonRegion(Person person, Long employeeId) {
        // An empty result leaves the native place, birthplace and party-join fields untouched.
        Map<String, Object> partyInfo = AppointExternalService.getPerRegionList(employeeId);
        if (HRObjectUtils.isEmpty(partyInfo)) {
            return;
        }
        String nativePlace = getValue(partyInfo, "nativeplace");
        person.setJiGuan(nativePlace);

        String birthplace = getValue(partyInfo,"birthplace");
        person.setChuShengDi(birthplace);

        String party = getValue(partyInfo, "party");
        Date joinPartyDate = (Date) partyInfo.get("joinpartydate");
        String joinDateStr = "";
        // party_id is parsed from its text form and taken as 0 when absent. For id 1010 the field
        // holds the join date as yyyyMM, or "" with no date. For any other id with a non-blank
        // party name it holds that name. Otherwise it holds "".
        long partyId = partyInfo.get("party_id") == null ? 0L : Long.parseLong(partyInfo.get("party_id").toString());
        if (partyId == 1010L) {
            joinDateStr = joinPartyDate == null ? "" : HRDateTimeUtils.format(joinPartyDate, "yyyyMM");
        } else if (StringUtils.isNotBlank(party)) {
            joinDateStr = party;
        }
        person.setRuDangShiJian(joinDateStr);
    }

    /**
     * 现任职务 拟任职务 拟免职务
     *
     * @param person
     * @param employeeId
     * @param personInfo
     */
    private static void getAppointDismiss(Person person, Long employeeId, Map<String, Object> personInfo) {
        // resource is copied onto the Person so appointEditorUrl can name the zip later. billid is
        // parsed only when it is present.
        String resource = getValue(personInfo, "resource");
        person.setResource(resource);
        String billId = getValue(personInfo, "billid");
        if (!HRStringUtils.isBlank(billId)) {
            person.setBillId(Long.valueOf(billId));
        }

        String curPosition = "";
        String proPosition = "";
        String proDismiss = "";
        String appReason = "";
        // For resource "1", all four texts come from the parameter map. For "0", only the current
        // position is derived from live position data. Any other value leaves all four empty.
        if (HRStringUtils.equals("1", resource)) {
            curPosition = getValue(personInfo, "curposition");
            proPosition = getValue(personInfo, "proposition");
            proDismiss = getValue(personInfo, "prodismiss");
            appReason = getValue(personInfo, "appreason");
        } else if (HRStringUtils.equals("0", resource)) {
            Map<String, Map<String, String>> nameMap = getCurPosition(employeeId);
            curPosition = castNameMap2String(nameMap);
        }
        // 现任职务
        person.setXianRenZhiWu(curPosition);
        // 拟任职务
        proPosition = checkLength(proPosition, ResManager.loadKDString("拟任职务", "AppointEditorHelper_5", "sihc-soebs-business"), 324);
        person.setNiRenZhiWu(proPosition);
        // 拟免职务
        proDismiss = checkLength(proDismiss, ResManager.loadKDString("拟免职务", "AppointEditorHelper_6", "sihc-soebs-business"), 324);
        person.setNiMianZhiWu(proDismiss);
        // 任免理由
        person.setRenMianLiYou(appReason);

    }

    /**
     * 获取履历
     *
     * @param empPosOrg
     * @param appRem
     * @param eduInfo
     * @return
     */
    public static String getResumeStr(List<Experience> empPosOrg, List<Experience> appRem, List<Experience> eduInfo, List<Experience> preWork) {
        // 以任职经历为基础，去除与任免数据重复的信息
        List<Experience> experienceList = ServiceFactory.getService(AppRemRelDistinctUtil.class).distinctExperience(empPosOrg, appRem);
        // Entries are sorted by start text, then by end text. Dates are yyyy.MM strings, so string
        // order matches time order, for example "2010.03" before "2012.11". An open end written as
        // spaces sorts before any real date.
        experienceList = experienceList.stream().sorted(Comparator.comparing(Experience::getStartDateTime).thenComparing(Experience::getEndDateTime)).collect(Collectors.toList());
        // 去除时间重复，整理时间
        List<Experience> handleList = AppointUtils.generateHandleList(experienceList, eduInfo);
        List<Experience> toRepeatEdu = AppointUtils.toRepeat(eduInfo, handleList);
        // Lines end with the line.separator configuration value, not a fixed newline.
        String separator = ConfigurationUtil.getString("line.separator");
        StringBuilder buf = new StringBuilder();

        // 教育经历与同期工作经历
        List<Experience> sortExperienceList = sortEduAndPreWork(toRepeatEdu, preWork);
        for (Experience sortExp : sortExperienceList) {
            // Each line reads "start--end  text", for example "2005.09--2009.07  " followed by the
            // experience text.
            String date = sortExp.getStartDateTime() + "--" + sortExp.getEndDateTime() + "  ";
            buf.append(date);
            buf.append(sortExp.getSinExperience());
            buf.append(separator);
        }
        // 任职经历
        List<String> handleStr = AppointUtils.generateHandleStr(handleList);
        for (String handle : handleStr) {
            buf.append(handle);
            buf.append(separator);
        }
        String jianliRes = buf.toString();
        return jianliRes;
    }

    /**
     * 履历
     *
     * @param person
     * @param employeeId
     * @param personMapParam
     */
    private static void getResume(Person person, Long employeeId, Map<String, Object> personMapParam) {
        // A non-blank resume in the parameter map is used verbatim, and no experience data is
        // queried.
        String resume = getValue(personMapParam, "resume");
        if (!HRStringUtils.isBlank(resume)) {
            person.setJianLi(resume);
        } else {
            // 任职经历
            List<Experience> empPosOrg = getEmpPosOrg(employeeId);
            // 任免关系
            List<Experience> appRem = getAppointRem(employeeId);
            // 以任职经历为基础，去除与任免数据重复的信息
            List<Experience> experienceList = ServiceFactory.getService(AppRemRelDistinctUtil.class).distinctExperience(empPosOrg, appRem);
            experienceList = experienceList.stream().sorted(Comparator.comparing(Experience::getStartDateTime).thenComparing(Experience::getEndDateTime)).collect(Collectors.toList());
            // 设置任免数据的组织关系序号
            experienceList = AppointEmpsAndAppRemTimeRuleUtils.setAppointRemOrgRelSeq(experienceList, empPosOrg);
            // 处理任职经历与任免数据的时间规则
            experienceList = AppointEmpsAndAppRemTimeRuleUtils.empPosAndAppRemTimeRule(experienceList);
            // 教育经历
            List<Experience> eduInfo = getEduInfo(person, employeeId, personMapParam);
            // 同期工作经历
            List<Experience> preWork = getPreWork(employeeId);
            // 获取请求参数
            Map<String, Object> info = generateInfo(employeeId);
            // The first plugin result wins. Otherwise the resume is built locally from the lists
            // prepared above.
            List<String> resumeList = pluginProxy.callReplace(plugin -> plugin.onGenerateResume(info));	// 自定义插件扩展
            if (CollectionUtils.isNotEmpty(resumeList)) {
                person.setJianLi(resumeList.get(0));
            } else {
                // 去除时间重复，整理时间
                List<Experience> handleList = AppointUtils.generateHandleList(experienceList, eduInfo);
                List<Experience> toRepeatEdu = AppointUtils.toRepeat(eduInfo, handleList);
                // 非空时展示美化样式
                String isCustomView = getValue(personMapParam, "customview");
                // Any non-blank customview value produces JSON: a list of single-entry maps from
                // date range to text, with education and concurrent work first and then the
                // position entries. An empty list gives "".
                if (!HRStringUtils.isBlank(isCustomView)) {
                    List<Map<String, String>> resumePreView = new ArrayList<>(10);
                    // 教育经历与同期工作经历
                    List<Experience> sortExperienceList = sortEduAndPreWork(toRepeatEdu, preWork);
                    for (Experience sortExp : sortExperienceList) {
                        // Each map has one key, the "start--end  " range, for example a key
                        // "2005.09--2009.07  " mapped to the experience text.
                        Map<String, String> sortMap = new HashMap<>(1);
                        String date = sortExp.getStartDateTime() + "--" + sortExp.getEndDateTime() + "  ";
                        sortMap.put(date, sortExp.getSinExperience());
                        resumePreView.add(sortMap);
                    }
                    // 任职经历
                    List<Map<String, String>> empMapList = AppointUtils.generateHandlePreView(handleList);
                    resumePreView.addAll(empMapList);
                    if (resumePreView.size() > 0) {
                        person.setJianLi(JSONObject.toJSONString(resumePreView));
                    } else {
                        person.setJianLi("");
                    }
                } else {
                    // The plain-text form matches getResumeStr: education and concurrent-work
                    // lines, then position lines, each followed by the configured line separator.
                    String separator = ConfigurationUtil.getString("line.separator");
                    StringBuilder buf = new StringBuilder();
                    // 教育经历与同期工作经历
                    List<Experience> sortExperienceList = sortEduAndPreWork(toRepeatEdu, preWork);
                    for (Experience sortExp : sortExperienceList) {
                        String date = sortExp.getStartDateTime() + "--" + sortExp.getEndDateTime() + "  ";
                        buf.append(date);
                        buf.append(sortExp.getSinExperience());
                        buf.append(separator);
                    }
                    // 任职经历
                    List<String> handleStr = AppointUtils.generateHandleStr(handleList);
                    for (String handle : handleStr) {
                        buf.append(handle);
                        buf.append(separator);
                    }
                    String resumeStr = buf.toString();
                    person.setJianLi(resumeStr);
                }
            }
        }
    }

    /**
     * Folds education that starts inside a concurrent-work period into that period's text. It
     * returns the remaining education plus all concurrent work as one list sorted by start date.
     * Both argument lists are changed: concurrent-work entries get new text, and merged education
     * entries are removed from toRepeatEdus.
     */
    protected static List<Experience> sortEduAndPreWork(List<Experience> toRepeatEdus, List<Experience> preWorks) {
        List<Experience> mergedEduList = new ArrayList<>(1);
        for (Experience preWork : preWorks) {
            StringBuilder resumeStrVal = new StringBuilder();
            StringBuilder eduStrVal = new StringBuilder();
            for (Experience edu : toRepeatEdus) {
                // 教育经历开始时间落在同期工作经历的起止时间之内
                if (AppointUtils.compareTime(edu.getStartDateTime(), preWork.getStartDateTime(), "nobefore") && AppointUtils.compareTime(edu.getStartDateTime(), preWork.getEndDateTime(), "noafter")) {
                    // 取“+”号之前的部分
                    int index = edu.getSinExperience().indexOf('+');
                    // Education text has the form "range  text+text", built in getEduInfo, and the
                    // part before "+" is used here. Example: "2005.09--2008.07  S+S" contributes
                    // "2005.09--2008.07  S". An entry without "+" is still marked as merged but
                    // adds no text.
                    if (index >= 0) {
                        String res = edu.getSinExperience().substring(0, index);
                        // 以“（其间：...）”为格式拼接到同期工作经历后
                        eduStrVal.append(res);
                        eduStrVal.append('，');
                    }
                    // An education entry that falls inside several periods is merged into each of
                    // them and added to mergedEduList once per period.
                    mergedEduList.add(edu);
                }
            }
            // The trailing full-width comma is dropped, then the text is wrapped as work text +
            // the localized opening + entries + a closing bracket. Example: work W with one entry
            // E gives W（其间：E）.
            if (eduStrVal.length() > 0) {
                eduStrVal.deleteCharAt(eduStrVal.length() - 1);
                resumeStrVal.append(preWork.getSinExperience());
                resumeStrVal.append(ResManager.loadKDString("（其间：", "AppointUtils_2", "sihc-soebs-business"));
                resumeStrVal.append(eduStrVal);
                resumeStrVal.append('）');
                preWork.setSinExperience(resumeStrVal.toString());
            }
        }

        // Merged entries leave the caller's list, so only education outside every concurrent-work
        // period is listed on its own.
        toRepeatEdus.removeAll(mergedEduList);
        List<Experience> sortExperienceList = new ArrayList<>(10);
        for (Experience edu : toRepeatEdus) {
            // Standalone education keeps only the text after "+", without its date prefix, because
            // the output line prints the date range separately. Entries without "+" are dropped.
            int index = edu.getSinExperience().indexOf('+');
            if (index >= 0) {
                String res = edu.getSinExperience().substring(index + 1);
                //在职学习经历->1030
                Experience eduExperience = new Experience(edu.getStartDateTime(), edu.getEndDateTime(), res, "1030");
                //是否工作经历 0-教育经历 1-工作经历
                eduExperience.setConType("0");
                eduExperience.setEduNature(edu.getEduNature());
                sortExperienceList.add(eduExperience);
            }
        }
        for (Experience pre : preWorks) {
            //同期工作经历->1040
            Experience eduExperience = new Experience(pre.getStartDateTime(), pre.getEndDateTime(), pre.getSinExperience(), "1040");
            eduExperience.setConType("1");
            sortExperienceList.add(eduExperience);
        }
        // 排序
        sortExperienceList.sort(new Comparator<Experience>() {
            @Override
            public int compare(Experience preExp, Experience exp) {
                return preExp.getStartDateTime().compareTo(exp.getStartDateTime());
            }
        });
        return sortExperienceList;
    }

    /**
     * Builds the same combined list without folding. Education entries containing "+" keep their
     * full "range  text+text" string, and concurrent work is added unchanged. The result is sorted
     * by start date, with education first on ties, and the argument lists are not modified.
     */
    protected static List<Experience> sortEduAndPreWorkAppRem(List<Experience> toRepeatEdu, List<Experience> preWork) {

        List<Experience> sortExperienceList = new ArrayList<>(10);

        // 教育经历
        for (Experience edu : toRepeatEdu) {
            int index = edu.getSinExperience().indexOf('+');
            if (index >= 0) {
                //在职学习经历->1030
                Experience eduExperience = new Experience(edu.getStartDateTime(), edu.getEndDateTime(), edu.getSinExperience(), "1030");
                //是否工作经历 0-教育经历 1-工作经历
                eduExperience.setConType("0");
                eduExperience.setEduNature(edu.getEduNature());
                sortExperienceList.add(eduExperience);
            }
        }
        for (Experience pre : preWork) {
            //同期工作经历
            Experience eduExperience = new Experience(pre.getStartDateTime(), pre.getEndDateTime(), pre.getSinExperience(), "1040");
            eduExperience.setConType("1");
            sortExperienceList.add(eduExperience);
        }
        // 排序
        sortExperienceList.sort(new Comparator<Experience>() {
            @Override
            public int compare(Experience preExp, Experience exp) {
                return preExp.getStartDateTime().compareTo(exp.getStartDateTime());
            }
        });
        return sortExperienceList;
    }


    /**
     * 人员任职经历
     *
     * @param employeeId
     * @return
     */
    protected static List<Experience> getEmpPosOrg(Long employeeId) {
        // Returns an empty list, never null, when there is no position data.
        List<Map<String, String>> list = getEmpPosOrgRelInfo(employeeId);
        List<Experience> empList = new ArrayList<>(10);
        if (list == null || list.size() == 0) {
            return empList;
        }
        // Rows are sorted by their raw start-date text first; rows with a blank start are skipped
        // only afterwards.
        List<Map<String, String>> sortedList = list.stream().sorted(Comparator.comparing(item -> item.get("startdate"))).collect(Collectors.toList());
        for (Map<String, String> map : sortedList) {
            // 工作时间
            String startDate = map.get("startdate");
            // 为空跳过该数据
            if (StringUtils.isBlank(startDate)) {
                continue;
            }
            // yyyy-MM-dd text becomes yyyy.MM, so "2012-11-05" becomes "2012.11". Text that does
            // not parse gives "".
            String startDateTime = getFormatTime(startDate, "yyyy-MM-dd", "yyyy.MM");
            String endDate = map.get("enddate");
            // An open end is seven spaces, the same width as a seven-character "yyyy.MM" date, so
            // date columns line up in the output lines.
            String endDateTime = StringUtils.isBlank(endDate) ? "       " : getFormatTime(endDate, "yyyy-MM-dd", "yyyy.MM");
            String company = map.get("company");
            String adminOrg = map.get("adminorg");
            // 职位名称为空时取职务名称
            String positionName = "";
            positionName = map.get("position");
            if (HRStringUtils.isEmpty(positionName)) {
                positionName = map.get("job");
            }
            String posType = map.get("postype.id");
            // 根据权重拼接固定字段格式
            Experience empExperience = new Experience(startDateTime, endDateTime, company, adminOrg, positionName, posType, map);
            // Position entries get dataType "0" and their own orgRelSeq, while getAppointRem
            // entries get dataType "1" and orgRelSeq "0". The distinct and time-rule utilities in
            // getResume receive both kinds in one list.
            empExperience.setConType("2");
            empExperience.setStartDate(AppointEmpsAndAppRemTimeRuleUtils.getFormatDate(startDate, "yyyy-MM-dd"));
            empExperience.setEndDate(AppointEmpsAndAppRemTimeRuleUtils.getFormatDate(endDate, "yyyy-MM-dd"));
            empExperience.setDataType("0");
            empExperience.setIsprimappoint(map.get("isprimary"));
            empExperience.setOrgRelSeq(map.get("orgrelseq"));
            empList.add(empExperience);
        }
        return empList;
    }

    /**
     * 任免关系
     *
     * @param employeeId
     * @return
     */
    protected static List<Experience> getAppointRem(Long employeeId) {
        // Unlike getEmpPosOrg, rows are not pre-sorted here, and an open end becomes the system
        // max date formatted as yyyy.MM rather than spaces.
        List<Map<String, String>> list = getAppointRemoveInfo(employeeId);
        List<Experience> appRemList = new ArrayList<>(10);
        if (list == null || list.size() == 0) {
            return appRemList;
        }
        for (Map<String, String> map : list) {
            // 工作时间
            String startDate = map.get("startdate");
            // 为空跳过该数据
            if (StringUtils.isBlank(startDate)) {
                continue;
            }
            String startDateTime = getFormatTime(startDate, "yyyy-MM-dd", "yyyy.MM");
            String endDate = map.get("enddate");
            String endDateTime = StringUtils.isBlank(endDate) ? SOEBSDateUtils.getFormatTimeByDate(HRDateTimeUtils.getSysMaxDate(), "yyyy.MM") : getFormatTime(endDate, "yyyy-MM-dd", "yyyy.MM");
            String company = map.get("company");
            String adminOrg = map.get("adminorg");

            // 职位名称为空时取职务名称
            String positionName = "";
            positionName = map.get("position");
            if (HRStringUtils.isEmpty(positionName)) {
                positionName = map.get("job");
            }
            String posType = map.get("postype.id");
            // 根据权重拼接固定字段格式
            Experience empExperience = new Experience(startDateTime, endDateTime, company, adminOrg, positionName, posType, map);
            empExperience.setConType("2");
            empExperience.setStartDate(AppointEmpsAndAppRemTimeRuleUtils.getFormatDate(startDate, "yyyy-MM-dd"));
            empExperience.setEndDate(AppointEmpsAndAppRemTimeRuleUtils.getFormatDate(endDate, "yyyy-MM-dd"));
            empExperience.setDataType("1");
            // The primary flag is read from isprimappoint here, whereas position rows use
            // isprimary.
            empExperience.setIsprimappoint(map.get("isprimappoint"));
            empExperience.setOrgRelSeq("0");
            appRemList.add(empExperience);
        }
        return appRemList;
    }

    /**
     * 同期工作经历
     *
     * @param employeeId
     * @return
     */
    protected static List<Experience> getPreWork(Long employeeId) {
        // Concurrent-work rows carry Date values rather than strings, so they are formatted
        // directly without the text parse used for positions.
        List<Experience> preWorkList = new ArrayList<>(10);
        List<Map<String, Object>> workList = getPreWorkExp(employeeId);
        if (workList == null || workList.size() == 0) {
            return preWorkList;
        }
        if (!CollectionUtils.isEmpty(workList)) {
            for (Map<String, Object> map : workList) {
                Date startDate = (Date) map.get("startdate");
                if (StringUtils.isBlank(startDate)) {
                    LOG.error("AppointEditorHelper getPreWork startDate employeeId:{}", employeeId);
                    continue;
                }
                String startDateTime = HRDateTimeUtils.format(startDate, "yyyy.MM");
                //工作经历需要展示结束时间
                Date endDate = (Date) map.get("enddate");
                String endDateTime = StringUtils.isBlank(endDate) ? "       " : HRDateTimeUtils.format(endDate, "yyyy.MM");
                // An end that equals the system max date's yyyy.MM is shown as open, as seven
                // spaces, the same as a missing end.
                if (HRStringUtils.equals(endDateTime, SOEBSDateUtils.getFormatTimeByDate(HRDateTimeUtils.getSysMaxDate(), "yyyy.MM"))) {
                    endDateTime = "       ";
                }
                String company = getValue(map, "company");
                String positionName = getValue(map, "position");
                String department = getValue(map, "department");
                // The text is company + department + position with no separator; getValue turns
                // any missing part into "".
                String preWork = company + department + positionName;
                // Created with type "1030" and conType "1"; sortEduAndPreWork later rebuilds these
                // entries with type "1040".
                Experience experience = new Experience(startDateTime, endDateTime, preWork, "1030");
                //是否工作经历 0-教育经历 1-工作经历
                experience.setConType("1");
                preWorkList.add(experience);
            }
            // Sorted by start text only, so entries with equal starts keep the order the service
            // returned them in.
            preWorkList = preWorkList.stream().sorted(Comparator.comparing(Experience::getStartDateTime)).collect(Collectors.toList());
        }
        return preWorkList;
    }

    /**
     * 教育经历
     *
     * @param person
     * @param employeeId
     */
    private static List<Experience> getEduInfo(Person person, Long employeeId, Map<String, Object> personMapParam) {
        // Besides returning education lines, sets the person's full-time and in-service
        // highest-education fields as a side effect. Returns an empty list when the service has no
        // rows.
        List<Experience> eduList = new ArrayList<>(10);
        List<Map<String, Object>> eduInfoList = AppointExternalService.getEducationalInfo(employeeId);
        if (CollectionUtils.isEmpty(eduInfoList)) {
            return eduList;
        }
        for (Map<String, Object> resultMap : eduInfoList) {
            // 毕业学校
            String graduateSchool = getValue(resultMap, "graduateschool");
            // 毕业学校
            String schoolRecord = getValue(resultMap, "schoolrecord");
            // 毕业学校-院系
            String collegeDepartment = getValue(resultMap, "collegedepartment");
            // 专业
            String major = getValue(resultMap, "major");
            // 第二专业
            String secondMajor = getValue(resultMap, "secondmajor");
            // 学历
            String education = getValue(resultMap, "education");
            String educationId = getValue(resultMap, "education_id");
            // 学位
            String degree = getValue(resultMap, "degree");
            //学历性质
            String eduNature = getValue(resultMap, "edunature");
            // edunature_id is cast straight to Long, while graduateschool_id goes through toString
            // and a parse, so it may arrive as any number type or as text.
            long eduNatureId = resultMap.get("edunature_id") == null ? 0L : (Long) resultMap.get("edunature_id");
            //毕业院校
            long graduateSchoolId = resultMap.get("graduateschool_id") == null ? 0L : Long.parseLong(resultMap.get("graduateschool_id").toString());
            // 是否最高学历
            String isHighestDegree = getValue(resultMap, "ishighestdegree");
            // 判断是否存在干部档案的
            boolean flag = isCadreFile(personMapParam);
            if (flag) {
                // 是最高学历
                isHighestDegree = getValue(resultMap, "iscadrehighestdegree");
            }
            String resumeSchool = graduateSchool;
            //当毕业学校=其它 展示毕业学校的值
            if (graduateSchoolId == 1386848073895945216L) {
                resumeSchool = schoolRecord;
            }
            //学历性质是全日制
            if (eduNatureId == 1010L && "true".equals(isHighestDegree)) {
                //全日制学历
                person.setQuanRiZhiJiaoYu_XueLi(education);
                //全日制学位
                person.setQuanRiZhiJiaoYu_XueWei(degree);

                if (graduateSchoolId != 1386848073895945216L) {
                    person.setQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(graduateSchool + collegeDepartment);
                    //全日制学位毕业院校
                    person.setQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(major + secondMajor);
                } else {
                    person.setQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(schoolRecord + collegeDepartment);
                    //全日制学位毕业院校
                    person.setQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(major + secondMajor);
                }

            }
            //学历性质是 在职
            if (eduNatureId == 1020L && "true".equals(isHighestDegree)) {
                // 在职学历
                person.setZaiZhiJiaoYu_XueLi(education);
                // 在职学位
                person.setZaiZhiJiaoYu_XueWei(degree);
                //在职学历 毕业院校
                if (graduateSchoolId != 1386848073895945216L) {
                    person.setZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(graduateSchool + collegeDepartment);
                    //在职学位毕业院校
                    person.setZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(major + secondMajor);
                } else {
                    person.setZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(schoolRecord + collegeDepartment);
                    //在职学位毕业院校
                    person.setZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(major + secondMajor);
                }
            }


            // 入学时间
            Date admissionDate = (Date) resultMap.get("admissiondate");
            // Only rows with an admission date and an education id listed in EDUCATION_RANGE
            // become resume lines. The highest-education fields above are set whatever this test
            // gives.
            if (admissionDate != null && ArrayUtils.contains(AppointEditorConstants.EDUCATION_RANGE, educationId)) {
                String startDate = HRDateTimeUtils.format(admissionDate, "yyyy.MM");
                // 毕业日期
                Date graduationDate = (Date) resultMap.get("gradutiondate");
                String endDate = graduationDate == null ? "       " : HRDateTimeUtils.format(graduationDate, "yyyy.MM");
                // As with concurrent work, a graduation date equal to the system max date is shown
                // as an open end of seven spaces.
                if (HRStringUtils.equals(endDate, SOEBSDateUtils.getFormatTimeByDate(HRDateTimeUtils.getSysMaxDate(), "yyyy.MM"))) {
                    endDate = "       ";
                }
                // 毕业学校 + 院系
                String resumeVal = resumeSchool + collegeDepartment;
                // 专业 + 学习，获 + 学位
                String majorStr = ResManager.loadKDString("专业", "AppointEditorHelper_15", "sihc-soebs-business");
                if (!HRStringUtils.isBlank(major)) {
                    resumeVal = resumeVal + major + majorStr;
                }
                String resumeStr = ResManager.loadKDString("学习", "AppointEditorHelper_12", "sihc-soebs-business");
                resumeVal = resumeVal + eduNature + resumeStr;
                String resumeValStr = ResManager.loadKDString("，获", "AppointEditorHelper_18", "sihc-soebs-business");
                String degreeStr = ResManager.loadKDString("学位", "AppointEditorHelper_13", "sihc-soebs-business");
                if (!HRStringUtils.isBlank(degree)) {
                    resumeVal = resumeVal + resumeValStr + degree + degreeStr;
                }
                //+比较结构
                String exp = startDate + "--" + endDate + "  " + resumeVal + '+' + resumeVal;
                //教育经历在职教育->1030
                Experience experience = new Experience(startDate, endDate, exp, "1030");
                eduList.add(experience);
            }
        }
        // Sorted by start text, then end text, which matches time order for yyyy.MM strings.
        eduList = eduList.stream().sorted(Comparator.comparing(Experience::getStartDateTime).thenComparing(Experience::getEndDateTime)).collect(Collectors.toList());
        return eduList;
    }

    /**
     * 奖惩情况
     *
     * @param person
     * @param employeeId
     */
    private static void getRewardRecord(Person person,Long employeeId) {
        // getPerRecord has to return a non-null list, because stream() is called on it directly.
        // An empty list writes the localized "none" text.
        List<Map<String, Object>> perRecordList = AppointExternalService.getPerRecord(employeeId);
        // 日期排序
        List<Map<String, Object>> sortedMapList = perRecordList.stream().sorted(Comparator.nullsLast(Comparator.comparing(item ->(Date) Optional.ofNullable(item.get("rewarddate")).orElseGet(Date::new)))).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(sortedMapList)) {
            person.setJiangChengQingKuang(ResManager.loadKDString("无", "AppointEditorHelper_10", "sihc-soebs-business"));
            return;
        }
        StringBuilder buf = new StringBuilder();
        for (Map<String, Object> map : sortedMapList) {
            Date rewardDate = (Date) map.get("rewarddate");
            // The date is formatted with a trailing space, then reparsed as yyyy-MM-dd into the
            // localized year-month pattern, for example 2019-06-01 to 2019年06月. A missing date
            // gives "".
            String rewardDateStr = rewardDate == null ? "" : HRDateTimeUtils.format(rewardDate, "yyyy-MM-dd ");
            String type = getValue(map, "type"); // 类型
            String content = getValue(map, "content"); // 内容
            String startDateTime = getFormatTime(rewardDateStr, "yyyy-MM-dd", ResManager.loadKDString("yyyy年MM月", "AppointEditorHelper_17", "sihc-soebs-business"));
            String unitStr = ResManager.loadKDString("被", "AppointEditorHelper_16", "sihc-soebs-business");
            // The unit is always prefixed with the localized "被", even when the unit itself is
            // blank.
            String unit = unitStr + getValue(map, "unit"); // 单位
            String rewardStr ;
            // Each line is date + "被" + unit + type + content, or the same without the date when
            // it is blank.
            if (StringUtils.isBlank(startDateTime)){
                // 日期为空时不拼接日期
                rewardStr = unit + type + content;
            } else {
               rewardStr = startDateTime + unit + type + content;
            }
            buf.append(rewardStr);
            buf.append(System.getProperty("line.separator"));
        }
        String rewardsPunishments = buf.toString();
        person.setJiangChengQingKuang(rewardsPunishments);
    }

    /**
     * 年度考核
     *
     * @param person
     * @param employeeId
     */
    private static void getAssessment(Person person, Long employeeId) {
        // Keeps only results with rangetype "40", takes the two with the latest check start dates
        // and writes them oldest first, one localized sentence per line. Nothing is set when there
        // are no results.
        DynamicObject[] performanceArr = AppointExternalService.getPerformance(employeeId);
        if (performanceArr == null || performanceArr.length == 0) {
            return;
        }
        // The sort compares check_startdate directly, so every kept record needs that date
        // present.
        List<DynamicObject> limitList = Arrays.stream(performanceArr).filter(item -> "40".equals(item.getString("rangetype"))).sorted((o1, o2) -> o2.getDate("check_startdate").compareTo(o1.getDate("check_startdate"))).limit(2L).collect(Collectors.toList());
        StringBuilder buf = new StringBuilder();
        for (int i = limitList.size() - 1; i >= 0; i--) {
            DynamicObject performance = limitList.get(i);
            Date checkStartDate = performance.getDate("check_startdate");
            String startDateTimeStr = checkStartDate == null ? "" : HRDateTimeUtils.format(checkStartDate, "yyyy");
            String score = performance.getString("score");
            if(StringUtils.isNotBlank(score)){
                // Scores are normalised: "85.500" becomes "85.5", and "90.00" becomes "90".
                // toPlainString avoids the exponent form 9E+1 that stripTrailingZeros gives for
                // 90.
                BigDecimal value = new BigDecimal(score);
                //去掉无用的0
                BigDecimal noZeros=value.stripTrailingZeros();
                score=noZeros.toPlainString();
            }
            String level = performance.getString("level");
            String str = ResManager.loadKDString("{0}年度的绩效考核分数为{1}分，等级为{2}。", "AppointEditorHelper_11", "sihc-soebs-business", new Object[]{startDateTimeStr, score, level});
            buf.append(str);
            buf.append(System.getProperty("line.separator"));
        }
        String rewardsPunishments = buf.toString();
        person.setNianDuKaoHeJieGuo(rewardsPunishments);
    }

    /**
     * 家庭成员信息
     *
     * @param person
     * @param employeeId
     */
    private static void getFamilyMember(Person person, Long employeeId) {
        // An empty result leaves the family list unset rather than setting an empty list.
        List<Map<String, Object>> familyMemberList = AppointExternalService.getFamilyMember(employeeId);
        if (CollectionUtils.isEmpty(familyMemberList)) {
            return;
        }
        List<FamilyMember> appointFamilyList = new ArrayList<>(10);
        for (Map<String, Object> resultMap : familyMemberList) {
            // 成员
            FamilyMember familyMember = new FamilyMember();
            // 称谓
            String familyMemberShip = getValue(resultMap, "familymembship");
            familyMember.setChengWei(familyMemberShip);
            // 姓名
            String name = getValue(resultMap, "name");
            familyMember.setXingMing(name);
            // 工作单位及职务
            String workUnit = getValue(resultMap, "workunit");
            String job = getValue(resultMap, "job");
            // The unit and job are concatenated, then any literal "null" text is removed; for
            // example "Unull" becomes "U".
            String workUnitJob = workUnit + job;
            if(HRStringUtils.isNotEmpty(workUnitJob)){
                workUnitJob = StringUtils.remove(workUnitJob, "null");
            }
            familyMember.setGongZuoDanWeiJiZhiWu(workUnitJob);
            // 政治面貌
            String politicalStatus = getValue(resultMap, "politicalstatus");
            familyMember.setZhengZhiMianMao(politicalStatus);
            // 出生日期
            Date birthdayDate = (Date) resultMap.get("birthday");
            // The birthday is formatted as yyyyMM, or "" when it is missing.
            String birthday = birthdayDate == null ? "" : HRDateTimeUtils.format(birthdayDate, "yyyyMM");
            familyMember.setChuShengRiQi(birthday);
            appointFamilyList.add(familyMember);
        }
        person.setJiaTingChengYuan(appointFamilyList);
    }

    /**
     * 人员任职经历信息
     *
     * @param employeeId
     * @return
     */
    private static List<Map<String, String>> getEmpPosOrgRelInfo(final long employeeId) {
        // Flattens each row to string values through getValue. Returns null rather than an empty
        // list when there is no data, and getEmpPosOrg checks for that.
        List<Map<String, Object>> empPosList = AppointExternalService.getEmpPosOrgInfo(employeeId);
        if (CollectionUtils.isEmpty(empPosList)) {
            return null;
        }
        List<Map<String, String>> list = new ArrayList<>(empPosList.size());
        for (Map<String, Object> empMap : empPosList) {
            Map<String, String> map = new HashMap<>(16);
            map.put("startdate", getValue(empMap, "startdate"));
            map.put("enddate", getValue(empMap, "enddate"));
            map.put("company", getValue(empMap, "company"));
            map.put("postype.id", getValue(empMap, "postype.id"));
            map.put("position", getValue(empMap, "position"));
            map.put("job", getValue(empMap, "job"));
            map.put("adminorg", getValue(empMap, "adminorg"));
            // id uses String.valueOf, so a missing id becomes the text "null" rather than "".
            map.put("id", String.valueOf(empMap.get("id")));
            // 是否主任职
            map.put("isprimary", getValue(empMap, "isprimary"));
            // 组织关系序号
            map.put("orgrelseq", getValue(empMap, "orgrelseq"));
            list.add(map);
        }
        return list;
    }

    /**
     * 任免关系信息
     *
     * @param employeeId
     * @return
     */
    private static List<Map<String, String>> getAppointRemoveInfo(final long employeeId) {
        // Same flattening as the position rows, but also carries stdposition and empposrel_id, and
        // reads the primary flag from isprimappoint. Returns null when there is no data.
        List<Map<String, Object>> appointRemoveList = AppointExternalService.getAppointRemoveRelDyn(employeeId);
        if (CollectionUtils.isEmpty(appointRemoveList)) {
            return null;
        }
        List<Map<String, String>> list = new ArrayList<>(appointRemoveList.size());
        for (Map<String, Object> empMap : appointRemoveList) {
            Map<String, String> map = new HashMap<>(16);
            map.put("startdate", getValue(empMap, "startdate"));
            map.put("enddate", getValue(empMap, "enddate"));
            map.put("company", getValue(empMap, "company"));
            map.put("postype.id", getValue(empMap, "postype.id"));
            map.put("position", getValue(empMap, "position"));
            map.put("job", getValue(empMap, "job"));
            map.put("adminorg", getValue(empMap, "adminorg"));
            map.put("stdposition", getValue(empMap, "stdposition"));
            map.put("empposrel_id", getValue(empMap, "empposrel_id"));
            // 是否主任职
            map.put("isprimappoint", getValue(empMap, "isprimappoint"));
            list.add(map);
        }
        return list;
    }

    /**
     * 获取同期工作经历数据
     *
     * @param employeeId
     * @return
     */
    private static List<Map<String, Object>> getPreWorkExp(long employeeId) {
        // listPreWorkExp returns a map keyed by employee id. Only this employee's list is read,
        // and null is returned when it is missing or empty.
        Map<Long, List<DynamicObject>> proWorkList = AppointExternalService.listPreWorkExp(employeeId);
        List<DynamicObject> proWork = proWorkList.get(employeeId);
        if (Objects.isNull(proWork) || proWork.size() == 0) {
            return null;
        }
        List<Map<String, Object>> list = new ArrayList<>(proWork.size());
        for (DynamicObject work : proWork) {
            Map<String, Object> map = new HashMap<>(16);
            map.put("startdate", work.get("startdate"));
            map.put("enddate", work.get("enddate"));
            map.put("company", work.getString("unitname"));
            map.put("department", work.getString("department"));
            // Position is read as a multilingual locale value, while unit name and department are
            // plain strings.
            map.put("position", work.getLocaleString("position").getLocaleValue());
            list.add(map);
        }
        return list;
    }

    /**
     * Blank input, or any parse or format failure, yields "". Failures are logged, so callers
     * never get an exception from this method.
     */
    private static String getFormatTime(String timeStr, String originPattern, String curPattern) {
        if(StringUtils.isBlank(timeStr)){
            return "";
        }
        String format;
        try {
            Date date = HRDateTimeUtils.parseDate(timeStr, originPattern);
            format = HRDateTimeUtils.format(date, curPattern);
        } catch (Exception ex) {
            format = "";
            LOG.error("getFormatTime error:", ex);
        }
        return format;
    }

    /**
     * For a Map or DynamicObject, reads the key and returns its toString. Null input, a missing or
     * null value, or any other object type gives "".
     */
    protected static String getValue(Object obj, String valName) {
        if (obj == null) {
            return "";
        }
        if (obj instanceof Map) {
            Map map = (Map) obj;
            return map.get(valName) == null ? "" : map.get(valName).toString();
        } else if (obj instanceof DynamicObject) {
            DynamicObject dynamicObject = (DynamicObject) obj;
            return dynamicObject.get(valName) == null ? "" : dynamicObject.get(valName).toString();
        }
        return "";
    }

    /**
     * 参数字段长度校验，超长时截断
     *
     * @param str
     * @param cnName
     * @param maxLength
     * @return
     */
    private static String checkLength(String str, String cnName, int maxLength) {
        // Strings up to maxLength pass unchanged, null included. Longer ones keep their first
        // maxLength characters, so a 20-character name with limit 18 loses its last 2.
        if (str != null && str.length() > maxLength) {
            LOG.error("The field {0} shall not exceed {1} words.", cnName, maxLength);
            return str.substring(0, maxLength);
        }
        return str;
    }

    public static String getImgBase64Str(String headSculpture) {
        // 照片读取为二进制流后进行base64编码
        LOG.info("AppointEditorHelper getImgBase64Str headInfo:{}", headSculpture);
        InputStream inputStream = null;
        byte[] data = null;
        try {
            //这里需要使用图片用途的文件服务
            inputStream = FileServiceFactory.getImageFileService().getInputStream(headSculpture);
            LOG.info("getImgBase64Str inputStream: {}", inputStream);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int ch;
            while ((ch = inputStream.read()) != -1) {
                outputStream.write(ch);
            }
            data = outputStream.toByteArray();
            inputStream.close();
        } catch (IOException e) {
            LOG.error("AppointEditorHelper getImgBase64Str error:{}", e.getMessage());
            // An IOException while reading aborts with a RuntimeException, so encoding below only
            // runs on fully read data.
            throw new RuntimeException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LOG.error("AppointEditorHelper inputStream.close() error:{}", e.getMessage());
                }
            }
        }
        String rlt = "";
        try {
            // Base64 output is pure ASCII, so decoding it as UTF-8 gives exactly the encoded text.
            rlt = new String(Base64.getEncoder().encode(data), "UTF-8");
        } catch (Exception e){
            LOG.error("AppointEditorHelper getImgBase64Str UnsupportedEncodingException:{}", e.getMessage());
            throw new RuntimeException(e);
        }
        LOG.info("AppointEditorHelper getImgBase64Str:{}", rlt);
        return rlt;
    }

    /**
     * 抽离的参数
     *
     * @param employeeId
     * @return
     */
    public static Map<String, Object> generateInfo(long employeeId) {
        // Bundles the raw lists under the keys "emp", "edu" and "pre" for
        // IResumeInfoExtPlugin.onGenerateResume. "pre" is null when there is no concurrent work.
        Map<String, Object> info = new HashMap<>(16);
        // 人员任职经历
        List<Map<String, Object>> empPosList = AppointExternalService.getEmpPosOrgInfo(employeeId);
        // 教育经历
        List<Map<String, Object>> eduInfoList = AppointExternalService.getEducationalInfo(employeeId);
        // 同期工作经历
        List<Map<String, Object>> proWork = getPreWorkExp(employeeId);
        info.put("emp", empPosList);
        info.put("edu", eduInfoList);
        info.put("pre", proWork);
        return info;
    }

    /**
     * 获取现任职务和所在部门
     *
     * @param employeeId
     * @return
     */
    public static Map<String, Map<String, String>> getCurPosition(long employeeId) {
        // Returns company mapped to (admin org mapped to positions joined by "、") for assignments
        // counted as current. Returns an empty map when there is no data.
        Map<String, Map<String, String>> nameMap = Maps.newHashMapWithExpectedSize(16);
        List<Map<String, String>> list = getEmpPosOrgRelInfoByEmployeeId(employeeId);
        if (Objects.isNull(list)) {
            return nameMap;
        }
        List<Map<String, String>> sortedList = list.stream().sorted(Comparator.comparing(sList -> sList.get("startdate"))).collect(Collectors.toList());
        for (Map<String, String> map : sortedList) {
            String postType = map.get("postype.id");
            // 公司
            String company = map.get("company");
            // 部门
            String adminOrg = map.get("adminorg");
            // 任职期间结束日期
            String endDate = map.get("enddate");
            //岗位状态
            String assignmentstatus = map.get("assignmentstatus");
            //是否主任职
            String assignmentIsPrimary = map.get("assignmentisprimary");
            boolean assignmentIsGetInfo = false;
            // Only assignment status "1" or "3" passes. getValue never returns null, so the equals
            // calls cannot fail on a missing value.
            if (assignmentstatus.equals("1") || assignmentstatus.equals("3")) {
                assignmentIsGetInfo = true;
            }

            Date endTime = null;
            try {
                // enddate must be text in the form "yyyy-MM-dd HH:mm:ss.S". Text that fails to
                // parse leaves endTime null, and the row is skipped below.
                endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").parse(endDate);
            } catch (ParseException ex) {
                LOG.error("AppointEditorHelper.getCurPosition", ex);
            }
            Date nowDate = new Date();
            // 岗位信息是正常的 才是现任职务
            if (!"1010".equals(postType) || Objects.isNull(endTime) || !assignmentIsGetInfo || !assignmentIsPrimary.equals("true") || endTime == null || !(endTime.getTime() > nowDate.getTime())) {
                continue;
            }
            // 职位名称为空回填职务名称
            String curPosition = map.get("position");
            // An empty position name falls back to the job name, the same rule the resume code
            // uses.
            curPosition = HRStringUtils.isEmpty(curPosition) ? map.get("job") : curPosition;
            putNameMap(nameMap, company, adminOrg, curPosition);
        }
        return nameMap;
    }

    /**
     * Adds a position under its company and org. A repeated org joins with "、", so org O given P1
     * and then P2 holds "P1、P2". The inner map is put back each time, which registers new
     * companies.
     */
    public static void putNameMap(Map<String, Map<String, String>> nameMap, String company, String org, String position) {
        Map<String, String> orgMap = nameMap.get(company);
        if (orgMap == null) {
            orgMap = Maps.newHashMapWithExpectedSize(16);
        }
        String pos = orgMap.get(org);
        if (HRStringUtils.isEmpty(pos)) {
            orgMap.put(org, position);
        } else {
            orgMap.put(org, pos + "、" + position);
        }
        nameMap.put(company, orgMap);
    }

    private static String castNameMap2String(Map<String, Map<String, String>> nameMap) {
        // Each company emits its name, then "org+position" pairs joined by "、"; companies are
        // separated by a full-width comma, and trailing separators are cut. Example: {C: {O1: P1,
        // O2: P2}} gives "CO1P1、O2P2". HashMap iteration decides the order of companies and orgs.
        StringBuilder stringBuilder = new StringBuilder();
        nameMap.forEach((company, adminOrgMap) -> {
            if (HRStringUtils.isNotEmpty(company)) {
                stringBuilder.append(company);
            }
            StringBuilder positionSB = new StringBuilder();
            if (adminOrgMap != null) {
                adminOrgMap.forEach((adminorg, position) -> {
                    if (HRStringUtils.isNotEmpty(position)) {
                        if (HRStringUtils.isNotEmpty(adminorg)) {
                            positionSB.append(adminorg);
                        }
                        if (HRStringUtils.isNotEmpty(position)) {
                            positionSB.append(position);
                        }
                        positionSB.append("、");
                    }
                });
            }
            // 同一公司内的职务之间用顿号，公司之间用逗号
            stringBuilder.append(HRStringUtils.substringBeforeLast(positionSB.toString(), "、")).append("，");
        });
        return HRStringUtils.substringBeforeLast(stringBuilder.toString(), "，");
    }

    private static List<Map<String, String>> getEmpPosOrgRelInfoByEmployeeId(long employeeId) {
        // Same flattening as getEmpPosOrgRelInfo, but carries the assignment status and primary
        // keys that getCurPosition filters on. Returns null when there is no data.
        List<Map<String, Object>> empPosList = AppointExternalService.getEmpPosOrgInfo(employeeId);
        if (CollectionUtils.isEmpty(empPosList)) {
            return null;
        }
        List<Map<String, String>> list = new ArrayList<>(empPosList.size());
        for (Map<String, Object> empMap : empPosList) {
            Map<String, String> map = new HashMap<>(16);
            map.put("startdate", getValue(empMap, "startdate"));
            map.put("enddate", getValue(empMap, "enddate"));
            map.put("company", getValue(empMap, "company"));
            map.put("postype.id", getValue(empMap, "postype.id"));
            map.put("position", getValue(empMap, "position"));
            map.put("job", getValue(empMap, "job"));
            map.put("adminorg", getValue(empMap, "adminorg"));
            // 岗位状态
            map.put("assignmentstatus", getValue(empMap, "assignmentstatus"));
            //是否主任职
            map.put("assignmentisprimary", getValue(empMap, "assignmentisprimary"));
            list.add(map);
        }
        return list;
    }

    /**
     * 判断人员是否存在干部档案
     *
     * @param personMapParam
     * @return 存在返回true,不存在返回false
     */
    private static boolean isCadreFile(Map<String, Object> personMapParam) {
        // Only resource "1" with a global person id asks the cadre-file service. Every other case,
        // a null map or blank id included, answers true.
        if (personMapParam != null) {
            String resource = getValue(personMapParam, "resource");
            String globalPersonStr = getValue(personMapParam, "globalpersonid");
            if (HRStringUtils.equals("1", resource) && !HRStringUtils.isBlank(globalPersonStr)) {
                Long globalpersonid = Long.valueOf(globalPersonStr);
                return AppointExternalService.isHaveCadreFile(globalpersonid);
            }
        }
        // 默认返回true
        return true;
    }

    /**
     * 将base64解码为输入流
     * @param base64
     * @return
     */
    public static InputStream base64Input(String base64){
        // Decodes the whole string into memory. Invalid Base64 raises IllegalArgumentException,
        // which is rethrown as a RuntimeException.
        InputStream inputStream = null;
        byte[] byteArr = null;
        try {
            byteArr = Base64.getDecoder().decode(base64);
            inputStream = new ByteArrayInputStream(byteArr);
        } catch (Exception exception){
            LOG.error("base64Input error : ", exception);
            throw new RuntimeException(exception);
        }
        return inputStream;
    }

    /**
     * 根据图片路径获取输入流
     *
     * @param pictureUrl
     * @return
     */
    public static InputStream getInputStreamByUrl(String pictureUrl) {
        LOG.info("AppointEditorHelper getInputStreamByUrl:{}", pictureUrl);

        // 判断是否是完整url
        String imgUrl = "";
        // Strings starting with "http", https included, are used as is. Others are expanded to
        // full image URLs by HRImageUrlUtil.
        if (pictureUrl.startsWith("http")) {
            imgUrl = pictureUrl;
        } else {
            imgUrl = HRImageUrlUtil.getImageFullUrl(pictureUrl);
        }

        // 将路径转为流
        InputStream inputStream = null;
        try {
            URL url = new URL(imgUrl);
            URLConnection connection = url.openConnection();
            // The returned stream is open, and the caller has to close it.
            inputStream = connection.getInputStream();
        }catch (Exception exception) {
            LOG.error("getInputStreamByUrl error: ", exception);
            throw new RuntimeException(exception);
        }
        return inputStream;
    }

    /**
     * 赋值任免审批记录
     * @param appEdiRecordArr
     */
    public static void setPersonInfoToDO(DynamicObject[] appEdiRecordArr){

        // The map built for each record has no resource, so isCadreFile answers true, the birthday
        // comes from the cadre file, and no photo or current position is looked up. Nine Person
        // fields are then copied onto the record in place; nothing is saved here.
        for (int index = 0; index < appEdiRecordArr.length; index++) {

            Map<String, Object> personInfoParam = new HashMap<>(2);
            personInfoParam.put("employeeid", appEdiRecordArr[index].getLong("employeeid"));
            personInfoParam.put("globalpersonid", appEdiRecordArr[index].getLong("employee.globalperson.id"));
            personInfoParam.put("assignmentid", appEdiRecordArr[index].getLong("assignmentid"));
            Person personInfo = getPerson(personInfoParam);

            // 赋值
            if(personInfo != null){
                appEdiRecordArr[index].set("birthdatedis",personInfo.getChuShengNianYue());					//出生年月
                appEdiRecordArr[index].set("flok",personInfo.getMinZu());											//民族
                appEdiRecordArr[index].set("nativeplace",personInfo.getJiGuan());							//籍贯
                appEdiRecordArr[index].set("birthplace",personInfo.getChuShengDi());                     //出生地
                appEdiRecordArr[index].set("joinpartydate",personInfo.getRuDangShiJian()); 				//入党时间
                appEdiRecordArr[index].set("fulltimedu",personInfo.getQuanRiZhiJiaoYu_XueLi());			//全日制学历
                appEdiRecordArr[index].set("fulltimedegr",personInfo.getQuanRiZhiJiaoYu_XueWei());		//全日制学位
                appEdiRecordArr[index].set("fullschooledu",personInfo.getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());		//全日制学历毕业院校
                appEdiRecordArr[index].set("fullschooldegr",personInfo.getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());		//全日制学位毕业院校
            }
        }
    }
}
