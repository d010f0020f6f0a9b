package kd.sihc.soebs.business.mservice;

import kd.sihc.soebs.business.mservice.impl.HspmIdentityServiceImpl;

/**
 * @description 身份证认证服务
 * @title: IHspmIdentityService
 */
public interface IHspmIdentityService {
    /**
     * Each call builds a new HspmIdentityServiceImpl; no instance is shared between callers.
     */
    static IHspmIdentityService getInstance() {
        return new HspmIdentityServiceImpl();
    }

    /**
     * 证件号认证
     *
     * @param countryId 国家id
     * @param number    国家编码
     * @param idNumber  证件号码
     */
    Boolean validIdentityCardNo(Long countryId, String number, String idNumber);
}
