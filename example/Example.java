/*
 * Drives the cadre business code against the in-memory EntityStore. main seeds rows through row,
 * runs CadreFileProcessTask and then UpdateBeginServiceDateTask on the shared RequestContext, and
 * prints every soebs_cadrefile row and one schedule status. It then hands one map message to
 * SIHCBizCommConsumer with an acker that prints its verdict. Last, appointCadre seeds a second
 * data set and prints the soebs_cadretodolist rows that cadmAppRemCadreConsumerApi leaves behind.
 * The store is static, so each step reads what the earlier steps wrote.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.EntityStore;
import kd.sihc.soebs.business.application.service.coordinate.InnerCoordinateApplicationService;
import kd.sihc.soebs.business.mq.SIHCBizCommConsumer;
import kd.sihc.soebs.business.schedule.CadreFileProcessTask;
import kd.sihc.soebs.business.task.UpdateBeginServiceDateTask;

/**
 * Does the host's part and no more: seeds a few rows in the in-memory store, runs the scheduled
 * tasks through execute, hands one message to the MQ consumer, calls one consumer API (a person
 * appointed as a cadre) and prints what changed.
 */
public class Example {

    public static void main(String[] args) {
        // The user id is set before anything else runs, so that code reading
        // RequestContext.get().getCurrUserId() during the tasks and consumer calls gets 1 and not
        // an unset value.
        RequestContext.get().setCurrUserId(1L);
        // Employee 11 carries a link to assignment 21 and has a service-length row (31) and a
        // cadre file (41); employee 12, seeded next, has neither an assignment nor a
        // service-length row.
        row("hrpi_employee", "id", 11L, "name", "张三", "iscurrentversion", true, "datastatus", "1", "assignment", 21L);
        row("hrpi_employee", "id", 12L, "name", "李四", "iscurrentversion", true, "datastatus", "1");
        row("hrpi_assignment", "id", 21L, "employee", 11L, "isprimary", "1");
        row("hrpi_perserlen", "id", 31L, "employee", 11L, "assignment", 21L, "joinworktime", date(2001, 7, 1));
        // The two cadre files start with different processflag values, empty for 41 and "1" for
        // 42, so the printout after the tasks shows whether each one was touched.
        row("soebs_cadrefile", "id", 41L, "employee", 11L, "iscurrentversion", true, "processflag", "");
        row("soebs_cadrefile", "id", 42L, "employee", 12L, "iscurrentversion", true, "processflag", "1");
        // Both processing rows have impactperiod 6, but 51 is dated 2 months back and 52 is dated
        // 12 months back, so only the first lies within six months of today.
        row("soecs_orgprocessing", "id", 51L, "employee", 11L, "processingdate", monthsAgo(2), "impactperiod", 6);
        row("soecs_reminqadm", "id", 52L, "employee", 12L, "processingdate", monthsAgo(12), "impactperiod", 6);
        row("soecadm_appremreg", "id", 61L);

        // Each task gets the same context and a fresh, empty parameter map; the begin-service-date
        // task runs second, so it sees whatever the first task wrote.
        new CadreFileProcessTask().execute(RequestContext.get(), new HashMap<>());
        new UpdateBeginServiceDateTask().execute(RequestContext.get(), new HashMap<>());
        System.out.println("cadre files after both tasks:");
        EntityStore.rows("soebs_cadrefile").forEach(f -> System.out.println("  " + f.getLong("id")
                + " employee " + f.getLong("employee.id") + " processflag=" + f.getString("processflag")
                + " beginservicedate=" + f.getDate("beginservicedate")));
        // Reads the schedule plan row by its fixed id string exactly as written and prints its
        // status after both tasks have run.
        System.out.println("schedule plan status: " + EntityStore.find("sch_schedule", "4RF8Q=EIUFSO").getString("status"));

        Map<String, Object> message = new HashMap<>();
        message.put("bindBizKey", "soecadm_appremreg");
        message.put("activityId", 71L);
        message.put("instanceId", 72L);
        message.put("bizBillId", 61L);
        message.put("sla", 3);
        // The acker only prints, so the output shows whether the consumer acked or denied message
        // msg-1.
        new SIHCBizCommConsumer().consumeMessage(message, "msg-1", false, new MessageAcker() {
            @Override
            public void ack(String messageId) {
                System.out.println("MQ relay acked " + messageId);
            }

            @Override
            public void deny(String messageId) {
                System.out.println("MQ relay denied " + messageId);
            }
        });
        appointCadre();
    }

    /** A person appointed as a cadre: the consumer API creates a "new cadre file" to-do. */
    private static void appointCadre() {
        // The rows form one chain: the empcadre row 201 points to appointment relation 401 and
        // position relation 501, both naming admin org 701. The manage-scope row maps org 701 with
        // category 301 to managing org 1301, whose name the to-do printout reads through
        // manageorg.name.
        row("hrpi_employee", "id", 13L, "globalperson", 1013L, "name", "王五", "iscurrentversion", true, "datastatus", "1");
        row("hbss_cadrecategory", "id", 301L, "categorygrade", 10);
        row("haos_adminorghrf7", "id", 1301L, "name", "干部管理组织");
        row("hrpi_empcadre", "id", 201L, "employee", 13L, "cadretype", 301L, "appremoverel", 401L, "empposorgrel", 501L,
                "startdate", monthsAgo(12), "enddate", date(2999, 12, 31));
        row("hrpi_assignment", "id", 601L, "employee", 13L, "org", 801L);
        row("hrpi_appointremoverel", "id", 401L, "employee", 13L, "assignment", 601L, "adminorg", 701L, "company_id", 702L, "cadrecat", 301L);
        row("hrpi_empposorgrel", "id", 501L, "employee", 13L, "adminorg_id", 701L, "company_id", 702L);
        row("hrpi_empentrel", "id", 651L, "employee", 13L, "iscurrentdata", "1");
        row("soebs_cadremanagescope", "id", 1L, "adminorg", 701L, "cadrecategory", 301L, "manageorg", 1301L, "enable", "1");
        row("soebs_cadreinfoparam", "id", 1L, "autocreatetodo", true);
        Map<String, Long> perInfo = new HashMap<>();
        perInfo.put("employeeId", 13L);
        perInfo.put("globalPersonId", 1013L);
        // The employee and global person ids in perInfo must match the rows seeded above (13 and
        // 1013) for the API to find this person.
        new InnerCoordinateApplicationService().cadmAppRemCadreConsumerApi(9L, "2", true, perInfo);
        EntityStore.rows("soebs_cadretodolist").forEach(t -> System.out.println("cadre to-do: employee "
                + t.getLong("employee.id") + " todotype=" + t.getString("todotype")
                + " eventsource=" + t.getString("eventsource") + " manageorg="
                + t.getString("manageorg.name") + " operatestatus=" + t.getString("operatestatus")));
    }

    /**
     * Takes alternating key and value arguments: row("x", "id", 1L, "name", "a") sets id to 1 and
     * name to "a" before storing. An odd count throws ArrayIndexOutOfBoundsException, and a
     * non-String key throws ClassCastException.
     */
    private static void row(String entity, Object... keyValues) {
        DynamicObject row = new DynamicObject(EntityStore.type(entity));
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        EntityStore.put(entity, row);
    }

    /**
     * clear() zeroes the time fields, so the result is local midnight; month is 1-based here, and
     * Calendar's is 0-based, hence month - 1: date(2001, 7, 1) gives 1 July 2001 00:00.
     */
    private static Date date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTime();
    }

    /**
     * Keeps the current time of day; Calendar.add clamps to the shorter month, so one month back
     * from 31 March gives the last day of February.
     */
    private static Date monthsAgo(int months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -months);
        return c.getTime();
    }
}
