package kd.bos.print;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.exception.KDBizException;
import kd.bos.orm.EntityStore;

/**
 * Stand-in for the platform's print service: prints one row of a form with a print template
 * into a one-page PDF. The template is a row of "bos_printtemplate" (id, form, number, name); the
 * printed row is the row of the template's form with the given id. The page lists the template's
 * name and the row's values, one "property: value" line each (an entry row gives one line of its
 * values). Text is written as UTF-8 bytes in a standard font.
 */
public class PrintServiceHelper {
    /**
     * The template's layout is not used here, only its name and number, unlike the platform, which
     * prints the row in the template's design.
     */
    public static byte[] printToPdf(String tplId, Object pkId) {
        DynamicObject tpl = EntityStore.find("bos_printtemplate", tplId);
        if (tpl == null) {
            throw new KDBizException("print template not found: " + tplId);
        }
        String formId = tpl.getString("form");
        DynamicObject row = EntityStore.find(formId, pkId);
        if (row == null) {
            throw new KDBizException("no " + formId + " row to print: " + pkId);
        }
        List<String> lines = new ArrayList<>();
        lines.add(tpl.getString("name") + " (" + tpl.getString("number") + ")");
        for (Map.Entry<String, Object> e : row.values().entrySet()) {
            if (e.getValue() instanceof DynamicObjectCollection) {
                for (DynamicObject entry : (DynamicObjectCollection) e.getValue()) {
                    StringBuilder line = new StringBuilder(e.getKey()).append(':');
                    for (Object v : entry.values().values()) {
                        line.append(' ').append(text(v));
                    }
                    lines.add(line.toString());
                }
            } else {
                lines.add(e.getKey() + ": " + text(e.getValue()));
            }
        }
        return pdf(lines);
    }

    private static String text(Object v) {
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return String.valueOf(v);
    }

    private static byte[] pdf(List<String> lines) {
        StringBuilder content = new StringBuilder("BT /F1 9 Tf 11 TL 36 806 Td");
        for (String line : lines) {
            content.append(" (").append(escape(line)).append(") Tj T*");
        }
        content.append(" ET");
        String stream = content.toString();
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream"
        };
        // Latin-1 keeps one char per byte, so lengths and offsets count bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.size();
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            tail.append(String.format("%010d 00000 n \n", offset));
        }
        tail.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
            .append(xref).append("\n%%EOF\n");
        write(out, tail.toString());
        return out.toByteArray();
    }

    /** The line's UTF-8 bytes as Latin-1 chars, with the characters a PDF string reserves escaped. */
    private static String escape(String line) {
        String bytes = new String(line.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
        return bytes.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)").replace("\r", "\\r").replace("\n", "\\n");
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
