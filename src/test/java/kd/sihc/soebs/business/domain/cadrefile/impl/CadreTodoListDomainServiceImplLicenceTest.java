/*
 * Checks that creating and transmitting cadre files from to-do rows stop with a licence
 * KDBizException before anything is written. After the refusal there are no cadre file,
 * certificate detail or snapshot rows. An existing file keeps its management org, and the to-do
 * stays at status "1".
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.EntityStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class CadreTodoListDomainServiceImplLicenceTest {

    @BeforeEach
    void seed() {
        EntityStore.clear();
        row("hrpi_employee", "id", 21L, "name", "张三", "empnumber", "E01", "globalperson", 31L);
    }

    private static DynamicObject[] todos() {
        // Loads to-do 61 through HRBaseServiceHelper, the same loader path the service takes its
        // input from.
        return HRBaseServiceHelper.create("soebs_cadretodolist").loadDynamicObjectArray(new Object[]{61L});
    }

    @Test
    void createCadreFileEndsInLicenceRefusalBeforeAnyWrite() {
        row("soebs_cadretodolist", "id", 61L, "employee", 21L, "manageorg", 7L, "todotype", "1", "operatestatus", "1");

        KDBizException refusal = assertThrows(KDBizException.class,
                () -> new CadreTodoListDomainServiceImpl().createCadreFile(todos()));

        // The message text is compared exactly. Creation adds a count in brackets, while
        // transmission does not.
        assertEquals("No licence is granted for 358CTM781OMD/soebs_cadrefile (1).", refusal.getMessage());
        assertTrue(EntityStore.rows("soebs_cadrefile").isEmpty());
        assertTrue(EntityStore.rows("soebs_certdetail").isEmpty());
        assertEquals("1", EntityStore.find("soebs_cadretodolist", 61L).getString("operatestatus"));
    }

    @Test
    void transmitCadreFileEndsInLicenceRefusal() {
        row("soebs_cadretodolist", "id", 61L, "employee", 21L, "manageorg", 7L, "todotype", "2", "operatestatus", "1");
        row("soebs_cadrefile", "id", 41L, "boid", 41L, "sourcevid", 141L, "iscurrentversion", true, "employee", 21L,
                "manageorg", 7L, "businessstatus", "1");

        KDBizException refusal = assertThrows(KDBizException.class,
                () -> new CadreTodoListDomainServiceImpl().transmitCadreFile(todos(), Collections.singletonMap(31L, 8L)));

        assertEquals("No licence is granted for 358CTM781OMD/soebs_cadrefile.", refusal.getMessage());
        // The file is still under org 7, so no partial transfer happened.
        assertEquals(7L, EntityStore.find("soebs_cadrefile", 41L).getLong("manageorg"));
        assertTrue(EntityStore.rows("soebs_cadrefilesnap").isEmpty());
        assertEquals("1", EntityStore.find("soebs_cadretodolist", 61L).getString("operatestatus"));
    }
}
