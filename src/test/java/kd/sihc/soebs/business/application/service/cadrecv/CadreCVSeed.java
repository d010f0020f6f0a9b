/*
 * Fills the in-memory entity store with everything a CV is built from for one cadre, keyed to
 * employee 11. This includes named base data and a version config row that picks the CV handler
 * class. It also includes the employee, the cadre file and its appointment form, and the
 * education, position, appointment, work, family, reward, party and training records. seed wipes
 * the store first, so every call gives the same start, and callers choose only the version text
 * and the handler class name.
 */
package kd.sihc.soebs.business.application.service.cadrecv;

import static kd.sihc.soebs.test.Rows.row;

import java.io.ByteArrayInputStream;
import java.sql.Timestamp;
import java.util.Date;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.EntityStore;

/** Seeds one cadre (file 41, employee 11, person 21) with the person data a CV is built from. */
public final class CadreCVSeed {
    private CadreCVSeed() {
    }

    /** A date as the database hands it back (its text starts "yyyy-MM-dd"). */
    public static Date date(int year, int month, int day) {
        // Timestamp.valueOf accepts only "yyyy-mm-dd hh:mm:ss" text, so month and day are
        // zero-padded. For example, date(1994, 9, 1) builds "1994-09-01 00:00:00", which prints
        // back as "1994-09-01 00:00:00.0".
        return Timestamp.valueOf(String.format("%d-%02d-%02d 00:00:00", year, month, day));
    }

    public static void seed(String version, String handler) {
        // Clearing first keeps rows from an earlier seed or test out of this cadre's data.
        EntityStore.clear();
        // The person records below point at these base-data ids. One id may repeat across
        // entities, as 1010 does for education nature, post type and family relation, because each
        // lookup goes to its own entity.
        name("hbss_graduateschool", 601L, "北京大学");
        name("hbss_edunature", 1010L, "全日制");
        name("hbss_diploma", 7001L, "大学");
        name("hbss_degree", 7101L, "学士");
        name("haos_adminorghrf7", 301L, "某集团");
        name("haos_adminorghrf7", 302L, "财务部");
        name("hbss_postype", 1010L, "任职");
        name("hbpm_positionhrf7", 401L, "部长");
        name("hbpm_positionhrf7", 402L, "总会计师");
        name("hbss_familymemberrel", 1010L, "配偶");
        name("hbss_familymemberrel", 1020L, "父亲");
        name("hbss_politicalstatus", 1L, "群众");

        // handler is a bare class name that gets the domain package prefixed, so passing "X" names
        // kd.sihc.soebs.business.domain.cadrecv.impl.X.
        row("soebs_resumeversionconfig", "id", 5L, "number", "1010", "enable", "1", "version", version,
                "handleclass", "kd.sihc.soebs.business.domain.cadrecv.impl." + handler);
        row("hrpi_employee", "id", 11L, "globalperson", 21L, "name", new LocaleString("张三"), "iscurrentversion", "1",
                "datastatus", "1", "marriagestatus", "已婚", "healthstatus", "健康");
        row("soebs_cadrefile", "id", 41L, "employee", 11L, "iscurrentversion", "1", "businessstatus", "1", "datastatus", "1");
        FileServiceFactory.getImageFileService().upload(new FileItem("zs.png", "/img/zs.png", new ByteArrayInputStream(new byte[1])));
        // The form belongs to cadre file 41 and refers to the image uploaded just above by its
        // path. Its current-position text equals the names of company 301, org 302 and position
        // 401 joined in that order.
        row("soebs_appediform", "id", 51L, "cadrefileid", 41L, "datavertype", "1", "employee", 11L, "curposition", "某集团财务部部长",
                "picturefield", "/img/zs.png", "workdate", "199807", "proprofession", "会计师");
        row("hrpi_pereduexp", "id", 1101L, "employee", 11L, "admissiondate", date(1994, 9, 1), "gradutiondate", date(1998, 7, 1),
                "graduateschool", 601L, "collegedepartment", "经济学院", "major", "会计", "edunature", 1010L,
                "education", 7001L, "degree", 7101L, "iscadrehighestdegree", true);
        row("hrpi_assignment", "id", 3001L, "isprimary", true, "assignmentstatus", "1");
        // Record 501 runs to 2999-12-31, so it is still current. It ties employee 11 to primary
        // assignment 3001 and to company 301, org 302 and position 401.
        row("hrpi_empposorgrel", "id", 501L, "employee", 11L, "isquitassignment", "0", "ismaxtimeseqrecord", "1",
                "startdate", date(2015, 3, 1), "enddate", date(2999, 12, 31), "company", 301L, "adminorg", 302L,
                "position", 401L, "postype", 1010L, "assignment", 3001L, "isprimary", true);
        // The appointment points back at record 501 but names position 402 rather than 401.
        row("hrpi_appointremoverel", "id", 701L, "employee", 11L, "empposrel", 501L, "appointdate", date(2018, 1, 1),
                "company", 301L, "adminorg", 302L, "position", 402L, "postype", 1010L);
        // This work period ends 2015-02-28, the day before record 501 starts, so the two periods
        // leave no gap.
        row("hrpi_preworkexp", "id", 1001L, "employee", 11L, "startdate", date(1998, 7, 1), "enddate", date(2015, 2, 28),
                "unitname", "甲公司", "department", "财务处", "position", "会计", "witness", "赵六");
        row("hrpi_familymemb", "id", 801L, "employee", 11L, "familymembship", 1010L, "name", "李四", "workunit", "某医院",
                "job", "医生", "politicalstatus", 1L);
        // This family member has no political status, unlike the first one.
        row("hrpi_familymemb", "id", 802L, "employee", 11L, "familymembship", 1020L, "name", "张老", "workunit", "已退休");
        row("hrpi_perrprecord", "id", 901L, "boid", 901L, "employee", 11L, "flag", "1", "rewarddate", date(2020, 3, 1),
                "content", "先进个人", "unit", "集团");
        row("hrpi_partymember", "id", 951L, "employee", 11L, "joinpartytime", date(2001, 7, 1), "recommender", "王五",
                "regulartime", date(2002, 7, 1));
        row("hrpi_emptrainfile", "id", 981L, "employee", 11L, "startdate", date(2019, 3, 1), "enddate", date(2019, 6, 1),
                "name", "干部培训班", "organizer", "党校");
    }

    private static void name(String entity, Long id, String name) {
        row(entity, "id", id, "name", new LocaleString(name));
    }
}
