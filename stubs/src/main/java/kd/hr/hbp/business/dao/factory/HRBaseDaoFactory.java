package kd.hr.hbp.business.dao.factory;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Stand-in for the platform's data-access factory: the access object of an entity is its HRBaseServiceHelper on the in-memory store. */
public class HRBaseDaoFactory {
    public static HRBaseServiceHelper getInstance(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }
}
