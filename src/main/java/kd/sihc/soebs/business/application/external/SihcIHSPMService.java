/*
 * Resolves the employee record linked to a platform user, by default the user of the current
 * request, by delegating to EmployeeWrapperServiceImpl.queryEmployeeByUser.
 */
package kd.sihc.soebs.business.application.external;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.infrastructure.client.impl.EmployeeWrapperServiceImpl;

public class SihcIHSPMService {
    private static final Log log = LogFactory.getLog(SihcIHSPMService.class);

    public static DynamicObject getEmployeeModelId() {
        final long currUserId = RequestContext.get().getCurrUserId();
        return getEmployeeModelId(currUserId);
    }

    public static DynamicObject getEmployeeModelId(Long currUserId) {
        // A new wrapper service is created on each call; nothing is kept between lookups.
        EmployeeWrapperServiceImpl empService = new EmployeeWrapperServiceImpl();
        return empService.queryEmployeeByUser(currUserId);
    }
}
