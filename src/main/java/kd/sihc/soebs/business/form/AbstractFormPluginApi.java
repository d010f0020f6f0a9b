package kd.sihc.soebs.business.form;

import java.util.HashMap;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.sihc.soebs.business.form.events.BeforeCheckAuthorEventArgs;
import kd.sihc.soebs.business.form.events.ExecCheckAuthorEventArgs;
import kd.sihc.soebs.business.form.events.PreAfterDoOperationEventArgs;

/**
 * 表单插件后台权限校验与操作结果处理扩展接口
 */
public interface AbstractFormPluginApi {

    /**
     * 权限校验前：指定需在后台执行校验的实体、操作与数据
     */
    void beforeCheckAuthor(BeforeCheckAuthorEventArgs args);

    /**
     * 执行权限校验
     */
    void execCheckAuthor(ExecCheckAuthorEventArgs args, BeforeDoOperationEventArgs beforeDoOperationEventArgs);

    /**
     * 操作执行后预处理：指定后续业务操作与提示方式
     */
    void preAfterDoOperation(PreAfterDoOperationEventArgs args);

    /**
     * 处理操作结果
     */
    void doOperationResult(PreAfterDoOperationEventArgs preAfterDoOperationEventArgs, HashMap<String, String> doNothingMap);

    /**
     * 更新操作结果
     */
    void updateOperationResult(OperationResult operationResult, String operateKey);

    /**
     * 移除校验失败的数据行
     */
    void doRemoveFailRow(OperationResult operationResult, AfterDoOperationEventArgs afterDoOperationEventArgs);
}
