/*
 * Adds ids to person info maps before passing appoint and remove events on to
 * CadreFileApplicationService and BakCadreApplicationService. For cadre events that change cadre
 * info, it puts the employee id of the highest cadre record for the global person into the map.
 * For BakCadre events it puts the id of the employee's primary assignment into the map. The maps
 * are changed in place, so the caller's map holds the added keys after the call.
 */
package kd.sihc.soebs.business.application.service.coordinate;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreApplicationService;
import kd.sihc.soebs.business.application.service.cadre.CadreFileApplicationService;
import kd.sihc.soebs.business.infrastructure.client.IAssignmentWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpCadreWrapperService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;

public class InnerCoordinateApplicationService {
    private static final Log LOG = LogFactory.getLog(InnerCoordinateApplicationService.class);

    public CadreMsgRes cadmAppRemCadreConsumerApi(Long affairsId, String eventSource, boolean isChangeCadreInfo, Map<String, Long> perInfo){
        LOG.info("cadmAppRemCadreConsumerApi eventSource is :{} isChangeCadreInfo:{} perInfo:{}", eventSource, isChangeCadreInfo,perInfo);
        // The lookup runs only when cadre info changes and the map has entries. Otherwise the map
        // is passed on unchanged, and if no cadre record is found, any existing employeeId stays.
        if(isChangeCadreInfo && !HRMapUtils.isEmpty(perInfo)){
            DynamicObject highestCadreWithPersonId = IEmpCadreWrapperService.getInstance().getHighestCadreWithPersonId(perInfo.get("globalPersonId"));
            if(!HRObjectUtils.isEmpty(highestCadreWithPersonId)){
                perInfo.put("employeeId",highestCadreWithPersonId.getLong("employee.id"));
            }
        }
        return ServiceFactory.getService(CadreFileApplicationService.class).cadmAppRemCadreConsumerApi(affairsId,eventSource,isChangeCadreInfo,perInfo);
    }



    public CadreMsgRes cadmAppRemBakCadreConsumerApi(Long affairsId, String eventSource, Map<String, Long> perInfo,Long cadreType) {
        // A null or empty map returns null without calling the delegate, so callers must handle a
        // null result.
        if (HRMapUtils.isEmpty(perInfo)){
            LOG.info("cadmAppRemBakCadreConsumerApi perInfo is null");
            return null;
        }
        // The primary assignment is looked up whatever its status, reading only its id; when none
        // is found, assignmentId is left as it was.
        DynamicObject assignmentByEmployeeId = IAssignmentWrapperService.getInstance().queryPrimaryAssignmentByEmployeeIdWithoutStatus(perInfo.get("employeeId"), "id");
        if (!HRObjectUtils.isEmpty(assignmentByEmployeeId)) {
            perInfo.put("assignmentId", assignmentByEmployeeId.getLong("id"));
        }
        LOG.info("cadmAppRemBakCadreConsumerApi eventSource is :{} perInfo:{}",eventSource,perInfo);
        return  ServiceFactory.getService(BakCadreApplicationService.class).cadmAppRemBakCadreConsumerApi(affairsId,eventSource,perInfo,cadreType);
    }

}
