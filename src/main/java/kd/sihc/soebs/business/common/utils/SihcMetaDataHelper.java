/*
 * Finds the cloud record whose cloud number is "SIHC" and returns the runtime main console info of
 * that cloud's apps, each parsed from JSON into an object. The class is used only statically,
 * since its constructor is private.
 */
package kd.sihc.soebs.business.common.utils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;

public class SihcMetaDataHelper {

    private static final HRBaseServiceHelper CLOUD_HELPER = new HRBaseServiceHelper("hbss_cloud");

    private SihcMetaDataHelper() {
    }

    public static final String SIHC_CLOUD = "SIHC";

    /**
     * 获取干部人事云下的所有应用
     *
     * @return 应用集合
     */
    public static List<JSONObject> getSihcAppList() {
        List<JSONObject> apps = Lists.newArrayListWithExpectedSize(10);
        DynamicObject sihcCloud = CLOUD_HELPER.loadDynamicObject(new QFilter("cloud.number", "=", SIHC_CLOUD));
        // When no matching cloud record exists, the result is an empty list rather than null.
        if (HRObjectUtils.isEmpty(sihcCloud)) {
            return apps;
        }
        // The app lookup takes the id of the referenced cloud, not the id of the hbss_cloud row.
        String couldId = sihcCloud.getDynamicObject("cloud").getString("id");
        List<String> appsInfo = BizAppServiceHelp.getRuntimeMainConsoleInfoByCloudId(couldId);
        for (String app : appsInfo) {
            // OrderedField keeps the JSON keys of each parsed object in their original order.
            JSONObject appObject = JSONObject.parseObject(app, Feature.OrderedField);
            apps.add(appObject);
        }
        return apps;
    }

}
