/*
 * Queries position data from IPositionService in the hrmp cloud's hbpm app through
 * DispatchServiceHelper.invokeBizService. Two methods return the remote reply as is.
 * queryStandardPositionByOrg unpacks its reply into a flat list of standard position ids.
 */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.sihc.soebs.business.infrastructure.client.IPositionWrapperService;

public class PositionWrapperServiceImpl extends BaseWrapperServiceImpl implements IPositionWrapperService {

    private static final Log LOG = LogFactory.getLog(PositionWrapperServiceImpl.class);

    @Override
    public HrApiResponse<List<DynamicObject>> queryPosition(Long positionId, String selectFields) {
        // The single id is wrapped in a one-element list because the remote method takes a list.
        return (HrApiResponse<List<DynamicObject>>)DispatchServiceHelper.invokeBizService("hrmp", "hbpm",
                "IPositionService", "queryPosition", new Object[]{Collections.singletonList(positionId), selectFields});
    }

    @Override
    public Map<String, Object> queryPositionHis(List<Long> positionIdList, Date date) {
        return (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp", "hbpm",
                "IPositionService", "queryPositionHis", new Object[]{positionIdList, date});
    }

    @Override
    public List<Long> queryStandardPositionByOrg(List<Long> orgIds) {
        // Only the id field is requested, which is all the id extraction below reads.
        HrApiResponse<List<Map<String, Object>>> result =(HrApiResponse<List<Map<String, Object>>>)DispatchServiceHelper.invokeBizService("hrmp", "hbpm",
                "IPositionService", "queryStandardPositionByOrg", new Object[]{orgIds, "id", false});
        // Each map in the reply data must carry a standardPositions value that is an ArrayList of
        // DynamicObject; any other runtime type throws ClassCastException.
        List<ArrayList<DynamicObject>> standardPositions = result.getData()
                .stream().map(item -> (ArrayList<DynamicObject>)item.get("standardPositions")).collect(Collectors.toList());
        // Lists are flattened in order and each object's id is read, so maps holding ids [1,2] and
        // [3] give [1,2,3]; duplicates are kept.
        return standardPositions.stream()
                .flatMap(Collection::stream)
                .map(item -> item.getLong("id"))
                .collect(Collectors.toList());
    }
}
