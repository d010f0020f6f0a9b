/*
 * Schedule task entry point whose execute body is empty, so running it reads nothing from the
 * context or parameter map and changes no data.
 */
package kd.sihc.soebs.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;

public class PermUpdateInsensibleTask extends AbstractTask {
    private static final Log LOG = LogFactory.getLog(LicenseInitTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
    }


}
