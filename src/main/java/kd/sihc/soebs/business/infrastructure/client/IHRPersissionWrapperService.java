package kd.sihc.soebs.business.infrastructure.client;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.sihc.soebs.business.infrastructure.client.impl.HRPermissionWrapperServiceImpl;

/**
 * description: 权限相关api包装类
 */
public interface IHRPersissionWrapperService {
    /**
     * This interface does not extend IBaseWrapperService, so none of the base query, load or
     * timeline-filter helpers are available through it. Its implementation class is
     * HRPermissionWrapperServiceImpl.
     */
    static IHRPersissionWrapperService getInstance() {
        // Built through InstanceGenUtil.getSingletonInstance. The cast holds only while
        // HRPermissionWrapperServiceImpl implements this interface; otherwise it throws
        // ClassCastException on first call.
        return (IHRPersissionWrapperService) InstanceGenUtil.getSingletonInstance(HRPermissionWrapperServiceImpl.class);
    }

    //权限过滤服务

    /**
     * description: 指定用户在最新版本下拥有指定权限点的行政组织
     *
     * @param userId     用户ID
     * @param appId      应用编码
     * @param ruleId     实体对象标识
     * @param orgGroup   职能/岗位
     * @return authorizedOrgResult 有权限的行政组织范围 或者由标记指定有所有权限
     */
    AuthorizedOrgResult getAuthorizedAdminOrgs(Long userId, String appId, String ruleId, String orgGroup);

    /**
     * description: 获取指定用户(userId)拥有某行对象(filters)指定权限点(ruleId)的数据确定返回所有对象的权限
     *
     * @param userId    用户ID
     * @param appId     应用编码
     * @param ruleId    实体对象标识
     * @param filters  过滤条件
     * @return 指定用户权限点下所有数据的权限
     */
    Map<Object, Boolean> matchDataRule(long userId, String appId, String ruleId, String entityNumber, QFilter[] filters);

    /**
     * description: 确定返回当前用户对指定owerId的数据的权限
     *
     * @param appId   应用编码
     * @param ruleId  实体对象标识
     * @param ownerId 数据的ownerId
     * @return 当前用户对指定的数据的权限
     */
    Map<Object, Boolean> matchCurUserViewDataRule(String appId, String ruleId, List<Long> ownerId);

    /**
     * description: 指定用户在最新版本下拥有指定权限点的行政组织,
     *
     * @param userId     用户ID
     * @param appId      应用编码
     * @param ruleId     实体对象标识
     * @param orgGroup   职能/岗位
     * @param f7Type     F7类型（标识摸一F7控件）
     * @return authorizedOrgResult 有权限的行政组织范围 或者由标记指定有所有权限
     */
    AuthorizedOrgResult getUserAdminOrgsF7(Long userId, String appId, String ruleId, String orgGroup, String f7Type);

    /**
     * description: 当前用户在最新版本下拥有指定权限点的行政组织
     *
     * @param appId      应用编码
     * @param ruleId     实体对象标识
     * @param orgGroup   职能/岗位
     * @return authorizedOrgResult 有权限的行政组织范围 或者由标记指定有所有权限
     */
    AuthorizedOrgResult getCurUserViewAdminOrgsF7(String appId, String ruleId, String orgGroup);

    //压缩成QFilter对象的服务
    /**
     * description: 获取指定用户(userId)拥有某行对象(filters)指定权限点(ruleId)的数据确定返回所有对象的权限
     *
     * @param userId    用户ID
     * @param appId     应用编码
     * @param ruleId    实体对象标识

     * @return 指定用户权限点下所有数据的权限
     */
    QFilter getDataRule(long userId, String appId, String ruleId, String entityNumber);

    /**
     * description: 确定返回当前用户对指定owerId的数据的权限
     *
     * @param appId   应用编码
     * @param ruleId  实体对象标识

     * @return 当前用户对指定的数据的权限
     */
    QFilter getCurUserViewDataRule(String appId, String ruleId);
}
