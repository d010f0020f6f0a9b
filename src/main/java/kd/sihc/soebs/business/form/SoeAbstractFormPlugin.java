/*
 * Base form plugin that runs a backend operation itself during beforeDoOperation and then chains a
 * follow-up operation in afterDoOperation. beforeDoOperation first calls the subclass hook
 * beforeCheckAuthor, then execCheckAuthor executes the operation (remotely when a check-right app
 * id is set) and stores its outcome in the page cache. afterDoOperation calls the
 * preAfterDoOperation hook and then doOperationResult. That method may mask a partial failure,
 * invokes the follow-up operation with the cached success ids, and finally shows the cached result
 * on the parent view. All shared state lives in the page cache as JSON strings, under keys built
 * from a prefix, the operate key and the page id.
 */
package kd.sihc.soebs.business.form;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.DefaultEntityOperate;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.CoreMutexHelper;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.util.SerializationUtils;
import kd.bos.service.operation.OperationService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.form.events.BeforeCheckAuthorEventArgs;
import kd.sihc.soebs.business.form.events.ExecCheckAuthorEventArgs;
import kd.sihc.soebs.business.form.events.PreAfterDoOperationEventArgs;

public abstract class SoeAbstractFormPlugin extends AbstractFormPlugin
    implements AbstractFormPluginApi {

  private static final Log LOG = LogFactory.getLog(SoeAbstractFormPlugin.class);

  // 业务校对、审核等暂存失败信息
  private static final String CACHE_OPERATION = "CACHE_OPERATION:";

  /**
   * Holds the JSON list of success primary keys; it is later passed to the follow-up operation as
   * its "ids" option.
   */
  private static final String CACHE_OPERATION_RESULT = "CACHE_OPERATION_RESULT:";

  // 不执行任何业务异常
  private static final String CACHE_DO_NOTHING_MAP = "CACHE_DO_NOTHING_MAP:";

  // 业务统一异常
  private static final String CACHE_BUS_OP_MAP = "CACHE_BUS_OP_MAP:";

  // 权限校验 --重写  前端页面调用后端权限拦截的地方
  @Override
  public void execCheckAuthor(
      ExecCheckAuthorEventArgs args, BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
    BeforeCheckAuthorEventArgs eventArgs = args.getBeforeCheckAuthorEventArgs();
    OperateOption operateOption = eventArgs.getOperateOption();
    if (operateOption == null) {
      operateOption = OperateOption.create();
    }
    // True only when an entity number, an operation key and at least one id are all present.
    // Otherwise there is nothing to execute on the backend.
    boolean noCancel =
        StringUtils.isNotEmpty(eventArgs.getEntityNumber())
            && StringUtils.isNotEmpty(eventArgs.getOperationKey())
            && (eventArgs.getIds() != null && eventArgs.getIds().length > 0);
    String ignorePerm = (String) getView().getFormShowParameter().getCustomParam("ignorePerm");
    // With ignorePerm set to "1" the backend run is skipped, but the operate key is still
    // registered, so afterDoOperation still chains the follow-up operation.
    if (!noCancel || "1".equals(ignorePerm)) { // 可以继续处理业务
      if (noCancel) {
        putCacheDoNothing(beforeDoOperationEventArgs);
      }
      return; // 没有指定实体 // 忽略权限校验
    }
    // Registering the key before execution is what lets doOperationResult recognize this operation
    // later.
    AbstractOperate operate = putCacheDoNothing(beforeDoOperationEventArgs);
    eventArgs.setCancel(false);
    String appId = getView().getFormShowParameter().getCheckRightAppId();
    LOG.info("SoeAbstractFormPlugin.execCheckAuthor appId : {}", appId);
    OperationResult operationResult = null;
    // With an app id the operation runs through that app's OperationService, and the serialized
    // result is turned back into an OperationResult. Without one it runs locally.
    if (HRStringUtils.isNotEmpty(appId)) {
      operateOption.setVariableValue(
          "isOpenIntentLocks", String.valueOf(CoreMutexHelper.isOpenIntentLocks()));
      operateOption.setVariableValue("currbizappid", appId);
      String multiple =
          (String)
              DispatchServiceHelper.invokeBOSService(
                  appId,
                  OperationService.class.getSimpleName(),
                  "invokeOperation",
                  new Object[] {
                    eventArgs.getOperationKey(),
                    eventArgs.getEntityNumber(),
                    eventArgs.getIds(),
                    operateOption
                  });
      operationResult =
          (OperationResult)
              DataEntitySerializer.deSerializerFromString(
                  multiple, OrmUtils.getDataEntityType(OperationResult.class));
    } else {
      operationResult =
          OperationServiceHelper.executeOperate(
              eventArgs.getOperationKey(),
              eventArgs.getEntityNumber(),
              eventArgs.getIds(),
              operateOption);
    }
    if (operationResult == null) {
      LOG.warn(
          "SoeAbstractFormPlugin.execCheckAuthor warning  operationResult : {}", operationResult);
      return;
    }
    // The subclass may adjust the result before operationResultHelper decides whether the client
    // operation proceeds.
    updateOperationResult(operationResult, operate.getOperateKey());
    // 显示校验提示
    operationResultHelper(
        beforeDoOperationEventArgs,
        operationResult,
        operate.getOperateKey(),
        args.getBeforeCheckAuthorEventArgs());
  }

  /**
   * Reads the JSON map, adds operateKey→operateKey if absent, and writes it back, so repeated
   * calls are idempotent.
   */
  private AbstractOperate putCacheDoNothing(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
    String doNothingStr = getPageCache().get(CACHE_DO_NOTHING_MAP + getView().getPageId());
    AbstractOperate operate = ((AbstractOperate) beforeDoOperationEventArgs.getSource());
    HashMap<String, String> doNothingMap = new HashMap<>(8);
    if (StringUtils.isNotEmpty(doNothingStr)) {
      doNothingMap = SerializationUtils.fromJsonString(doNothingStr, HashMap.class);
    }
    if (!doNothingMap.containsKey(operate.getOperateKey())) {
      doNothingMap.put(operate.getOperateKey(), operate.getOperateKey());
    }
    getPageCache()
        .put(
            CACHE_DO_NOTHING_MAP + getView().getPageId(),
            SerializationUtils.toJsonString(doNothingMap));
    return operate;
  }

  private void operationResultHelper(
      BeforeDoOperationEventArgs beforeDoOperationEventArgs,
      OperationResult operationResult,
      String operateKey,
      BeforeCheckAuthorEventArgs beforeCheckAuthorEventArgs) {
    LOG.info(
        "SoeAbstractFormPlugin.operationResultHelper operationResult : {}", operationResult);
    boolean isSuccess = operationResult.isSuccess();
    List<Object> successPkIds = operationResult.getSuccessPkIds();
    // 重写后端业务操作,放入缓存的key
    String cacheKey = CACHE_OPERATION + operateKey + getView().getPageId();
    String cache_result = CACHE_OPERATION_RESULT + operateKey + getView().getPageId();
    if (getPageCache().get(cacheKey) != null) {
      getPageCache().remove(cacheKey);
    }
    if (getPageCache().get(cache_result) != null) {
      getPageCache().remove(cache_result);
    }
    // 成功时缓存成功的主键
    if (isSuccess) {
      getPageCache()
          .put(cache_result, SerializationUtils.toJsonString(operationResult.getSuccessPkIds()));
    }
    // 处部分成功且需要提示,或者全部失败,部分成功且不需要切换.放入缓存,并退出方法执行.
    if (!isSuccess && (successPkIds != null && successPkIds.size() > 0)
            || beforeCheckAuthorEventArgs.isCancelShowAllFail()) {
      getPageCache().put(cacheKey, SerializationUtils.toJsonString(operationResult));
      getPageCache()
          .put(cache_result, SerializationUtils.toJsonString(operationResult.getSuccessPkIds()));
    } else if (!isSuccess) { // 除上面之外,所有失败直接提示
      beforeDoOperationEventArgs.setCancel(true);
      getView().showOperationResult(operationResult);
    }
  }

  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    // The hook runs before execCheckAuthor, so a subclass can set options and flags that
    // execCheckAuthor reads.
    super.beforeDoOperation(args);
    // 此处不用自行写参数，可以直接使用上面的args 参数 封装进入 BeforeCheckAuthorEventArgs
    BeforeCheckAuthorEventArgs beforeCheckAuthorEventArgs =
        new BeforeCheckAuthorEventArgs(this);
    AbstractOperate operate = ((AbstractOperate) args.getSource());
    beforeCheckAuthorEventArgs.setOption(operate);
    this.beforeCheckAuthor(beforeCheckAuthorEventArgs);
    ExecCheckAuthorEventArgs checkAuthorEventArgs = new ExecCheckAuthorEventArgs(this);
    checkAuthorEventArgs.setBeforeCheckAuthorEventArgs(beforeCheckAuthorEventArgs);
    execCheckAuthor(checkAuthorEventArgs, args);
  }

  @Override
  public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
    super.afterDoOperation(afterDoOperationEventArgs);
    // 获取暂存中的业务异常,统一返回,类似批量操作
    HashMap<String, String> doNothingMap = getCacheMap(CACHE_DO_NOTHING_MAP);
    PreAfterDoOperationEventArgs preAfterDoOperationEventArgs =
        new PreAfterDoOperationEventArgs(this);
    preAfterDoOperationEventArgs.setAfterDoOperationEventArgs(afterDoOperationEventArgs);
    this.preAfterDoOperation(preAfterDoOperationEventArgs);
    this.doOperationResult(preAfterDoOperationEventArgs, doNothingMap);
  }

  /**
   * Deserializes the full cached result and hands it to doRemoveFailRow; nothing happens when no
   * result was cached.
   */
  private void removeFailRow(
      AfterDoOperationEventArgs afterDoOperationEventArgs, String operationStr) {
    if (StringUtils.isNotEmpty(operationStr)) {
      OperationResult cacheOperationResult =
          (OperationResult) SerializationUtils.fromJsonString(operationStr, OperationResult.class);
      doRemoveFailRow(cacheOperationResult, afterDoOperationEventArgs);
    }
  }

  @Override
  public void doOperationResult(
      PreAfterDoOperationEventArgs preAfterDoOperationEventArgs,
      HashMap<String, String> doNothingMap) {
    AfterDoOperationEventArgs afterDoOperationEventArgs =
        preAfterDoOperationEventArgs.getAfterDoOperationEventArgs();
    OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
    if (operationResult == null) {
      return;
    }
    // 子类更新数据
    this.updateOperationResult(operationResult, afterDoOperationEventArgs.getOperateKey());
    List<Object> successPkIds = operationResult.getSuccessPkIds();

    // A partial success with isCancelShowTip, or any result with isExecAllFail, is rewritten as a
    // success with no errors. This suppresses the platform's error display and lets the chaining
    // branch below run.
    if ((!operationResult.isSuccess() && (successPkIds != null && successPkIds.size() > 0)
            && preAfterDoOperationEventArgs.isCancelShowTip())
        || preAfterDoOperationEventArgs.isExecAllFail()) {
      operationResult.setSuccess(true);
      operationResult.setAllErrorInfo(Collections.emptyList());
      operationResult.setValidateResult(new ValidateResultCollection());
    }
    // 已经执行的操作记录,不在执行
    HashMap<String, String> busOpMap = getCacheMap(CACHE_BUS_OP_MAP);
    LOG.info(
        "SoeAbstractFormPlugin.doOperationResult operationKey : {}",
        preAfterDoOperationEventArgs.getOperationKey());
    // Chaining requires success, an operate key registered by putCacheDoNothing, and a follow-up
    // operation key from the hook.
    if (operationResult.isSuccess()
        && doNothingMap.containsKey(afterDoOperationEventArgs.getOperateKey())
        && StringUtils.isNotEmpty(preAfterDoOperationEventArgs.getOperationKey())) {
      // busOpMap maps follow-up key → original operate key, and the first mapping is kept.
      // Example: "check" followed by "save" stores {"save":"check"}.
      if (!busOpMap.containsKey(preAfterDoOperationEventArgs.getOperationKey())) {
        busOpMap.put(
            preAfterDoOperationEventArgs.getOperationKey(),
            afterDoOperationEventArgs.getOperateKey());
      }
      String operationResultStr =
          getPageCache()
              .get(
                  CACHE_OPERATION_RESULT
                      + afterDoOperationEventArgs.getOperateKey()
                      + getView().getPageId());
      if (doNothingMap.containsKey(afterDoOperationEventArgs.getOperateKey())) {
        String operationStr =
            getPageCache()
                .get(CACHE_OPERATION + afterDoOperationEventArgs.getOperateKey() + getView().getPageId());
        this.removeFailRow(afterDoOperationEventArgs, operationStr);
      }

      getPageCache()
          .put(CACHE_BUS_OP_MAP + getView().getPageId(), SerializationUtils.toJsonString(busOpMap));
      OperateOption operateOption = OperateOption.create();
      operateOption.setVariableValue("ids", operationResultStr);
      // The follow-up operation receives the success ids cached by operationResultHelper, or null
      // if none were cached.
      getView().invokeOperation(preAfterDoOperationEventArgs.getOperationKey(), operateOption);
    }

    // 返回给父窗口(如果有的话)
    this.doReturnDataToParent(preAfterDoOperationEventArgs, busOpMap);
  }

  /**
   * Fires only in the afterDoOperation of the follow-up operation itself, when its operate key
   * equals the follow-up key. In the example it looks up "check" for "save" and reads that
   * operation's cached full result.
   */
  private void doReturnDataToParent(
      PreAfterDoOperationEventArgs preAfterDoOperationEventArgs, HashMap<String, String> busOpMap) {
    AfterDoOperationEventArgs afterDoOperationEventArgs =
        preAfterDoOperationEventArgs.getAfterDoOperationEventArgs();
    if (afterDoOperationEventArgs
            .getOperateKey()
            .equals(preAfterDoOperationEventArgs.getOperationKey())
        && afterDoOperationEventArgs.getOperationResult().isSuccess()
        && preAfterDoOperationEventArgs.isShowPartFailReason()) {
      String doNothingKey = busOpMap.get(afterDoOperationEventArgs.getOperateKey());
      String operationStr =
          getPageCache()
              .get(CACHE_OPERATION + doNothingKey + getView().getPageId());
      returnDateToParent(afterDoOperationEventArgs, operationStr);
    }
  }

  private void returnDateToParent(
      AfterDoOperationEventArgs afterDoOperationEventArgs, String operationStr) {
    if (StringUtils.isNotEmpty(operationStr)) {
      OperationResult cacheOperationResult =
          (OperationResult) SerializationUtils.fromJsonString(operationStr, OperationResult.class);
      Object operationResult = afterDoOperationEventArgs.getSource();
      // The source operate is reinitialized with an empty map before the result is pushed to the
      // parent.
      if (operationResult instanceof DefaultEntityOperate) {
        DefaultEntityOperate defaultEntityOperate = (DefaultEntityOperate) operationResult;
        defaultEntityOperate.initialize(Maps.newHashMapWithExpectedSize(0));
      }
      // The parent view is fetched without plugins. sendFormAction then delivers its queued
      // actions, including the shown result, to the client.
      IFormView parentView =
          getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
      parentView.showOperationResult(cacheOperationResult);
      getView().sendFormAction(parentView);
    }
  }

  /**
   * Returns the JSON map stored under preKey plus page id, or a new empty map when nothing is
   * cached. Changes reach the cache only when the caller writes the map back.
   */
  private HashMap<String, String> getCacheMap(String preKey) {
    String busOpStr = getPageCache().get(preKey + getView().getPageId());
    HashMap<String, String> busOpMap;
    if (StringUtils.isNotEmpty(busOpStr)) {
      busOpMap = SerializationUtils.fromJsonString(busOpStr, HashMap.class);
    } else {
      busOpMap = new HashMap<>(8);
    }
    return busOpMap;
  }

}
