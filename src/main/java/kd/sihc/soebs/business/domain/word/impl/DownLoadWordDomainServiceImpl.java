/*
 * Generates Word documents from stored templates for a batch of download requests, uploads each
 * result to the attachment file service and returns one result map per request. downLoadFile
 * validates requests by reflection in checkParam, then loads each template's variable mapping and
 * attachment, rewrites parameter keys through paramReplace, and picks a replacer by business
 * scenario. The local replace method opens the template with Apache POI and sends each parameter,
 * by its type code, to the text, picture or list handlers; type "4" parameters are held back for
 * one loop-paragraph pass at the end. Each result is a map with code, errMsg and data entries
 * built by packageResult, and validation, template and replacement failures are recorded as such
 * maps instead of being thrown.
 */
package kd.sihc.soebs.business.domain.word.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.ReflectionUtils;
import kd.bos.util.FileNameUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soebs.business.domain.tempmanage.WordFileTemplateDomainService;
import kd.sihc.soebs.business.domain.word.CadreCV15WordReplaceService;
import kd.sihc.soebs.business.domain.word.CadreCV99WordReplaceService;
import kd.sihc.soebs.business.domain.word.DownLoadWordDomainService;
import kd.sihc.soebs.business.domain.word.bo.DownLoadResultBO;
import kd.sihc.soebs.business.domain.word.bo.DownLoadWordBO;
import kd.sihc.soebs.common.enums.BizScenarioEnum;
import kd.sihc.soebs.common.enums.DownLoadResultEnum;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDecimalNumber;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;

/**
 * 干部材料Word下载接口
 */
public class DownLoadWordDomainServiceImpl implements DownLoadWordDomainService {
    private static final Log LOG = LogFactory.getLog(DownLoadWordDomainServiceImpl.class);
    @Override
    public Pair<Long, List<String>> queryTpl(BizScenarioEnum bizScenario, Object id) {
        // A new template service is built on each call, and its pair is returned unchanged.
        WordFileTemplateDomainService word = new WordFileTemplateDomainService();
        return word.getWordFileTemplateByBizId(bizScenario, id);
    }
    /**
     * 材料下载
     *
     * @param downLoadWordBOList 材料下载BO
     * @return 下载结果
     */
    @Override
    public List<Map<String, Object>> downLoadFile(List<DownLoadWordBO> downLoadWordBOList) {
        // checkParam yields exactly one result per request, or a single FAIL_EMPTY_LIST entry for
        // an empty list; in that case nothing passes, and that entry alone is returned.
        List<Map<String, Object>> checkedParamList = checkParam(downLoadWordBOList);
        // Codes are compared with equals, so the boxed code in the map matches the enum's success
        // code by value.
        Map<Boolean, List<Map<String, Object>>> checkedParamMap = checkedParamList.stream().collect(Collectors.partitioningBy(entry -> entry.get("code").equals(DownLoadResultEnum.SUCCESS.getCode())));
        List<Map<String,Object>> downLoadResultList = checkedParamMap.get(false);
        // Only bill ids cross from the check results back to the requests, so passing requests are
        // found again by id.
        List<Long> checkedBillIds = checkedParamMap.get(true).stream().map(obj -> ((DownLoadResultBO)(obj.get("data"))).getBillId()).collect(Collectors.toList());
        // Selection keeps the input order of the requests.
        List<DownLoadWordBO> checkedDownLoadBO = downLoadWordBOList.stream().filter(obj -> checkedBillIds.contains(obj.getBillId())).collect(Collectors.toList());
        for (DownLoadWordBO wordBO : checkedDownLoadBO) {
            // A null map means no enabled template row exists for the id; an enabled template with
            // no variable rows gives an empty map and still proceeds.
            Map<String, String> templateVar = queryTemplateVar(wordBO.getAttachTplId());
            if (templateVar == null){
                downLoadResultList.add(packageResult(DownLoadResultEnum.FAIL_TEMPLATE.getCode(), DownLoadResultEnum.FAIL_TEMPLATE.getErrMsg(), new DownLoadResultBO(wordBO.getBillId(), wordBO.getBillNumber())));
                continue;
            }
            List<WordDownParam> wordDownParams = paramReplace(wordBO.getWordDownParamList(),templateVar);
            // If no attachment row matches, the template is null and the getString calls inside
            // the try below throw, so the request is recorded as FAIL_REPLACE.
            DynamicObject template = queryTemplateAttach(wordBO.getAttachTplId());
            ByteArrayOutputStream replaceStream;
            try {
                // Scenarios are compared by identity because they are enum constants.
                if(wordBO.getBizScenario() == BizScenarioEnum.CADRE_RESUME_99){
                    replaceStream = new CadreCV99WordReplaceService().replace(template.getString("ffileid"), wordDownParams);
                }else if(wordBO.getBizScenario() == BizScenarioEnum.CADRE_RESUME_15){
                    replaceStream = new CadreCV15WordReplaceService().replace(template.getString("ffileid"), wordDownParams);
                }else if(wordBO.getBizScenario() == BizScenarioEnum.APPOINTMENT_APPROVAL){
                    // No stream is produced here, so the request always reaches the FAIL_REPLACE
                    // branch below.
                    replaceStream = null;
                }else if(wordBO.getBizScenario() == BizScenarioEnum.STD_FORM || wordBO.getBizScenario() == BizScenarioEnum.APPOINTMENT_RECORD){
                    // STD_FORM, APPOINTMENT_RECORD and every other scenario share the local POI
                    // replace.
                    replaceStream = replace(template.getString("ffileid"), wordDownParams);
                }else{
                    replaceStream = replace(template.getString("ffileid"), wordDownParams);
                }
            } catch (Exception exception) {
                LOG.error("DownLoadWordDomainServiceImpl.downLoadFile replace error", exception);
                downLoadResultList.add(packageResult(DownLoadResultEnum.FAIL_REPLACE.getCode(), DownLoadResultEnum.FAIL_REPLACE.getErrMsg(), new DownLoadResultBO(wordBO.getBillId(), wordBO.getBillNumber())));
                continue;
            }
            if (replaceStream != null) {
                // The stored path returned by upload is what the result carries; the size reported
                // next is the byte length of the generated document, and the extension comes from
                // the template attachment.
                String uploadPath = upload(replaceStream, wordBO.getBillId(), wordBO.getBillNumber(), wordBO.getAttachName());
                downLoadResultList.add(packageResult(DownLoadResultEnum.SUCCESS.getCode(), DownLoadResultEnum.SUCCESS.getErrMsg(), new DownLoadResultBO(wordBO.getBillId(), wordBO.getBillNumber(), uploadPath, template.getString("fextname"), replaceStream.toByteArray().length)));
            } else {
                downLoadResultList.add(packageResult(DownLoadResultEnum.FAIL_REPLACE.getCode(), DownLoadResultEnum.FAIL_REPLACE.getErrMsg(), new DownLoadResultBO(wordBO.getBillId(), wordBO.getBillNumber())));
            }
        }
        // Validation failures come first, followed by one entry for each request that passed, in
        // input order.
        return downLoadResultList;
    }
    private List<Map<String, Object>> checkParam(List<DownLoadWordBO> downLoadWordBOList){
        // The list size is read before the emptiness check, so the list must not be null.
        List<Map<String, Object>> checkDownLoad = new ArrayList<>(downLoadWordBOList.size());
        // An empty list produces a single failure entry whose data holds no bill.
        if (CollectionUtils.isEmpty(downLoadWordBOList)) {
            return Collections.singletonList(packageResult(DownLoadResultEnum.FAIL_EMPTY_LIST.getCode(), DownLoadResultEnum.FAIL_EMPTY_LIST.getErrMsg(), new DownLoadResultBO()));
        }
        for (DownLoadWordBO downLoadBo : downLoadWordBOList) {
            // Multi-person requests may leave billId and billNumber null, so those two fields are
            // not checked for them.
            boolean multiPersonInSingle = downLoadBo.isMultiPersonInSingle();
            try {
                Class<?> clazz = downLoadBo.getClass();
                List<String> errMsg = new ArrayList<>(10);
                // getDeclaredFields covers only fields declared on the runtime class, not
                // inherited ones; primitive fields are boxed by get and so can never count as
                // missing.
                for (Field field : clazz.getDeclaredFields()) {
                    ReflectionUtils.makeAccessible(field);
                    String fieldName = field.getName();
                    if (multiPersonInSingle && Lists.newArrayList("billId", "billNumber").contains(fieldName)){
                        continue;
                    }
                    // Every null field is collected, so one result reports all missing fields at
                    // once.
                    if (field.get(downLoadBo) == null) {
                        errMsg.add(fieldName);
                    }
                }
                if (!errMsg.isEmpty()) {
                    // For example, two null fields named a and b produce "a、b" followed by the
                    // FAIL_EMPTY_FIELD message.
                    String errorStr = String.join("、", errMsg) + DownLoadResultEnum.FAIL_EMPTY_FIELD.getErrMsg();
                    checkDownLoad.add(packageResult(DownLoadResultEnum.FAIL_EMPTY_FIELD.getCode(), errorStr, new DownLoadResultBO(downLoadBo.getBillId(),  downLoadBo.getBillNumber())));
                } else {
                    checkDownLoad.add(packageResult(DownLoadResultEnum.SUCCESS.getCode(), DownLoadResultEnum.SUCCESS.getErrMsg(), new DownLoadResultBO(downLoadBo.getBillId(), downLoadBo.getBillNumber())));
                }
            } catch (Exception exception) {
                LOG.error("DownLoadWordDomainServiceImpl.checkParam error", exception);
                checkDownLoad.add(packageResult(DownLoadResultEnum.FAIL_CHECKPARAM.getCode(), DownLoadResultEnum.FAIL_CHECKPARAM.getErrMsg(), new DownLoadResultBO(downLoadBo.getBillId(),  downLoadBo.getBillNumber())));
            }
        }
        return checkDownLoad;
    }

    private Map<String, String> queryTemplateVar(Long fileId) {
        // Only a template that is enabled ("1") with this id is read, together with its
        // variable-mapping entry rows.
        QFilter idFilter = new QFilter("id", "=", fileId);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        DynamicObject wordFileTemplate = HRBaseServiceHelper.create("soebs_wordfiletemplate")
                .queryOne(
                        "id,varmap_entryentity.templatevar,varmap_entryentity.wordvar",
                        new QFilter[]{idFilter, enableFilter}
                );
        if (wordFileTemplate == null){
            return null;
        }
        // Maps each template variable to its Word placeholder; if two rows share a template
        // variable, the first row's value is kept.
        return wordFileTemplate.getDynamicObjectCollection("varmap_entryentity").stream().collect(Collectors.toMap(row -> row.getString("templatevar"), row -> row.getString("wordvar"), (v1, v2) -> v1));
    }

    private DynamicObject queryTemplateAttach(Long fileId) {
        // The attachment is found by the template's bill type and its id converted to a string,
        // because finterid is compared as text; ffileid is the path that replace reads.
        QFilter[] filters = {
                new QFilter("fbilltype", "=", "soebs_wordfiletemplate"),
                new QFilter("finterid", "=", fileId.toString())
        };
        return new HRBaseServiceHelper("bos_attachment")
                .queryOne("fextname,ffileid", filters);
    }

    private List<WordDownParam> paramReplace(List<WordDownParam> wordDownParamList, Map<String, String> templateVar){
        // Each parameter is copied into a new object, so keys are rewritten on copies and the
        // caller's list keeps its original keys.
        return wordDownParamList
                .stream()
                .map(item -> {
                    WordDownParam downParam = new WordDownParam();
                    try {
                        // A copy failure is rethrown unchecked, and since this runs outside
                        // downLoadFile's try block it is not turned into a result entry.
                        PropertyUtils.copyProperties(downParam, item);
                    } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                        throw new RuntimeException(e);
                    }
                    // Types "4" and "5" keep their own keys; every other type is keyed by its
                    // mapped Word placeholder, or null when the template has no mapping for it.
                    String type = item.getType();
                    if (!(type.equals("4") ||
                            type.equals("5"))){
                        downParam.setKey(templateVar.get(item.getKey()));
                    }
                    return downParam;
                })
                .collect(Collectors.toList());
    }

    private Map<String, Object> packageResult(int code, String errMsg, DownLoadResultBO data) {
        // The "code", "errMsg" and "data" keys are the ones downLoadFile reads when it partitions
        // and collects results.
        Map<String,Object> result = Maps.newHashMapWithExpectedSize(3);
        result.put("code", code);
        result.put("errMsg", errMsg);
        result.put("data", data);
        return result;
    }

    /**
     * 替换Word中的变量
     * @param path 模板文件路径
     * @param wordDownParamList 替换参数
     * @return 替换后的word输出流
     * @throws Exception 异常
     */
    private ByteArrayOutputStream replace(String path, List<WordDownParam> wordDownParamList) throws Exception {
        // The path is the template attachment's ffileid.
        InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(path);
        // Try-with-resources closes the POI document only after it has been written to the byte
        // stream.
        try (XWPFDocument document = new XWPFDocument(inputStream)) {
            // 段落循环，模板方式单独处理
            List<WordDownParam> paragraphsParams = Lists.newArrayListWithCapacity(10);
            // Types "1" to "3" change the document at once, in list order, so an earlier
            // parameter's output is already in place when a later one searches for its key.
            for (WordDownParam wordDownParam : wordDownParamList) {
                String type = wordDownParam.getType();
                if (HRStringUtils.equals(type, "1")) {
                    this.handWord(document, wordDownParam);
                } else if (HRStringUtils.equals(type, "2")) {
                    this.handlePicture(document, wordDownParam);
                } else if (HRStringUtils.equals(type, "3")) {
                    this.handleList(document, wordDownParam);
                } else if (HRStringUtils.equals(type, "4")) {
                    // Loop parameters are deferred so the loop-paragraph pass sees the document
                    // after all direct replacements; type "5" and unknown types are ignored.
                    paragraphsParams.add(wordDownParam);
                } else if (HRStringUtils.equals(type, "5")) {
                    // 暂不处理
                }
            }
            LoopParagraphsHandler loopParagraphsHandler = new LoopParagraphsHandler();
            loopParagraphsHandler.handleLoopParagraphsNew(document, paragraphsParams);
            // The document is written to memory so the caller can both upload the bytes and report
            // their length.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            document.write(byteArrayOutputStream);
            return byteArrayOutputStream;
        }
    }
    private String upload(ByteArrayOutputStream outputStream, Long billId, String billNumber, String fileName) {
        // downLoadFile uploads only non-null streams, so the empty path is reached only from other
        // callers.
        if (outputStream == null){
            return "";
        }
        // The storage path combines tenant, account, the "soebs" app, bill number, bill id and
        // file name, so documents for different bills go to different paths.
        String pathParam = getFilePathParam(billId, fileName, billNumber);
        FileItem fileItem = new FileItem(fileName,
                pathParam,
                new ByteArrayInputStream(outputStream.toByteArray()));
        fileItem.setCreateNewFileWhenExists(false);
        FileService fileService = FileServiceFactory.getAttachmentFileService();
        return fileService.upload(fileItem);
    }

    private String getFilePathParam(Long offerId, String fileName, String billNumber) {
        // Tenant and account come from the current request context, so this must run inside a
        // request.
        RequestContext requestContext = RequestContext.get();
        return FileNameUtils.getAttachmentFileName(requestContext.getTenantId(), requestContext.getAccountId(), "soebs", billNumber, offerId, fileName);
    }
    /**
     * 处理word中list类型入参
     * @param xwpfParagraph 段落
     * @param wordDownParam 入参
     * @param paragraphText 段落文本
     */
    private void handleWordList(XWPFParagraph xwpfParagraph,WordDownParam wordDownParam, String paragraphText){
        // Values that are not collections leave the already emptied paragraph untouched.
        Object value = wordDownParam.getValue();
        if(!(value instanceof Collection)){
            return;
        }
        // The text around the placeholder is kept as an unstyled leading run, unless it is empty
        // or a single space.
        String replace = paragraphText.replace(wordDownParam.getKey(),"");
        // For example, "Awards: ${a}" with values ["x","y"] becomes the runs "Awards: ", "x", a
        // break, then "y".
        if (HRStringUtils.isNotEmpty(replace) && !" ".equals(replace)) {
            XWPFRun firstRun = xwpfParagraph.createRun();
            firstRun.setText(replace);
        }
        // Elements are cast to String, so each element must be a String.
        Collection<?> coll = (Collection<?>)value;
        Iterator<?> iterator = coll.iterator();
        int i = -1;
        while (iterator.hasNext()) {
            ++i;
            String next = (String) iterator.next();
            XWPFRun run = xwpfParagraph.createRun();
            run.setText(next);
            DownLoadWordHelper.setStyle(wordDownParam, run);
            // A break is added after every element except the last, so no empty line trails the
            // list.
            if (i < coll.size() - 1) {
                run.addBreak();
            }
        }
    }
    /**
     * 处理文本
     * @param document 文档
     * @param wordDownParam 入参
     */
    public void handWord( XWPFDocument document, WordDownParam wordDownParam) {
        //根据正则匹配将替换的内容
        Pattern pattern = Pattern.compile("\\$\\{(.*?)\\}");

        // Only body paragraphs are scanned here; tables are handled by handleTables at the end
        // with the same parameter. A placeholder counts only when one whole ${...} match equals
        // the key, so keys must be written as full placeholders.
        List<XWPFParagraph> paragraphList = document.getParagraphs();
        for (XWPFParagraph paragraph : paragraphList) {
            String paragraphText = paragraph.getText();
            // Matching uses the paragraph's joined text, so a placeholder split across several
            // runs is still found.
            Matcher matcher = pattern.matcher(paragraphText);

            while (matcher.find()) {
                String matchStr = matcher.group(0);
                // Any other placeholder in the paragraph is rewritten only as part of this
                // paragraph's text, not replaced.
                if (matchStr.equals(wordDownParam.getKey())) {
                    // The first run with non-blank text supplies the style, filling only
                    // attributes the parameter leaves unset; the parameter is changed in place, so
                    // later paragraphs and tables reuse that style.
                    List<XWPFRun> runs = paragraph.getRuns();
                    if (HRCollUtil.isNotEmpty(runs)) {
                        for (XWPFRun run : runs) {
                            String text = run.getText(run.getTextPosition());
                            if (HRStringUtils.isNotEmpty(text) && HRStringUtils.isNotEmpty(text.trim())) {
                                setFontStyleByRun(wordDownParam, run);
                                break;
                            }
                        }
                    }
                    // 先清空段落
                    while (HRStringUtils.isNotEmpty(paragraph.getText())) {
                        for (int i = 0; i < paragraph.getRuns().size(); i++) {
                            paragraph.removeRun(i);
                        }
                    }
                    // The whole paragraph is rebuilt as one run, so mixed formatting inside the
                    // paragraph is replaced by the parameter's style.
                    if (wordDownParam.getValue() instanceof List) {
                        handleWordList(paragraph,wordDownParam, paragraphText);
                    } else {
                        // 插入替换内容
                        XWPFRun run = paragraph.createRun();
                        DownLoadWordHelper.setStyle(wordDownParam, run);
                        // The replacement uses the text captured before clearing; a null value
                        // removes the placeholder and leaves the surrounding text.
                        String replace = paragraphText.replace(wordDownParam.getKey(),
                            wordDownParam.getValue() == null ? "" : String.valueOf(wordDownParam.getValue()));
                        run.setText(replace, 0);
                    }
                }
            }
        }
        handleTables(document, wordDownParam);
    }

    /**
     * 根据文本样式，设置参数的样式
     */
    private void setFontStyleByRun(WordDownParam wordDownParam, XWPFRun run) {
        // Reads the run's family, size and bold flag so they can serve as fallbacks.
        String getFontFamily = run.getFontFamily();
        int fontSize = run.getFontSize();
        boolean isBold = run.isBold();

        // Explicit settings on the parameter always win; the run only fills a family that is
        // empty, a size of 0, or a bold flag that is false. A non-positive run size is ignored.
        if (HRStringUtils.isEmpty(wordDownParam.getFontFamily()) && HRStringUtils.isNotEmpty(getFontFamily)) {
            wordDownParam.setFontFamily(getFontFamily);
        }
        if (wordDownParam.getFontSize() == 0 && fontSize > 0) {
            wordDownParam.setFontSize(fontSize);
        }
        if (!wordDownParam.isBold() && isBold) {
            wordDownParam.setBold(isBold);
        }
    }


    /**
     * 处理表格中字符串
     * @param document 文档
     * @param wordDownParam 入参
     */
    @ExcludeFromJacocoGeneratedReport
   private void handleTables(XWPFDocument document, WordDownParam wordDownParam) {
        // Unlike handWord, a cell paragraph matches if it merely contains the key anywhere, and
        // only when the key is not null.
        List<XWPFTable> tables = document.getTables();
        for (XWPFTable table : tables) {
            List<XWPFTableRow> rows = table.getRows();
            for (XWPFTableRow row : rows) {
                List<XWPFTableCell> cells = row.getTableCells();
                for (XWPFTableCell cell : cells) {
                    List<XWPFParagraph> cellParagraphs = cell.getParagraphs();
                    for (XWPFParagraph xwpfParagraph : cellParagraphs) {
                        String paragraphText = xwpfParagraph.getText();
                        if (wordDownParam.getKey() != null && !HRStringUtils.isEmpty(xwpfParagraph.getText()) && xwpfParagraph.getText().contains(wordDownParam.getKey())) {
                            List<XWPFRun> runs = xwpfParagraph.getRuns();
                            // Style is taken from the paragraph's first run even if that run is
                            // blank, while handWord looks for the first non-blank run.
                            if (HRCollUtil.isNotEmpty(runs)) {
                                XWPFRun xwpfRun = runs.get(0);
                                setFontStyleByRun(wordDownParam, xwpfRun);
                            }
                            // 先清空段落内容
                            while (HRStringUtils.isNotEmpty(xwpfParagraph.getText())) {
                                for (int i = 0; i < xwpfParagraph.getRuns().size(); i++) {
                                    xwpfParagraph.removeRun(i);
                                }
                            }
                            if (wordDownParam.getValue() instanceof List) {
                                handleWordList(xwpfParagraph, wordDownParam, paragraphText);
                            } else {
                                XWPFRun run = xwpfParagraph.createRun();
                                DownLoadWordHelper.setStyle(wordDownParam, run);
                                String replace = paragraphText.replace(wordDownParam.getKey(),
                                    wordDownParam.getValue() == null ? "" : String.valueOf(wordDownParam.getValue()));
                                run.setText(replace, 0);
                            }
                        }
                    }
                }
            }
        }
   }

    /**
     *  处理word中的图片,段落
     * @param document 文档
     * @param wordDownParam 入参
     */
    @ExcludeFromJacocoGeneratedReport
    public void handlePicture( XWPFDocument document, WordDownParam wordDownParam) {
        // The value's string form is the file path of the image in the attachment service.
        String picture = String.valueOf(wordDownParam.getValue());
        List<XWPFTable> tables = document.getTables();
        for (XWPFTable table : tables) {
            List<XWPFTableRow> rows = table.getRows();
            for (XWPFTableRow row : rows) {
                List<XWPFTableCell> cells = row.getTableCells();
                for (XWPFTableCell cell : cells) {
                    List<XWPFParagraph> cellParagraphs = cell.getParagraphs();
                    handlePictureParagraph(cellParagraphs, wordDownParam, picture, true);
                }
            }
        }
        // Table cells are processed before body paragraphs, and every run whose text equals the
        // key gets its own copy of the picture.
        handlePictureParagraph(document.getParagraphs(), wordDownParam, picture, false);
    }

    @ExcludeFromJacocoGeneratedReport
    private void handlePictureParagraph(List<XWPFParagraph> paragraphList, WordDownParam wordDownParam, String picture, boolean isTable) {
        for (XWPFParagraph paragraph : paragraphList) {

            // Size and runs are re-read on every step because a matched run is swapped in place,
            // which keeps the indices valid.
            for (int i = 0; i < paragraph.getRuns().size(); i++) {
                XWPFRun run = paragraph.getRuns().get(i);
                String text = run.getText(run.getTextPosition());
                // Only a run whose whole text equals the key matches, so a placeholder split
                // across runs gets no picture.
                if (HRStringUtils.equals(text, wordDownParam.getKey())) {
                    // The new run is inserted at the same index, so the picture takes the
                    // placeholder's place among the neighbouring runs.
                    paragraph.removeRun(i);
                    XWPFRun xwpfRun = paragraph.insertNewRun(i);
                    String picturePath = (String)wordDownParam.getValue();
                    try (InputStream pictureInputStream = FileServiceFactory.getAttachmentFileService().getInputStream(picture)) {
                        // Pictures are sized 100 by 140 points, in table cells and body paragraphs
                        // alike, which Units.toEMU turns into 1,270,000 by 1,778,000 EMU at 12,700
                        // EMU per point.
                        int width = 100;
                        int height = 140;
                        xwpfRun.addPicture(pictureInputStream, XWPFDocument.PICTURE_TYPE_PNG, picturePath, Units.toEMU(width)
                            , Units.toEMU(height));
                    } catch (Exception e) {
                        // Read or insert failures are rethrown unchecked; inside replace they
                        // surface to downLoadFile, which records FAIL_REPLACE.
                        throw new RuntimeException(e);
                    }
                }

            }
        }
    }

    /**
     * 处理word中插入list类型
     * @param document 文档
     * @param wordDownParam 入参
     */
    @ExcludeFromJacocoGeneratedReport
    private void handleList( XWPFDocument document, WordDownParam wordDownParam) {
        // The value is used as a list of strings without a check; null or empty lists leave the
        // document unchanged.
        List<String> insertRowVals = (List<String>) wordDownParam.getValue();
        if (HRCollUtil.isEmpty(insertRowVals)) {
            return;
        }

        // Each table is searched on its own, and within a table only the first cell whose whole
        // text equals the key is filled.
        for (XWPFTable table : document.getTables()) {
            int currCellIndex = -1;
            int currRowIndex = -1;
            boolean doInsertRow = false;
            XWPFTableRow lastRow = null;

            // The loop stops at the first row holding the key, and that row becomes the template
            // for the remaining values.
            for (int i = 0; i < table.getRows().size(); i++) {
                XWPFTableRow row = table.getRow(i);
                List<XWPFTableCell> tableCells = row.getTableCells();
                for (int j = 0; j < tableCells.size(); j++) {
                    XWPFTableCell xwpfTableCell = tableCells.get(j);
                    String cellText = xwpfTableCell.getText();
                    if (cellText.equals(wordDownParam.getKey())) {
                        currCellIndex = j;
                        currRowIndex = i; // 当前处理行变量替换
                        lastRow = row;
                        break;
                    }
                }
                // currCellIndex stays -1 until a match, so this block runs only for the row that
                // held the key.
                if (currCellIndex >= 0 && currCellIndex < tableCells.size()) {
                    XWPFTableCell xwpfTableCell = tableCells.get(currCellIndex);
                    setCellStyleAndVal(xwpfTableCell, String.valueOf(insertRowVals.get(0)), wordDownParam);
                    doInsertRow = true;
                    break;
                }
            }
            // The first value is already in the placeholder cell; values from index 1 go into the
            // rows below, in the same column.
            if (doInsertRow) {
                List<XWPFTableRow> rows = table.getRows();
                XWPFTableRow stdRow = rows.get(currRowIndex);

                // For example, with the key in the last of three rows and values [a,b], a replaces
                // the key and b goes into a newly created row; with the key in row 0, b instead
                // overwrites column's cell in the existing row 1.
                for (int i = 1; i < insertRowVals.size(); i++) {
                    XWPFTableRow newRow;
                    // New rows are created only once the last row is reached; existing rows below
                    // are reused and their cell in that column is replaced.
                    if (currRowIndex == rows.size() - 1) {
                        newRow = table.createRow();  // 新增行
                        copyRowColStyle(lastRow, newRow);
                    } else {
                        // Row styles are copied only into created rows, always from the
                        // placeholder row.
                        newRow = table.getRow(currRowIndex + 1);
                    }

                    XWPFTableCell cell = newRow.getCell(currCellIndex);
                    XWPFTableCell oldCell = stdRow.getCell(currCellIndex);

                    String o = insertRowVals.get(i);
                    setCellStyleAndVal(cell, o, wordDownParam, oldCell);
                    currRowIndex++;
                }
            }
        }
    }

    /**
     * 设置当前单元格的值和样式
     */
    private void setCellStyleAndVal(XWPFTableCell xwpfTableCell, String valueOf, WordDownParam wordDownParam, XWPFTableCell oldCell) {
        // Paragraphs are removed from the end so the remaining indices stay valid during removal.
        List<XWPFParagraph> paragraphs = xwpfTableCell.getParagraphs();
        for (int k = paragraphs.size() - 1; k >= 0; k--) {
            xwpfTableCell.removeParagraph(k);
        }
        XWPFParagraph paragraph = xwpfTableCell.addParagraph();
        XWPFRun xwpfRun = paragraph.insertNewRun(0);

        // 设置对齐和样式
        List<XWPFParagraph> oldParagraphs = oldCell.getParagraphs();
        XWPFRun oldRun = null;
        if (HRCollUtil.isNotEmpty(oldParagraphs)) {
            XWPFParagraph oldParagraph = oldParagraphs.get(0);
            paragraph.setAlignment(oldParagraph.getAlignment());
            List<XWPFRun> runs = oldParagraph.getRuns();
            if (HRCollUtil.isNotEmpty(runs)) {
                oldRun = runs.get(0);
            }
        }
        xwpfRun.setText(valueOf, 0);
        // 设置字体样式
        if (!wordDownParam.isBold() && null != oldRun) {
            xwpfRun.setBold(oldRun.isBold());
        } else xwpfRun.setBold(wordDownParam.isBold());

        if (HRStringUtils.isEmpty(wordDownParam.getFontFamily()) && null != oldRun) {
            xwpfRun.setFontFamily(oldRun.getFontFamily());
        } else xwpfRun.setFontFamily(wordDownParam.getFontFamily());

        if (wordDownParam.getFontSize() == 0 && null != oldRun) {
            xwpfRun.setFontSize(oldRun.getFontSize());
        } else xwpfRun.setFontSize(wordDownParam.getFontSize());
    }

    private void setCellStyleAndVal(XWPFTableCell xwpfTableCell, String valueOf, WordDownParam wordDownParam) {
        // Alignment and first-run style are read before the paragraphs are removed, because
        // removal discards them.
        List<XWPFParagraph> paragraphs = xwpfTableCell.getParagraphs();
        ParagraphAlignment alignment = null;
        boolean isBold = false;
        String getFontFamily = null;
        int fontSize = 0;
        // A cell with no paragraphs or runs leaves the fallbacks null, false and 0, so only the
        // parameter's own settings apply.
        if (HRCollUtil.isNotEmpty(paragraphs)) {
            XWPFParagraph selfParagraphs = paragraphs.get(0);
            alignment = selfParagraphs.getAlignment();
            List<XWPFRun> runs = selfParagraphs.getRuns();
            if (HRCollUtil.isNotEmpty(runs)) {
                XWPFRun selfRun = runs.get(0);
                isBold = selfRun.isBold();
                getFontFamily = selfRun.getFontFamily();
                fontSize = selfRun.getFontSize();
            }
        }
        // Removes back to front so indices remain valid; one fresh paragraph and run then hold the
        // value.
        for (int k = paragraphs.size() - 1; k >= 0; k--) {
            xwpfTableCell.removeParagraph(k);
        }
        XWPFParagraph paragraph = xwpfTableCell.addParagraph();
        XWPFRun xwpfRun = paragraph.insertNewRun(0);
        if (null != alignment) {
            paragraph.setAlignment(alignment);
        }
        // The parameter's bold, family and size win when set; otherwise the cell's own first-run
        // values are used.
        if (!wordDownParam.isBold() && isBold) {
            xwpfRun.setBold(isBold);
        } else xwpfRun.setBold(wordDownParam.isBold());
        if (HRStringUtils.isEmpty(wordDownParam.getFontFamily()) && HRStringUtils.isNotEmpty(getFontFamily)) {
            xwpfRun.setFontFamily(getFontFamily);
        } else xwpfRun.setFontFamily(wordDownParam.getFontFamily());
        if (wordDownParam.getFontSize() == 0 && fontSize != 0) {
            xwpfRun.setFontSize(fontSize);
        } else xwpfRun.setFontSize(wordDownParam.getFontSize());
        xwpfRun.setText(valueOf, 0);
    }

    /**
     * 复制行列信息和样式
     */
    private void copyRowColStyle(XWPFTableRow lastRow, XWPFTableRow newRow) {
        // A null source row leaves the new row unstyled.
        if (null == lastRow) {
            return;
        }
        // Height and height rule are copied first, and a height-rule failure is logged and
        // rethrown.
        newRow.setHeight(lastRow.getHeight());
        try {
            newRow.setHeightRule(lastRow.getHeightRule());
        } catch (Exception ex) {
            LOG.info("DownLoadWordDomainServiceImpl.copyRowColStyle setHeightRule has error", ex);
            throw new RuntimeException(ex);
        }
        // Per cell, color, grid span, width, width type and vertical alignment are copied from the
        // source cell at the same index.
        List<XWPFTableCell> lastTableCells = lastRow.getTableCells();
        int mergeNum = 0;
        int mergeCount = 0;
        for (int i = 0; i < lastTableCells.size(); i++) {
            XWPFTableCell lastCell = lastTableCells.get(i);
            XWPFTableCell newCell = newRow.getCell(i);
            newCell.setColor(lastCell.getColor());

            // The source cell must have cell properties and a width element, since both are read
            // without checks.
            CTTcPr oldTcPr = lastCell.getCTTc().getTcPr();
            CTDecimalNumber oldGridSpan = oldTcPr.getGridSpan();

            // Consecutive spanned cells are counted as one group; a group is closed by a plain
            // cell only once it has more than one member.
            if (null != oldGridSpan) {
                mergeNum++;
            } else {
                // For example, [span, span, plain, span] closes one group here and one at the end,
                // so mergeCount is 2; [span, plain, plain] keeps mergeNum at 1 until the end and
                // gives 1.
                if (mergeNum > 1) {
                    mergeCount++;
                    mergeNum = 0;
                }
            }

            // The span is copied so the new cells cover the same grid columns as the source cells.
            CTTcPr newCtTcPr = newCell.getCTTc().addNewTcPr();
            newCtTcPr.setGridSpan(oldGridSpan);
            CTTblWidth ctTblWidth = newCtTcPr.addNewTcW();
            ctTblWidth.setType(oldTcPr.getTcW().getType());
            ctTblWidth.setW(oldTcPr.getTcW().getW());
            newCell.setWidth(String.valueOf(lastCell.getWidth()));
            if (lastCell.getVerticalAlignment() != null) {
                newCell.setVerticalAlignment(lastCell.getVerticalAlignment());
            }
            if (lastCell.getWidthType() != null) {
                newCell.setWidthType(lastCell.getWidthType());
            }
        }
        // A group still open after the last cell is counted too.
        if (mergeNum > 0) {
            mergeCount++;
        }
        // 复制行需要保留一致性，合并单元格需要相应删减
        if (mergeCount > 0) {
            // One cell is removed from the end of the new row for each group, so spanned cells do
            // not push the row past the table grid.
            int newSize = newRow.getTableCells().size();
            for (int j = 0; j < mergeCount; j++) {
                newRow.removeCell(newSize - 1 - j);
            }
        }
        LOG.info("mergeCount = {}", mergeCount);
    }
}
