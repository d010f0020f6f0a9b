/*
 * Static seeders write the reference rows, admin orgs and on-duty employees that the research
 * tests read through Rows.row. references adds one hired labor status (id 1) and one labor type
 * (id 2), and employee points its labor relation at those two ids, so references must run first.
 * org writes a current, enabled admin org with the given structure long number.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import static kd.sihc.soebs.test.Rows.row;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

/** Seeds the HR rows behind a research: on-duty employees with their main post, and admin orgs. */
public final class ResearchSeeds {
    private ResearchSeeds() {
    }

    public static void references() {
        row("hbss_laborrelstatus", "id", 1L, "ishired", "1");
        row("hbss_laborreltype", "id", 2L, "laborreltypecls", 1010L);
    }

    /**
     * The name is always "org" plus the id, and the structure long number uses "!" between levels,
     * such as 01!02!01 for a child of 01!02.
     */
    public static DynamicObject org(long id, String structLongNumber) {
        return row("haos_adminorghrf7", "id", id, "name", "org" + id, "structlongnumber", structLongNumber,
                "businessstatus", "1", "iscurrentversion", "1", "datastatus", "1");
    }

    /** An on-duty employee: primary assignment in org, main post, hired relation, 3.47 years of service. */
    public static DynamicObject employee(long id, String name, long orgId) {
        // Each employee's related rows take fixed id offsets: assignment +100, position relation
        // +200, labor relation +300, service length +400 and global person +1000; employee 2, for
        // example, gets position relation 202.
        DynamicObject employee = row("hrpi_employee", "id", id, "name", name, "empnumber", "E" + id,
                "gender", 1L, "globalperson", id + 1000, "iscurrentversion", "1", "datastatus", "1");
        row("hrpi_assignment", "id", id + 100, "employee", id, "isprimary", "1", "assignmentstatus", "1", "org", orgId);
        // The company is set to the same org id as the admin org, so the employee's org also
        // serves as their company.
        row("hrpi_empposorgrel", "id", id + 200, "employee", id, "assignment", id + 100, "adminorg", orgId,
                "company", orgId, "isprimary", "1", "islatestrecord", "1", "isquitassignment", "0", "isdeleted", "0",
                "ismaxtimeseqrecord", "1");
        row("hrpi_empentrel", "id", id + 300, "employee", id, "iscurrentdata", "1", "laborrelstatus", 1L, "laborreltype", 2L);
        row("hrpi_perserlen", "id", id + 400, "assignment", id + 100, "iscurrentdata", "1",
                "comserviceyear", new BigDecimal("3.47"));
        return employee;
    }
}
