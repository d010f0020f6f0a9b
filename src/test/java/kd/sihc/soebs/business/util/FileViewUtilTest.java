/*
 * Builds one file view configuration (id 700) with a head field and an education group of two
 * fields, then reads it back through FileViewUtil. Other tests save a head picture and filter
 * cadre files by business status for a data rule. Entries are plain DynamicObjects of named entry
 * types, nested as lists inside the config row.
 */
package kd.sihc.soebs.business.util;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.EntityStore;

class FileViewUtilTest {

    @BeforeEach
    void seed() {
        EntityStore.clear();
        // Field major has only a fieldname, so its display name is expected to fall back to it;
        // graduateschool has its own displayname and a base entity.
        DynamicObject major = entry("fieldentity", "fieldnumber", "major", "fieldname", new LocaleString("专业"));
        DynamicObject school = entry("fieldentity", "fieldnumber", "graduateschool", "fieldname", new LocaleString("毕业院校"),
                "displayname", new LocaleString("学校"), "baseentityid", "hbss_school");
        // groupnumber is the mobile page, pagenumber the PC group
        DynamicObject edu = entry("groupentity", "groupname", "学历", "groupnumber", "soebs_edu_mb",
                "pagenumber", "soebs_edu_ly", "fieldentity", List.of(major, school));
        DynamicObject head = entry("headentity", "headfieldnumber", "name", "headfieldname", "姓名", "headisaudit", "1");
        row("soebs_fileviewconfig", "id", 700L, "number", "V01", "name", "干部档案",
                "groupentity", List.of(edu), "headentity", List.of(head));
    }

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException when
     * the last key has no value.
     */
    private static DynamicObject entry(String entryName, Object... keyValues) {
        DynamicObject entry = new DynamicObject(new DynamicObjectType(entryName));
        for (int i = 0; i < keyValues.length; i += 2) {
            entry.set((String) keyValues[i], keyValues[i + 1]);
        }
        return entry;
    }

    @Test
    void readsTheFieldsHeadAndEntityOfAConfiguredPage() {
        // Flag 0 with the PC page soebs_edu_ly and flag 1 with the mobile number soebs_edu_mb are
        // expected to give the same field keys.
        Map<String, Map<String, Object>> pcFields = FileViewUtil.getFileViewField(700L, "soebs_edu_ly", "0");
        assertEquals("专业", pcFields.get("major").get("displayname"));
        assertEquals("学校", pcFields.get("graduateschool").get("displayname"));
        assertEquals("hbss_school", pcFields.get("graduateschool").get("refkey"));
        assertEquals(pcFields.keySet(), FileViewUtil.getFileViewField(700L, "soebs_edu_mb", "1").keySet());

        // The head field is looked up by its field number name, and its name entry is expected to
        // be the configured head field name.
        assertEquals("姓名", FileViewUtil.getFileViewHeadField(700L, "0").get("name").get("name"));
        // Given the PC page soebs_edu_ly, the entity returned is the mobile group number of the
        // same group.
        assertEquals("soebs_edu_mb", FileViewUtil.getEntityByPageNumber(700L, "soebs_edu_ly", "0"));
    }

    @Test
    void headPictureIsSavedThroughConfirmChange() {
        row("soebs_employee", "id", 11L, "headsculpture", "old.png");

        // Passed true as the third argument, the call is expected to succeed and store the new
        // picture name on employee 11.
        OperationResult result = FileViewUtil.updateHeadPic("new.png", 11L, true);

        assertTrue(result.isSuccess());
        assertEquals("new.png", EntityStore.find("soebs_employee", 11L).getString("headsculpture"));
    }

    @Test
    void onlyFiledCadreFilesReachTheDataRule() {
        row("soebs_cadrefile", "id", 41L, "businessstatus", "1");
        row("soebs_cadrefile", "id", 42L, "businessstatus", "-1");

        // For the given data-rule id, only file 41 in business status 1 maps to true; file 42 in
        // status -1 maps to false.
        Map<Long, Boolean> result = FileViewUtil.validateManageOrg(List.of(41L, 42L), "3CUZVOXOG9E8");

        assertEquals(Map.of(41L, true, 42L, false), result);
    }
}
