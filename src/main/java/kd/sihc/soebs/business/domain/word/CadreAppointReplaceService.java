/*
 * Builds a filled appointment-approval Word document for one person from a template on the
 * classpath. replace first maps the incoming Person into an RMBPerson: null text becomes "", dates
 * get dotted output forms, age is computed, education pairs are merged and family members are
 * capped. It then flattens that object into a map from placeholder name to text, and rewrites
 * every top-level paragraph and every table-cell paragraph through replaceParagraph. The RMBPerson
 * is passed along too, because the photo is read from it rather than from the map. The result is
 * the whole serialized document held in memory.
 */
package kd.sihc.soebs.business.domain.word;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.FamilyMember;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.domain.word.bo.RMBPerson;
import kd.sihc.soebs.business.domain.word.bo.RMBPerson_FamilyMember;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;

/**
 * 任免审批表Word：以随应用发布的模板（wordtemplate/APPOINTMENT_APPROVAL.docx）为底，
 * 模板中的 ${属性} 按 RMBPerson 的属性填写，家庭成员与填表人按 RMBPerson.GetPerson2Hash 的键（${ds.main4.行-列}、${ds.main5.0-0}）填写
 */
public class CadreAppointReplaceService {

    /**
     * Loaded through this class's class loader, so the template must be present on the application
     * classpath at this relative path.
     */
    private static final String TEMPLATE = "wordtemplate/APPOINTMENT_APPROVAL.docx";

    /**
     * A paragraph is the photo slot only when its whole trimmed text is exactly this placeholder.
     * The same text embedded among other words goes through ordinary text substitution instead.
     */
    private static final String PHOTO_KEY = "${ZhaoPian}";

    /**
     * Reluctant match: in "${A}-${B}" group 1 yields A and then B, rather than one match spanning
     * "A}-${B". The captured name is looked up verbatim in the value map, even when it is empty.
     */
    private static final Pattern VAR_PATTERN = Pattern.compile("\\$\\{(.*?)\\}");

    /**
     * 生成一个人的任免审批表
     *
     * @param person 人员
     * @return word输出流
     * @throws Exception 异常
     */
    public ByteArrayOutputStream replace(Person person) throws Exception {
        RMBPerson rmbPerson = toRMBPerson(person);
        Map<String, String> values = getValueMap(rmbPerson);
        try (InputStream in = CadreAppointReplaceService.class.getClassLoader().getResourceAsStream(TEMPLATE);
             XWPFDocument document = new XWPFDocument(in)) {
            // Body paragraphs get width 0, so a photo placeholder outside a table would be
            // inserted with zero size; only table cells pass their real width.
            for (XWPFParagraph paragraph : document.getParagraphs()) {
                replaceParagraph(paragraph, values, rmbPerson, 0);
            }
            // Only cells of top-level tables are visited; paragraphs of a table nested inside a
            // cell are not reached.
            for (XWPFTable table : document.getTables()) {
                for (XWPFTableRow row : table.getRows()) {
                    for (XWPFTableCell cell : row.getTableCells()) {
                        for (XWPFParagraph paragraph : cell.getParagraphs()) {
                            replaceParagraph(paragraph, values, rmbPerson, cell.getWidth());
                        }
                    }
                }
            }
            // The output is written while the document is still open, before the try block closes
            // it and the template stream.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            document.write(outputStream);
            return outputStream;
        }
    }

    private RMBPerson toRMBPerson(Person person) {
        RMBPerson rmbPerson = new RMBPerson();
        // This is the reference date for every age on the form, the person's and the family
        // members'. When it is empty, getAge falls back to today's date.
        String calcDate = nvl(person.getJiSuanNianLingShiJian());
        rmbPerson.set_GlobalPersonId(person.getGlobalPersonId());
        rmbPerson.set_Resource(nvl(person.getResource()));
        rmbPerson.set_XingMing(nvl(person.getXingMing()));
        rmbPerson.set_XingMing_Output(nvl(person.getXingMing()));
        rmbPerson.set_XingBie(nvl(person.getXingBie()));
        rmbPerson.set_ChuShengNianYue(nvl(person.getChuShengNianYue()));
        // The raw birth value is used here, not the nvl copy, because getAge already treats null
        // and unparsable input alike as no age.
        String age = getAge(person.getChuShengNianYue(), calcDate);
        rmbPerson.set_NianLing(age);
        // Example: birth 198005 with reference 20240615 gives age "44". The birth output then
        // becomes "1980.05", a newline, and the age in full-width brackets with the localized year
        // unit. replaceParagraph later turns that newline into a line break.
        String ageSuffix = HRStringUtils.isEmpty(age) ? ""
                : "\n（" + age + ResManager.loadKDString("岁", "CadreAppointReplaceService_0", "sihc-soebs-business") + "）";
        rmbPerson.set_ChuShengNianYue_Output(toDotDate(person.getChuShengNianYue()) + ageSuffix);
        rmbPerson.set_MinZu(nvl(person.getMinZu()));
        rmbPerson.set_JiGuan(nvl(person.getJiGuan()));
        rmbPerson.set_ChuShengDi(nvl(person.getChuShengDi()));
        rmbPerson.set_RuDangShiJian(nvl(person.getRuDangShiJian()));
        rmbPerson.set_RuDangShiJian_Output(toDotDate(person.getRuDangShiJian()));
        rmbPerson.set_CanJiaGongZuoShiJian(nvl(person.getCanJiaGongZuoShiJian()));
        rmbPerson.set_CanJiaGongZuoShiJian_Output(toDotDate(person.getCanJiaGongZuoShiJian()));
        rmbPerson.set_JianKangZhuangKuang(nvl(person.getJianKangZhuangKuang()));
        rmbPerson.set_ZhuanYeJiShuZhiWu(nvl(person.getZhuanYeJiShuZhiWu()));
        rmbPerson.set_ShuXiZhuanYeYouHeZhuanChang(nvl(person.getShuXiZhuanYeYouHeZhuanChang()));
        // 学历/学位、毕业院校分开保存，合并输出（相同的只输出一次）
        rmbPerson.set_QuanRiZhiJiaoYu_XueLi(nvl(person.getQuanRiZhiJiaoYu_XueLi()));
        rmbPerson.set_QuanRiZhiJiaoYu_XueWei(nvl(person.getQuanRiZhiJiaoYu_XueWei()));
        // Example: "本科" and "学士" become "本科\n学士", two equal values are output once, and an empty
        // side yields just the other one.
        rmbPerson.set_QuanRiZhiJiaoYu_XueLiXueWei_Output(joinLines(person.getQuanRiZhiJiaoYu_XueLi(), person.getQuanRiZhiJiaoYu_XueWei()));
        rmbPerson.set_QuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(nvl(person.getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi()));
        rmbPerson.set_QuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(nvl(person.getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi()));
        rmbPerson.set_QuanRiZhiJiaoYu_BiYeYuanXiaoXi_Output(joinLines(person.getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(),
                person.getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi()));
        rmbPerson.set_ZaiZhiJiaoYu_XueLi(nvl(person.getZaiZhiJiaoYu_XueLi()));
        rmbPerson.set_ZaiZhiJiaoYu_XueWei(nvl(person.getZaiZhiJiaoYu_XueWei()));
        rmbPerson.set_ZaiZhiZhiJiaoYu_XueLiXueWei_Output(joinLines(person.getZaiZhiJiaoYu_XueLi(), person.getZaiZhiJiaoYu_XueWei()));
        rmbPerson.set_ZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(nvl(person.getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi()));
        rmbPerson.set_ZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(nvl(person.getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi()));
        rmbPerson.set_ZaiZhiJiaoYu_BiYeYuanXiaoXi_Output(joinLines(person.getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(),
                person.getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi()));
        rmbPerson.set_XianRenZhiWu(nvl(person.getXianRenZhiWu()));
        rmbPerson.set_NiRenZhiWu(nvl(person.getNiRenZhiWu()));
        rmbPerson.set_NiMianZhiWu(nvl(person.getNiMianZhiWu()));
        rmbPerson.set_JianLi(nvl(person.getJianLi()));
        rmbPerson.set_JianLi_Output(nvl(person.getJianLi()));
        rmbPerson.set_JiangChengQingKuang(nvl(person.getJiangChengQingKuang()));
        rmbPerson.set_NianDuKaoHeJieGuo(nvl(person.getNianDuKaoHeJieGuo()));
        rmbPerson.set_RenMianLiYou(nvl(person.getRenMianLiYou()));
        rmbPerson.set_ChengBaoDanWei(nvl(person.getChengBaoDanWei()));
        rmbPerson.set_JiSuanNianLingShiJian(calcDate);
        rmbPerson.set_TianBiaoShiJian(nvl(person.getTianBiaoShiJian()));
        rmbPerson.set_TianBiaoShiJian_Output(toDotDate(person.getTianBiaoShiJian()));
        rmbPerson.set_TianBiaoRen(nvl(person.getTianBiaoRen()));
        rmbPerson.set_ZhaoPian(nvl(person.getZhaoPian()));
        // 家庭成员最多输出模板所留的行数
        List<RMBPerson_FamilyMember> familyMembers = new ArrayList<>(10);
        // A null member list leaves the family list empty rather than failing.
        if (person.getJiaTingChengYuan() != null) {
            for (FamilyMember member : person.getJiaTingChengYuan()) {
                // The limit is checked before adding, so the list never exceeds the template's row
                // count however long the source is; extra members are dropped.
                if (familyMembers.size() >= RMBPerson.get_MaxCount_JiaTingZhuYaoChengYuanJiZhongYaoSheHuiGuanXi()) {
                    break;
                }
                RMBPerson_FamilyMember familyMember = new RMBPerson_FamilyMember();
                familyMember.set_ChengWei(nvl(member.getChengWei()));
                familyMember.set_XingMing(nvl(member.getXingMing()));
                // Family ages use the same reference date as the person's own age, so an
                // unparsable birth date leaves that member's age blank.
                familyMember.set_NianLing(getAge(member.getChuShengRiQi(), calcDate));
                familyMember.set_ZhengZhiMianMao(nvl(member.getZhengZhiMianMao()));
                familyMember.set_GongZuoDanWeiJiZhiWu(nvl(member.getGongZuoDanWeiJiZhiWu()));
                familyMembers.add(familyMember);
            }
        }
        rmbPerson.setList_JiaTingChengYuan(familyMembers);
        return rmbPerson;
    }

    private Map<String, String> getValueMap(RMBPerson rmbPerson) {
        // Keys are the placeholder names written between ${ and } in the template. Where a field
        // has an _Output form, only that form is exposed.
        Map<String, String> values = new HashMap<>(64);
        values.put("XingMing_Output", rmbPerson.get_XingMing_Output());
        values.put("XingBie", rmbPerson.get_XingBie());
        values.put("ChuShengNianYue_Output", rmbPerson.get_ChuShengNianYue_Output());
        values.put("MinZu", rmbPerson.get_MinZu());
        values.put("JiGuan", rmbPerson.get_JiGuan());
        values.put("ChuShengDi", rmbPerson.get_ChuShengDi());
        values.put("RuDangShiJian_Output", rmbPerson.get_RuDangShiJian_Output());
        values.put("CanJiaGongZuoShiJian_Output", rmbPerson.get_CanJiaGongZuoShiJian_Output());
        values.put("JianKangZhuangKuang", rmbPerson.get_JianKangZhuangKuang());
        values.put("ZhuanYeJiShuZhiWu", rmbPerson.get_ZhuanYeJiShuZhiWu());
        values.put("ShuXiZhuanYeYouHeZhuanChang", rmbPerson.get_ShuXiZhuanYeYouHeZhuanChang());
        values.put("QuanRiZhiJiaoYu_XueLiXueWei_Output", rmbPerson.get_QuanRiZhiJiaoYu_XueLiXueWei_Output());
        values.put("QuanRiZhiJiaoYu_BiYeYuanXiaoXi_Output", rmbPerson.get_QuanRiZhiJiaoYu_BiYeYuanXiaoXi_Output());
        values.put("ZaiZhiZhiJiaoYu_XueLiXueWei_Output", rmbPerson.get_ZaiZhiZhiJiaoYu_XueLiXueWei_Output());
        values.put("ZaiZhiJiaoYu_BiYeYuanXiaoXi_Output", rmbPerson.get_ZaiZhiJiaoYu_BiYeYuanXiaoXi_Output());
        values.put("XianRenZhiWu", rmbPerson.get_XianRenZhiWu());
        values.put("NiRenZhiWu", rmbPerson.get_NiRenZhiWu());
        values.put("NiMianZhiWu", rmbPerson.get_NiMianZhiWu());
        values.put("JianLi_Output", rmbPerson.get_JianLi_Output());
        values.put("JiangChengQingKuang", rmbPerson.get_JiangChengQingKuang());
        values.put("NianDuKaoHeJieGuo", rmbPerson.get_NianDuKaoHeJieGuo());
        values.put("RenMianLiYou", rmbPerson.get_RenMianLiYou());
        values.put("ChengBaoDanWei", rmbPerson.get_ChengBaoDanWei());
        // The reference date is the only value dot-formatted here instead of being stored
        // pre-formatted on RMBPerson.
        values.put("JiSuanNianLingShiJian", toDotDate(rmbPerson.get_JiSuanNianLingShiJian()));
        values.put("TianBiaoShiJian_Output", rmbPerson.get_TianBiaoShiJian_Output());
        // Entries from GetPerson2Hash are added last, so on a key clash they overwrite the
        // explicit values above. Both keys and values pass through String.valueOf.
        Hashtable<?, ?> hashtable = rmbPerson.GetPerson2Hash();
        hashtable.forEach((key, value) -> values.put(String.valueOf(key), String.valueOf(value)));
        return values;
    }

    /**
     * 替换段落中的 ${变量}；没有值的变量替换为空。照片变量所在段落插入照片（宽同单元格，单位1/20磅；宽高比3:4）
     */
    private void replaceParagraph(XWPFParagraph paragraph, Map<String, String> values, RMBPerson rmbPerson, int width) throws Exception {
        // getText joins all runs, so a placeholder that Word split across several runs is still
        // found whole.
        String paragraphText = paragraph.getText();
        if (!paragraphText.contains("${")) {
            return;
        }
        // Only the first run's character format is kept. It is copied before the runs are removed
        // and then applied to every new run, so mixed formatting in the paragraph collapses to the
        // first run's.
        CTRPr rPr = paragraph.getRuns().isEmpty() || paragraph.getRuns().get(0).getCTR().getRPr() == null ? null
                : (CTRPr) paragraph.getRuns().get(0).getCTR().getRPr().copy();
        // Runs are removed from the end so the remaining indexes stay valid during removal.
        for (int i = paragraph.getRuns().size() - 1; i >= 0; i--) {
            paragraph.removeRun(i);
        }
        // The runs are already removed at this point, so a photo placeholder with no photo value
        // leaves an empty paragraph.
        if (PHOTO_KEY.equals(paragraphText.trim())) {
            if (HRStringUtils.isNotEmpty(rmbPerson.get_ZhaoPian())) {
                // Invalid Base64 text makes the decoder throw IllegalArgumentException. Example
                // size: a cell width of 2400 twentieths of a point gives a picture 120 pt wide and
                // 160 pt tall.
                byte[] photo = Base64.getDecoder().decode(rmbPerson.get_ZhaoPian());
                paragraph.createRun().addPicture(new ByteArrayInputStream(photo), XWPFDocument.PICTURE_TYPE_PNG,
                        "photo.png", Units.toEMU(width / 20.0), Units.toEMU(width / 15.0));
            }
            return;
        }
        Matcher matcher = VAR_PATTERN.matcher(paragraphText);
        StringBuffer text = new StringBuffer();
        while (matcher.find()) {
            String value = values.get(matcher.group(1));
            // quoteReplacement keeps a $ or \ inside the value from being read as a group
            // reference. Names with no map entry become empty text.
            matcher.appendReplacement(text, Matcher.quoteReplacement(value == null ? "" : value));
        }
        matcher.appendTail(text);
        // 多行内容每行一个XWPFRun，行间加换行符
        String[] lines = text.toString().split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            XWPFRun run = paragraph.createRun();
            if (rPr != null) {
                run.getCTR().setRPr(rPr);
            }
            run.setText(lines[i], 0);
            if (i < lines.length - 1) {
                run.addBreak();
            }
        }
    }

    /**
     * 年龄（周岁）：出生日期到计算年龄时间（为空取当天），日期为 yyyyMM 或 yyyyMMdd；算不出时为空
     */
    private String getAge(String birthDate, String calcDate) {
        // Example: birth 198005 becomes 1980-05-01; with reference 20240615 the period is 44 full
        // years.
        LocalDate birth = parseDate(birthDate);
        if (birth == null) {
            return "";
        }
        // A reference date that is present but not in 6 or 8 digits gives no age, rather than
        // falling back to today.
        LocalDate end = HRStringUtils.isEmpty(calcDate) ? LocalDate.now() : parseDate(calcDate);
        if (end == null) {
            return "";
        }
        int years = Period.between(birth, end).getYears();
        // A non-positive year count gives "" rather than "0". That covers a birth date after the
        // reference date, or less than one full year between them.
        return years > 0 ? String.valueOf(years) : "";
    }

    private LocalDate parseDate(String date) {
        // Only exactly 6 or 8 digits pass, and yyyyMM is taken as the first day of the month:
        // "19800517" becomes 1980-05-17. A value that passes the pattern but names an impossible
        // date, such as "198013", makes LocalDate.of throw DateTimeException.
        if (date == null || !date.matches("\\d{6}(\\d{2})?")) {
            return null;
        }
        int day = date.length() == 8 ? Integer.parseInt(date.substring(6, 8)) : 1;
        return LocalDate.of(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)), day);
    }

    /**
     * yyyyMM 输出为 yyyy.MM，yyyyMMdd 输出为 yyyy.MM.dd，其他原样输出
     */
    private String toDotDate(String date) {
        // The digit pattern is the same as in parseDate, but here the value is only reformatted,
        // never validated: "198013" becomes "1980.13". Other text such as "1980-05" is returned as
        // is, and null becomes "".
        if (date == null || !date.matches("\\d{6}(\\d{2})?")) {
            return nvl(date);
        }
        String dotDate = date.substring(0, 4) + "." + date.substring(4, 6);
        return date.length() == 8 ? dotDate + "." + date.substring(6, 8) : dotDate;
    }

    private String joinLines(String first, String second) {
        // Both values are printed only when both are non-empty and different. Otherwise the
        // non-empty one is returned, and two empty or null values give "".
        if (HRStringUtils.isEmpty(first) || HRStringUtils.isEmpty(second) || first.equals(second)) {
            return HRStringUtils.isEmpty(first) ? nvl(second) : first;
        }
        return first + "\n" + second;
    }

    private String nvl(String value) {
        return value == null ? "" : value;
    }
}
