package kd.sihc.soebs.business.domain.appointeditor;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.EntityStore;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import kd.sihc.soebs.common.util.DateUtils;

class AppointEmpsAndAppRemTimeRuleUtilsTest {

    @BeforeEach
    void setUp() {
        EntityStore.clear();
    }

    private static Experience post(String id, String start, String end) {
        Experience exp = new Experience(start.substring(0, 7), end.substring(0, 7), "某公司", "某部",
                "处长", "1010", Map.of("id", id));
        exp.setStartDate(DateUtils.parseDate(start, "yyyy.MM.dd"));
        exp.setEndDate(DateUtils.parseDate(end, "yyyy.MM.dd"));
        exp.setIsprimappoint("true");
        exp.setOrgRelSeq("1");
        return exp;
    }

    private static List<Experience> ruled() {
        return AppointEmpsAndAppRemTimeRuleUtils.empPosAndAppRemTimeRule(
                List.of(post("1", "2015.03.01", "2018.03.31"), post("2", "2018.04.01", "2021.06.30")));
    }

    @Test
    void configuredRuleMovesTheJoinOfTwoPrimaryPosts() {
        List<Experience> none = ruled();
        assertEquals("2018.03", none.get(0).getEndDateTime());
        assertEquals("2018.04", none.get(1).getStartDateTime());

        row("soebs_cadreinfoconf", "id", 1L, "primaypostapprovaltimerule", "0");
        List<Experience> startEarlier = ruled();
        assertEquals("2018.03", startEarlier.get(0).getEndDateTime());
        assertEquals("2018.03", startEarlier.get(1).getStartDateTime());

        row("soebs_cadreinfoconf", "id", 1L, "primaypostapprovaltimerule", "1");
        List<Experience> endLater = ruled();
        assertEquals("2018.04", endLater.get(0).getEndDateTime());
        assertEquals("2021.06", endLater.get(1).getEndDateTime());
    }
}
