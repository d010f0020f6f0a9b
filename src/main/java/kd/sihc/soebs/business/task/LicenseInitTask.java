/*
 * Scheduled task that ignores its context and parameters and simply runs the license
 * initialization of the shared application service obtained from ServiceFactory.
 */
package kd.sihc.soebs.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.sihc.soebs.business.application.service.cert.SihcLicenseInitApplicationService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 许可初始化调度：按有效干部档案的人员重算已占用的许可数
 */
public class LicenseInitTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        ServiceFactory.getService(SihcLicenseInitApplicationService.class).licenseInit();
    }
}
