/*
 * Archives a copy of a cadre CV record with a print URL, looks up the head portrait of an
 * employee's current CV, and opens a print preview of a CV. onFileCadreCV loads the record through
 * the domain service, copies it into a new object, marks the copy enabled and archived, and stores
 * a perpetual print URL chosen by the record's resumeviewconf. cadreCvHeadPortraitQuery and
 * preview read the soebs_cadrecv entity through a shared static helper. The public methods do not
 * depend on each other and need no call order.
 */
package kd.sihc.soebs.business.application.service.cadrecv;

import java.util.Date;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.sihc.soebs.business.application.external.PrintTemplateService;
import kd.sihc.soebs.business.domain.cadrecv.CadreCVDomainService;
import kd.sihc.soebs.business.domain.cadrecv.impl.CadreCVDomainServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.PageUtils;

/**
 * description:干部履历表附件关联应用服务
 *
 */

public class CadreCVApplicationService {
    private static final Log log = LogFactory.getLog(CadreCVApplicationService.class);
    /**
     * 取得 干部履历表领域服务
     */
    private static final CadreCVDomainService cadreCVDomainService =
            ServiceFactory.getService(CadreCVDomainServiceImpl.class);

    private static final PrintTemplateService printTemplateService = ServiceFactory.getService(PrintTemplateService.class);

    /**
     * Shared by cadreCvHeadPortraitQuery and preview; bound to the soebs_cadrecv entity.
     */
    private final static HRBaseServiceHelper SOEBS_CADRECV_SERVICE_HELPER = new HRBaseServiceHelper("soebs_cadrecv");


    /**
     * 归档处理
     * @param cadreCVId
     * @param name
     * @param number
     * @param description
     * @param pageId
     */
    public void onFileCadreCV(Long cadreCVId, String name, String number, String description, String pageId) {
        // The copy takes every copied field from the source record, and the lines below then
        // overwrite the name, number, description, creation data and flags.
        DynamicObject cadreCV = cadreCVDomainService.getCadreCVById(cadreCVId);
        DynamicObject onFileCadreCV = cadreCVDomainService.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(cadreCV, onFileCadreCV);
        onFileCadreCV.set("name", name);
        onFileCadreCV.set("number", number);
        onFileCadreCV.set("description", description);
        onFileCadreCV.set("createtime", new Date());
        onFileCadreCV.set("creator", RequestContext.get().getCurrUserId());
        // Both flags set to "1" mark the copy as enabled and archived, so queries that filter
        // isarversion = false, such as cadreCvHeadPortraitQuery and
        // CadreCVDataService.queryCadreCV, skip it.
        onFileCadreCV.set("enable", "1");
        onFileCadreCV.set("isarversion", "1");
        //生成的pdf的名字
        String fileName = "";
        //根据 干部履历表版本 生成不同内容的pdf
        String cadreCVViewVersion = cadreCV.getString("resumeviewconf");
        // resumeviewconf "0" selects the 1999 edition file name and template id, "1" the 2015
        // edition; any other value leaves fileName and printTplId at their initial values when
        // they reach the print service.
        String printTplId ="";
        if ("0".equals(cadreCVViewVersion)) {
            //1999年版
            fileName = String.format(ResManager.loadKDString("1999年版干部履历表%s.pdf", "CadreCVApplicationService_0", "sihc-soebs-business", new Object[0]), cadreCV.getString("fullname"));
            printTplId = "3W5XGTAH/H/C";
        }
        else if ("1".equals(cadreCVViewVersion)) {
            //2015年版
            fileName = String.format(ResManager.loadKDString("2015年版干部履历表%s.pdf", "CadreCVApplicationService_1", "sihc-soebs-business", new Object[0]), cadreCV.getString("fullname"));
            printTplId = "3W6E4CQL7AST";
        }

        // The URL is requested with the source record's id and the caller's page id, not with the
        // new copy.
        String printTplPerpetualUrl = printTemplateService.getPrintTplPerpetualUrl(printTplId, cadreCVId, fileName, pageId);
        //归档对应的url值
        onFileCadreCV.set("url", printTplPerpetualUrl);
        // Only the new archived copy is saved; the source record is not changed here.
        cadreCVDomainService.saveOne(onFileCadreCV);
    }

    /**
     * 根据人员Id查询干部履历头像
     * @param employeeId 人员信息表Id
     * @return 头像
     */
    public String cadreCvHeadPortraitQuery(Long employeeId) {
        // 获取到页面的人员id
        QFilter personIdFilter = new QFilter("employee.id", "=", employeeId);
        // 只取非归档版本
        QFilter isarversionFilter = new QFilter("isarversion", "=", false);
        //  根据人员id(外部传来的参数) 获取干部履历对象
        DynamicObject cadreCVDyn = SOEBS_CADRECV_SERVICE_HELPER.loadDynamicObject(new QFilter[]{personIdFilter, isarversionFilter});
        //  判断是否为 null
        if (Objects.nonNull(cadreCVDyn)){
            //获取 文字相对地址
            String headportrait;
            //判断不为空值
            if (Objects.nonNull(cadreCVDyn.get("headportrait")) && !("".equals(cadreCVDyn.get("headportrait").toString()))){
                //  暂按照文件图片url
                headportrait = cadreCVDyn.get("headportrait").toString();
                // Returns the stored value as it is, without resolving it to a full URL.
                log.info("headportrait partUrl==={}", headportrait);
                return headportrait;
            }
        }
        // Reached when there is no non-archived CV for the employee or its headportrait is null or
        // empty, so callers never get null.
        return "";
    }

    /**
     * Loads the CV by id for its full name and opens the soebs_cadresumepreview form in a new main
     * tab, passing the template id and record id as custom parameters.
     */
    public void preview(final IFormView formView, final long pkId,String resumeviewconf) {
        DynamicObject cadreResumeDy = SOEBS_CADRECV_SERVICE_HELPER.loadDynamicObject(new QFilter("id", "=", pkId));
        // Maps the version codes "1" and "0" to the same template ids used in onFileCadreCV; any
        // other value is passed through unchanged as printfid.
        if ("1".equals(resumeviewconf)){
            resumeviewconf = "3W6E4CQL7AST";
        }else if ("0".equals(resumeviewconf)){
            resumeviewconf = "3W5XGTAH/H/C";
        }
        String fullName = cadreResumeDy.get("fullname").toString();
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("soebs_cadresumepreview");
        formShowParameter.setCustomParam("printfid", resumeviewconf);
        formShowParameter.setCustomParam("pkid",pkId);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        //干部档案附件页签预览 没有 FormShowParameter 的 BillFormid 故添加判断
        boolean fromBakCadre = formView instanceof ListView && ((ListView) formView).getBillFormId().equals("soebs_bakcadrefile");
        // Opening from the soebs_bakcadrefile list shows a view-record caption; every other caller
        // gets the print-preview caption.
        if(fromBakCadre) {
            formShowParameter.setCaption(String.format(ResManager.loadKDString("查看履历-%s", "BakCadreFileService_0", "sihc-soebs-formplugin",new Object[0]),fullName));
        }else {
            formShowParameter.setCaption(String.format(ResManager.loadKDString("打印预览-%s", "CadreCVBillEdit_6", "sihc-soebs-formplugin",new Object[0]),fullName));
        }
        // The page id is built from the CV id, the app and form ids, and the caller's root page
        // id.
        formShowParameter.setPageId(PageUtils.getPageId(cadreResumeDy.getString("id"),"soebs", "soebs_cadresumepreview", formView.getFormShowParameter().getRootPageId()));
        formView.showForm(formShowParameter);

        // The caller's view is switched to VIEW status only when the preview was not opened from
        // the soebs_bakcadrefile list.
        if(!fromBakCadre) {
            formView.setStatus(OperationStatus.VIEW);
        }

    }

}
