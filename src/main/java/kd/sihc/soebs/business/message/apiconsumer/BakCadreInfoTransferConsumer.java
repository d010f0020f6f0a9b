/*
 * Handles transfer-in and borrowing movements for a person with a backup cadre file. It decides by
 * event source "6" or "7" and by whether the given cadre type is among the person's training
 * targets. Under "6" a to-do is always created, appointment-type for a target and other-type
 * otherwise. Under "7" a target yields an appointment-type to-do and a non-target only updates the
 * backup cadre data.
 */
package kd.sihc.soebs.business.message.apiconsumer;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.message.apiconsumer.helper.BakCadreInfoConsumerHelper;
import kd.sihc.soebs.common.constants.bakcadre.BakCadreTodoListConstants;
import kd.sihc.soebs.common.constants.dto.request.BakCadreInfoPreDTO;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;

/**
 * Description: 根据调入、借用类型的异动处理后备干部信息
 */
public class BakCadreInfoTransferConsumer {
    private static final Log LOG = LogFactory.getLog(BakCadreInfoQuitConsumer.class);

    public static CadreMsgRes transferInComConsumer(String eventSource, Map<String, Long> perInfo, Long cadretype) {
        CadreMsgRes bakCadreRes = new CadreMsgRes();
        LOG.info("BakCadreInfoTransferConsumer-consumer-msg start");
        // Unlike the other consumers, this builds the DTO through getBakCadrePreInfoDTOApi and
        // reads the employee name and global person id from it, so no separate employee lookup is
        // made here.
        BakCadreInfoPreDTO bakCadrePreInfo = BakCadreInfoConsumerHelper.getBakCadrePreInfoDTOApi(perInfo);
        LOG.info("BakCadreInfoTransferConsumer-employeeName-name: {}", bakCadrePreInfo.getEmployeeName());
        if ( bakCadrePreInfo.getBakCadreFile() == null) {
            LOG.info("BakCadreInfoTransferConsumer-employeeName-name: {} have no bakCadre",bakCadrePreInfo.getEmployeeName());
            bakCadreRes.setBoolenRes(true);
            return bakCadreRes;
        }
        bakCadrePreInfo.setEventsource(eventSource);
        // Target ids are fetched only after the empty check, so a person without a backup cadre
        // file never triggers this query.
        List<Long> trainTargetIds = BakCadreInfoConsumerHelper.queryBakCadreTrainTargetIds(bakCadrePreInfo.getGlobalPersonId());
        LOG.info("BakCadreInfoTransferConsumer-employeeName-name: {};trainTargetIds is: {};cadretype is: {}",
                bakCadrePreInfo.getEmployeeName(), trainTargetIds, cadretype);

        // eventSource must be non-null. Any value other than "6" or "7" skips both branches and
        // still returns true.
        if (eventSource.equals("6")) {
            //当为调入时，若干部类型为其培养目标，则按任命生成待办，否则按其他类型生成待办
            if (trainTargetIds.contains(cadretype)) {
                bakCadrePreInfo.setAppointinfo("1");
                bakCadrePreInfo.setQuittype(BakCadreTodoListConstants.QUITTYPE_APP);
            } else {
                bakCadrePreInfo.setAppointinfo("0");
                bakCadrePreInfo.setQuittype(BakCadreTodoListConstants.OTHER_TYPE);
            }
            Map<String, Object> bakCadreTodoParam = BakCadreInfoConsumerHelper.getBakCadreTodoParam(bakCadrePreInfo);
            BakCadreInfoConsumerHelper.createBakCadreToDo(bakCadreTodoParam);

        } else if (eventSource.equals("7")) {
            //若干部类型为其培养目标，则按任命生成待办，否则更新后备干部信息
            if (trainTargetIds.contains(cadretype)) {
                bakCadrePreInfo.setAppointinfo("1");
                bakCadrePreInfo.setQuittype(BakCadreTodoListConstants.QUITTYPE_APP);
                Map<String, Object> bakCadreTodoParam = BakCadreInfoConsumerHelper.getBakCadreTodoParam(bakCadrePreInfo);
                BakCadreInfoConsumerHelper.createBakCadreToDo(bakCadreTodoParam);

            } else {
                BakCadreInfoConsumerHelper.updateBakCadre(bakCadrePreInfo);
            }

        }
        bakCadreRes.setBoolenRes(true);
        LOG.info("BakCadreInfoTransferConsumer-consumer-msg end");
        return bakCadreRes;
    }
}
