/*
 * Lists the task types that code submits to the platform's unified thread pool. Each constant
 * holds a name string, a priority and a limiting model, plus an optional thread limit and task
 * queue size. The one-argument constructor leaves the two sizes at 0, while the three-argument
 * constructor sets them explicitly. Callers read the settings only through the getters, and
 * nothing changes them after construction.
 */
package kd.sihc.soebs.business.thread;

import kd.bos.unifiedthreadpool.tasktype.Priority;
import kd.bos.unifiedthreadpool.tasktype.ThreadLimitedModel;

/**
 * 统一线程池任务类型枚举类
 *
 */
public enum SIHCUnifiedTaskTypeEnum {

    /**
     * Built with the one-argument constructor, so getThreadLimitedValue and getTaskQueueMaxSize
     * return 0 for this constant and every other constant declared that way.
     */
    SOEBS_STOP_TASK("soebs.stoptaskworkflow"),

    /**
     * The second and third arguments become threadLimitedValue (5) and taskQueueMaxSize (200). The
     * same pair is repeated on each constant that passes explicit sizes.
     */
    SOEHRR_FASK_FILL("soehrr.fastfill",5,200),
    SOEHRR_UPDATE_FILL_TASK("soehrr.updatefilltask",5,200),
    SOEHRR_GENERATE_REPORT("soehrr.generateReport",5,200),
    SOEHRR_UPDATE_DETAILDATASTATUS("soehrr.updatedetaildatastatus",5,200),

    SOEFAM_DATA_RULE_CHECK("soefam.datarulecheck",5,200),
    SOEFAM_MENU_LOAD("soefam.menuload",5,200),
    SOEFAM_CERT_LOAD("soefam.certload",5,200),

    SOECADM_ATTACHMENT_MOTION("soecadm.attachmentmotion"),
    SOECADM_ATTACHMENT_DEMREC("soecadm.attachmentdemrec"),
    SOECADM_COLL_AFFAIRS("soecadm.collaffairs"),
    SOECADM_APPREMREG_AFTERSUBMIT("soecadm.aftersubmit"),
    SOECADM_DISPATCH_AFTERFINISH("soecadm.afterdispfinish"),
    SOECADM_DISPATCHDIRECT_AFTERFINISH("soecadm.directafterdispfinish"),
    SOECADM_LICENSE_UPDATE("soebs.licenseupdate"),

    SOEBS_APPOINTEDITOR_GETBATCHPERSONOBJ("soebs.getAppointEditorPersonObj"),

    SOEBS_BATCHCREATE_BAKCADRE("soebs.batchCreateBakCadreByReport"),

    SOEBS_ATTACHMENT_TRANS("attachmentTransfer4ToInPool"),

    SOEBS_BATCHHANDLE_ATTACH("batchCreateBakCadreByPoolingPeople"),
    STOP_TASKWORKFLOW("stopTaskWorkFlow"),

    SORT_CADRE_FILE("soebs.sortCadreFile"),
    SORT_CADRE_FILE_SNAP("soebs.sortCadreFileSanp"),
    MODIFY_CADRE_FILE_OVER("soebs.modifyCadreFileOver"),
    INVALID_TODO("soebs.invalidTodo"),
    SORT_QUIT_FILE("soebs.quitCadreFile"),

    HANDLE_BAKCADREFILE_RECORD("handleBakCadreFileWhenCreateOrUpdateConfig.saveBakCadreRecord");

    private String name;

    /**
     * Neither constructor assigns this field, so every constant reports Priority.FIVE.
     */
    private Priority priority = Priority.FIVE;

    /**
     * Neither constructor assigns this field either, so every constant reports
     * ThreadLimitedModel.NUMBER.
     */
    private ThreadLimitedModel threadLimitedModel =  ThreadLimitedModel.NUMBER;

    /**
     * This field stays at the int default of 0 unless the three-argument constructor set it. The
     * same holds for taskQueueMaxSize.
     */
    private int threadLimitedValue;

    private int taskQueueMaxSize;

    SIHCUnifiedTaskTypeEnum(String name) {
        this.name = name;
    }
    SIHCUnifiedTaskTypeEnum(String name,int threadLimitedValue,int taskQueueMaxSize) {
        this.name = name;
        this.threadLimitedValue = threadLimitedValue;
        this.taskQueueMaxSize = taskQueueMaxSize;
    }

    public String getName() {
        return name;
    }

    public Priority getPriority() {
        return priority;
    }

    public ThreadLimitedModel getThreadLimitedModel() {
        return threadLimitedModel;
    }

    public int getThreadLimitedValue() {
        return threadLimitedValue;
    }

    public int getTaskQueueMaxSize() {
        return taskQueueMaxSize;
    }

}
