/*
 * Drives SoeAbstractFormPlugin through a form view's before and after operation events the way the
 * platform would, using a small subclass whose hooks choose the real operation, the follow-up
 * operation and how failures are shown. The run helper stores those choices, fires
 * beforeDoOperation and, only when that was not cancelled, fires afterDoOperation with a
 * successful result. The tests then look at the entity store, the operations invoked on the view
 * and the operation results kept on the view or its parent page. Store, view and plugin are
 * rebuilt before each test, so no state carries over.
 */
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

    /**
     * Runs the real operation on the given ids before the form's own one; may call a result a total failure,
     * and may keep a partial or a total failure quiet (the latter shown on the parent page after the follow-up).
     */
    static class Plugin extends SoeAbstractFormPlugin {
        /**
         * Operation key the plugin runs on id 5 instead of the form's own donothing operation.
         */
        String realOp;
        /**
         * Operation invoked on the view after the real one succeeds; null means none is invoked.
         */
        String followUp;
        /**
         * When set, updateOperationResult turns whatever result comes back into a total failure.
         */
        boolean failAll;
        boolean quietPartFail;
        boolean quietAllFail;

        @Override
        public void beforeCheckAuthor(BeforeCheckAuthorEventArgs args) {
            // Entity, key and ids chosen here decide what the real operation acts on; id 5 matches
            // the row the tests seed.
            args.setEntityNumber("soebs_appediform");
            args.setOperationKey(realOp);
            args.setIds(new Object[]{5L});
            // One flag drives both this all-fail setting and the all-fail settings in
            // preAfterDoOperation, so a quiet total failure is configured consistently in both
            // events.
            args.setCancelShowAllFail(quietAllFail);
        }

        @Override
        public void preAfterDoOperation(PreAfterDoOperationEventArgs args) {
            args.setOperationKey(followUp);
            args.setCancelShowTip(quietPartFail);
            args.setExecAllFail(quietAllFail);
            args.setShowPartFailReason(quietAllFail);
        }

        @Override
        public void updateOperationResult(OperationResult result, String operateKey) {
            // Setting success to false and clearing every success id leaves nothing succeeded, and
            // the message is the text the tests later find on the view or its parent.
            if (failAll) {
                result.setSuccess(false);
                result.getSuccessPkIds().clear();
                result.setMessage("已被引用");
            }
        }

        /**
         * Overridden with an empty body, so failures remove no rows from the view in these tests.
         */
        @Override
        public void doRemoveFailRow(OperationResult result, AfterDoOperationEventArgs args) {
        }
    }

    private FormView view;
    private Plugin plugin;

    @BeforeEach
    void setUp() {
        EntityStore.clear();
        // The view wraps an empty soebs_appediform object; the plugin reads its show parameter and
        // records invoked operations and results on it.
        view = new FormView(new FormShowParameter(), new DynamicObject(EntityStore.type("soebs_appediform")));
        plugin = new Plugin();
        plugin.setView(view);
    }

    private BeforeDoOperationEventArgs run(String realOp, String followUp) {
        plugin.realOp = realOp;
        plugin.followUp = followUp;
        // The form operation key carries the donothing_ prefix while the plugin's hooks supply the
        // real key.
        FormOperate operate = new FormOperate("donothing_" + realOp, null);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        plugin.beforeDoOperation(before);
        // Mirrors the platform order: the after event only follows an operation that was not
        // cancelled, and here its result is always a success.
        if (!before.isCancel()) {
            OperationResult done = new OperationResult();
            done.setSuccess(true);
            plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, operate.getOperateKey(), done));
        }
        return before;
    }

    @Test
    void realOperationRunsThenTheFollowUpIfAny() {
        row("soebs_appediform", "id", 5L);
        // Delete removes row 5 from the store, and only afterwards is the refresh follow-up
        // invoked on the view.
        assertFalse(run("delete", "refresh").isCancel());
        assertNull(EntityStore.find("soebs_appediform", 5L));
        assertEquals(List.of("refresh"), view.getInvokedOperations());
        // A null follow-up invokes nothing, so the list still holds just the earlier refresh.
        assertFalse(run("audit", null).isCancel());
        assertEquals(1, view.getInvokedOperations().size());
    }

    @Test
    void aCheckRightAppRunsTheOperationThroughItsService() {
        row("soebs_appediform", "id", 5L);
        // With a check-right app id on the show parameter the operation runs through that app's
        // service path and still deletes the row.
        view.getFormShowParameter().setCheckRightAppId("soebs");
        assertFalse(run("delete", null).isCancel());
        assertNull(EntityStore.find("soebs_appediform", 5L));
    }

    @Test
    void totalFailureCancelsWithItsMessage() {
        plugin.failAll = true;
        // A total failure cancels the before event, and the failure message is kept on this view.
        assertTrue(run("audit", "refresh").isCancel());
        assertEquals("已被引用", view.getOperationResults().get(0).getMessage());
    }

    @Test
    void quietTotalFailureRunsTheFollowUpAndShowsTheReasonOnTheParent() {
        FormView parent = new FormView(new FormShowParameter(), new DynamicObject(EntityStore.type("soebs_appediform")));
        view.getFormShowParameter().setParentPageId(parent.getPageId());
        plugin.failAll = true;
        plugin.quietAllFail = true;

        // Kept quiet, the total failure no longer cancels: the follow-up is still invoked and the
        // reason is held back.
        assertFalse(run("audit", "refresh").isCancel());
        assertEquals(List.of("refresh"), view.getInvokedOperations());
        // Only the after event of the follow-up moves the held reason to the parent page, found
        // through the parent page id set above, so this view keeps no result.
        plugin.afterDoOperation(new AfterDoOperationEventArgs(new FormOperate("refresh", null), "refresh", new OperationResult()));

        assertTrue(view.getOperationResults().isEmpty());
        assertEquals("已被引用", parent.getOperationResults().get(0).getMessage());
    }

    @Test
    void quietPartialFailureCountsAsSuccess() {
        plugin.quietPartFail = true;
        // One success id in a result counts as a partial failure; with quietPartFail set the
        // plugin marks such a result as a success.
        run("audit", null);
        OperationResult part = new OperationResult();
        part.getSuccessPkIds().add(5L);

        plugin.afterDoOperation(new AfterDoOperationEventArgs(new FormOperate("donothing_audit", null), "donothing_audit", part));

        assertTrue(part.isSuccess());
    }
}
