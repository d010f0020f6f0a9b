/*
 * Carries one person's cadre approval-form data, the element type that
 * IPersonInfoExtPlugin.onGeneratePersonInfo receives and returns. Nearly every value is
 * already-formatted text, dates included, so nothing here parses, validates or derives one field
 * from another. Identity is held in three boxed Long ids, and family members sit in a nested
 * FamilyMember list. Because import matches form tags to fields by name, the field names are part
 * of the contract with the form format.
 */
package kd.sdk.sihc.soebs.business.extpoint.appointeditor.args;

import java.util.List;

/**
 * 干部任免审批表人员信息
 * 字段名与任免审批表（lrmx）标签名一致（首字母小写），导入时按标签名反射赋值：
 * employeeId、globalPersonId、billId 为 Long，jiaTingChengYuan 为家庭成员列表，其余均为 String
 */
public class Person {

    /**
     * 姓名
     */
    private String xingMing;

    /**
     * 性别
     */
    private String xingBie;

    /**
     * 出生年月
     */
    private String chuShengNianYue;

    /**
     * 到龄年月
     */
    private String daoLingNianYue;

    /**
     * 改革前任职年龄界限
     */
    private String gaiGeQianRenZhiNianLingJieXian;

    /**
     * 民族
     */
    private String minZu;

    /**
     * 籍贯
     */
    private String jiGuan;

    /**
     * 出生地
     */
    private String chuShengDi;

    /**
     * 入党时间
     */
    private String ruDangShiJian;

    /**
     * 参加工作时间
     */
    private String canJiaGongZuoShiJian;

    /**
     * 健康状况
     */
    private String jianKangZhuangKuang;

    /**
     * 专业技术职务
     */
    private String zhuanYeJiShuZhiWu;

    /**
     * 熟悉专业有何专长
     */
    private String shuXiZhuanYeYouHeZhuanChang;

    /**
     * 全日制教育学历
     */
    private String quanRiZhiJiaoYu_XueLi;

    /**
     * 全日制教育学位
     */
    private String quanRiZhiJiaoYu_XueWei;

    /**
     * 全日制教育学历毕业院校系及专业
     */
    private String quanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;

    /**
     * 全日制教育学位毕业院校系及专业
     */
    private String quanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;

    /**
     * 在职教育学历
     */
    private String zaiZhiJiaoYu_XueLi;

    /**
     * 在职教育学位
     */
    private String zaiZhiJiaoYu_XueWei;

    /**
     * 在职教育学历毕业院校系及专业
     */
    private String zaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;

    /**
     * 在职教育学位毕业院校系及专业
     */
    private String zaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;

    /**
     * 现任职务
     */
    private String xianRenZhiWu;

    /**
     * 拟任职务
     */
    private String niRenZhiWu;

    /**
     * 拟免职务
     */
    private String niMianZhiWu;

    /**
     * 简历
     */
    private String jianLi;

    /**
     * 奖惩情况
     */
    private String jiangChengQingKuang;

    /**
     * 年度考核结果
     */
    private String nianDuKaoHeJieGuo;

    /**
     * 任免理由
     */
    private String renMianLiYou;

    /**
     * 家庭主要成员及重要社会关系
     */
    private List<FamilyMember> jiaTingChengYuan;

    /**
     * 呈报单位
     */
    private String chengBaoDanWei;

    /**
     * 计算年龄时间
     */
    private String jiSuanNianLingShiJian;

    /**
     * 填表时间
     */
    private String tianBiaoShiJian;

    /**
     * 填表人
     */
    private String tianBiaoRen;

    /**
     * 身份证号
     */
    private String shenFenZheng;

    /**
     * 照片
     */
    private String zhaoPian;

    /**
     * 头像地址
     */
    private String touXiangUrl;

    /**
     * 工号
     */
    private String gongHao;

    /**
     * 员工ID
     */
    private Long employeeId;

    /**
     * 自然人ID
     */
    private Long globalPersonId;

    /**
     * 单据ID
     */
    private Long billId;

    /**
     * 来源
     */
    private String resource;

    /**
     * 到龄时间说明
     */
    private String agetimedesc;

    /**
     * The accessors read and write the fields directly, with no trimming or validation; null and
     * an empty string both survive unchanged, so a producer must fill any value the form needs.
     */
    public String getXingMing() {
        return xingMing;
    }

    public void setXingMing(String xingMing) {
        this.xingMing = xingMing;
    }

    public String getXingBie() {
        return xingBie;
    }

    public void setXingBie(String xingBie) {
        this.xingBie = xingBie;
    }

    /**
     * Birth year-month is kept as text, not a Date; whatever format the import or a plugin wrote
     * is what comes back.
     */
    public String getChuShengNianYue() {
        return chuShengNianYue;
    }

    public void setChuShengNianYue(String chuShengNianYue) {
        this.chuShengNianYue = chuShengNianYue;
    }

    /**
     * Stored text only: nothing in this class computes it from chuShengNianYue or
     * jiSuanNianLingShiJian, so the fields stay consistent only if their producer keeps them so.
     */
    public String getDaoLingNianYue() {
        return daoLingNianYue;
    }

    public void setDaoLingNianYue(String daoLingNianYue) {
        this.daoLingNianYue = daoLingNianYue;
    }

    public String getGaiGeQianRenZhiNianLingJieXian() {
        return gaiGeQianRenZhiNianLingJieXian;
    }

    public void setGaiGeQianRenZhiNianLingJieXian(String gaiGeQianRenZhiNianLingJieXian) {
        this.gaiGeQianRenZhiNianLingJieXian = gaiGeQianRenZhiNianLingJieXian;
    }

    public String getMinZu() {
        return minZu;
    }

    public void setMinZu(String minZu) {
        this.minZu = minZu;
    }

    public String getJiGuan() {
        return jiGuan;
    }

    public void setJiGuan(String jiGuan) {
        this.jiGuan = jiGuan;
    }

    public String getChuShengDi() {
        return chuShengDi;
    }

    public void setChuShengDi(String chuShengDi) {
        this.chuShengDi = chuShengDi;
    }

    public String getRuDangShiJian() {
        return ruDangShiJian;
    }

    public void setRuDangShiJian(String ruDangShiJian) {
        this.ruDangShiJian = ruDangShiJian;
    }

    public String getCanJiaGongZuoShiJian() {
        return canJiaGongZuoShiJian;
    }

    public void setCanJiaGongZuoShiJian(String canJiaGongZuoShiJian) {
        this.canJiaGongZuoShiJian = canJiaGongZuoShiJian;
    }

    public String getJianKangZhuangKuang() {
        return jianKangZhuangKuang;
    }

    public void setJianKangZhuangKuang(String jianKangZhuangKuang) {
        this.jianKangZhuangKuang = jianKangZhuangKuang;
    }

    public String getZhuanYeJiShuZhiWu() {
        return zhuanYeJiShuZhiWu;
    }

    public void setZhuanYeJiShuZhiWu(String zhuanYeJiShuZhiWu) {
        this.zhuanYeJiShuZhiWu = zhuanYeJiShuZhiWu;
    }

    public String getShuXiZhuanYeYouHeZhuanChang() {
        return shuXiZhuanYeYouHeZhuanChang;
    }

    public void setShuXiZhuanYeYouHeZhuanChang(String shuXiZhuanYeYouHeZhuanChang) {
        this.shuXiZhuanYeYouHeZhuanChang = shuXiZhuanYeYouHeZhuanChang;
    }

    /**
     * The underscores belong to the tag name, so camel-casing this field or its accessors would
     * stop the by-tag-name assignment from reaching it.
     */
    public String getQuanRiZhiJiaoYu_XueLi() {
        return quanRiZhiJiaoYu_XueLi;
    }

    public void setQuanRiZhiJiaoYu_XueLi(String quanRiZhiJiaoYu_XueLi) {
        this.quanRiZhiJiaoYu_XueLi = quanRiZhiJiaoYu_XueLi;
    }

    public String getQuanRiZhiJiaoYu_XueWei() {
        return quanRiZhiJiaoYu_XueWei;
    }

    public void setQuanRiZhiJiaoYu_XueWei(String quanRiZhiJiaoYu_XueWei) {
        this.quanRiZhiJiaoYu_XueWei = quanRiZhiJiaoYu_XueWei;
    }

    public String getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi() {
        return quanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;
    }

    public void setQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(String quanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi) {
        this.quanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi = quanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;
    }

    public String getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi() {
        return quanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;
    }

    public void setQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(String quanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi) {
        this.quanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi = quanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;
    }

    /**
     * The in-service education fields mirror the full-time group one for one; the two groups are
     * independent, and filling one never fills the other.
     */
    public String getZaiZhiJiaoYu_XueLi() {
        return zaiZhiJiaoYu_XueLi;
    }

    public void setZaiZhiJiaoYu_XueLi(String zaiZhiJiaoYu_XueLi) {
        this.zaiZhiJiaoYu_XueLi = zaiZhiJiaoYu_XueLi;
    }

    public String getZaiZhiJiaoYu_XueWei() {
        return zaiZhiJiaoYu_XueWei;
    }

    public void setZaiZhiJiaoYu_XueWei(String zaiZhiJiaoYu_XueWei) {
        this.zaiZhiJiaoYu_XueWei = zaiZhiJiaoYu_XueWei;
    }

    public String getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi() {
        return zaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;
    }

    public void setZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(String zaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi) {
        this.zaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi = zaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;
    }

    public String getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi() {
        return zaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;
    }

    public void setZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(String zaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi) {
        this.zaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi = zaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;
    }

    public String getXianRenZhiWu() {
        return xianRenZhiWu;
    }

    public void setXianRenZhiWu(String xianRenZhiWu) {
        this.xianRenZhiWu = xianRenZhiWu;
    }

    public String getNiRenZhiWu() {
        return niRenZhiWu;
    }

    public void setNiRenZhiWu(String niRenZhiWu) {
        this.niRenZhiWu = niRenZhiWu;
    }

    public String getNiMianZhiWu() {
        return niMianZhiWu;
    }

    public void setNiMianZhiWu(String niMianZhiWu) {
        this.niMianZhiWu = niMianZhiWu;
    }

    /**
     * Holds the finished resume as one string; no joining or line formatting happens in this
     * class.
     */
    public String getJianLi() {
        return jianLi;
    }

    public void setJianLi(String jianLi) {
        this.jianLi = jianLi;
    }

    public String getJiangChengQingKuang() {
        return jiangChengQingKuang;
    }

    public void setJiangChengQingKuang(String jiangChengQingKuang) {
        this.jiangChengQingKuang = jiangChengQingKuang;
    }

    public String getNianDuKaoHeJieGuo() {
        return nianDuKaoHeJieGuo;
    }

    public void setNianDuKaoHeJieGuo(String nianDuKaoHeJieGuo) {
        this.nianDuKaoHeJieGuo = nianDuKaoHeJieGuo;
    }

    public String getRenMianLiYou() {
        return renMianLiYou;
    }

    public void setRenMianLiYou(String renMianLiYou) {
        this.renMianLiYou = renMianLiYou;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing members through the result
     * changes this Person; it is null until the setter is called.
     */
    public List<FamilyMember> getJiaTingChengYuan() {
        return jiaTingChengYuan;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here; passing null clears the members.
     */
    public void setJiaTingChengYuan(List<FamilyMember> jiaTingChengYuan) {
        this.jiaTingChengYuan = jiaTingChengYuan;
    }

    public String getChengBaoDanWei() {
        return chengBaoDanWei;
    }

    public void setChengBaoDanWei(String chengBaoDanWei) {
        this.chengBaoDanWei = chengBaoDanWei;
    }

    public String getJiSuanNianLingShiJian() {
        return jiSuanNianLingShiJian;
    }

    public void setJiSuanNianLingShiJian(String jiSuanNianLingShiJian) {
        this.jiSuanNianLingShiJian = jiSuanNianLingShiJian;
    }

    public String getTianBiaoShiJian() {
        return tianBiaoShiJian;
    }

    public void setTianBiaoShiJian(String tianBiaoShiJian) {
        this.tianBiaoShiJian = tianBiaoShiJian;
    }

    public String getTianBiaoRen() {
        return tianBiaoRen;
    }

    public void setTianBiaoRen(String tianBiaoRen) {
        this.tianBiaoRen = tianBiaoRen;
    }

    public String getShenFenZheng() {
        return shenFenZheng;
    }

    public void setShenFenZheng(String shenFenZheng) {
        this.shenFenZheng = shenFenZheng;
    }

    /**
     * The photo and avatar-address fields are separate strings; setting one does not set the
     * other.
     */
    public String getZhaoPian() {
        return zhaoPian;
    }

    public void setZhaoPian(String zhaoPian) {
        this.zhaoPian = zhaoPian;
    }

    public String getTouXiangUrl() {
        return touXiangUrl;
    }

    public void setTouXiangUrl(String touXiangUrl) {
        this.touXiangUrl = touXiangUrl;
    }

    public String getGongHao() {
        return gongHao;
    }

    public void setGongHao(String gongHao) {
        this.gongHao = gongHao;
    }

    /**
     * A boxed Long that stays null until set; unboxing it into a long while unset throws
     * NullPointerException.
     */
    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * Same as employeeId: null until set, so callers that need a primitive must check first.
     */
    public Long getGlobalPersonId() {
        return globalPersonId;
    }

    public void setGlobalPersonId(Long globalPersonId) {
        this.globalPersonId = globalPersonId;
    }

    /**
     * Null when the person did not come from a bill; the same unboxing caution applies.
     */
    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setAgetimedesc(String agetimedesc) {
        this.agetimedesc = agetimedesc;
    }
}
