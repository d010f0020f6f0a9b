/*
 * Handles one appointment affair for one employee against that person's backup cadre file. It
 * loads the employee name first, then stops early if isAppParttimeCadre holds or no backup cadre
 * file is found. Otherwise it tags the DTO with event source "2" and takes one of three paths: an
 * appointment-type to-do when isAppTargetOrNot holds, an other-type to-do when isCompanyChange
 * holds, or a direct update of the backup cadre data. Every return path reports true, so failures
 * surface only as exceptions.
 */
package kd.sihc.soebs.business.message.apiconsumer;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.message.apiconsumer.helper.BakCadreInfoConsumerHelper;
import kd.sihc.soebs.common.constants.bakcadre.BakCadreTodoListConstants;
import kd.sihc.soebs.common.constants.dto.request.BakCadreInfoPreDTO;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;

/**
 * Description: 干部管理任职任前：插入后备干部信息
 */
public class BakCadreInfoCadmAppConsumer {
    private static final Log LOG = LogFactory.getLog(CadreInfoCadmAppConsumer.class);


    public static CadreMsgRes cadmAppConsumer(long affairsId, Map<String, Long> perInfo) {

        CadreMsgRes msgRes = new CadreMsgRes();
        LOG.info("BakCadreInfoCadmAppConsumer-consumer-msg:affairsId={}", affairsId);
        Long globalPersonId = perInfo.get("globalPersonId");
        // perInfo must hold employeeId, because unboxing a missing value into long throws
        // NullPointerException before any work is done.
        long employeeId = perInfo.get("employeeId");
        DynamicObject employee = IEmployeeWrapperService.getInstance().loadSingle("hrpi_employee", employeeId);
        String employeeName = employee.getString("name");
        LOG.info("BakCadreInfoCadmAppConsumer-employee-name: {}", employeeName);
        //任命时是兼职干部
        boolean isAppParttimeCadreOrNot = BakCadreInfoConsumerHelper.isAppParttimeCadre(employeeName, affairsId);
        if (isAppParttimeCadreOrNot) {
            LOG.info("BakCadreInfoCadmAppConsumer-cadmAppConsumer-employee-name: {} is isAppParttimeCadre", employeeName);
            msgRes.setBoolenRes(true);
            return msgRes;
        }

        // Type "1" is passed here, where the other consumers pass "0" or "2". The DTO returned is
        // the one tagged below and handed to the to-do or update step.
        BakCadreInfoPreDTO bakCadrePreInfo = BakCadreInfoConsumerHelper.getBakCadrePreInfoDTO(perInfo, "1", globalPersonId);
        if ( bakCadrePreInfo.getBakCadreFile() == null) {
            LOG.info("BakCadreInfoCadmAppConsumer-employee-name: {} have no bakCadre", employeeName);
            msgRes.setBoolenRes(true);
            return msgRes;
        }
        bakCadrePreInfo.setEventsource("2");
        // Order matters: the target check runs first, so an appointment to a training target
        // yields an appointment-type to-do even when the company also changed.
        boolean isAppTargetOrNot = BakCadreInfoConsumerHelper.isAppTargetOrNot(employeeName, globalPersonId, affairsId);
        if (isAppTargetOrNot) {
            //任命至组织后备干部
            bakCadrePreInfo.setAppointinfo("1");
            bakCadrePreInfo.setQuittype(BakCadreTodoListConstants.QUITTYPE_APP);
            Map<String, Object> bakCadreTodoParam = BakCadreInfoConsumerHelper.getBakCadreTodoParam(bakCadrePreInfo);
            BakCadreInfoConsumerHelper.createBakCadreToDo(bakCadreTodoParam);
            LOG.info("BakCadreInfoCadmAppConsumer-employee-name: {} isAppTargetOrNot is true", employeeName);
        } else {
            // This branch is reached only when the DTO has a backup cadre file, so getBakCadreFile
            // is non-null here. Its company id is passed to isCompanyChange together with the
            // affair.
            Long bakCadreCompId = bakCadrePreInfo.getBakCadreFile().getLong("company.id");
            boolean isAppCompanyChange = BakCadreInfoConsumerHelper.isCompanyChange(employeeName, bakCadreCompId, affairsId);
            if (isAppCompanyChange) {
                LOG.info("BakCadreInfoCadmAppConsumer-employee-name: {} isAppCompanyChange is true");
                // Appointinfo "0" paired with OTHER_TYPE marks a company move that is not to a
                // training target, unlike the "1" and QUITTYPE_APP pair set in the target branch.
                bakCadrePreInfo.setAppointinfo("0");
                bakCadrePreInfo.setQuittype(BakCadreTodoListConstants.OTHER_TYPE);
                Map<String, Object> bakCadreTodoParam = BakCadreInfoConsumerHelper.getBakCadreTodoParam(bakCadrePreInfo);
                BakCadreInfoConsumerHelper.createBakCadreToDo(bakCadreTodoParam);
                LOG.info("BakCadreInfoCadmAppConsumer-employee-name: {} isAppCompanyChange is true", employeeName);

            } else {
                // No to-do is created in this branch; the existing backup cadre data is updated in
                // place.
                BakCadreInfoConsumerHelper.updateBakCadre(bakCadrePreInfo);
                LOG.info("BakCadreInfoCadmAppConsumer-employee-name: {} isAppCompanyChange is false", employeeName);
            }
        }

        msgRes.setBoolenRes(true);
        LOG.info("BakCadreInfoCadmAppConsumer-consumer-msg end");
        return msgRes;
    }

}
