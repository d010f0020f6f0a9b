/*
 * Holds one row of the family and social-relations table in the approval form; every value is
 * plain text, and a Person carries a list of these rows in jiaTingChengYuan.
 */
package kd.sdk.sihc.soebs.business.extpoint.appointeditor.args;

/**
 * 干部任免审批表家庭主要成员及重要社会关系
 * 字段名与任免审批表（lrmx）Item 下标签名一致（首字母小写），均为 String
 */
public class FamilyMember {

    /**
     * 称谓
     */
    private String chengWei;

    /**
     * 姓名
     */
    private String xingMing;

    /**
     * 出生日期
     */
    private String chuShengRiQi;

    /**
     * 政治面貌
     */
    private String zhengZhiMianMao;

    /**
     * 工作单位及职务
     */
    private String gongZuoDanWeiJiZhiWu;

    /**
     * 修改时间
     */
    private String modifytime;

    /**
     * The accessors read and write the fields directly, with no trimming or checks, so null and
     * empty text pass through unchanged to the form.
     */
    public String getChengWei() {
        return chengWei;
    }

    public void setChengWei(String chengWei) {
        this.chengWei = chengWei;
    }

    public String getXingMing() {
        return xingMing;
    }

    public void setXingMing(String xingMing) {
        this.xingMing = xingMing;
    }

    public String getChuShengRiQi() {
        return chuShengRiQi;
    }

    public void setChuShengRiQi(String chuShengRiQi) {
        this.chuShengRiQi = chuShengRiQi;
    }

    public String getZhengZhiMianMao() {
        return zhengZhiMianMao;
    }

    public void setZhengZhiMianMao(String zhengZhiMianMao) {
        this.zhengZhiMianMao = zhengZhiMianMao;
    }

    public String getGongZuoDanWeiJiZhiWu() {
        return gongZuoDanWeiJiZhiWu;
    }

    public void setGongZuoDanWeiJiZhiWu(String gongZuoDanWeiJiZhiWu) {
        this.gongZuoDanWeiJiZhiWu = gongZuoDanWeiJiZhiWu;
    }

    public void setModifytime(String modifytime) {
        this.modifytime = modifytime;
    }
}
