/*
 * Writes one cadre's HR rows into EntityStore for the appoint-editor tests. It covers named
 * base-data records, employee, assignment, service length, cadre file, two posts, education, prior
 * work, family, credential, region and party data, and one reward. Tests call seed after
 * EntityStore.clear, and call photo and param as they need. Ids are fixed so tests can find,
 * remove or override rows such as cadre file 41.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import static kd.sihc.soebs.test.Rows.row;

import java.io.ByteArrayInputStream;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;

/** HR rows of one cadre (employee 11, global person 101, cadre file 41) as the platform's tables give them. */
public final class PersonSeed {
    /**
     * Only static helpers are offered; no instance is made.
     */
    private PersonSeed() {
    }

    /**
     * Expects "yyyy-MM-dd" and gives midnight local time; Timestamp.valueOf throws
     * IllegalArgumentException on any other shape.
     */
    public static Timestamp ts(String day) {
        return Timestamp.valueOf(day + " 00:00:00");
    }

    /**
     * Arguments alternate id and name; an odd count fails with ArrayIndexOutOfBoundsException on
     * the last id.
     */
    private static void names(String entity, Object... idNames) {
        for (int i = 0; i < idNames.length; i += 2) {
            row(entity, "id", idNames[i], "name", idNames[i + 1]);
        }
    }

    public static void seed() {
        names("hbss_sex", 1L, "男");
        names("hbss_flok", 2L, "汉族");
        names("hbss_healthstatus", 3L, "健康");
        names("hbss_postype", 1010L, "正职");
        // 501 serves as the company of both posts, and 502 and 503 as their departments.
        names("haos_adminorghrf7", 501L, "某集团", 502L, "办公室", 503L, "财务部");
        names("hbpm_positionhrf7", 601L, "主任", 602L, "部长");
        names("hbss_graduateschool", 701L, "某大学");
        names("hbss_diploma", 1030L, "大学");
        names("hbss_degree", 801L, "学士");
        // Edu nature 1020 is not used by the seed itself; AppointEditorHelperTest adds an
        // education row with it.
        names("hbss_edunature", 1010L, "全日制", 1020L, "在职");
        names("hbss_familymemberrel", 1010L, "妻子");
        names("hbss_politicalstatus", 902L, "群众", 1010L, "中共党员");
        names("hbss_rewardtype", 903L, "嘉奖");

        row("hrpi_employee", "id", 11L, "globalperson", 101L, "name", "张三", "empnumber", "E001", "gender", 1L,
                "birthday", ts("1965-05-10"), "folk", 2L, "healthstatus", 3L, "assignment", 21L,
                "iscurrentversion", true, "datastatus", "1");
        row("hrpi_assignment", "id", 21L, "employee", 11L, "assignmentstatus", "1", "isprimary", true);
        row("hrpi_perserlen", "id", 22L, "assignment", 21L, "joinworktime", ts("1987-07-01"));
        // boid equals id, so 41 is the file's first version; other tests add version 42 under the
        // same boid.
        row("soebs_cadrefile", "id", 41L, "boid", 41L, "employee", 11L, "birthday", ts("1965-05-10"),
                "beginservicedate", ts("1987-07-01"), "speciality", "经济管理", "iscurrentversion", "1",
                "datastatus", "1", "businessstatus", "1");
        // Each post is id, start day, end day, admin org and position; the second ends far ahead,
        // so it is still in force.
        String[][] posts = {{"31", "2015-03-01", "2018-03-31", "502", "601"}, {"32", "2018-04-01", "2999-12-31", "503", "602"}};
        for (String[] p : posts) {
            // Both posts are primary, belong to assignment 21 and company 501, and carry the flags
            // the post queries filter on.
            row("hrpi_empposorgrel", "id", Long.valueOf(p[0]), "employee", 11L, "startdate", ts(p[1]), "enddate", ts(p[2]),
                    "company", 501L, "adminorg", Long.valueOf(p[3]), "position", Long.valueOf(p[4]), "postype", 1010L,
                    "isprimary", true, "assignment", 21L, "orgrelseq", "1", "isquitassignment", "0", "ismaxtimeseqrecord", "1");
        }
        // Marked both highest and cadre-highest, so whichever flag a builder reads finds this
        // record.
        row("hrpi_pereduexp", "id", 51L, "employee", 11L, "graduateschool", 701L, "education", 1030L, "degree", 801L,
                "edunature", 1010L, "admissiondate", ts("1983-09-01"), "gradutiondate", ts("1987-07-01"),
                "major", "经济学", "collegedepartment", "经济系", "iscadrehighestdegree", true, "ishighestdegree", true);
        row("hrpi_preworkexp", "id", 52L, "employee", 11L, "startdate", ts("1987-07-01"), "enddate", ts("2015-02-28"),
                "unitname", "某厂", "department", "技术科", "position", "科员");
        row("hrpi_familymemb", "id", 53L, "employee", 11L, "familymembship", 1010L, "name", "李梅", "workunit", "某医院",
                "job", "医生", "politicalstatus", 902L, "birthday", ts("1967-03-01"));
        row("hrpi_percre", "id", 54L, "employee", 11L, "credentialstype_id", 1010L, "number", "G123");
        row("hrpi_perregion", "id", 55L, "employee", 11L, "nativeplace", "山东济南", "joinpartydate", ts("1990-07-01"),
                "party", 1010L);
        row("hrpi_perrprecord", "id", 56L, "employee", 11L, "rewarddate", ts("2019-12-01"), "type", 903L,
                "content", "年度优秀", "unit", "市委");
    }

    /** A head portrait in the image file service and on the cadre CV; returns its bytes. */
    public static byte[] photo() {
        // The bytes only need to survive the round trip; callers compare them with the decoded
        // photo.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        FileServiceFactory.getImageFileService().upload(new FileItem("zs.jpg", "photo/zs.jpg", new ByteArrayInputStream(bytes)));
        // The cadre CV row points at the same path, so builders find the portrait through the
        // employee.
        row("soebs_cadrecv", "id", 58L, "employee", 11L, "isarversion", false, "headportrait", "photo/zs.jpg");
        return bytes;
    }

    /** The request map of the cadre for the person builders. */
    public static Map<String, Object> param(String resource) {
        // A mutable HashMap, because callers add entries such as billid and proposition.
        Map<String, Object> param = new HashMap<>();
        param.put("employeeid", 11L);
        param.put("globalpersonid", 101L);
        param.put("resource", resource);
        return param;
    }
}
