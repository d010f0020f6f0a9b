package kd.sihc.soebs.business.form;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;
import kd.sihc.soebs.business.form.events.BeforeCheckAuthorEventArgs;
import kd.sihc.soebs.business.form.events.PreAfterDoOperationEventArgs;

class SoeAbstractFormPluginTest {

    /** A form plug-in that runs the real operation on the given ids before the form's own one. */
    static class Plugin extends SoeAbstractFormPlugin {
        String realOp;
        Object[] ids;
        String followUp;
        boolean failAll;

        @Override
        public void beforeCheckAuthor(BeforeCheckAuthorEventArgs args) {
            args.setEntityNumber("soebs_appediform");
            args.setOperationKey(realOp);
            args.setIds(ids);
        }

        @Override
        public void preAfterDoOperation(PreAfterDoOperationEventArgs args) {
            args.setOperationKey(followUp);
        }

        @Override
        public void updateOperationResult(OperationResult operationResult, String operateKey) {
            if (failAll) {
                operationResult.setSuccess(false);
                operationResult.getSuccessPkIds().clear();
                operationResult.setMessage("已被引用，不能删除");
            }
        }

        @Override
        public void doRemoveFailRow(OperationResult operationResult, AfterDoOperationEventArgs args) {
        }
    }

    private FormView view;
    private Plugin plugin;

    @BeforeEach
    void setUp() {
        EntityStore.clear();
        view = new FormView(new FormShowParameter(), new DynamicObject(EntityStore.type("soebs_appediform")));
        plugin = new Plugin();
        plugin.setView(view);
    }

    @Test
    void realOperationRunsAndFollowUpGetsItsIds() {
        row("soebs_appediform", "id", 5L, "username", "张三");
        plugin.realOp = "delete";
        plugin.ids = new Object[]{5L};
        plugin.followUp = "refresh";
        FormOperate operate = new FormOperate("donothing_del", null);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);

        plugin.beforeDoOperation(before);

        assertFalse(before.isCancel());
        assertNull(EntityStore.find("soebs_appediform", 5L));
        OperationResult done = new OperationResult();
        done.setSuccess(true);
        plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, "donothing_del", done));
        assertEquals(List.of("refresh"), view.getInvokedOperations());
    }

    @Test
    void totalFailureCancelsWithItsMessage() {
        plugin.realOp = "audit";
        plugin.ids = new Object[]{5L};
        plugin.failAll = true;
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new FormOperate("donothing_audit", null));

        plugin.beforeDoOperation(before);

        assertTrue(before.isCancel());
        assertEquals("已被引用，不能删除", view.getOperationResults().get(0).getMessage());
    }

    @Test
    void formWithoutFollowUpFinishesItsOperation() {
        plugin.realOp = "audit";
        plugin.ids = new Object[]{5L};
        FormOperate operate = new FormOperate("donothing_audit", null);
        plugin.beforeDoOperation(new BeforeDoOperationEventArgs(operate));
        OperationResult done = new OperationResult();
        done.setSuccess(true);

        plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, "donothing_audit", done));

        assertTrue(view.getInvokedOperations().isEmpty());
    }
}
