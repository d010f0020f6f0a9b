/*
 * Finds the single hrpi_appointremoverel record that matches an employee's position-organization
 * relation, loading it through IAppointRemoveRelWrapperService. The lookup first tries the
 * dispatch batch number, then falls back to organization, position, job, company and position
 * type. Both lookups return a map that holds the record under KEY_APPREMREL, or an empty map when
 * no record can be chosen. distinctExperience merges experience lists so that a position
 * experience already linked by an appointment/removal experience is not listed twice. The class
 * keeps no state apart from its static logger and the map key.
 */
package kd.sihc.soebs.business.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.infrastructure.client.IAppointRemoveRelWrapperService;
import kd.sihc.soebs.common.constants.appointeditor.Experience;

public class AppRemRelDistinctUtil {

    private static final Log LOG = LogFactory.getLog(AppRemRelDistinctUtil.class);
    /**
     * Callers test the returned map for this key: when it is absent, no unique relation was found.
     */
    public final static String KEY_APPREMREL = "appremrel";


    /**
     * The person is matched only by employee.name. The method makes up to two queries and stops at
     * the first one that returns exactly one row. A query that returns zero rows or several rows
     * falls through, and in the end yields an empty map.
     */
    public Map<String, DynamicObject> findAppRemRelByEmpposorgrel(DynamicObject empposorgrel,String dispbatchnumber){
        LOG.info("AppRemRelDistinctUtil.findAppRemRelByEmpposorgrel dispbatchnumber is {}",dispbatchnumber);
        Map<String, DynamicObject> result = Maps.newHashMapWithExpectedSize(16);
        String personName = (String)empposorgrel.get("employee.name");
        QFilter nameFilter = new QFilter("employee.name","=",personName);

        // These two filters go into both queries, so only rows with post-state class id 1010 and
        // appointtypestatus "1" can ever be returned.
        QFilter postStatusFilter = new QFilter("posstatus.poststatecls.id","=", Long.parseLong("1010"));
        QFilter appointtypeStatusFilter = new QFilter("appointtypestatus","=","1");

        LOG.info("AppRemRelDistinctUtil.findAppRemRelByEmpposorgrel nameFilter is {}",nameFilter);
        // The batch number query is tried only when a batch number is given. With 0 or 2+ hits it
        // falls through to the organization-based query below.
        if(HRStringUtils.isNotEmpty(dispbatchnumber)) {
            QFilter dispbatchnumberFilter = new QFilter("appointdispatchnymber","=",dispbatchnumber);
            DynamicObject[]  results = IAppointRemoveRelWrapperService.getInstance().load("hrpi_appointremoverel", new QFilter[]{nameFilter,dispbatchnumberFilter,appointtypeStatusFilter,postStatusFilter});
            LOG.info("AppRemRelDistinctUtil.findAppRemRelByEmpposorgrel results length is {}",results.length);
            if (results.length == 1) {
                result.put(KEY_APPREMREL, results[0]);
                return result;
            }
        }

        // Position and job are added only when their ids are nonzero. Without them the rows match
        // on any position or job, so the filter becomes looser, and that raises the chance of
        // several hits.
        QFilter adminFilter = new QFilter("adminorg.id","=",empposorgrel.get("adminorg_id"));
        if(empposorgrel.getLong("position_id")!=0L)
            adminFilter.and(new QFilter("position.id","=",empposorgrel.get("position_id")));

        if(empposorgrel.getLong("job_id")!=0L)
            adminFilter.and(new QFilter("job.id","=",empposorgrel.get("job_id")));

        adminFilter.and(new QFilter("company.id","=",empposorgrel.get("company_id")));
        adminFilter.and(new QFilter("postype","=",empposorgrel.get("postype_id")));
        LOG.info("AppRemRelDistinctUtil.findAppRemRelByEmpposorgrel adminFilter is {}",adminFilter);
        DynamicObject[]  results = IAppointRemoveRelWrapperService.getInstance().load("hrpi_appointremoverel", new QFilter[]{nameFilter,adminFilter,appointtypeStatusFilter,postStatusFilter});
        LOG.info("AppRemRelDistinctUtil.findAppRemRelByEmpposorgrel doudi results length is {}",results.length);
        // Unlike findInvalidAppRemRelByEmpposorgrel, several matching rows here produce an empty
        // map rather than a chosen one.
        if(results.length == 1){
            result.put(KEY_APPREMREL, results[0]);
            return result;
        }
        return result;
    }

    /**
     * Follows the same two-step lookup, but filters on post-state class id 1030 and has no
     * appointtypestatus condition. When the fallback query returns several rows, the method keeps
     * the row with the latest appointdate instead of returning nothing.
     */
    public Map<String, DynamicObject> findInvalidAppRemRelByEmpposorgrel(DynamicObject empposorgrel,
                                                                         String dispbatchnumber) {
        Map<String, DynamicObject> result = Maps.newHashMapWithExpectedSize(16);
        String personName = (String) empposorgrel.get("employee.name");
        QFilter nameFilter = new QFilter("employee.name", "=", personName);
        QFilter postStatusFilter = new QFilter("posstatus.poststatecls.id", "="
            , Long.parseLong("1030"));
        LOG.info("AppRemRelDistinctUtil.findInvalidAppRemRelByEmpposorgrel nameFilter is {}",
            nameFilter);
        if (HRStringUtils.isNotEmpty(dispbatchnumber)) {
            QFilter dispbatchnumberFilter = new QFilter("appointdispatchnymber", "="
                , dispbatchnumber);
            DynamicObject[] results = IAppointRemoveRelWrapperService.getInstance().load(
                "hrpi_appointremoverel",
                new QFilter[]{nameFilter, dispbatchnumberFilter, postStatusFilter});
            LOG.info(
                "AppRemRelDistinctUtil.findInvalidAppRemRelByEmpposorgrel results length is {}",
                results.length);
            if (results.length == 1) {
                result.put(KEY_APPREMREL, results[0]);
                return result;
            }
        }

        QFilter adminFilter = new QFilter("adminorg.id", "=", empposorgrel.get("adminorg_id"));
        if (empposorgrel.getLong("position_id") != 0L) {
            adminFilter.and(new QFilter("position.id", "=", empposorgrel.get("position_id")));
        }

        if (empposorgrel.getLong("job_id") != 0L) {
            adminFilter.and(new QFilter("job.id", "=", empposorgrel.get("job_id")));
        }

        adminFilter.and(new QFilter("company.id", "=", empposorgrel.get("company_id")));
        adminFilter.and(new QFilter("postype", "=", empposorgrel.get("postype_id")));
        LOG.info("AppRemRelDistinctUtil.findInvalidAppRemRelByEmpposorgrel adminFilter is {}",
            adminFilter);
        DynamicObject[] results = IAppointRemoveRelWrapperService.getInstance().load(
            "hrpi_appointremoverel", new QFilter[]{nameFilter, adminFilter, postStatusFilter});
        LOG.info("AppRemRelDistinctUtil.findInvalidAppRemRelByEmpposorgrel doudi results length is {}",
            results.length);
        if (results.length == 1) {
            result.put(KEY_APPREMREL, results[0]);
            return result;
        }
        // Picks the newest row. For example, three rows appointed in months 3, 7 and 5 of one year
        // give the month-7 row. With no rows, the map stays empty.
        if (results.length > 1) {
            Arrays.stream(results).max(
                Comparator.comparing(appRemRelDO -> appRemRelDO.getDate("appointdate")))
                .ifPresent(appRemRelDO -> result.put(KEY_APPREMREL, appRemRelDO));
        }
        return result;
    }

    // 保留全部任免经历，并去掉已被任免经历关联的任职经历
    public List<Experience> distinctExperience(List<Experience> empposorgrels, List<Experience> appRemRels){
        // The result holds every appointment/removal experience first, in input order, followed by
        // only those position experiences whose id no appointment/removal experience links to. For
        // example, appRemRels with empposrel_id "11" and "" plus empposorgrels with ids 11 and 12
        // give both appRemRels and then only the id-12 experience.
        List<Experience> result = Lists.newArrayListWithExpectedSize(16);
        List<String> empposrelIds = Lists.newArrayListWithExpectedSize(16);
        for(Experience experience :appRemRels){
            Map<String,String> appEmpMap = experience.getAppEmpMap();
            // Objects.toString turns a Long id into the same text form that String.valueOf
            // produces for the comparison below. A missing key becomes null and is skipped by the
            // emptiness check.
            String empposrel_id = java.util.Objects.toString(appEmpMap.get("empposrel_id"), null);
            // An empty empposrel_id links nothing, so no position experience is dropped for it. The
            // CV source maps hold the id as a Long, the approval-form maps as a String.
            if(HRStringUtils.isNotEmpty(empposrel_id)){
                empposrelIds.add(empposrel_id);
            }
            result.add(experience);
        }
        List<Experience> others = empposorgrels.stream().filter(empposorgrel -> {
            Map<String,String> appEmpMap = empposorgrel.getAppEmpMap();
            // String.valueOf makes a Long id and a String id comparable as text. The list lookup
            // is linear, so each position experience costs one scan of the collected ids.
            return !empposrelIds.contains(String.valueOf(appEmpMap.get("id")));
        }).collect(Collectors.toList());
        result.addAll(others);
        return result;
    }

}
