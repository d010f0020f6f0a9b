/*
 * Takes one record through a single path: render the record with a print template to PDF bytes,
 * upload them as an attachment under the current tenant and account, and turn the stored path into
 * a full download URL.
 */
package kd.sihc.soebs.business.application.external;

import java.io.ByteArrayInputStream;

import kd.bos.context.RequestContext;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.PrintServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.FileNameUtils;

/**
 * description:打印模板服务：按打印模板生成pdf，保存到附件文件服务，返回永久下载地址
 */
public class PrintTemplateService {

    private static final Log log = LogFactory.getLog(PrintTemplateService.class);

    /**
     * 获取打印模板生成的pdf的永久地址
     *
     * @param tplId    打印模板id
     * @param pkId     打印数据id
     * @param fileName pdf文件名
     * @param pageId   页面id
     * @return pdf的下载地址
     */
    public String getPrintTplPerpetualUrl(String tplId, Long pkId, String fileName, String pageId) {
        // The whole PDF is held in memory as a byte array before upload, so very large prints cost
        // memory in proportion to their size.
        byte[] pdf = PrintServiceHelper.printToPdf(tplId, pkId);
        RequestContext requestContext = RequestContext.get();
        // The storage path is built from tenant, account, record id and file name, so the same
        // record and file name map to the same path.
        String pathParam = FileNameUtils.getAttachmentFileName(requestContext.getTenantId(),
                requestContext.getAccountId(), pkId, fileName);
        FileItem fileItem = new FileItem(fileName, pathParam, new ByteArrayInputStream(pdf));
        String path = FileServiceFactory.getAttachmentFileService().upload(fileItem);
        // pageId appears only in this log line; it has no effect on the stored file or the URL.
        log.info("PrintTemplateService.getPrintTplPerpetualUrl pageId:{}, path:{}", pageId, path);
        return UrlService.getAttachmentFullUrl(path);
    }
}
