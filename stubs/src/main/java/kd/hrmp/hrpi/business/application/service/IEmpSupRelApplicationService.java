package kd.hrmp.hrpi.business.application.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.RemoteServices;

/**
 * Stand-in for the person app's (hrpi) in-process superior-relation service: each call goes to
 * the replacement registered in RemoteServices under hrpi/IEmpSupRelApplicationService/method.
 */
public interface IEmpSupRelApplicationService {
    /** The main department heads of the orgs, as of the date. */
    List<Map<String, Object>> queryMainChargeInfoByOrg(List<Long> adminOrgIds, Date date);

    @SuppressWarnings("unchecked")
    static IEmpSupRelApplicationService getInstance() {
        return (adminOrgIds, date) -> (List<Map<String, Object>>) RemoteServices.invoke("hrpi",
                "IEmpSupRelApplicationService", "queryMainChargeInfoByOrg", adminOrgIds, date);
    }
}
