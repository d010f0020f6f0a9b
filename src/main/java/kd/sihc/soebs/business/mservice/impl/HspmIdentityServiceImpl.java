/*
 * Checks an identity document number by calling the platform bos IIdentityService and reducing the
 * map it returns to its isSuccess flag.
 */
package kd.sihc.soebs.business.mservice.impl;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.sihc.soebs.business.mservice.IHspmIdentityService;

/**
 * @description 身份证认证服务
 * @title: HspmIdentityServiceImpl
 */
public class HspmIdentityServiceImpl implements IHspmIdentityService {

    private static final Log LOG = LogFactory.getLog(HspmIdentityServiceImpl.class);

    @Override
    public Boolean validIdentityCardNo(Long countryId, String number, String idNumber) {
        try {
            Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper
                    .invokeBOSService("bos", "IIdentityService",
                            "validIdentityCardNo", new Object[]{countryId, number, idNumber});
            // parseBoolean gives true only for the text "true", in any letter case; any other
            // value gives false.
            return Boolean.parseBoolean(result.get("isSuccess").toString());
        } catch (Exception e) {
            LOG.error("invoke IIdentityService.validIdentityCardNo failed!", e);
            // Any failure, including a null result map or a missing isSuccess entry, is logged and
            // returned as null. Callers therefore get three outcomes, and null means "unknown",
            // not false.
            return null;
        }
    }
}
