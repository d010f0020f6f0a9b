/*
 * Drives the message-template form: it asks the client to slide in a preview form and refreshes
 * each channel's variable-label panels from a business scene's template variables. It also
 * assembles one MessageContentDO per channel and recipient for sending, and lists the channels
 * whose title or body is blank. Scene variables and enabled channels come from
 * TempManageQueryService, pass through TempManageService label builders, and end in
 * updateControlMetadata calls. The sending method and both blank-field checks read a JSON map in
 * the page cache under cache_sendchannel, which maps a channel code to a field prefix, so that
 * cache entry must be filled before they run.
 */
package kd.sihc.soebs.business.formservice;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.RichTextEditor;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.service.tempmanage.ITempManageParser;
import kd.sihc.soebs.business.domain.tempmanage.TempManageService;
import kd.sihc.soebs.business.domain.tempmanage.impl.EmailMessageImpl;
import kd.sihc.soebs.business.domain.tempmanage.impl.OtherMessageImpl;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.queryservice.TempManageQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.MsgTemplateConstants;
import kd.sihc.soebs.common.constants.dto.message.MessageContentDO;

import org.apache.commons.collections4.MapUtils;

/**
 * MsgTemplateFormService表单服务类
 */
public class MsgTemplateFormService implements MsgTemplateConstants {

    /**
     * Throws so the class stays static-only, even if the constructor is reached through
     * reflection.
     */
    private MsgTemplateFormService() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Fetched once at class load and shared by every method that queries variables or channels.
     */
    private static final TempManageQueryService TEMP_MANAGE_QUERY_SERVICE = ServiceFactory.getService(TempManageQueryService.class);

    /**
     * Channel key to flex panel key, filled only in the static block and read when clearing or
     * reloading a channel's label panel.
     */
    private static Map<Long, String> MSG_TEMPLATE_VARIABLE_FLEX_MAP = new HashMap<>(16);
    /**
     * Channel key to the prefix handed to constructLabelMap, so each channel's labels are built
     * with their own prefix.
     */
    private static Map<Long, String> MSG_TEMPLATE_VARIABLE_PREFIX_FLEX_MAP = new HashMap<>(16);

    static {
        // 邮件，短信对应控件key
        MSG_TEMPLATE_VARIABLE_FLEX_MAP.put(EMAIL_CHANNEL_PRIMARY_KEY, "emailflexpanelap");
        MSG_TEMPLATE_VARIABLE_FLEX_MAP.put(SMS_CHANNEL_PRIMARY_KEY, "smsflexpanelap");
        MSG_TEMPLATE_VARIABLE_FLEX_MAP.put(YZJ_CHANNEL_PRIMARY_KEY, "sysflexpanelap");

        //邮件,短信的消息模板变量前缀map
        MSG_TEMPLATE_VARIABLE_PREFIX_FLEX_MAP.put(EMAIL_CHANNEL_PRIMARY_KEY, "email_");
        MSG_TEMPLATE_VARIABLE_PREFIX_FLEX_MAP.put(SMS_CHANNEL_PRIMARY_KEY, "sms_");
        MSG_TEMPLATE_VARIABLE_PREFIX_FLEX_MAP.put(YZJ_CHANNEL_PRIMARY_KEY, "sys_");
    }

    /**
     * 设置从右侧滑出的预览表单
     *
     * @param iFormView 表单视图对象
     */
    public static void setSlidePreviewForm(IFormView iFormView) {
        // Queues a client action that registers soebs_msgpreview as the form sliding in from the
        // right edge at zero offset; it does not show the form itself.
        IClientViewProxy proxy = iFormView.getService(IClientViewProxy.class);
        Map<String, Object> map = new HashMap<>(3);
        map.put("dc", "right");
        map.put("formId", "soebs_msgpreview");
        map.put("offset", 0);
        proxy.addAction("setSlideBillFormId", map);
    }

    /**
     * 设置滑出预览面板的显示状态
     * @param iFormView 表单视图对象
     */
    public static void showSlidePreviewForm(IFormView iFormView) {
        IClientViewProxy proxy = iFormView.getService(IClientViewProxy.class);
        Map<String, Object> map = new HashMap<>(2);
        map.put("formId", "soebs_msgpreview");
        // The show flag is sent as the string "false", so this action sets the slide panel to its
        // not-shown state.
        map.put("show", "false");
        proxy.addAction("showSlideBill", map);
    }

    /**
     * 刷新标签
     *
     * @param view 表单视图对象
     * @param useSceneDyn 业务场景
     */
    public static void updateMsgTempVariablesLabel(IFormView view, DynamicObject useSceneDyn) {
        // With no scene there are no variables to query, so all three channel panels are emptied
        // instead.
        if (useSceneDyn == null) {
            clearMsgTempVariablesLabelData(view);
            return;
        }
        // 固定的三个渠道
        String[] msgChannels = "0,1,2".split(",");
        // Each code is turned into a Long key and reloaded separately, so getTempVariables runs
        // once per channel for the same scene.
        for (String msgChannel : msgChannels) {
            if (HRStringUtils.isEmpty(msgChannel)) {
                continue;
            }
            reloadMsgTempVariablesLabelData(view, useSceneDyn.getLong("id"), Long.valueOf(msgChannel));
        }
    }

    /**
     * 当业务场景为空值时,清空消息模板变量
     *
     * @param view 表单视图对象
     */
    public static void clearMsgTempVariablesLabelData(IFormView view) {
        // 初始化控件参数容器
        HashMap<String, Object> paramMap = Maps.newHashMap();

        // 获取填充控件所需数据
        List<Map<String, String>> labelBOList = new ArrayList<>(10);

        // 创建新的控件参数
        paramMap.put("items", TempManageService.createLabelShowPanel(labelBOList).createControl().get("items"));

        // 更新控件(邮件部分)
        view.updateControlMetadata(MSG_TEMPLATE_VARIABLE_FLEX_MAP.get(EMAIL_CHANNEL_PRIMARY_KEY), paramMap);

        // 更新控件(短信部分)
        view.updateControlMetadata(MSG_TEMPLATE_VARIABLE_FLEX_MAP.get(SMS_CHANNEL_PRIMARY_KEY), paramMap);

        // 更新控件(云之家部分)
        view.updateControlMetadata(MSG_TEMPLATE_VARIABLE_FLEX_MAP.get(YZJ_CHANNEL_PRIMARY_KEY), paramMap);
    }

    /**
     * @param iFormView 表单视图对象
     * @param useSceneDynId 业务场景的id
     * @param msgChannelId 具体渠道的id
     */
    public static void reloadMsgTempVariablesLabelData(IFormView iFormView, Long useSceneDynId, Long msgChannelId) {
        // 初始化控件参数容器
        HashMap<String, Object> paramMap = Maps.newHashMap();

        // 获取填充控件所需数据
        List<Map<String, String>> labelBOList = constructMsgTempVariables(useSceneDynId,msgChannelId);

        // 创建新的控件参数
        paramMap.put("items", TempManageService.createLabelShowPanel(labelBOList).createControl().get("items"));

        // 更新控件
        iFormView.updateControlMetadata(MSG_TEMPLATE_VARIABLE_FLEX_MAP.get(msgChannelId), paramMap);
    }

    /**
     * Queries the scene's variables and maps each one through constructLabelMap with the channel's
     * prefix. The list keeps the query's order, and an empty result gives an empty list.
     */
    public static List<Map<String,String>> constructMsgTempVariables(Long useSceneDynId,Long msgChannelId) {
        // 根据业务场景id获取所有的消息模板变量
        DynamicObject[] msgTempVariables = TEMP_MANAGE_QUERY_SERVICE.getTempVariables(useSceneDynId);

        // 根据渠道id获取对应的前缀
        String variablePrefix = MSG_TEMPLATE_VARIABLE_PREFIX_FLEX_MAP.get(msgChannelId);

        // The prefix is looked up once outside the stream, so every label of this channel shares
        // it.
        List<Map<String, String>> msgTempVariablesList = Arrays.stream(msgTempVariables)
                .map(msgTemVar -> TempManageService.constructLabelMap(msgTemVar,variablePrefix))
                .collect(Collectors.toList());

        return msgTempVariablesList;
    }

    /**
     * 根据消息渠道,更新动态标签数据
     * @param view
     */
    public static void updateDynamicChannelVariablesLabel(IFormView view, DynamicObject useSceneDyn) {
        // Panel keys and prefixes here come from a channel's position in the query result, not
        // from its data. Index 0 gives aflexpanelap with prefix a_, and index 2 gives cflexpanelap
        // with c_. The form therefore needs one panel per queried channel, named in that pattern.
        DynamicObject[] dynamicChannels = TEMP_MANAGE_QUERY_SERVICE.queryMsgChannel();
        // With no channels nothing is updated, even when the scene is null.
        if (dynamicChannels == null || dynamicChannels.length == 0) {
            return;
        }

        // A null scene pushes the same empty item list to every positional panel.
        if (useSceneDyn == null) {
            List<Map<String, String>> emptyList = new ArrayList<>(10);
            HashMap<String, Object> paramMap = Maps.newHashMap();
            paramMap.put("items", TempManageService.createLabelShowPanel(emptyList).createControl().get("items"));
            for (int i = 0; i < dynamicChannels.length; i++) {
                view.updateControlMetadata(String.valueOf((char) ('a' + i)) + "flexpanelap", paramMap);
            }
            return;
        }

        Long useSceneDynId = useSceneDyn.getLong("id");
        // Variables are queried once and reused for every channel, unlike the per-channel reload
        // above.
        DynamicObject[] msgTempVariables = TEMP_MANAGE_QUERY_SERVICE.getTempVariables(useSceneDynId);
        for (int i = 0; i < dynamicChannels.length; i++) {
            char letter = (char) ('a' + i);
            String flexPanelKey = letter + "flexpanelap";
            String variablePrefix = letter + "_";
            List<Map<String, String>> labelBOList = Arrays.stream(msgTempVariables)
                    .map(msgTemVar -> TempManageService.constructLabelMap(msgTemVar, variablePrefix))
                    .collect(Collectors.toList());
            // A fresh parameter map per channel, so each panel update carries only its own items.
            HashMap<String, Object> paramMap = Maps.newHashMap();
            paramMap.put("items", TempManageService.createLabelShowPanel(labelBOList).createControl().get("items"));
            view.updateControlMetadata(flexPanelKey, paramMap);
        }
    }

    /**
     * 获取消息模板文本内容,转MessageContentDO对象集合(自定义参数更新)
     * @param view
     * @return
     */
    public static List<MessageContentDO> getSendMessageDoList(IFormView view, Map<Long, DynamicObject> perContact, Map<Long, Map<String, Object>> customParamsMap, String boType, Map<Long, List<Long>> busObjidsMap, boolean isMcHylink) {

        // With a null or empty contact map the id set is null, getPerSysIdMap returns an empty
        // map, and every message gets system id 0.
        Set<Long> employeeIdSet = MapUtils.isNotEmpty(perContact)? perContact.keySet():null;
        //根据前端传来的参数获取
        Map<Long, Long> perSysIdMap = getPerSysIdMap(employeeIdSet);
        // The email body is read once from the rich text editor and shared by every channel whose
        // type resolves to email.
        RichTextEditor emailRichText = view.getControl("emailtemplate");
        String emailTemplate = emailRichText.getText();
        List<MessageContentDO> messageContentDOList = new ArrayList<>(10);
        // The cached JSON maps channel code to field prefix, and title and body are read from
        // prefix+"theme" and prefix+"template". For example, a prefix value sms would read
        // smstheme and smstemplate.
        String themeKeyJson = view.getPageCache().get("cache_sendchannel");

        Map<String, String> channelThemePrefixMap = SerializationUtils.fromJsonString(themeKeyJson,Map.class);
        //此处获取启用的渠道
        Map<String, DynamicObject> enabledChannels = TEMP_MANAGE_QUERY_SERVICE.queryAllEnabledMsgChannel();

        // Messages are produced per channel, then per recipient, so 2 channels and 3 recipients
        // give 6 MessageContentDO objects.
        for(Map.Entry<String, String> mapEntry:channelThemePrefixMap.entrySet()){
            String channelCode = mapEntry.getKey();
            String themekey = mapEntry.getValue();
            // Each channel starts with the generic parser, which is replaced by EmailMessageImpl
            // only when the channel type resolves to email.
            ITempManageParser messageParser = new OtherMessageImpl();
            // Codes 0, 1 and 2 become email, sms and sysnotice. Any other code is used unchanged
            // for the channel lookup and as the channel number.
            if ("0".equals(channelCode)) {
                channelCode = "email";
            } else if ("1".equals(channelCode)) {
                channelCode = "sms";
            } else if ("2".equals(channelCode)) {
                channelCode = "sysnotice";
            }


            String theme = view.getModel().getDataEntity().getString(themekey+"theme");

            // A code with no enabled channel record is sent with channel id 0.
            Long msgChannelId = enabledChannels.get(channelCode) == null ? 0L : enabledChannels.get(channelCode).getLong("id");

            // sysnotice, and a channel with no enabled record, keep their own code as the channel
            // type; any other channel takes the category of its enabled channel record.
            String channelType = HRStringUtils.equals(channelCode, "sysnotice") || enabledChannels.get(channelCode) == null ? channelCode : enabledChannels.get(channelCode).getString("category");

            // 声明模板内容
            String template;

            // The email type takes its body from the editor, and every other type reads its
            // template field.
            if ("email".equals(channelType)) {
                messageParser = new EmailMessageImpl();
                template = emailTemplate;
            } else {
                template = view.getModel().getDataEntity().getString(themekey+"template");
            }


            // Keys of customParamsMap are employee ids, and they also index the contact, system id
            // and business object maps below.
            for (Map.Entry<Long, Map<String, Object>> entry : customParamsMap.entrySet()) {

                Map<String, Object> customParams = entry.getValue();

                // A local label map is built from the scene's variables for every recipient.
                Map<String, String> labelVariableMap = constructLabelVariablesMap(view.getModel().getDataEntity().getLong("msgtemplate.usescene.id"));

                // The title is always parsed with the generic parser, even for email. The parsed
                // title is then stored as emailtheme in a copy of the parameters, so the body
                // template can refer to the resolved title.
                String messageTitle = new OtherMessageImpl().parseMessage(theme, customParams, labelVariableMap, null);

                // Copying keeps emailtheme out of the caller's map and out of the stored custom
                // parameters.
                Map<String, Object> params = new HashMap<>(customParams);
                params.put("emailtheme",messageTitle);

                String content = messageParser.parseMessage(template, params, labelVariableMap, null);

                //发送对象数据
                Object phone = perContact.get(entry.getKey()) != null ? perContact.get(entry.getKey()).get("phone") : null;
                // A recipient missing from the contact map, or lacking phone or busemail, gets a
                // null receiver phone or email.
                Object busEmail = perContact.get(entry.getKey()) != null ? perContact.get(entry.getKey()).get("busemail") : null;
                // Employees with no linked user get system id 0.
                Long sysId = perSysIdMap.get(entry.getKey()) != null ? perSysIdMap.get(entry.getKey()) : Long.valueOf(0L);

                MessageContentDO messageContentDO = new MessageContentDO();
                messageContentDO.setBoType(boType);
                // Falls back to an empty list so the message never carries a null business id
                // list.
                messageContentDO.setBusObjId(busObjidsMap.get(entry.getKey()) != null ? busObjidsMap.get(entry.getKey()) : Collections.emptyList());
                messageContentDO.setChannelNumber(channelCode);
                messageContentDO.setMessageContent(content);
                messageContentDO.setReceiverEmail(busEmail != null ? busEmail.toString() : null);
                messageContentDO.setReceiverPhone(phone != null ? phone.toString() : null);
                messageContentDO.setSystemId(sysId);
                messageContentDO.setMessageTitle(messageTitle);
                messageContentDO.setMsgChannelId(msgChannelId);
                messageContentDO.setChannelType(channelType);
                // 设置模板编号
                DynamicObject msgTem = view.getModel().getDataEntity().getDynamicObject("msgtemplate");
                customParams.put("templatenumber",msgTem.getString("number"));
                messageContentDO.setCustomParams(customParams);

                List<Long> ids = busObjidsMap.get(entry.getKey());
                // 系统通知附带业务单据的访问链接
                if (isMcHylink && "sysnotice".equals(channelType) && !CollectionUtils.isEmpty(ids) ) {
                    // Only for system-notice messages with the link flag set and at least one
                    // business id. The first id is used, so boType X with ids [42, 43] yields the
                    // domain context URL followed by ?formId=X&pkId=42&from=msg.
                    String url = UrlService.getDomainContextUrl() + "?formId=" + boType + "&pkId=" + ids.get(0) + "&from=msg";
                    messageContentDO.setContentUrl(url);
                }
                messageContentDOList.add(messageContentDO);
            }
        }

        return messageContentDOList;
    }

    /**
     * 根据多个人员ID,查询对应的用户id
     * @param employeeIds 人员id集合
     * @return
     */
    public static Map<Long, Long> getPerSysIdMap(Set<Long> employeeIds) {

        // A null set skips the remote lookup and yields an empty map. Otherwise the
        // employee-to-user relation comes from the employee wrapper service.
        if (employeeIds != null) {
            return IEmployeeWrapperService.getInstance().queryEmployeeUserRelByEmployeeIds(employeeIds);
        }

        return Collections.emptyMap();
    }

    /**
     * 将标签变量,以fieldName:name的形式返回
     * @param useSceneId 业务场景id
     * @return
     */
    public static Map<String, String> constructLabelVariablesMap(Long useSceneId) {
        // Builds fieldname to display name for the scene. If two variables share a fieldname, the
        // later one's name wins.
        DynamicObject[] tempVariables = TEMP_MANAGE_QUERY_SERVICE.getTempVariables(useSceneId);
        Map<String,String> map = new HashMap<>(tempVariables.length);
        for(DynamicObject tempVariable : tempVariables){
            map.put(tempVariable.getString("fieldname"), tempVariable.getString("name"));
        }
        return map;
    }

    /**
     * 正文内容校验是否必填
     * @param view
     * @return
     */
    public static String getContentMustInputMsg(IFormView view) {
        // Collects the names of channels whose body is blank, in the iteration order of the
        // deserialized cache map.
        RichTextEditor emailRichText = view.getControl("emailtemplate");
        String emailTemplate = emailRichText.getText();
        String themeKeyJson = view.getPageCache().get("cache_sendchannel");
        Map<String, String> channelThemePrefixMap = SerializationUtils.fromJsonString(themeKeyJson,Map.class);
        Map<String, DynamicObject> enabledChannelsMap = TEMP_MANAGE_QUERY_SERVICE.queryAllEnabledMsgChannel();
        StringBuilder message = new StringBuilder();
        for(Map.Entry<String, String> mapEntry:channelThemePrefixMap.entrySet()){
            String channelCode = mapEntry.getKey();
            String themekey = mapEntry.getValue();

            if ("0".equals(channelCode)) {
                channelCode = "email";
            } else if ("1".equals(channelCode)) {
                channelCode = "sms";
            } else if ("2".equals(channelCode)) {
                channelCode = "sysnotice";
            }

            // 声明模板内容
            String template;

            // An email-category channel is checked against the rich text editor; other channels,
            // and a channel with no enabled record, are checked against their template field.
            if (enabledChannelsMap.get(channelCode) != null && "email".equals(enabledChannelsMap.get(channelCode).getString("category"))) {
                template = emailTemplate;
            } else {
                template = view.getModel().getDataEntity().getString(themekey+"template");
            }

            if (HRStringUtils.isEmpty(template)) {
                // A channel without an enabled record is reported by its code.
                String channelName = enabledChannelsMap.get(channelCode) == null ? channelCode : enabledChannelsMap.get(channelCode).getString("name");
                message.append(channelName).append("、");
            }
        }

        // Drops the trailing separator, so "A、B、" becomes "A、B". When every body is filled, an
        // empty string is returned.
        if (message.length() > 0){
            message.setLength(message.length()-1);
        }

        return message.toString().trim();
    }

    /**
     * 消息标题是否必填
     *
     * @param view 表单视图对象
     * @return 必填的消息渠道名称
     */
    public static String getThemeMustInputMsg(IFormView view) {

        // Same walk over the cached channels as the body check, but it tests the theme field. The
        // email channel is checked through its theme field too, not the editor.
        String themeKeyJson = view.getPageCache().get("cache_sendchannel");
        Map<String, String> channelThemePrefixMap = SerializationUtils.fromJsonString(themeKeyJson,Map.class);
        Map<String, DynamicObject> enabledChannelsMap = TEMP_MANAGE_QUERY_SERVICE.queryAllEnabledMsgChannel();
        StringBuilder message = new StringBuilder();
        for(Map.Entry<String, String> mapEntry:channelThemePrefixMap.entrySet()){
            String channelCode = mapEntry.getKey();
            String themekey = mapEntry.getValue();

            if ("0".equals(channelCode)) {
                channelCode = "email";
            } else if ("1".equals(channelCode)) {
                channelCode = "sms";
            } else if ("2".equals(channelCode)) {
                channelCode = "sysnotice";
            }

            // 获取消息标题
            String theme = view.getModel().getDataEntity().getString(themekey+"theme");

            // 消息标题为空的情况下
            if (HRStringUtils.isEmpty(theme)) {
                // Falls back to the channel code when no enabled record supplies a name.
                String channelName = enabledChannelsMap.get(channelCode) == null ? channelCode : enabledChannelsMap.get(channelCode).getString("name");
                message.append(channelName).append("、");
            }
        }

        // Removes the final "、" so callers get names joined by the separator, or an empty string
        // when no title is blank.
        if (message.length() > 0){
            message.setLength(message.length()-1);
        }

        return message.toString().trim();
    }



}
