/*
 * Handles a dismissal message for one person. Every pending to-do of the person is invalidated. If
 * the person has an effective cadre file, a dismissal to-do is then created from that file. The
 * result is always success unless a helper throws.
 */
package kd.sihc.soebs.business.message.apiconsumer;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.common.constants.dto.request.CadreInfoPreDTO;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;

/**
 * 免职消息监听处理：作废待办数据，有生效档案则创建免职待办
 */
public class CadreInfoQuitConsumer{
    private static final Log LOG = LogFactory.getLog( CadreInfoQuitConsumer.class );

    /**
     * 免职消息：
     * 先将待办数据作废，有生效的干部档案则再生成免职待办
     * @param perInfo
     * @return
     */
    public static CadreMsgRes quitConsumer( Map<String, Long> perInfo ){
        CadreMsgRes msgRes = new CadreMsgRes();
        CadreInfoPreDTO cadrePreInfo = CadreInfoConsumerHelper.getCadrePreInfoDTO( perInfo );
        LOG.info( "CadreInfoQuitConsumer-getCadrePreInfoDTO employeeId:{};assignmentId:{},employeeName:{}",cadrePreInfo.getEmployeeId(),cadrePreInfo.getAssignmentId(),cadrePreInfo.getEmployeenName() );
        //查询干部档案
        DynamicObject cadreFile = CadreInfoConsumerHelper.getCadreByPersonGlobalPersonId( cadrePreInfo.getGlobalPersonId() );
        boolean isHaveCadreFileEffect = CadreInfoConsumerHelper.isHaveCadreFileInEffect(cadreFile);
        //只要是免职消息。将待办作废
        CadreInfoConsumerHelper.invalidCadreToDo( cadrePreInfo.getGlobalPersonId());
        if ( isHaveCadreFileEffect ){
            LOG.info("CadreInfoQuitConsumer-quitConsumer-isCadreOrNot is false and isHaveCadreFileEffect is true");
            CadreInfoConsumerHelper.invalidCadreToDo( cadrePreInfo.getGlobalPersonId());
            // The to-do is built from the cadre file rather than from the message data.
            Map<String , Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile( cadreFile );
            //存在生效档案，新增档案免职的待办
            cadreTodoParam.put( "eventsource" , "5" );
            //免职待办
            cadreTodoParam.put("todotype", "3" );
            //免职将待办中档案的管理组织改为该档案自身的管理组织
            Long manageOrgCadreFile = cadreFile.getDynamicObject("manageorg").getLong("id");
            cadreTodoParam.put("manageorg", manageOrgCadreFile );
            //有效档案，生成免职待办
            CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
        }
        LOG.info("CadreInfoQuitConsumer-quitConsumer-cadreTodo end");
        // Reported as success even when no effective file exists and only the invalidation took
        // place.
        msgRes.setBoolenRes(true);
        return msgRes;
    }
}
