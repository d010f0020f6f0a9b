/*
 * Handles an appointment message for one employee: it turns the per-person id map into a
 * CadreInfoPreDTO through CadreInfoConsumerHelper, then decides whether to raise a cadre to-do,
 * update the cadre file or create one. The decision rests on three values fetched up front:
 * whether to-dos are configured, whether the person has a cadre file in effect, and the management
 * organization resolved from the highest-grade post's admin org and cadre category. A missing post
 * relation or an unresolved management organization returns a result with boolenRes false and an
 * error text. Every other path returns true, including paths that change nothing.
 */
package kd.sihc.soebs.business.message.apiconsumer;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.common.constants.dto.request.CadreInfoPreDTO;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;

/**
 * 岗位职务任命消费者
 *
 */
public class CadreInfoCadmAppConsumer {
    private static final Log LOG = LogFactory.getLog(CadreInfoCadmAppConsumer.class);

    /**
     * 处理任命消息，根据管理范围和待办配置生成干部待办或同步干部档案。
     *
     * @param isChangeCadreInfo 任职信息是否变化
     * @param perInfo 人员信息
     * @return 处理结果
     */
    public static CadreMsgRes cadmAppConsumer(final boolean isChangeCadreInfo, final Map<String, Long> perInfo) {
        // The result starts empty; each return sets boolenRes, and errInfo is filled only on the
        // two failing returns.
        CadreMsgRes msgRes = new CadreMsgRes();
        // Used only in the log line below; every later id comes from the DTO.
        final Long employeeId = perInfo.get("employee");
        if (!isChangeCadreInfo) {
            //任职信息变化标记为false,则不需要处理
            LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isChangeCadreInfo=false,employeeId={}",employeeId);
            // An unchanged assignment counts as handled, so success is returned without reading or
            // writing any cadre data.
            msgRes.setBoolenRes(true);
            return msgRes;
        }

        //干部信息变化格式转换
        final CadreInfoPreDTO cadrePreInfo = CadreInfoConsumerHelper.getCadrePreInfoDTO(perInfo);
        LOG.info("CadreInfoCadmAppConsumer-getCadrePreInfoDTO getAssignmentId:{};employeeId:{},PersonName:{}",
                cadrePreInfo.getAssignmentId(),cadrePreInfo.getEmployeeId(),cadrePreInfo.getEmployeenName());
        //查询消息处理是否开启了待办校验
        final boolean isCadreTodoConfig = CadreInfoConsumerHelper.isCadreToDoOrNot();
        //提前查询获取干部信息。按照生效中校验需要判断生效中是否存在
        DynamicObject cadreFile = CadreInfoConsumerHelper.getCadreByPersonGlobalPersonId(cadrePreInfo.getGlobalPersonId());
        // cadreFile may be absent; only the true branch below dereferences it, which relies on the
        // file being present whenever this flag is true.
        final boolean isHaveCadreFileEffect = CadreInfoConsumerHelper.isHaveCadreFileInEffect(cadreFile);
        //TODO 取出最高岗级的岗位任职关系
        final DynamicObject maxGradeEmpposorgrelInfo = cadrePreInfo.getEmpposorgrelDO();
        // Without a highest-grade post relation there is no admin org to resolve a management
        // organization from, so processing stops with boolenRes false.
        if (maxGradeEmpposorgrelInfo == null) {
            msgRes.setBoolenRes(false);
            msgRes.setErrInfo("CadreInfoCadmAppConsumer-consumer-msg:getMaxGradeEmppByEmployeeId=null");
            LOG.info("CadreInfoCadmAppConsumer-consumer-msg:getMaxGradeEmppByEmployeeId=null");
            return msgRes;
        }

        //TODO  根据岗位关系中最高岗级，获取新的任免主体和管理范围，如果匹不到，返回（false）
        final Long admOrgIdMaxGrade = Long.parseLong(maxGradeEmpposorgrelInfo.get("adminorg_id").toString());
        //TODO 最高岗级中的岗位类型id
        final Long cadretypeIdMax = cadrePreInfo.getCadrecategory();
        //TODO 最高岗级中的管理权组织
        final Long manageOrgMax = CadreInfoConsumerHelper.getManageOrg(admOrgIdMaxGrade, cadretypeIdMax,
                cadrePreInfo.getEmployeeId());
        //最高岗级中的岗位员工id
        Long employeeIdNew = 0L;
        // The 0L initial value is replaced right away by the DTO's employee id, so it is never
        // used.
        employeeIdNew = cadrePreInfo.getEmployeeId();

        // 如果获取规则，获取到的任免主体和管理范围为空，则发送需要重处理请求
        if (manageOrgMax == null) {
            // The text is loaded through ResManager under key MsgConsumerInfo_0, so the caller
            // receives a localized message in errInfo.
            msgRes.setBoolenRes(false);
            String errInfo = ResManager.loadKDString("未匹配到对应干部管理权组织，请检查干部管理范围配置。",
                    "MsgConsumerInfo_0",
                    "sihc-soebs-business", new Object[0]);
            msgRes.setErrInfo(errInfo);
            return msgRes;
        }

        if (isHaveCadreFileEffect) {
            //和生效干部档案的管理范围对比，如果不变则：判断是否需要更新干部信息，需要更新；不需要更新，结束
            //干部管理范围
            Long manageOrgCadreFile = cadreFile.getDynamicObject("manageorg").getLong("id");
            //新老管理范围是否相等
            boolean isManageOrgChange = CadreInfoConsumerHelper.isManageOrgChange(manageOrgMax, manageOrgCadreFile);
            LOG.info("CadreInfoCadmAppConsumer-consumer-msg:isHaveCadreFileEffect={};isManageOrgChange={};isCadreTodoConfig={}",
                    isHaveCadreFileEffect, isManageOrgChange, isCadreTodoConfig);
            // When the scope changed but to-dos are not configured, neither this block nor the one
            // below runs, and the method still returns true with no update.
            if (isManageOrgChange && isCadreTodoConfig) {
                //管理范围不相等生成转出待办
                LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFileEffect=true,isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo start");
                // The to-do starts from the existing file's data, and the target organization plus
                // the current post, appointment and cadre relation ids are then added on top.
                final Map<String, Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFile);
                cadreTodoParam.put("eventsource", "3");
                //设置目标任免主体
                cadreTodoParam.put("targetmanageorg", manageOrgMax);
                cadreTodoParam.put("todotype", "2");
                cadreTodoParam.put("employee", employeeIdNew);
                cadreTodoParam.put("empposorgrel", cadrePreInfo.getEmpposorgrelId());
                cadreTodoParam.put("appremoverel", cadrePreInfo.getAppRemoverelId());
                cadreTodoParam.put("empcadre", cadrePreInfo.getEmpcadreId());
                CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
                // 转出更新原干部信息
                LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFile=true,isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo end");
                //获取更新的参数
                final Map<String, Object> cadreFileParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFile);
                LOG.info("CadreInfoCadmAppConsumer-consumer-msg:  employeeIdNew is  {}",employeeIdNew);
                cadreFileParam.put("employeequjo", employeeIdNew);
                CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
            }

            // Invalidation runs before the update check, so any pending to-do for this global
            // person is voided even when nothing is updated afterwards.
            if (!isManageOrgChange) {
                //生效中干部信息作废待办
                CadreInfoConsumerHelper.invalidCadreToDo(cadrePreInfo.getGlobalPersonId());
                // 如果管理范围没变
                final boolean isUpdateCadreFile = CadreInfoConsumerHelper.isUpdateCadreFileApp(cadrePreInfo,
                        cadreFile);

                if (isUpdateCadreFile && isCadreTodoConfig) {
                    LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFile=true,isUpdateCadreFile=true,isCadreTodoConfig=true createCadreToDo start");
                    // This path keeps the file's own management organization on the DTO, while the
                    // path below sets the resolved one.
                    cadrePreInfo.setManageOrg(manageOrgCadreFile);
                    cadrePreInfo.setCadrecategory(cadretypeIdMax);
                    // getCadreFileParam is called after the two setters, so the map it builds from
                    // the DTO carries these values.
                    final Map<String, Object> cadreFileParam = CadreInfoConsumerHelper.getCadreFileParam(cadrePreInfo);
                    cadreFileParam.put("eventsource", "3");
                    cadreFileParam.put("appremoverel", cadrePreInfo.getAppRemoverelId());
                    CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
                    LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFile=true,isUpdateCadreFile=true,isCadreTodoConfig=true createCadreToDo end");
                } else {
                    // When no update is needed, nothing happens here beyond the invalidation
                    // above.
                    if (isUpdateCadreFile && !isCadreTodoConfig) {
                        LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFile=true,isUpdateCadreFile=true,isCadreTodoConfig=false updateCadreFile start");
                        //不创建待办直接更新
                        cadrePreInfo.setManageOrg(manageOrgMax);
                        cadrePreInfo.setCadrecategory(cadretypeIdMax);
                        final Map<String, Object> cadreFileParam = CadreInfoConsumerHelper.getCadreFileParam(cadrePreInfo);
                        cadreFileParam.put("eventsource", "3");
                        cadreFileParam.put("appremoverel", cadrePreInfo.getAppRemoverelId());
                        CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
                    }

                }
            }
        } else {
            //如果没有生效中的，则：判断是否配置了需要生成待办的；配置了，创建待办；没配置，直接更新

            LOG.info("CadreInfoCadmAppConsumer-consumer-msg:isHaveCadreFileEffect={};isCadreTodoConfig={}",
                    isHaveCadreFileEffect, isCadreTodoConfig);
            // 如果生效中没有干部档案
            //设置管理权组织
            cadrePreInfo.setManageOrg(manageOrgMax);
            //设置岗位类型
            cadrePreInfo.setCadrecategory(cadretypeIdMax);
            // Both branches read the organization and category just set on the DTO: one raises a
            // to-do of type "1", the other creates the file at once.
            if (isCadreTodoConfig) {
                //校验消息配置是否需要生成待办
                LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFileEffect=false,isCadreTodoConfig=true createCadreToDo start");
                // 生成待办
                final Map<String, Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParam(cadrePreInfo);
                cadreTodoParam.put("eventsource", "3");
                cadreTodoParam.put("todotype", "1");
                cadreTodoParam.put("appremoverel", cadrePreInfo.getAppRemoverelId());
                CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
                LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFileEffect=false,isCadreTodoConfig=true createCadreToDo end");
            } else {
                LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFileEffect=false,isCadreTodoConfig=false createCadreFile start");
                // 直接生效
                final Map<String, Object> cadreFileParam = CadreInfoConsumerHelper.getCadreFileParam(cadrePreInfo);
                cadreFileParam.put("appremoverel", cadrePreInfo.getAppRemoverelId());
                CadreInfoConsumerHelper.createCadreFile(cadreFileParam);
                LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFileEffect=false,isCadreTodoConfig=false createCadreFile end");
            }
        }
        // Reached by every non-failing branch, including those that made no change.
        msgRes.setBoolenRes(true);
        LOG.info("CadreInfoCadmAppConsumer-consumer-msg:over");
        return msgRes;
    }
}
