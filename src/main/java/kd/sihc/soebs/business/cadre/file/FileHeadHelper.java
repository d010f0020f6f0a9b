/*
 * Builds the header data for a cadre file by putting two lists into one FileRelationModel: the
 * direct superiors of one position-org relation and the main charge persons of one administrative
 * org. The relation record is loaded first so that its start date can serve as the query date for
 * superiors.
 */
package kd.sihc.soebs.business.cadre.file;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.application.service.IEmpSupRelApplicationService;
import kd.hrmp.hrpi.business.domain.assigment.service.IEmpSupRelDomainService;
import kd.sdk.hr.hspm.common.model.FileRelationModel;

/**
 * 档案获取抬头帮助类
 **/

public class FileHeadHelper {

    private static final Log LOGGER = LogFactory.getLog(FileHeadHelper.class);

    /**
     * 获取抬头信息
     *
     * @param adminOrgId  所属行政组织
     * @param empPosRelId 任职经历信息
     * @return 抬头信息
     */
    public static FileRelationModel getFileRelationInfo(long adminOrgId, long empPosRelId) {
        FileRelationModel fileRelationModel = new FileRelationModel();
        // 获取上级信息
        List<Long> empPosRelList = new ArrayList<>();
        // This record is read only for its start date; if no record exists for the id, the
        // superior query uses the current date instead.
        DynamicObject empposorgrel = HRBaseServiceHelper.create("hrpi_empposorgrel").loadSingle(empPosRelId);

        empPosRelList.add(empPosRelId);
        // The domain service takes a list of ids and returns a map keyed by id, so the single id
        // is wrapped and its entry is read back below.
        Map<Long, List<Map<String, Object>>> superior = IEmpSupRelDomainService.getInstance()
                .queryDirectSuperiorByEmpPosOrgRelId(empPosRelList, empposorgrel == null ? new Date() : empposorgrel.getDate("startdate"));
        LOGGER.info("getFileRelationInfo->empPosRelList:{},superior:{}", empPosRelList, superior);
        fileRelationModel.setSuperList(superior.get(empPosRelId));

        // 获取部门负责人信息
        List<Map<String, Object>> resultList = IEmpSupRelApplicationService.getInstance().queryMainChargeInfoByOrg(Collections.singletonList(adminOrgId), new Date());
        LOGGER.info("getFileRelationInfo->adminOrgId:{},resultList:{}", adminOrgId, resultList);
        fileRelationModel.setDepChargeInfoList(resultList);

        return fileRelationModel;
    }


}
