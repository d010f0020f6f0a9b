package kd.sihc.soebs.business.domain.message;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.util.SnowFlake;
import kd.sihc.soebs.common.constants.dto.message.MessageContentDO;
import kd.sihc.soebs.common.constants.dto.message.MsgRecordDTO;

/**
 * Routes messages to a handler by channelType and sends only those whose channelNumber belongs to
 * an enabled msg_channel record.
 */
public class ReminderMessageService {

	private static final Log LOG = LogFactory.getLog(ReminderMessageService.class);
	public static final String CHANNEL_TYPE_EMAIL = "email";
	public static final String CHANNEL_TYPE_SHORT_MSG = "shortMsg";
	public static final String CHANNEL_TYPE_NEW_SHORT_MSG = "newshortMsg";
	public static final String CHANNEL_TYPE_SYSNOTICE = "sysnotice";
	public static final String CHANNEL_TYPE_MOBILE_APP = "mobileApp";
	public static final String CHANNEL_TYPE_CUSTOM_INTEGRATION = "customIntegration";

	/**
	 * Filled once in the static block and only read afterwards.
	 */
	private static final Map<String, MessageHandler> handlerMap = new HashMap<>();

	static {
		handlerMap.put(CHANNEL_TYPE_EMAIL, new EmailMessageHandler());
		handlerMap.put(CHANNEL_TYPE_SHORT_MSG, new SmsMessageHandler());
		handlerMap.put(CHANNEL_TYPE_NEW_SHORT_MSG, new NewSmsMessageHandler());
		handlerMap.put(CHANNEL_TYPE_SYSNOTICE, new SysMessageHandler());
		handlerMap.put(CHANNEL_TYPE_MOBILE_APP, new MobileAppMessageHandler());
		handlerMap.put(CHANNEL_TYPE_CUSTOM_INTEGRATION, new CustomMessageHandler());
	}

	public static List<Long> sendMessage(List<MessageContentDO> messageContentDOList) {
		Date date1 = new Date();
		// Loaded once per call, so a channel enabled during the call is not seen.
		Set<String> enabledChannelNumbers = getEnabledChannelNumbers();
		// Holds one entry per input in input order, with null for skipped messages, so index i
		// matches message i.
		List<Long> msgIds = new ArrayList<>(messageContentDOList.size());
		for (MessageContentDO msg : messageContentDOList) {
			String channelType = msg.getChannelType();
			String channelNumber = msg.getChannelNumber();
			if (channelType == null || channelType.isEmpty()) {
				LOG.info("sendMessage skip: channelType is null, msg:{}", msg);
				msgIds.add(null);
				continue;
			}
			if (channelNumber == null || channelNumber.isEmpty()) {
				LOG.info("sendMessage skip: channelNumber is null, channelType:{}", channelType);
				msgIds.add(null);
				continue;
			}
			// This check uses channelNumber, while the handler lookup below uses channelType.
			if (!enabledChannelNumbers.contains(channelNumber)) {
				LOG.info("sendMessage skip disabled channel: {} (type:{})", channelNumber, channelType);
				msgIds.add(null);
				continue;
			}
			MessageHandler handler = handlerMap.get(channelType);
			if (handler == null) {
				LOG.info("sendMessage skip: no handler for channelType:{}", channelType);
				msgIds.add(null);
				continue;
			}
			Long msgId = handler.sendMessage(msg);
			msgIds.add(msgId);
		}
		Date date2 = new Date();
		LOG.info("sendMessage cost:{}ms, msgIds:{}", (date2.getTime() - date1.getTime()), msgIds);
		return msgIds;
	}

	public static List<MsgRecordDTO> batchSendMessage(List<MessageContentDO> messageContentDOList) {
		SnowFlake snowFlake = new SnowFlake(2L, 3L);
		long msgBatchId = snowFlake.nextId();
		Date date1 = new Date();
		Set<String> enabledChannelNumbers = getEnabledChannelNumbers();
		// Keeps channel types in first-seen order, so the result is grouped by type, not in input
		// order.
		Map<String, List<MessageContentDO>> groupMap = new LinkedHashMap<>();
		for (MessageContentDO msg : messageContentDOList) {
			// Set before the checks, so skipped messages also carry the batch id and a message id.
			msg.setMsgBatchId(msgBatchId);
			msg.setMsgId(snowFlake.nextId());
			String channelType = msg.getChannelType();
			String channelNumber = msg.getChannelNumber();
			if (channelType == null || channelType.isEmpty() || channelNumber == null || channelNumber.isEmpty()) {
				LOG.info("batchSendMessage skip: channelType or channelNumber is null, msg:{}", msg);
				continue;
			}
			if (!enabledChannelNumbers.contains(channelNumber)) {
				LOG.info("batchSendMessage skip disabled channel: {} (type:{})", channelNumber, channelType);
				continue;
			}
			groupMap.computeIfAbsent(channelType, k -> new ArrayList<>()).add(msg);
		}
		List<MsgRecordDTO> msgRecordDTOs = new ArrayList<>(messageContentDOList.size());
		for (Map.Entry<String, List<MessageContentDO>> entry : groupMap.entrySet()) {
			MessageHandler handler = handlerMap.get(entry.getKey());
			// Types with no handler are dropped without logging, and skipped messages get no
			// record, so the result may be shorter than the input.
			if (handler != null && !entry.getValue().isEmpty()) {
				msgRecordDTOs.addAll(handler.batchSendMessage(entry.getValue()));
			}
		}
		Date date2 = new Date();
		LOG.info("batchSendMessage cost:{}ms", (date2.getTime() - date1.getTime()));
		return msgRecordDTOs;
	}

	public static Set<String> getEnabledChannelNumbers() {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("msg_channel");
		// Only rows with enable "1" count, and a null load result gives an empty set, which skips
		// every message.
		QFilter filter = new QFilter("enable", "=", "1");
		DynamicObject[] channels = hrBaseServiceHelper.load(
				"id,number,name,category",
				new QFilter[]{filter},
				"number asc"
		);
		// The query's sort order is lost in the HashSet, since only membership is used.
		Set<String> result = new HashSet<>();
		if (channels != null) {
			for (DynamicObject channel : channels) {
				result.add(channel.getString("number"));
			}
		}
		return result;
	}
}
