/*
 * Re-attaches the Word files bundled on the classpath to every system-preset template. For each
 * preset record it reads wordtemplate/<bizscenario>.docx and uploads the bytes to the attachment
 * file service. It then removes the record's existing attachments and attaches the uploaded file
 * to the attachmentpanel control. If the bundled file is missing, that record is skipped.
 */
package kd.sihc.soebs.business.domain.tempmanage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.util.FileNameUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 预置Word模板附件更新：把随应用发布的模板文件（wordtemplate/&lt;业务场景&gt;.docx）重新挂到系统预置的模板上
 */
public class WortFileTemplateAttachmentUpdateService {

    private static final Log LOG = LogFactory.getLog(WortFileTemplateAttachmentUpdateService.class);

    private static final String ENTITY = "soebs_wordfiletemplate";

    private static final String TEMPLATE_DIR = "wordtemplate/";

    /**
     * 更新系统预置模板的附件。没有随应用发布文件的预置模板保持原附件。
     */
    public void sysPresetAttachmentUpdate() {
        DynamicObject[] templates = HRBaseServiceHelper.create(ENTITY)
                .query("id,bizscenario", new QFilter[]{new QFilter("issyspreset", "=", "1")});
        // The request context is read once and supplies the tenant and account ids for every
        // storage path.
        RequestContext requestContext = RequestContext.get();
        for (DynamicObject template : templates) {
            // The scenario value itself becomes the file name; for example, scenario X maps to
            // X.docx under wordtemplate/.
            String fileName = template.getString("bizscenario") + ".docx";
            byte[] bytes = readTemplate(fileName);
            if (bytes == null) {
                LOG.info("WortFileTemplateAttachmentUpdateService no preset file {}", fileName);
                continue;
            }
            long templateId = template.getLong("id");
            String path = FileNameUtils.getAttachmentFileName(requestContext.getTenantId(), requestContext.getAccountId(),
                    "soebs", ENTITY, templateId, fileName);
            FileItem fileItem = new FileItem(fileName, path, new ByteArrayInputStream(bytes));
            fileItem.setCreateNewFileWhenExists(false);
            // The file is stored before the old attachment is removed, so an upload failure throws
            // while the record still has its previous attachment. The path returned here, not the
            // computed one, is the one that gets attached.
            path = FileServiceFactory.getAttachmentFileService().upload(fileItem);
            // 先删除旧附件，再挂新附件
            AttachmentServiceHelper.remove(ENTITY, templateId);
            Map<String, Object> attachment = new HashMap<>(2);
            attachment.put("name", fileName);
            attachment.put("url", path);
            AttachmentServiceHelper.upload(ENTITY, templateId, "attachmentpanel", Collections.singletonList(attachment));
        }
    }

    private byte[] readTemplate(String fileName) {
        // Resources are resolved through this class's class loader, so the .docx files must be
        // packaged on its classpath.
        try (InputStream in = WortFileTemplateAttachmentUpdateService.class.getClassLoader()
                .getResourceAsStream(TEMPLATE_DIR + fileName)) {
            // A null stream means there is no bundled file and returns null. A read error is
            // rethrown unchecked, which stops the loop over the remaining templates.
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
