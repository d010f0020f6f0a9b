package kd.sihc.soebs.business.domain.cert;

import java.util.List;
import java.util.Map;

/**
 * 授权点领域服务
 */
public interface ISIHCCertDomainService {

    /**
     * 校验授权点数量
     *
     * @param bizAppID 业务应用ID
     * @param bizObjID 业务对象标识
     * @return 校验结果
     */
    Map<String, String> verifyCertCount(String bizAppID, String bizObjID);

    /**
     * 按数量校验授权点
     *
     * @param bizAppID 业务应用ID
     * @param bizObjID 业务对象标识
     * @param num      待占用数量
     * @return 校验结果
     */
    Map<String, String> verifyCertCount(String bizAppID, String bizObjID, int num);

    /**
     * 按人员校验授权点数量
     *
     * @param bizAppID 业务应用ID
     * @param bizObjID 业务对象标识
     * @param pIdList  人员ID
     * @return 校验结果
     */
    Map<String, String> verifyCertCount(String bizAppID, String bizObjID, List<Long> pIdList);

    /**
     * 按人员校验授权点
     *
     * @param bizAppID    业务应用ID
     * @param bizObjID    业务对象标识
     * @param pIdList     人员ID
     * @param operateName 操作名称
     * @return 校验结果
     */
    Map<String, Object> verifyCertByPid(String bizAppID, String bizObjID, List<Long> pIdList, String operateName);

    /**
     * 按人员占用授权点
     *
     * @param bizAppID 业务应用ID
     * @param bizObjID 业务对象标识
     * @param pIdList  人员ID
     * @return 占用结果
     */
    Map<String, String> updateUsedCertCount(String bizAppID, String bizObjID, List<Long> pIdList);

    /**
     * 按人员释放授权点
     *
     * @param bizAppID 业务应用ID
     * @param bizObjID 业务对象标识
     * @param pIdList  人员ID
     */
    void releaseCertByPid(String bizAppID, String bizObjID, List<Long> pIdList);

    /**
     * 根据 groupId 批量更新授权表加密值
     *
     * @param groupId 授权分组ID
     */
    void updateCertDetailShaStr(String groupId);
}
