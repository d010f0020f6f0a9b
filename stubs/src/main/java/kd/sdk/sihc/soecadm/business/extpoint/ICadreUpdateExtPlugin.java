package kd.sdk.sihc.soecadm.business.extpoint;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for the cadre app's extension point that updates an employee's latest cadre post. */
public interface ICadreUpdateExtPlugin {
    Boolean beforeUpdateEmployeeLatestCadre(Long employeeId, Long globalPersonId);

    DynamicObject beforeUpdateCalculateEmployeeLatestCadre(Long employeeId);
}
