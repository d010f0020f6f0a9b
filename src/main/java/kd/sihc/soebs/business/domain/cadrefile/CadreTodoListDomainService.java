package kd.sihc.soebs.business.domain.cadrefile;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @ClassName CadreTodoListDomainService
 * @Description 待处理领域服务
 */
public interface CadreTodoListDomainService {

    /**
     * 生成待处理
     *
     * @param paramList 待处理参数
     */
    void create(List<Map<String, Object>> paramList);

    /**
     * 根据待处理建档
     *
     * @param cadreTodoListDOArr 待处理
     */
    void createCadreFile(DynamicObject[] cadreTodoListDOArr);

    /**
     * 根据待处理转移档案
     *
     * @param cadreTodoListDOArr 待处理
     * @param newManageOrg       人员ID与新管理组织ID
     */
    void transmitCadreFile(DynamicObject[] cadreTodoListDOArr, Map<Long, Long> newManageOrg);

    /**
     * 忽略待处理
     *
     * @param cadreTodoListDOArr 待处理
     * @param ignoreReason       忽略原因
     */
    void ignoreTodo(DynamicObject[] cadreTodoListDOArr, Object ignoreReason);

    /**
     * 完成转移待处理
     *
     * @param pid2TargetManageOrg 人员ID与目标管理组织ID
     */
    void finishTransmitTodo(Map<Long, Long> pid2TargetManageOrg);

    /**
     * 查询待处理已使用的管理组织ID
     *
     * @return 管理组织ID
     */
    List<Long> getUsedManageOrgIdList();

    /**
     * 按人员失效待处理
     *
     * @param globalPersonIds 人员ID
     */
    void invalidTodo(List<Long> globalPersonIds);

    /**
     * 完成离任待处理
     *
     * @param globalPersonIdList 人员ID
     */
    void finishQuitTodo(List<Long> globalPersonIdList);

    /**
     * 失效待处理
     *
     * @param cadreTodoListDOArr 待处理
     */
    void invalidTodo(DynamicObject[] cadreTodoListDOArr);
}
