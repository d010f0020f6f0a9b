/*
 * Checks that AppointEditorHelper builds a Person for the cadre that PersonSeed writes into the HR
 * tables. getBatchPersonObject with resource "0" reads the cadre file and HR rows. getPersonObject
 * with resource "1" handles a person without a cadre file: it takes the bill id and proposed post
 * from the request, the in-service degree from education, and a time rule from
 * soebs_cadreinfoconf.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.EntityStore;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;

class AppointEditorHelperTest {

    /**
     * Expected resume from the seeded education, prior work and two posts: each line is start--end
     * as year.month, two spaces, then the content; an open end is filled with spaces.
     */
    static final String RESUME = "1983.09--1987.07  某大学经济系经济学专业全日制学习，获学士学位\n"
            + "1987.07--2015.02  某厂技术科科员\n2015.03--2018.03  某集团办公室主任\n2018.04--         某集团财务部部长\n";

    @BeforeEach
    void setUp() {
        EntityStore.clear();
        System.setProperty("line.separator", "\n");
        PersonSeed.seed();
    }

    @Test
    void buildsCadreFromHrData() {
        byte[] photo = PersonSeed.photo();

        // Resource "0" is passed, so the cadre file is expected to be used.
        Person p = AppointEditorHelper.getBatchPersonObject(List.of(PersonSeed.param("0"))).get(0);

        // Dates are expected as six-digit year and month; the id number comes from hrpi_percre and
        // the party-joining month from hrpi_perregion.
        assertEquals("张三|E001|男|196505|198707|G123|199007", String.join("|", p.getXingMing(), p.getGongHao(),
                p.getXingBie(), p.getChuShengNianYue(), p.getCanJiaGongZuoShiJian(), p.getShenFenZheng(), p.getRuDangShiJian()));
        assertEquals("大学|某集团财务部部长", p.getQuanRiZhiJiaoYu_XueLi() + "|" + p.getXianRenZhiWu());
        assertEquals(RESUME, p.getJianLi());
        assertEquals("2019年12月被市委嘉奖年度优秀\n", p.getJiangChengQingKuang());
        assertEquals("妻子|196703", p.getJiaTingChengYuan().get(0).getChengWei() + "|" + p.getJiaTingChengYuan().get(0).getChuShengRiQi());
        assertArrayEquals(photo, Base64.getDecoder().decode(p.getZhaoPian()));
    }

    @Test
    void processPersonWithoutCadreFileTakesRequestDegreeAndTimeRule() {
        // With cadre file 41 gone, the builder must work from HR tables and the request alone.
        EntityStore.remove("soebs_cadrefile", 41L);
        row("hbss_graduateschool", "id", 1386848073895945216L, "name", "其他");
        // An in-service education record whose school is the "其他" record; the school name is
        // expected to come from the schoolrecord text.
        row("hrpi_pereduexp", "id", 59L, "employee", 11L, "graduateschool", 1386848073895945216L, "schoolrecord", "某党校",
                "education", 1030L, "edunature", 1020L, "admissiondate", PersonSeed.ts("2001-09-01"),
                "gradutiondate", PersonSeed.ts("2004-07-01"), "ishighestdegree", true);
        Map<String, Object> param = PersonSeed.param("1");
        param.put("billid", "91");
        param.put("proposition", "某集团副总经理");
        // With rule "0", the expected resume starts the last post in the month the previous post
        // ended, and puts the in-service study in brackets on the overlapping work line.
        row("soebs_cadreinfoconf", "id", 1L, "primaypostapprovaltimerule", "0");

        Person p = AppointEditorHelper.getPersonObject(List.of(param)).get(0);

        assertEquals(91L, p.getBillId());
        // The proposed post comes from the request, and the current post is expected empty.
        assertEquals("某集团副总经理|", p.getNiRenZhiWu() + "|" + p.getXianRenZhiWu());
        assertEquals("大学|大学|某党校", p.getQuanRiZhiJiaoYu_XueLi() + "|" + p.getZaiZhiJiaoYu_XueLi() + "|"
                + p.getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
        assertEquals(RESUME.replace("科员", "科员（其间：2001.09--2004.07  某党校在职学习）")
                .replace("2018.04--", "2018.03--"), p.getJianLi());
    }
}
