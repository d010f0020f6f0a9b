package kd.sihc.soebs.business.application.cert;

import java.util.List;

import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

/**
 * 授权点应用服务
 */
public interface ISIHCCertApplicationService {

    /**
     * 按人员校验授权点数量
     *
     * @param bizAppID 业务应用ID
     * @param bizObjID 业务对象标识
     * @param pIdList  人员ID
     * @return 校验结果，结果数据为提示类型
     */
    CertResDTO<String> verifyCertCount(String bizAppID, String bizObjID, List<Long> pIdList);

    /**
     * 按人员校验授权点
     *
     * @param bizAppID    业务应用ID
     * @param bizObjID    业务对象标识
     * @param pIdList     人员ID
     * @param operateName 操作名称
     * @return 校验结果，校验失败的人员列于 pidList
     */
    CertResDTO<String> verifyCertByPid(String bizAppID, String bizObjID, List<Long> pIdList, String operateName);

    /**
     * 按人员占用授权点
     *
     * @param bizAppID 业务应用ID
     * @param bizObjID 业务对象标识
     * @param pIdList  人员ID
     * @return 占用结果
     */
    CertResDTO<String> updateUsedCertCount(String bizAppID, String bizObjID, List<Long> pIdList);

    /**
     * 按人员释放授权点
     *
     * @param bizAppID 业务应用ID
     * @param bizObjID 业务对象标识
     * @param pIdList  人员ID
     */
    void releaseCertByPid(String bizAppID, String bizObjID, List<Long> pIdList);
}
