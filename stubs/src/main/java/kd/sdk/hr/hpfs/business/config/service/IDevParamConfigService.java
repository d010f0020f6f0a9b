package kd.sdk.hr.hpfs.business.config.service;

import kd.bos.servicehelper.RemoteServices;

/**
 * Stand-in for the HR foundation app's (hpfs) development-parameter service: each call goes to
 * the replacement registered in RemoteServices under hpfs/IDevParamConfigService/method.
 */
public interface IDevParamConfigService {
    String queryBusinessValueByBusinessKey(String businessKey);

    static IDevParamConfigService getInstance() {
        return businessKey -> (String) RemoteServices.invoke("hpfs", "IDevParamConfigService",
                "queryBusinessValueByBusinessKey", businessKey);
    }
}
