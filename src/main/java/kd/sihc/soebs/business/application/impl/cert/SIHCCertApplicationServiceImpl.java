/*
 * Adapts the cert domain service to the application interface. The three check-or-use calls pass
 * their arguments straight through and convert the domain's result map with toCertResDTO; release
 * returns nothing. All calls share one domain service instance held in a static field.
 */
package kd.sihc.soebs.business.application.impl.cert;

import java.util.List;
import java.util.Map;

import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.domain.cert.ISIHCCertDomainService;
import kd.sihc.soebs.business.domain.cert.impl.SIHCCertDomainServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.enums.cert.HRCertPromptInfoTypeEnum;

/**
 * 授权点应用服务：将领域服务的校验结果转为 CertResDTO，提示类型为禁止时校验不通过
 */
public class SIHCCertApplicationServiceImpl implements ISIHCCertApplicationService {

    /**
     * Fetched once, when the class loads, and reused by every call.
     */
    private static final ISIHCCertDomainService CERT_DOMAIN_SERVICE = ServiceFactory.getService(SIHCCertDomainServiceImpl.class);

    @Override
    public CertResDTO<String> verifyCertCount(String bizAppID, String bizObjID, List<Long> pIdList) {
        return toCertResDTO(CERT_DOMAIN_SERVICE.verifyCertCount(bizAppID, bizObjID, pIdList));
    }

    @Override
    public CertResDTO<String> verifyCertByPid(String bizAppID, String bizObjID, List<Long> pIdList, String operateName) {
        return toCertResDTO(CERT_DOMAIN_SERVICE.verifyCertByPid(bizAppID, bizObjID, pIdList, operateName));
    }

    @Override
    public CertResDTO<String> updateUsedCertCount(String bizAppID, String bizObjID, List<Long> pIdList) {
        return toCertResDTO(CERT_DOMAIN_SERVICE.updateUsedCertCount(bizAppID, bizObjID, pIdList));
    }

    @Override
    public void releaseCertByPid(String bizAppID, String bizObjID, List<Long> pIdList) {
        CERT_DOMAIN_SERVICE.releaseCertByPid(bizAppID, bizObjID, pIdList);
    }

    /**
     * 结果数据为提示类型 infoType，校验失败的人员取自 notValidatePid
     */
    @SuppressWarnings("unchecked")
    private static CertResDTO<String> toCertResDTO(Map<String, ?> resultMap) {
        // The result map must hold a String under infoType, or the cast throws ClassCastException.
        String infoType = (String) resultMap.get("infoType");
        CertResDTO<String> certResDTO = new CertResDTO<>();
        // Success is false only when infoType equals the FORBIDDEN name; any other type, including
        // a missing one (null), counts as passed.
        certResDTO.setSuccess(!HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(infoType));
        certResDTO.setMessage((String) resultMap.get("message"));
        certResDTO.setResult(infoType);
        // Unchecked cast: a notValidatePid value that is not a list of Long fails only later, when
        // a caller reads its elements.
        certResDTO.setPidList((List<Long>) resultMap.get("notValidatePid"));
        return certResDTO;
    }
}
