/*
 * Handles one exchange, secondment or appointment/removal affair for one employee against that
 * person's backup cadre file. It resolves the employee name, returns early for a part-time cadre
 * appointment or when there is no backup cadre file, and otherwise sets event source "3". A
 * training-target appointment then yields an appointment-type to-do, a company change yields an
 * other-type to-do, and anything else updates the backup cadre data. Each path that returns sets
 * the result to true.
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
 * Description: 干部管理交流借聘任免：插入后备干部信息
 */
public class BakCadreInfoCadmAppRemConsumer {
    private static final Log LOG = LogFactory.getLog(CadreInfoCadmAppRemConsumer.class);



    public static CadreMsgRes cadmAppRemConsumer(long affairsId, Map<String, Long> perInfo) {

        CadreMsgRes msgRes = new CadreMsgRes();
        LOG.info("BakCadreInfoCadmAppRemConsumer-consumer-msg:req-fourData-finished-recordId={}", affairsId);
        Long globalPersonId = perInfo.get("globalPersonId");
        // perInfo must contain employeeId; unboxing a missing value into the primitive long throws
        // NullPointerException.
        long employeeId = perInfo.get("employeeId");
        DynamicObject employee = IEmployeeWrapperService.getInstance().loadSingle("hrpi_employee", employeeId);
        String employeeName = employee.getString("name");
        LOG.info("BakCadreInfoCadmAppRemConsumer-employee-name: {}", employeeName);
        // The part-time check runs before the DTO is built, so a part-time cadre never triggers
        // the backup cadre lookup at all.
        boolean isAppParttimeCadreOrNot = BakCadreInfoConsumerHelper.isAppParttimeCadre(employeeName, affairsId);
        if (isAppParttimeCadreOrNot) {
            LOG.info("BakCadreInfoCadmAppRemConsumer-cadmAppRemConsumer-employee-name: {} is isAppParttimeCadre", employeeName);
            msgRes.setBoolenRes(true);
            return msgRes;
        }

        // Type "2" distinguishes this affair kind from the appointment consumer's "1" and the quit
        // consumer's "0".
        BakCadreInfoPreDTO bakCadrePreInfo = BakCadreInfoConsumerHelper.getBakCadrePreInfoDTO(perInfo, "2", globalPersonId);
        if ( bakCadrePreInfo.getBakCadreFile() == null) {
            LOG.info("BakCadreInfoCadmAppRemConsumer-employee-name: {} have no bakCadre", employeeName);
            msgRes.setBoolenRes(true);
            return msgRes;
        }
        bakCadrePreInfo.setEventsource("3");
        // The target check takes precedence over the company check; the company check runs only
        // when the target check is false.
        boolean isAppTargetOrNot = BakCadreInfoConsumerHelper.isAppTargetOrNot(employeeName, globalPersonId, affairsId);
        if (isAppTargetOrNot) {
            //任命至组织后备干部
            bakCadrePreInfo.setAppointinfo("1");
            bakCadrePreInfo.setQuittype(BakCadreTodoListConstants.QUITTYPE_APP);
            Map<String, Object> bakCadreTodoParam = BakCadreInfoConsumerHelper.getBakCadreTodoParam(bakCadrePreInfo);
            BakCadreInfoConsumerHelper.createBakCadreToDo(bakCadreTodoParam);
            LOG.info("BakCadreInfoCadmAppRemConsumer-employee-name: {} isAppTargetOrNot is true", employeeName);
        } else {
            // getBakCadreFile is known non-null here because the empty case returned earlier.
            Long bakCadreCompId = bakCadrePreInfo.getBakCadreFile().getLong("company.id");
            boolean isCompanyChange = BakCadreInfoConsumerHelper.isCompanyChange(employeeName, bakCadreCompId, affairsId);
            if (isCompanyChange) {
                LOG.info("BakCadreInfoCadmAppRemConsumer-employee-name: {} isAppCompanyChange is true");
                // Appointinfo "0" with OTHER_TYPE records that the person moved company without
                // reaching a training target.
                bakCadrePreInfo.setAppointinfo("0");
                bakCadrePreInfo.setQuittype(BakCadreTodoListConstants.OTHER_TYPE);
                Map<String, Object> bakCadreTodoParam = BakCadreInfoConsumerHelper.getBakCadreTodoParam(bakCadrePreInfo);
                BakCadreInfoConsumerHelper.createBakCadreToDo(bakCadreTodoParam);
                LOG.info("BakCadreInfoCadmAppRemConsumer-employee-name: {} isAppCompanyChange is true", employeeName);
            } else {
                //更新后备干部信息
                BakCadreInfoConsumerHelper.updateBakCadre(bakCadrePreInfo);
                LOG.info("BakCadreInfoCadmAppRemConsumer-employee-name: {} isAppCompanyChange is false update bakCadre end", employeeName);
            }
        }

        msgRes.setBoolenRes(true);
        LOG.info("BakCadreInfoCadmAppRemConsumer-consumer-msg end");
        return msgRes;

    }

}
