/*
 * Runs a certificate verification before an operation on appointment forms and decides whether the
 * operation may continue. The row-based overload turns each row's employee reference into a global
 * person id and hands off to the id-list overload. That overload keeps only people with a current
 * cadre file whose business status is "1". It sends those ids to the certificate service, and
 * handleCertResult turns the response into a prompt form and an outcome. The result is false only
 * when the service reports failure; every other path returns true.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.util.CertPromptUtil;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.enums.cert.HRCertPromptInfoTypeEnum;

import org.apache.commons.collections4.CollectionUtils;

/** 任免表管理--查证操作扩展--Helper */
public class AppEdiFormCheckLicenseHelper {
    private static final Log LOG = LogFactory.getLog(AppEdiFormCheckLicenseHelper.class);

    /**
     * Loads the employee record named by each row, reads its global person id, and hands the list
     * to the id-based overload, whose outcome it returns.
     */
    public static boolean doCheckLicense(
            IFormView formView, DynamicObject[] dynamicObjects, String opName) {
        DynamicObject[] employeeDOArr =
                HRBaseServiceHelper.create("hrpi_employee")
                        .loadDynamicObjectArray(
                                Arrays.stream(dynamicObjects)
                                        .map(dy -> dy.getLong("employee.id"))
                                        .toArray());
        return doCheckLicense(
                formView,
                Arrays.stream(employeeDOArr)
                        .map(dy -> dy.getLong("globalperson.id"))
                        .collect(Collectors.toList()),
                opName);
    }

    /**
     * Returns true when nobody needs checking, when verification passes, or when it passes with
     * only a notice. Returns false when verification fails, after showing the failure prompt on
     * formView.
     */
    public static boolean doCheckLicense(
            IFormView formView, List<Long> pidList, String opName) {
        // 只针对本人档案是在职状态的人进查证
        DynamicObject[] dynamicObjects =
                HRBaseServiceHelper.create("soebs_cadrefile")
                        .queryOriginalArray(
                                "employee.globalperson.id,employee",
                                new QFilter[]{
                                        new QFilter("employee.globalperson.id", "in", pidList.toArray()),
                                        new QFilter("businessstatus", "=", "1"),
                                        new QFilter("iscurrentversion", "=", "1")});
        // No matching cadre file means there is no one to verify, so the operation is allowed
        // without calling the certificate service.
        if (dynamicObjects.length == 0) {
            return true;
        }
        // Replaces the caller's ids with those read from the matched cadre files, so ids without a
        // current file whose business status is "1" are left out of the verification.
        pidList =
                Arrays.stream(dynamicObjects)
                        .map(dy -> dy.getLong("employee.globalperson.id"))
                        .collect(Collectors.toList());
        // 证验校验
        if (CollectionUtils.isNotEmpty(pidList)) {
            ISIHCCertApplicationService CERT_SERVICE =
                    ServiceFactory.getService(SIHCCertApplicationServiceImpl.class);
            // Sends the fixed identifier string, the appointment form key and the narrowed ids to
            // the service, together with the operation name.
            CertResDTO<String> certResDTO =
                    CERT_SERVICE.verifyCertByPid(
                            "358CTM781OMD", "soebs_appediform", pidList, opName);
            // 处理校验返回结果
            Boolean certCheckResult =
                    handleCertResult(certResDTO, dynamicObjects, formView, opName);
            // A null result means no prompt was needed, and the method falls through to allow the
            // operation.
            if (certCheckResult != null) {
                return certCheckResult;
            }
        }
        return true;
    }

    /**
     * 处理校验返回的结果信息
     *
     * @param certResDTO CertResDTO<String> 验证返回结果对象
     * @return 前端使用的结果对象 Boolean
     */
    private static Boolean handleCertResult(
            CertResDTO<String> certResDTO,
            DynamicObject[] dynamicObjects,
            IFormView formView,
            String opName) {
        // Failure case: maps each global person id to its employee id so the prompt can point at
        // employees. If two files share a person, the first mapping is kept. The verify prompt is
        // shown and false blocks the operation.
        if (certResDTO != null && !certResDTO.getSuccess()) {
            Map<Long, Long> globalPersonId2EmployeeId =
                    Arrays.stream(dynamicObjects)
                            .collect(
                                    Collectors.toMap(
                                            dy -> dy.getLong("employee.globalperson.id"),
                                            dy -> dy.getLong("employee"),
                                            (v1, v2) -> v1));
            FormShowParameter showParameter =
                    CertPromptUtil.getCertVerifyFSParameterWithRes(
                            certResDTO, opName, globalPersonId2EmployeeId);
            formView.showForm(showParameter);
            return false;
        } else if (certResDTO != null
                && certResDTO.getSuccess()
                && !HRCertPromptInfoTypeEnum.NORMAL.getName().equals(certResDTO.getResult())) {
            // The service succeeded but returned something other than the NORMAL name, so a count
            // prompt built from that string is shown. The operation still goes ahead.
            FormShowParameter showParameter =
                    CertPromptUtil.getCertCountFormShowParameter((String) certResDTO.getResult());
            formView.showForm(showParameter);
            return true;
        }
        // Reached when the response is null or its result equals NORMAL; the caller treats null as
        // success.
        return null;
    }
}
