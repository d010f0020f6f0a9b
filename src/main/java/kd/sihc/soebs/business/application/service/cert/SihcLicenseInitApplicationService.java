/*
 * Charges the people who have effective cadre files against the certificate usage count of the
 * "soebs" app. licenseInit loads those person ids and stops with a warning when there are none.
 * Otherwise it resolves the app id from the metadata cache and passes the app id, the entity
 * "soebs_cadrefile" and the ids to updateUsedCertCount, then logs the response.
 */
package kd.sihc.soebs.business.application.service.cert;

import java.util.List;

import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;

public class SihcLicenseInitApplicationService {
    private static final Log LOG = LogFactory.getLog(SihcLicenseInitApplicationService.class);

    public void licenseInit() {
        LOG.info("SihcLicenseInitApplicationService init start");
        List<Long> pIds = ServiceFactory.getService(CadreFileQueryService.class).getPIdsWithEffectiveCadreFiles();
        // A null or empty list returns here, before the app lookup, so updateUsedCertCount is
        // never called without ids.
        if (CollectionUtils.isEmpty(pIds)) {
            LOG.warn("SihcLicenseInitApplicationService pIds is null");
            return;
        }
        LOG.info("SihcLicenseInitApplicationService init pIds size:{}", pIds.size());
        // The app id comes from the cached app metadata for "soebs", not from a fixed value.
        String appId = AppMetadataCache.getAppInfo("soebs").getId();
        LOG.info("SihcLicenseInitApplicationService init personIds appId:{}", appId);
        ResponseDTO<String> responseDTO = ServiceFactory.getService(SIHCCertApplicationServiceImpl.class)
                .updateUsedCertCount(appId, "soebs_cadrefile", pIds);
        LOG.info("SihcLicenseInitApplicationService updateUsedCertCount return:{}", responseDTO.toString());
        LOG.info("SihcLicenseInitApplicationService init over");
    }
}
