/*
 * Holds one row of the appointment form's family section: title, name, age, political status and
 * employer with position, all as text. Every field starts as "", so a member with unset fields
 * renders blanks rather than null. CadreAppointReplaceService.toRMBPerson fills all five from nvl
 * or getAge results, so none of them become null there.
 */
package kd.sihc.soebs.business.domain.word.bo;

/**
 * 任免审批表家庭主要成员及重要社会关系，各项默认为""
 */
public class RMBPerson_FamilyMember {
    private String _ChengWei = "";
    private String _XingMing = "";
    private String _NianLing = "";
    private String _ZhengZhiMianMao = "";
    private String _GongZuoDanWeiJiZhiWu = "";

    public String get_ChengWei() {
        return _ChengWei;
    }

    public void set_ChengWei(String _ChengWei) {
        this._ChengWei = _ChengWei;
    }

    public String get_XingMing() {
        return _XingMing;
    }

    public void set_XingMing(String _XingMing) {
        this._XingMing = _XingMing;
    }

    public String get_NianLing() {
        return _NianLing;
    }

    public void set_NianLing(String _NianLing) {
        this._NianLing = _NianLing;
    }

    public String get_ZhengZhiMianMao() {
        return _ZhengZhiMianMao;
    }

    public void set_ZhengZhiMianMao(String _ZhengZhiMianMao) {
        this._ZhengZhiMianMao = _ZhengZhiMianMao;
    }

    public String get_GongZuoDanWeiJiZhiWu() {
        return _GongZuoDanWeiJiZhiWu;
    }

    public void set_GongZuoDanWeiJiZhiWu(String _GongZuoDanWeiJiZhiWu) {
        this._GongZuoDanWeiJiZhiWu = _GongZuoDanWeiJiZhiWu;
    }
}
