/*
 * Runs the appointment editor record saves of AppEdiRecordDomainService inside a transaction and
 * reads persons back from those records. Each save method ignores null or empty input and opens a
 * required transaction. If the domain call throws, it marks the transaction for rollback, logs the
 * error and rethrows, so the caller still sees the failure.
 */
package kd.sihc.soebs.business.application.service.appedirecord;

import com.alibaba.fastjson.JSON;

import java.util.List;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.domain.appointeditor.AppEdiRecordDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

import org.apache.commons.collections4.CollectionUtils;

public class AppEdiRecordApplication {
  private static final Log log = LogFactory.getLog(AppEdiRecordApplication.class);
  /**
   * One domain service instance from ServiceFactory is shared by all instances of this class.
   */
  private static final AppEdiRecordDomainService appService = ServiceFactory.getService(
      AppEdiRecordDomainService.class);

  public void saveOrUpdateAppEdiRecord(Person person) {
    if (person == null) {
      return;
    }
    try (TXHandle txHandle = TX.required()) {
      try {
        appService.doSaveOrUpdateAppEdiRecord(person);
      } catch (Exception e) {
        // Marking rollback before rethrowing means the transaction is rolled back rather than
        // committed when the handle closes at the end of the try-with-resources block.
        txHandle.markRollback();
        log.error("AppEdiRecordDomainService.saveOrUpdateAppEdiRecord error: ", e);
        throw e;
      }
    }
  }

  public void saveOrUpdateAppEdiRecord(List<Person> personList) {
    if (CollectionUtils.isEmpty(personList)) {
      return;
    }
    try (TXHandle txHandle = TX.required()) {
      try {
        log.info("saveOrUpdateAppEdiRecord personList: {}", personList);
        appService.doSaveOrUpdateAppEdiRecord(personList);
      } catch (Exception e) {
        txHandle.markRollback();
        log.error("AppEdiRecordDomainService.saveOrUpdateAppEdiRecord error: ", e);
        throw e;
      }
    }
  }

  public void saveOrUpdateAppEdiRecordAfterCooperate(List<Person> personList) {
    if (CollectionUtils.isEmpty(personList)) {
      return;
    }
    try (TXHandle txHandle = TX.required()) {
      try {
        // The list is logged as JSON here, while the other list overload logs its toString form.
        log.info("saveOrUpdateAppEdiRecord personList: {}", JSON.toJSONString(personList));
        appService.doSaveOrUpdateAppEdiRecordAfterCooperate(personList);
      } catch (Exception e) {
        txHandle.markRollback();
        log.error("AppEdiRecordDomainService.saveOrUpdateAppEdiRecord error: ", e);
        throw e;
      }
    }
  }

  public List<Person> getPersonFromAppEdiRecord(QFilter qFilter) {
    // Passes the filter straight to the domain service, with no transaction and no null check.
    return appService.getPersonFormAppEdiRecord(qFilter);
  }


}
