/*
 * Tests the static helpers of MsgTemplateFormService against a FormView over a soebs_msgsend
 * object. setUp seeds enabled message channels and a use scene with three variable fields. It also
 * seeds a person-to-user link, and per-channel themes and templates in form fields and an email
 * rich-text control. The tests check the per-recipient, per-channel messages, the variable label
 * panels, the preview client actions and the mandatory-input messages. setUp runs before every
 * test, so each test may overwrite the cache or fields it needs.
 */
package kd.sihc.soebs.business.formservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.RichTextEditor;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;
import kd.sihc.soebs.common.constants.dto.message.MessageContentDO;
import kd.sihc.soebs.test.Rows;

class MsgTemplateFormServiceTest {

    private FormView view;
    private DynamicObject form;
    private RichTextEditor email;
    private DynamicObject scene;

    @BeforeEach
    void setUp() {
        EntityStore.clear();
        // Channel names are what the mandatory-input messages report. Category becomes the channel
        // type, so sms reads shortMsg and app reads mobileApp.
        Rows.row("msg_channel", "number", "email", "name", "邮件", "category", "email", "enable", "1");
        Rows.row("msg_channel", "number", "sms", "name", "短信", "category", "shortMsg", "enable", "1");
        Rows.row("msg_channel", "number", "sysnotice", "name", "系统通知", "category", "sysnotice", "enable", "1");
        Rows.row("msg_channel", "number", "app", "name", "移动应用", "category", "mobileApp", "enable", "1");
        scene = Rows.row("soebs_usescene", "id", 61L, "number", "S1");
        // Scene fields are inserted out of number order; the variable panels are expected to list
        // them sorted by number.
        Rows.row("soebs_msgscenefield", "usescene", 61L, "number", "02", "name", "职务", "fieldname", "post");
        Rows.row("soebs_msgscenefield", "usescene", 61L, "number", "01", "name", "姓名", "fieldname", "name");
        Rows.row("soebs_msgscenefield", "usescene", 61L, "number", "03", "name", "邮件标题", "fieldname", "emailtheme");
        // Only employee 101 has a user, 1001; employee 102 gets system id 0 in the built messages.
        Rows.row("hrpi_personuserrel", "employee", 101L, "user", 1001L);

        form = new DynamicObject(EntityStore.type("soebs_msgsend"));
        form.set("msgtemplate", Rows.row("soebs_temmanage", "id", 71L, "number", "TPL01", "usescene", scene));
        view = new FormView(new FormShowParameter(), form);
        email = new RichTextEditor("emailtemplate");
        view.addControl(email);
        // The cached send channels map entries to the field prefixes email, sms, sys and a, whose
        // theme and template the service reads. Email's template comes from the rich-text control,
        // the others from form fields.
        view.getPageCache().put("cache_sendchannel", "{\"0\":\"email\",\"1\":\"sms\",\"2\":\"sys\",\"app\":\"a\"}");
        email.setText("<p>${姓名}：${邮件标题}，职务${职务}</p>");
        form.set("emailtheme", "${姓名}的任职提醒");
        form.set("smstheme", "短信提醒");
        form.set("smstemplate", "${姓名}，职务${职务}");
        form.set("systheme", "系统提醒");
        form.set("systemplate", "请查看${姓名}的档案");
        form.set("atheme", "应用提醒");
        // ${未知} matches no scene field and is expected to stay unchanged in the output.
        form.set("atemplate", "${未知}${姓名}");
    }

    @SuppressWarnings("unchecked")
    private List<String> labelKeys(String panel) {
        List<Map<String, Object>> items = (List<Map<String, Object>>) view.getControlMetadata().get(panel).get("items");
        return items.stream().map(item -> item.get("key") + "=" + item.get("name")).collect(Collectors.toList());
    }

    @Test
    void sendMessagesAreBuiltPerRecipientAndChannel() {
        DynamicObject contact = new DynamicObject(EntityStore.type("hrpi_percontact"));
        contact.set("phone", "13800000001");
        contact.set("busemail", "a@mail.test");
        Map<Long, Map<String, Object>> params = new HashMap<>();
        params.put(101L, new HashMap<>(Map.of("name", "张三", "post", "处长<主任>")));
        params.put(102L, new HashMap<>(Map.of("name", "李四")));
        Map<Long, DynamicObject> contacts = new HashMap<>();
        contacts.put(101L, contact);

        List<MessageContentDO> list = MsgTemplateFormService.getSendMessageDoList(view, contacts, params, "soebs_cadrefile",
                Map.of(101L, List.of(501L)), true);

        // Four channels for each of the two recipients.
        assertEquals(8, list.size());
        Map<String, MessageContentDO> first = list.stream().filter(m -> m.getSystemId() == 1001L)
                .collect(Collectors.toMap(MessageContentDO::getChannelNumber, m -> m));
        MessageContentDO mail = first.get("email");
        // The email title is rendered first and then fills ${邮件标题}. In email content the post
        // value is HTML-escaped, while the sms content below keeps the raw angle brackets.
        assertEquals("email|张三的任职提醒|<p>张三：张三的任职提醒，职务处长&lt;主任&gt;</p>|a@mail.test|13800000001|[501]",
                String.join("|", mail.getChannelType(), mail.getMessageTitle(), mail.getMessageContent(),
                        mail.getReceiverEmail(), mail.getReceiverPhone(), mail.getBusObjId().toString()));
        assertEquals("TPL01", mail.getCustomParams().get("templatenumber"));
        assertEquals("shortMsg|张三，职务处长<主任>", first.get("sms").getChannelType() + "|" + first.get("sms").getMessageContent());
        assertEquals("mobileApp|${未知}张三", first.get("app").getChannelType() + "|" + first.get("app").getMessageContent());
        // Only the system notice gets a URL, built from the form id and the recipient's business
        // object id 501.
        assertEquals("http://localhost/ierp?formId=soebs_cadrefile&pkId=501&from=msg", first.get("sysnotice").getContentUrl());
        assertNull(first.get("sms").getContentUrl());

        MessageContentDO other = list.stream().filter(m -> m.getSystemId() == 0L && "sms".equals(m.getChannelNumber()))
                .findFirst().orElseThrow();
        // With no contact and no business ids, 李四's missing post renders empty, the phone is null
        // and the id list is empty.
        assertEquals("李四，职务|null|[]", other.getMessageContent() + "|" + other.getReceiverPhone() + "|" + other.getBusObjId());
    }

    @Test
    void channelWithoutEnabledRecordIsStillSentAndChecked() {
        // wx has no msg_channel row, and atemplate is cleared next so wx has no content.
        view.getPageCache().put("cache_sendchannel", "{\"1\":\"sms\",\"wx\":\"a\"}");
        form.set("atemplate", null);
        Map<Long, Map<String, Object>> params = new HashMap<>();
        params.put(101L, new HashMap<>(Map.of("name", "张三")));

        MessageContentDO wx = MsgTemplateFormService.getSendMessageDoList(view, new HashMap<>(), params, "soebs_cadrefile",
                Map.of(), true).stream().filter(m -> "wx".equals(m.getChannelNumber())).findFirst().orElseThrow();
        // With no channel record, the key wx itself is used as the channel type, and the
        // a-prefixed theme supplies the title.
        assertEquals("wx|应用提醒", wx.getChannelType() + "|" + wx.getMessageTitle());
        // The content check also names this channel by its key, since no record gives it a name.
        assertEquals("wx", MsgTemplateFormService.getContentMustInputMsg(view));
    }

    @Test
    void variablePanelsAndPreview() {
        // Panel item keys are prefix_fieldname, and items follow field number: 01 before 02 before
        // 03.
        MsgTemplateFormService.updateMsgTempVariablesLabel(view, scene);
        MsgTemplateFormService.updateDynamicChannelVariablesLabel(view, scene);

        assertEquals(List.of("email_name=姓名", "email_post=职务", "email_emailtheme=邮件标题"), labelKeys("emailflexpanelap"));
        assertEquals(List.of("sms_name=姓名", "sms_post=职务", "sms_emailtheme=邮件标题"), labelKeys("smsflexpanelap"));
        assertEquals("sys_name=姓名", labelKeys("sysflexpanelap").get(0));
        assertEquals("a_post=职务", labelKeys("aflexpanelap").get(1));
        assertEquals(List.of("aflexpanelap", "emailflexpanelap", "smsflexpanelap", "sysflexpanelap"),
                view.getControlMetadata().keySet().stream().sorted().collect(Collectors.toList()));

        // A null scene empties every panel instead of leaving the earlier items.
        MsgTemplateFormService.updateMsgTempVariablesLabel(view, null);
        MsgTemplateFormService.updateDynamicChannelVariablesLabel(view, null);
        assertEquals(List.of(), labelKeys("emailflexpanelap"));
        assertEquals(List.of(), labelKeys("aflexpanelap"));

        // Expected client actions, in order: register the slide form with offset 0 docked right,
        // then show it with show=false.
        MsgTemplateFormService.setSlidePreviewForm(view);
        MsgTemplateFormService.showSlidePreviewForm(view);
        assertEquals("setSlideBillFormId={formId=soebs_msgpreview, offset=0, dc=right}|showSlideBill={formId=soebs_msgpreview, show=false}",
                view.getClientActions().stream().map(Object::toString).collect(Collectors.joining("|")));
    }

    @Test
    void mandatoryChecksNameTheChannelsWithEmptyTitleOrContent() {
        // With every theme and template filled, both checks return an empty string.
        assertEquals("", MsgTemplateFormService.getContentMustInputMsg(view));
        assertEquals("", MsgTemplateFormService.getThemeMustInputMsg(view));

        email.setText("");
        form.set("atemplate", null);
        form.set("systheme", "");
        // Channel names are joined by 、; the test does not fix their order, so they are sorted
        // before comparing.
        assertEquals(List.of("移动应用", "邮件"), List.of(MsgTemplateFormService.getContentMustInputMsg(view).split("、")).stream()
                .sorted().collect(Collectors.toList()));
        assertEquals("系统通知", MsgTemplateFormService.getThemeMustInputMsg(view));
    }
}
