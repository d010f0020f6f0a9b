/*
 * Generates CVs for cadre file 41 from data seeded by CadreCVSeed. The seed's first argument sets
 * resumeviewconf, and its second names the field-join service for the layout. Each generate call
 * runs saveOrUpdateCadreCV and reloads the stored row, so the assertions see persisted values. The
 * first test then changes source rows and regenerates, to show which fields refresh and which hand
 * edits survive.
 */
package kd.sihc.soebs.business.application.service.cadrecv;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

class CadreCVDataServiceTest {

    @BeforeEach
    void clear() {
        EntityStore.clear();
    }

    private static DynamicObject generate() {
        // The service returns Object; the cast and the reload by pk reread exactly what was saved.
        DynamicObject cv = (DynamicObject) new CadreCVDataService().saveOrUpdateCadreCV(41L);
        return EntityStore.find("soebs_cadrecv", cv.getPkValue());
    }

    private static List<String> texts(DynamicObject cv, String entry, String field) {
        return cv.getDynamicObjectCollection(entry).stream().map(r -> r.getString(field)).collect(Collectors.toList());
    }

    @Test
    void the2015LayoutIsGeneratedAndARefreshKeepsProtectedHandEdits() {
        CadreCVSeed.seed("1", "CadreFieldJoin15Service");

        DynamicObject cv = generate();

        // The 2015 layout uses resumeviewconf 1 and view config 5, and the generated CV is not an
        // archive version.
        assertEquals(List.of("张三", "1", 5L, false), List.of(cv.getString("fullname"), cv.getString("resumeviewconf"),
                cv.getLong("viewconfid"), cv.getBoolean("isarversion")));
        // prior work, then the appointment that replaces the position relation it belongs to
        assertEquals(List.of("甲公司财务处会计", "某集团财务部总会计师"), texts(cv, "workexpentry", "wworkunitposition"));
        assertEquals(List.of("北京大学经济学院会计"), texts(cv, "eduexpentry", "collegedeptmajor"));
        assertEquals("李四", cv.getString("sfullname"));
        assertEquals(List.of("张老"), texts(cv, "othmementry", "omfullname"));
        assertEquals("2020年3月在集团获得先进个人奖励", cv.getString("reward"));
        assertEquals("2001年7月由王五介绍加入中国共产党，2002年7月转正", cv.getString("cpcinfo"));
        assertEquals("7001", cv.getString("fteducation"));
        assertEquals("北京大学经济学院会计", cv.getString("ftmajor"));
        // the ID card edited on the application form wins over the person record
        EntityStore.find("soebs_appediform", 51L).set("idcard", "110101199001011237");
        // modfieldjson lists the edited fields, comma separated; with idcard among them, the
        // regenerated idnumber takes the form value.
        EntityStore.find("soebs_appediform", 51L).set("modfieldjson", "curposition,idcard");
        assertEquals("110101199001011237", generate().getString("idnumber"));

        // a hand edit of the reward and the party text, then hrpi changes the party record only
        cv.set("reward", "手工填写的奖励");
        cv.set("cpcinfo", "手工填写的党员信息");
        // Put back so the hand edits are stored before the refresh reads them.
        EntityStore.put("soebs_cadrecv", cv);
        // Changes the party member recommender and the marriage status of employee 11 at the
        // source.
        row("hrpi_partymember", "id", 951L, "recommender", "钱七");
        row("hrpi_employee", "id", 11L, "marriagestatus", "离异");

        DynamicObject again = generate();

        // The refresh updates the same row instead of adding a second one.
        assertEquals(1, EntityStore.rows("soebs_cadrecv").size());
        assertEquals(cv.getPkValue(), again.getPkValue());
        assertEquals("手工填写的奖励", again.getString("reward"));
        // The reward edit is kept, while cpcinfo is rebuilt with the new recommender and
        // marriagestatus follows the source.
        assertEquals("2001年7月由钱七介绍加入中国共产党，2002年7月转正", again.getString("cpcinfo"));
        assertEquals("离异", again.getString("marriagestatus"));
        // a second refresh with nothing changed still keeps the hand edit
        assertEquals("手工填写的奖励", generate().getString("reward"));
    }

    @Test
    void the1999LayoutFillsEducationAndTraining() {
        CadreCVSeed.seed("0", "CadreFieldJoin99Service");

        DynamicObject cv = generate();

        // The 1999 layout uses resumeviewconf 0 and fills education, degree, training info and
        // social org position, the last with a fixed text.
        assertEquals(List.of("0", "大学毕业", "7101", "2019年3月至2019年6月参加党校举办的干部培训班", "无"),
                List.of(cv.getString("resumeviewconf"), cv.getString("education"), cv.getString("degree"),
                        cv.getString("traininginfo"), cv.getString("socialorgposition")));
    }
}
