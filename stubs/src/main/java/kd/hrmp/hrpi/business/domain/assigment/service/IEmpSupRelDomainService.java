package kd.hrmp.hrpi.business.domain.assigment.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.RemoteServices;

/**
 * Stand-in for the person app's (hrpi) in-process superior-relation domain service: each call
 * goes to the replacement registered in RemoteServices under hrpi/IEmpSupRelDomainService/method.
 */
public interface IEmpSupRelDomainService {
    /** The direct superiors of each position relation, by relation id, as of the date. */
    Map<Long, List<Map<String, Object>>> queryDirectSuperiorByEmpPosOrgRelId(List<Long> empPosOrgRelIds, Date date);

    @SuppressWarnings("unchecked")
    static IEmpSupRelDomainService getInstance() {
        return (empPosOrgRelIds, date) -> (Map<Long, List<Map<String, Object>>>) RemoteServices.invoke("hrpi",
                "IEmpSupRelDomainService", "queryDirectSuperiorByEmpPosOrgRelId", empPosOrgRelIds, date);
    }
}
