/*
 * Handles an employee's departure against the backup cadre file. It builds the DTO with type "0"
 * and, if a backup cadre file exists, always creates a to-do of QUITTYPE_QUIT type with event
 * source "5". There are no target or company checks here. When no file is found it returns true
 * without doing anything.
 */
package kd.sihc.soebs.business.message.apiconsumer;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.infrastructure.client.impl.EmployeeWrapperServiceImpl;
import kd.sihc.soebs.business.message.apiconsumer.helper.BakCadreInfoConsumerHelper;
import kd.sihc.soebs.common.constants.bakcadre.BakCadreTodoListConstants;
import kd.sihc.soebs.common.constants.dto.request.BakCadreInfoPreDTO;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;

/**
 * Description:离职时，插入后备干部信息
 */
public class BakCadreInfoQuitConsumer {
    private static final Log LOG = LogFactory.getLog(BakCadreInfoQuitConsumer.class);

    public static CadreMsgRes quitConsumer(Map<String, Long> perInfo) {
        CadreMsgRes msgRes = new CadreMsgRes();
        Long globalPersonId = perInfo.get("globalPersonId");
		Long employeeId = perInfo.get("employeeId");
		EmployeeWrapperServiceImpl empService = new EmployeeWrapperServiceImpl();
		LOG.info("BakCadreInfoQuitConsumer-quitConsumer employeeId:{};globalPersonId:{}",employeeId,globalPersonId);
		// employeeId may be absent; the name then stays null and is used only in log lines, so the
		// rest of the flow is unaffected.
		DynamicObject employeeDO = employeeId == null ? null : empService.queryEmployeeById(employeeId);
		String employeeName = employeeDO == null ? null : employeeDO.getString("name");
        LOG.info("BakCadreInfoQuitConsumer-employeeName-name: {}", employeeName);
        BakCadreInfoPreDTO bakCadrePreInfo = BakCadreInfoConsumerHelper.getBakCadrePreInfoDTO(perInfo, "0", globalPersonId);
        if ( bakCadrePreInfo.getBakCadreFile() == null) {
            LOG.info("BakCadreInfoQuitConsumer-employeeName-name: {} have no bakCadre", employeeName);
            msgRes.setBoolenRes(true);
            return msgRes;
        }

        // All three tags are fixed for a departure: appointinfo "0", event source "5" and quit
        // type QUITTYPE_QUIT.
        bakCadrePreInfo.setAppointinfo("0");
        bakCadrePreInfo.setEventsource("5");
        bakCadrePreInfo.setQuittype(BakCadreTodoListConstants.QUITTYPE_QUIT);
        Map<String, Object> bakCadreTodoParam = BakCadreInfoConsumerHelper.getBakCadreTodoParam(bakCadrePreInfo);
        BakCadreInfoConsumerHelper.createBakCadreToDo(bakCadreTodoParam);
        msgRes.setBoolenRes(true);
        LOG.info("BakCadreInfoQuitConsumer-consumer-msg end");
        return msgRes;
    }

}
