/*
 * Reads the reserve-cadre quit configuration (training period in months and reminder days) per
 * managing organization, and applies it to reserve-cadre files. handleBakCadreFileWhenCreatFile
 * loads one file's configuration and passes it to setFileExpProperty. That method derives the
 * expiry date and expiry status. handleBakCadreFileWhenCreatFileForMulit fills selection-period
 * rows from their matching files in a batch.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * @description 后备干部配置Service：按主管组织配置的培养期（月）与到期提醒天数
 */
public class BakConfigDomainService {

    private static final HRBaseServiceHelper BAKQUITCONFIG_HELPER = new HRBaseServiceHelper("soebs_bakquitconfig");

    /**
     * 按主管组织查询后备干部退出配置
     *
     * @param manageOrgIds 主管组织id集合
     * @return key: 主管组织id; value: 配置（trainperiod 培养期月数, reminderdays 到期提醒天数）
     */
    public Map<Long, DynamicObject> queryBakQuitConfig(List<Long> manageOrgIds) {
        // Filters on the organization reference, but the map key is read from manageorg.id.
        DynamicObject[] configs = BAKQUITCONFIG_HELPER.query("manageorg,trainperiod,reminderdays",
                new QFilter[]{new QFilter("manageorg", "in", manageOrgIds)});
        Map<Long, DynamicObject> result = new HashMap<>(configs.length);
        for (DynamicObject config : configs) {
            // 同一主管组织多条配置时取第一条
            result.putIfAbsent(config.getLong("manageorg.id"), config);
        }
        return result;
    }

    /**
     * 新增单个后备干部档案时，按其主管组织的配置设置到期属性；无配置时不设置
     *
     * @param bakCadre 后备干部档案
     */
    public void handleBakCadreFileWhenCreatFile(DynamicObject bakCadre) {
        long manageOrgId = bakCadre.getLong("manageorg.id");
        // A one-element lookup; get returns null when the organization has no configuration.
        DynamicObject rule = queryBakQuitConfig(Collections.singletonList(manageOrgId)).get(manageOrgId);
        if (rule != null) {
            setFileExpProperty(bakCadre, rule.getInt("trainperiod"), rule.getInt("reminderdays"));
        }
    }

    /**
     * 批量新增后备干部档案时处理入选履历：履历按人员对应到档案，取档案的主管组织，
     * 未设置开始日期的履历取档案生效日期（与单个新增时履历取档案的规则一致）
     *
     * @param bakCadres  后备干部档案集合
     * @param bakPeroids 入选履历集合
     */
    public void handleBakCadreFileWhenCreatFileForMulit(List<DynamicObject> bakCadres, List<DynamicObject> bakPeroids) {
        Map<Long, DynamicObject> fileMap = new HashMap<>(bakCadres.size());
        // Keyed by global person id, so if two files share a person the later one in the list
        // wins.
        bakCadres.forEach(bakCadre -> fileMap.put(bakCadre.getLong("employee.globalperson.id"), bakCadre));
        bakPeroids.forEach(bakPeroid -> {
            DynamicObject bakCadre = fileMap.get(bakPeroid.getLong("employee.globalperson.id"));
            // Periods whose person matches no file in the batch are left unchanged.
            if (bakCadre == null) {
                return;
            }
            bakPeroid.set("manageorg", bakCadre.get("manageorg"));
            // An existing start date is kept; only an empty one takes the file's valid date.
            if (bakPeroid.getDate("idestartdate") == null) {
                bakPeroid.set("idestartdate", bakCadre.getDate("validdate"));
            }
        });
    }

    /**
     * 设置档案到期属性：到期日期 = 生效日期 + 培养期（月）；距到期日不足提醒天数（含已到期）时到期状态为"1"，否则为"0"
     *
     * @param bakCadre     后备干部档案
     * @param trainperiod  培养期（月）
     * @param reminderdays 到期提醒天数
     */
    public void setFileExpProperty(DynamicObject bakCadre, int trainperiod, int reminderdays) {
        // With trainperiod 12 and reminderdays 30, expdate is 12 months after validdate and the
        // reminder point is 30 days before expdate.
        Date expDate = HRDateTimeUtils.addMonth(bakCadre.getDate("validdate"), trainperiod);
        bakCadre.set("expdate", expDate);
        Date remindDate = HRDateTimeUtils.addDay(expDate, -reminderdays);
        // Status is "0" only while the current time is before the reminder point; on or after it,
        // including past expiry, it is "1".
        bakCadre.set("expstatus", new Date().before(remindDate) ? "0" : "1");
    }
}
