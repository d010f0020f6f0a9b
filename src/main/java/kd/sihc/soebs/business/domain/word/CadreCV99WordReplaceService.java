/*
 * Fills the 99-edition cadre résumé template, read from the attachment file service by path, by
 * table, row and column rather than by placeholder text. replace asks getWordDownCell to overlay
 * the caller's values and types onto the fixed layout from DownLoadWordParamService. For each cell
 * it then picks text, picture or multi-row list filling by type, and writes the document to
 * memory. Font sizes come from DownLoadWordParamService.getFontSize and list row counts from
 * getRowMax.
 */
package kd.sihc.soebs.business.domain.word;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileServiceFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soebs.common.entity.word.WordDownCellParam;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;

/**
 * 干部履历表（99版）：按表格、行、列定位单元格填值
 */
public class CadreCV99WordReplaceService {

    /**
     * 替换模板中的单元格
     *
     * @param filePath          模板文件路径
     * @param wordDownParamList 替换参数
     * @return 替换后的word输出流
     * @throws Exception 异常
     */
    public ByteArrayOutputStream replace(String filePath, List<WordDownParam> wordDownParamList) throws Exception {
        InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(filePath);
        try (XWPFDocument document = new XWPFDocument(in)) {
            List<XWPFTable> tables = document.getTables();
            // Cells are filled in map iteration order, not the caller's order. Every layout key
            // points at a different cell, so the order does not change the result.
            for (WordDownCellParam downCellParam : getWordDownCell(wordDownParamList).values()) {
                // 调用方未给值的单元格保持模板原样
                if (downCellParam.getType() == null) {
                    continue;
                }
                // The cell is resolved for every type, list filling included, which resolves its
                // own cells again from this starting row.
                XWPFTableCell xwpfTableCell = tables.get(downCellParam.getPage()).getRow(downCellParam.getRow())
                        .getCell(downCellParam.getCol());
                if (downCellParam.getType().equals("1")) {
                    setCellText(xwpfTableCell, downCellParam);
                } else if (downCellParam.getType().equals("2")) {
                    setCellPicture(xwpfTableCell, downCellParam);
                } else { // 多行列表，逐行填值
                    setWordDownTable(tables, downCellParam);
                }
            }
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            document.write(os);
            return os;
        }
    }

    /**
     * 普通文本，可能包含换行；只填写模板中有文字的段落
     */
    private void setCellText(XWPFTableCell xwpfTableCell, WordDownCellParam downCellParam) {
        for (XWPFParagraph paragraph : xwpfTableCell.getParagraphs()) {
            // Empty template paragraphs are skipped, so a cell whose paragraphs are all empty
            // receives no text at all.
            if (HRStringUtils.isEmpty(paragraph.getText())) {
                continue;
            }
            clearParagraph(paragraph);
            Object value = downCellParam.getValue();
            if (value == null) {
                paragraph.createRun().setText("", 0);
            } else if (value instanceof List) {
                for (Object item : (List<?>) value) {
                    XWPFRun run = paragraph.createRun();
                    run.setText(String.valueOf(item));
                    run.addBreak();
                }
            } else {
                // 换行后的内容另起一个XWPFRun，行间加换行符
                String[] split = value.toString().split("\n");
                // The size is chosen once, from the longest line of the whole value, and applied
                // to every line, so all lines in the cell share one size.
                int fontSize = DownLoadWordParamService.getFontSize(downCellParam.getKey(), value.toString());
                for (int i = 0; i < split.length; i++) {
                    XWPFRun run = paragraph.createRun();
                    run.setText(split[i], 0);
                    if (i < split.length - 1) {
                        run.addBreak();
                    }
                    run.setFontSize(fontSize);
                    run.setFontFamily(ResManager.loadKDString("方正仿宋_GB2312", "CadreCV99WordReplaceService_0", "sihc-soebs-business", new Object[0]));
                }
            }
        }
    }

    /**
     * 图片：值为图片服务中的文件路径，按单元格宽度与行高插入
     */
    private void setCellPicture(XWPFTableCell xwpfTableCell, WordDownCellParam downCellParam) {
        // The value is a path in the image file service. When it is empty, each paragraph is
        // reduced to one empty run.
        Object fileId = downCellParam.getValue();
        for (XWPFParagraph paragraph : xwpfTableCell.getParagraphs()) {
            clearParagraph(paragraph);
            XWPFRun xwpfRun = paragraph.createRun();
            if (HRObjectUtils.isEmpty(fileId)) {
                xwpfRun.setText("", 0);
                continue;
            }
            try (InputStream image = FileServiceFactory.getImageFileService().getInputStream(String.valueOf(fileId))) {
                // 单元格宽度单位为1/20磅，行高按1/5折算为磅
                int width = xwpfTableCell.getWidth() / 20;
                int height = xwpfTableCell.getTableRow().getHeight() / 5;
                xwpfRun.addPicture(image, XWPFDocument.PICTURE_TYPE_PNG, String.valueOf(fileId), Units.toEMU(width), Units.toEMU(height));
            } catch (Exception e) {
                // Any failure while reading or inserting the image is rethrown unchecked and
                // aborts the whole replace.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * 从起始行起同一列逐行填写列表，每行一项；列表之外的行填一个空格
     */
    private void setWordDownTable(List<XWPFTable> tables, WordDownCellParam downCellParam) {
        // Example: for the résumé table (page 1) starting at row 1, column 0 of rows 1 to 5 is
        // written; any other page writes only its starting row.
        int rowMaxNumber = DownLoadWordParamService.getRowMax(downCellParam.getPage());
        XWPFTable xwpfTable = tables.get(downCellParam.getPage());
        Object value = downCellParam.getValue();
        // A value that is not a list is treated as having no items, so every row gets the
        // placeholder space.
        List<?> values = value instanceof List ? (List<?>) value : null;
        for (int i = 0; i < rowMaxNumber; i++) {
            XWPFTableCell xwpfTableCell = xwpfTable.getRow(downCellParam.getRow() + i).getCell(downCellParam.getCol());
            for (XWPFParagraph paragraph : xwpfTableCell.getParagraphs()) {
                clearParagraph(paragraph);
                XWPFRun run = paragraph.createRun();
                if (values != null && i < values.size() && values.get(i) != null) {
                    String text = String.valueOf(values.get(i));
                    run.setFontFamily(ResManager.loadKDString("方正仿宋_GB2312", "CadreCV99WordReplaceService_0", "sihc-soebs-business", new Object[0]));
                    run.setText(text, 0);
                    run.setFontSize(DownLoadWordParamService.getFontSize(downCellParam.getKey(), text));
                } else {
                    // A single space, not empty text, is written in rows without an item.
                    run.setText(" ", 0);
                }
            }
        }
    }

    private void clearParagraph(XWPFParagraph paragraph) {
        for (int i = paragraph.getRuns().size() - 1; i >= 0; i--) {
            paragraph.removeRun(i);
        }
    }

    /**
     * 把调用方的值按标识合入99版单元格；模板中没有的标识忽略
     */
    private Map<String, WordDownCellParam> getWordDownCell(List<WordDownParam> wordDownParamList) {
        // The layout list is built fresh on each call, so values written into it never carry over
        // between documents. On a duplicate key the first cell is kept.
        Map<String, WordDownCellParam> downCellParamMap = DownLoadWordParamService.getWordDown99Cell().stream()
                .collect(Collectors.toMap(WordDownCellParam::getKey, Function.identity(), (v1, v2) -> v1));
        for (WordDownParam wordDownParam : wordDownParamList) {
            WordDownCellParam downCellParam = downCellParamMap.get(wordDownParam.getKey());
            if (downCellParam != null) {
                // The type is copied along with the value. A caller entry with a null type leaves
                // its cell skipped in replace, and caller keys missing from the layout are
                // ignored.
                downCellParam.setValue(wordDownParam.getValue());
                downCellParam.setType(wordDownParam.getType());
            }
        }
        return downCellParamMap;
    }
}
