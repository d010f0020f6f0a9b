package kd.bos.servicehelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.attachment.DisposableUrlParam;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.id.ID;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.bos.util.FileNameUtils;

/**
 * Stand-in for the platform's attachment service. Attachments are rows of "bos_attachment" in the
 * in-memory store (fbilltype = form, finterid = bill id as text, fattachmentpanel = panel key,
 * fnumber = uid, fattachmentname/faliasfilename = name, fdescription, fextname, ffileid = path in
 * the attachment file service). An attachment's "url" is UrlService.getAttachmentFullUrl(path).
 */
public class AttachmentServiceHelper {
    private static final String ENTITY = "bos_attachment";

    /** The attachments of a bill's panel, as maps (uid, name, url, description). */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        List<Map<String, Object>> out = new ArrayList<>();
        QFilter[] filters = {new QFilter("fbilltype", "=", formId), new QFilter("finterid", "=", String.valueOf(pkId)),
                new QFilter("fattachmentpanel", "=", attachKey)};
        for (DynamicObject row : EntityStore.select(ENTITY, filters)) {
            Map<String, Object> attachment = new HashMap<>();
            attachment.put("uid", row.getString("fnumber"));
            attachment.put("name", row.getString("fattachmentname"));
            attachment.put("url", UrlService.getAttachmentFullUrl(row.getString("ffileid")));
            attachment.put("description", row.getString("fdescription"));
            out.add(attachment);
        }
        return out;
    }

    /** Adds attachments whose "url" is a path already stored in the attachment file service. */
    public static void upload(String formId, Object pkId, String attachKey, List<Map<String, Object>> attachments) {
        for (Map<String, Object> attachment : attachments) {
            addRow(formId, pkId, attachKey, attachment, String.valueOf(attachment.get("url")));
        }
    }

    /**
     * Saves the attachments of each panel (panel key -> list of maps) whose uid the bill does not
     * have yet: their bytes are read from their "url" (a temp-file or attachment url) and stored
     * in the attachment file service.
     */
    @SuppressWarnings("unchecked")
    public static void saveTempAttachments(String formId, Object pkValue, String appId, Map<String, Object> attachments) {
        for (Map.Entry<String, Object> panel : attachments.entrySet()) {
            for (Map<String, Object> attachment : (List<Map<String, Object>>) panel.getValue()) {
                Object uid = attachment.get("uid");
                if (uid != null && !EntityStore.select(ENTITY, billFilters(formId, pkValue, String.valueOf(uid))).isEmpty()) {
                    continue;
                }
                String name = String.valueOf(attachment.get("name"));
                byte[] bytes;
                try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache()
                        .getInputStream(String.valueOf(attachment.get("url")))) {
                    bytes = in.readAllBytes();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                RequestContext context = RequestContext.get();
                String path = FileNameUtils.getAttachmentFileName(context.getTenantId(), context.getAccountId(), appId, formId, pkValue, name);
                path = FileServiceFactory.getAttachmentFileService().upload(new FileItem(name, path, new ByteArrayInputStream(bytes)));
                addRow(formId, pkValue, panel.getKey(), attachment, path);
            }
        }
    }

    /** Removes the bill's attachment with the given uid. */
    public static void remove(String formId, Object pkValue, String uid) {
        removeRows(billFilters(formId, pkValue, uid));
    }

    /** Removes all attachments of the bill. */
    public static void remove(String formId, Object pkValue) {
        removeRows(billFilters(formId, pkValue, null));
    }

    /** Removes all attachments of the given bills of the form. */
    public static void batchRemove(String formId, List<Object> pkValues) {
        for (Object pkValue : pkValues) {
            remove(formId, pkValue);
        }
    }

    /** A download url for the file behind the param's url, naming the bill it is given for. */
    public static String genCustomAttachUrl(DisposableUrlParam param) {
        String url = param.getUrl();
        StringBuilder sb = new StringBuilder(url).append(url.indexOf('?') < 0 ? '?' : '&')
                .append("billtype=").append(URLEncoder.encode(String.valueOf(param.getEntityNum()), StandardCharsets.UTF_8))
                .append("&billid=").append(param.getPkId());
        if (param.getFileName() != null) {
            sb.append("&filename=").append(URLEncoder.encode(param.getFileName(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    private static QFilter[] billFilters(String formId, Object pkValue, String uid) {
        QFilter filter = new QFilter("fbilltype", "=", formId).and(new QFilter("finterid", "=", String.valueOf(pkValue)));
        if (uid != null) {
            filter.and(new QFilter("fnumber", "=", uid));
        }
        return filter.toArray();
    }

    private static void removeRows(QFilter[] filters) {
        for (DynamicObject row : EntityStore.select(ENTITY, filters)) {
            EntityStore.remove(ENTITY, row.getPkValue());
        }
    }

    private static void addRow(String formId, Object pkValue, String panel, Map<String, Object> attachment, String path) {
        DynamicObject row = new DynamicObject(EntityStore.type(ENTITY));
        row.set("id", ID.genLongId());
        String name = attachment.get("name") == null ? path.substring(path.lastIndexOf('/') + 1) : String.valueOf(attachment.get("name"));
        Object uid = attachment.get("uid");
        row.set("fbilltype", formId);
        row.set("finterid", String.valueOf(pkValue));
        row.set("fattachmentpanel", panel);
        row.set("fattachmentname", name);
        row.set("faliasfilename", name);
        row.set("fdescription", attachment.get("description"));
        row.set("fextname", name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1));
        row.set("ffileid", path);
        row.set("fnumber", uid == null ? "rc-" + row.getPkValue() : String.valueOf(uid));
        EntityStore.put(ENTITY, row);
    }
}
