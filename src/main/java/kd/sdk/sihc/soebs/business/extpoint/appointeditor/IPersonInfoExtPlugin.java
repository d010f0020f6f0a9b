package kd.sdk.sihc.soebs.business.extpoint.appointeditor;

import java.util.List;

import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;

/**
 * 任免审批表人员信息扩展插件
 */
public interface IPersonInfoExtPlugin {

    /**
     * 生成人员信息，返回值替换标准产品生成的人员信息
     *
     * @param personList 标准产品生成的人员信息
     * @return 人员信息
     */
    List<Person> onGeneratePersonInfo(List<Person> personList);
}
