/*
 * Populates the in-memory EntityStore with fixed ids. Employee 11 gets primary assignment 31, a
 * current labour relation 32 whose status row 1 and type row 2 are seeded here, and a latest
 * primary position relation 51 naming company 62, admin org 63, position 64 and job 65. Each of
 * those ids also gets a named lookup row. Because every id is fixed, callers clear the store
 * before calling person, as both test setups do.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import static kd.sihc.soebs.test.Rows.row;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.sihc.soebs.test.Rows;

/** Seeds one employee with a current backup-cadre file and an open period for the backup-cadre tests. */
public final class BakCadreSeed {
    private BakCadreSeed() {
    }

    public static void person() {
        row("hbss_laborrelstatus", "id", 1L, "ishired", "1");
        row("hbss_laborreltype", "id", 2L, "laborreltypecls", 1010L);
        row("hrpi_employee", "id", 11L, "name", "张三", "globalperson", 21L, "assignment", 31L,
                "iscurrentversion", "1", "datastatus", "1");
        row("hrpi_assignment", "id", 31L, "employee", 11L, "isprimary", "1", "assignmentstatus", "1", "org", 41L);
        row("hrpi_empentrel", "id", 32L, "employee", 11L, "iscurrentdata", "1", "laborrelstatus", 1L, "laborreltype", 2L);
        row("hrpi_empposorgrel", "id", 51L, "employee", 11L, "assignment", 31L, "isprimary", "1", "islatestrecord", "1",
                "isquitassignment", "0", "isdeleted", "0", "ismaxtimeseqrecord", "1",
                "company", 62L, "adminorg", 63L, "position", 64L, "job", 65L);
        row("haos_adminorghrf7", "id", 41L, "name", "总部");
        row("haos_adminorghrf7", "id", 62L, "name", "二公司");
        row("haos_adminorghrf7", "id", 63L, "name", "二公司办公室");
        row("hbpm_positionhrf7", "id", 64L, "name", "主任");
        row("hbjm_jobhr", "id", 65L, "name", "管理");
        // Writes version 101 and then current row 100 of one backup-cadre file. Both share boid
        // 100 and sourcevid 101, and iscurrentversion holds the boolean id == 100L, so only row
        // 100 is current.
        for (long id : new long[]{101L, 100L}) {
            row("soebs_bakcadrefile", "id", id, "boid", 100L, "sourcevid", 101L, "employee", 11L,
                    "iscurrentversion", id == 100L, "datastatus", "1", "businessstatus", "1", "isbakcadre", "1",
                    "validdate", Rows.monthsFromNow(-6), "company", 61L, "org", 41L, "manageorg", 71L);
        }
        row("soecs_bcexittype", "id", 1030L, "name", "其他", "issyspreset", "1");
        // Built by hand rather than through row so that its traininfo entry collection can get an
        // entry. The entry's traintarget is the category row 81 that row returns. The period has
        // no createtime until a test sets one.
        DynamicObject period = new DynamicObject(EntityStore.type("soecs_bakcadreperiod"));
        period.set("id", 200L);
        period.set("employee", 11L);
        period.set("bakcadre", 100L);
        period.getDynamicObjectCollection("traininfo").addNew().set("traintarget", row("hbss_cadrecategory", "id", 81L));
        EntityStore.put("soecs_bakcadreperiod", period);
    }
}
