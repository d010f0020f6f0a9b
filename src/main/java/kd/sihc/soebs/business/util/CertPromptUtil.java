/*
 * Builds the modal popups shown when a licence check fails or reaches a count limit.
 * getCertVerifyFSParameterWithRes picks the popup type from a check result. A result with no
 * person ids goes to getCertCountFormShowParameter, which chooses a form by notice type. A result
 * with ids goes to getCertVerifyFormShowParameter, which passes the texts from
 * getCertPromptMessage to the form as custom parameters. That message looks up employee names and
 * employee numbers and wraps them in HTML paragraphs.
 */
package kd.sihc.soebs.business.util;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.sihc.soebs.business.application.external.SihcIHRPIPersonService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.enums.cert.HRCertPromptInfoTypeEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 显示、处理 异常提示
 */
public class CertPromptUtil {
    private static final Log LOG = LogFactory.getLog(CertPromptUtil.class);
    private static final SihcIHRPIPersonService SIHCI_HRPIPERSON_SERVICE = new SihcIHRPIPersonService();

    /**
     * 获取预警、超发弹窗的参数
     * @param noticeType
     * @return
     */
    public static FormShowParameter getCertCountFormShowParameter(String noticeType) {
        FormShowParameter licCheckLogShowParam = new FormShowParameter();
        // Each notice type maps to its own form id. Any other value, including null, leaves the
        // form id unset, but the hidden title and modal style below are still applied.
        if (HRCertPromptInfoTypeEnum.WARNING.getName().equals(noticeType)) {
            licCheckLogShowParam.setFormId("hbss_licover90");
        } else if (HRCertPromptInfoTypeEnum.EXCEED.getName().equals(noticeType)) {
            licCheckLogShowParam.setFormId("hbss_licover100");
        } else if (HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(noticeType)) {
            licCheckLogShowParam.setFormId("hbss_licover110");
        }
        licCheckLogShowParam.setShowTitle(Boolean.FALSE);
        licCheckLogShowParam.getOpenStyle().setShowType(ShowType.Modal);
        return licCheckLogShowParam;
    }

    /**
     * 获取校验失败，或有异常的人员列表弹窗的参数
     * @param pidList
     * @return
     */
    public static FormShowParameter getCertVerifyFormShowParameter(List<Long> pidList, String operateName, Map<Long,Long> employeeIdPidMap) {
        // The person-list popup form is set up before the pid check, so an empty pid list still
        // returns a usable popup with no custom message parameters.
        FormShowParameter licCheckLogShowParam = new FormShowParameter();
        licCheckLogShowParam.setFormId("soebs_licnotice");
        licCheckLogShowParam.setShowTitle(Boolean.FALSE);
        licCheckLogShowParam.getOpenStyle().setShowType(ShowType.Modal);
        if (CollectionUtils.isEmpty(pidList)) {
            return licCheckLogShowParam;
        }
        // A null pair means no employees could be resolved; the popup then opens without the
        // certMsgTop and certMsgPersons parameters.
        Pair<String, String> certPromptMessage = getCertPromptMessage(pidList, operateName, employeeIdPidMap);
        if (certPromptMessage != null) {
            licCheckLogShowParam.setCustomParam("certMsgTop", certPromptMessage.getLeft());
            licCheckLogShowParam.setCustomParam("certMsgPersons", certPromptMessage.getRight());
        }
        return licCheckLogShowParam;
    }

    /**
     * 根据资源key值处理，获取弹窗参数
     * @param certResDTO 资源Key的校验结果
     * @return
     */
    public static FormShowParameter getCertVerifyFSParameterWithRes(CertResDTO<String> certResDTO, String operateName, Map<Long,Long> employeeIdPidMap) {
        // Returns null, not an empty parameter, so callers must check before showing anything.
        if (null == certResDTO) {
            return null;
        }
        // No affected persons means the result string is a count-type notice (warning, exceed or
        // forbidden) rather than a per-person failure.
        if (CollectionUtils.isEmpty(certResDTO.getPidList())) {
            return getCertCountFormShowParameter(certResDTO.getResult());
        }
        return getCertVerifyFormShowParameter(certResDTO.getPidList(), operateName, employeeIdPidMap);
    }

    /**
     * 获取校验失败、或有异常的说明信息
     * @param pIds 校验失败、或有异常的pId
     * @return
     */
    public static Pair<String, String> getCertPromptMessage(List<Long> pIds, String operateName, Map<Long, Long> employeeIdPidMap) {
        LOG.info("getCertPromptMessage pIds:{}", pIds);
        StringBuilder errorMsg = new StringBuilder();
        // The operation name is passed to String.format, so it only appears if the localized text
        // contains a format placeholder.
        String errorStr = String.format(ResManager.loadKDString("许可校验异常", "CertPromptUtil_1",
                "sihc-soebs-business", new Object[0]), operateName);
        if (CollectionUtils.isEmpty(pIds) || CollectionUtils.isEmpty(employeeIdPidMap)) {
            return null;
        }
        // Each pid is looked up as a key in the map, and the value found is used as the employee
        // id passed to the query.
        List<Long> employeeIds = pIds.stream().map(employeeIdPidMap::get).collect(Collectors.toList());
        // Only name and empnumber are loaded, which is all the message and getPersonNames read.
        DynamicObject[] employeesByIds = IEmployeeWrapperService.getInstance().queryEmployeesByIds(employeeIds, "name,empnumber");
        if (HRArrayUtils.isEmpty(employeesByIds)) {
            return null;
        }
        // The case is chosen by how many employees the query returns, not by how many pids came
        // in. With one employee, the name, the highlighted error text and the operation-specific
        // text all go in the left value, and the right value is an empty string.
        if (employeesByIds.length == 1) {
            String errorOpStr = String.format(ResManager.loadKDString("，无法“%s”，请联系系统管理员确认许可信息。", "CertPromptUtil_2", "sihc-soebs-business", new Object[0]), operateName);
            errorMsg.append("<p>").append(employeesByIds[0].getString("name")).append(
                    "<font color=\"#FF5F1F\">").append(errorStr).append("</font>").append(errorOpStr).append("</p>");
            return Pair.of(errorMsg.toString(), "");
        }
        // With several employees the left value holds only a generic highlighted message, and the
        // joined names go in the right value inside their own paragraph.
        String personNames = getPersonNames(employeesByIds);
        String errorMulStr = ResManager.loadKDString("，无法计算，请联系系统管理员确认许可信息：",
                "CertPromptUtil_3", "sihc-soebs-business", new Object[0]);
        errorMsg.append("<p>").append("<font color=\"#FF5F1F\">").append(errorStr).append("</font>").append(errorMulStr).append("</p>");
        personNames = "<p>" + personNames + "</p>";
        return Pair.of(errorMsg.toString(), personNames);
    }

    /**
     * 获取姓名的说明，同名时，附加工号
     * @param employeesByIds
     * @return
     */
    public static String getPersonNames(DynamicObject[] employeesByIds) {
        // 按姓名分组
        Map<String, List<DynamicObject>> groupedByName = Arrays.stream(employeesByIds).collect(Collectors.groupingBy(obj -> obj.getString("name")));

        // 遍历每一组，检查组内是否有重复数据
        List<String> result = groupedByName.entrySet().stream().map(entry -> {
            // Groups come from a hash-based grouping, so their order in the output is not fixed.
            // For names Li(01), Wang(02), Li(03), the result holds "Wang" once and "Li（01）、Li（03）"
            // as one piece, joined with "、" in either order.
            List<DynamicObject> objsWithSameName = entry.getValue();
            if (objsWithSameName.size() == 1) {
                // 组内无重复数据，使用简单的拼接方式
                return entry.getKey();
            } else {
                // 组内有重复数据，使用特定的拼接方式
                return objsWithSameName.stream().map(obj -> String.format(ResManager.loadKDString("%1$s（%2$s）",
                        "CertPromptUtil_0", "sihc-soebs-business", new Object[0]), obj.getString("name"), obj.getString("empnumber"))).map(String::valueOf)
                    .collect(Collectors.joining("、"));
            }
        }).collect(Collectors.toList());

        // 将结果拼接成最终的字符串
        return String.join("、", result);
    }

}
