/*
 * Holds one person's record as mutable String fields with plain getters and setters, plus a list
 * of family-member objects and a static count shared by every instance. Many values come in pairs,
 * a raw field and a matching _Output field, and nothing here derives one from the other, so
 * callers must set each one separately. GetPerson2Hash is the only method with logic: it copies
 * the _TianBiaoRen value and each family member's five getter values into a Hashtable under
 * "ds.main…" keys. Callers fill the object through the setters first and call GetPerson2Hash
 * afterwards, because the map holds the values at the time of that call.
 */
package kd.sihc.soebs.business.domain.word.bo;

import java.util.Hashtable;
import java.util.List;

/**
 * Plain data holder with no constructor logic. Every String field starts as "", so a getter
 * returns "" rather than null unless a caller has explicitly set null.
 */
public class RMBPerson {
    private String _XingMing = "";
    private String _XingMing_Output = "";
    private String _XingBie = "";
    private String _ChuShengNianYue = "";
    private String _ChuShengNianYue_Output = "";
    private String _DaoLingShiJian = "";
    private String _DaoLingShiJian_Output = "";
    private String _NianLing = "";
    private String _ZhaoPianLuJing = "";
    private String _MinZu = "";
    private String _JiGuan = "";
    private String _ChuShengDi = "";
    private String _RuDangShiJian = "";
    private String _RuDangShiJian_Output = "";
    private String _CanJiaGongZuoShiJian = "";
    private String _CanJiaGongZuoShiJian_Output = "";
    private String _JianKangZhuangKuang = "";
    private String _ZhuanYeJiShuZhiWu = "";
    private String _ShuXiZhuanYeYouHeZhuanChang = "";
    // 学历/学位/毕业学校信息  分开输出
    private String _QuanRiZhiJiaoYu_XueLi = "";
    private String _QuanRiZhiJiaoYu_XueWei = "";
    /**
     * Set independently of _QuanRiZhiJiaoYu_XueLi and _QuanRiZhiJiaoYu_XueWei; no setter here
     * keeps the combined value in step with the separate ones.
     */
    private String _QuanRiZhiJiaoYu_XueLiXueWei_Output = "";// 学历/学位合和输出结果
    private String _QuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi = "";
    private String _QuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi = "";
    private String _QuanRiZhiJiaoYu_BiYeYuanXiaoXi_Output = "";// 毕业院校信息合和输出结果
    private String _ZaiZhiJiaoYu_XueLi = "";//====> 在职教育学历
    private String _ZaiZhiJiaoYu_XueWei = "";//====> 在职教育学位
    /**
     * The name carries "ZaiZhiZhi" while its neighbours use "ZaiZhi"; its getter and setter use
     * the same spelling, so callers must match it exactly.
     */
    private String _ZaiZhiZhiJiaoYu_XueLiXueWei_Output = "";//====> 在职教育学历/学位合和输出结果
    private String _ZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi = "";//====> 在职教育毕业院校信息
    private String _ZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi = "";//====> 在职教育毕业院校信息
    private String _ZaiZhiJiaoYu_BiYeYuanXiaoXi_Output = "";//====> 在职教育毕业院校信息合和输出结果
    private String _XianRenZhiWu = "";
    private String _NiRenZhiWu = "";
    private String _NiMianZhiWu = "";
    private String _JianLi = "";
    /**
     * The only int among the instance fields, with no initializer, so it starts at 0. It is stored
     * alongside _JianLi and _JianLi_Output, but nothing in this class reads it.
     */
    private int _JianLi_IndentCharCount;
    private String _JianLi_Output = "";
    private String _JiangChengQingKuang = "";
    private String _NianDuKaoHeJieGuo = "";
    private String _RenMianLiYou = "";
    /**
     * Public and never initialized, so it is null until setList_JiaTingChengYuan is called or it
     * is assigned directly; GetPerson2Hash checks for that null.
     */
    public List<RMBPerson_FamilyMember> List_JiaTingChengYuan;
    /**
     * Static, so one value is shared by all instances, starting at 13; GetPerson2Hash does not
     * consult it.
     */
    private static int _MaxCount_JiaTingZhuYaoChengYuanJiZhongYaoSheHuiGuanXi = 13;
    private String _ChengBaoDanWei = "";
    private String _JiSuanNianLingShiJian = "";
    private String _TianBiaoShiJian = "";// 填表日期
    private String _TianBiaoShiJian_Output = "";
    private String _TianBiaoRen = "";// 填表人
    private String _ZhaoPian = "";// 照片
    /**
     * Kept as free text; nothing in this class parses or compares it.
     */
    private String _Version = "";

    /**
     * Returns the boxed Long. It is 0L by default but can be null after set_GlobalPersonId(null),
     * so unboxing the result can throw NullPointerException.
     */
    public Long get_GlobalPersonId() {
        return _GlobalPersonId;
    }

    public void set_GlobalPersonId(Long _GlobalPersonId) {
        this._GlobalPersonId = _GlobalPersonId;
    }

    /**
     * Declared after its accessors, which Java allows; the 0L default distinguishes a never-set id
     * from one explicitly cleared to null.
     */
    private Long _GlobalPersonId = 0L;

    /**
     * Initialized to "" like the other String fields and only reached through get_Resource and
     * set_Resource at the end of the class.
     */
    private String _Resource = "";

    public String get_XingMing() {
        return this._XingMing;
    }

    public void set_XingMing(String _XingMing) {
        this._XingMing = _XingMing;
    }

    public String get_XingMing_Output() {
        return this._XingMing_Output;
    }

    public void set_XingMing_Output(String _XingMing_Output) {
        this._XingMing_Output = _XingMing_Output;
    }

    public String get_XingBie() {
        return this._XingBie;
    }

    public void set_XingBie(String _XingBie) {
        this._XingBie = _XingBie;
    }

    public String get_ChuShengNianYue() {
        return this._ChuShengNianYue;
    }

    public void set_ChuShengNianYue(String _ChuShengNianYue) {
        this._ChuShengNianYue = _ChuShengNianYue;
    }

    public String get_ChuShengNianYue_Output() {
        return this._ChuShengNianYue_Output;
    }

    public void set_ChuShengNianYue_Output(String _ChuShengNianYue_Output) {
        this._ChuShengNianYue_Output = _ChuShengNianYue_Output;
    }

    public String get_NianLing() {
        return this._NianLing;
    }

    public void set_NianLing(String _NianLing) {
        this._NianLing = _NianLing;
    }

    public String get_ZhaoPianLuJing() {
        return this._ZhaoPianLuJing;
    }

    public void set_ZhaoPianLuJing(String _ZhaoPianLuJing) {
        this._ZhaoPianLuJing = _ZhaoPianLuJing;
    }

    public String get_MinZu() {
        return this._MinZu;
    }

    public void set_MinZu(String _MinZu) {
        this._MinZu = _MinZu;
    }

    public String get_JiGuan() {
        return this._JiGuan;
    }

    public void set_JiGuan(String _JiGuan) {
        this._JiGuan = _JiGuan;
    }

    public String get_ChuShengDi() {
        return this._ChuShengDi;
    }

    public void set_ChuShengDi(String _ChuShengDi) {
        this._ChuShengDi = _ChuShengDi;
    }

    public String get_RuDangShiJian() {
        return this._RuDangShiJian;
    }

    public void set_RuDangShiJian(String _RuDangShiJian) {
        this._RuDangShiJian = _RuDangShiJian;
    }

    public String get_RuDangShiJian_Output() {
        return this._RuDangShiJian_Output;
    }

    public void set_RuDangShiJian_Output(String _RuDangShiJian_Output) {
        this._RuDangShiJian_Output = _RuDangShiJian_Output;
    }

    public String get_CanJiaGongZuoShiJian() {
        return this._CanJiaGongZuoShiJian;
    }

    public void set_CanJiaGongZuoShiJian(String _CanJiaGongZuoShiJian) {
        this._CanJiaGongZuoShiJian = _CanJiaGongZuoShiJian;
    }

    public String get_CanJiaGongZuoShiJian_Output() {
        return this._CanJiaGongZuoShiJian_Output;
    }

    public void set_CanJiaGongZuoShiJian_Output(String _CanJiaGongZuoShiJian_Output) {
        this._CanJiaGongZuoShiJian_Output = _CanJiaGongZuoShiJian_Output;
    }

    public String get_JianKangZhuangKuang() {
        return this._JianKangZhuangKuang;
    }

    public void set_JianKangZhuangKuang(String _JianKangZhuangKuang) {
        this._JianKangZhuangKuang = _JianKangZhuangKuang;
    }

    public String get_ZhuanYeJiShuZhiWu() {
        return this._ZhuanYeJiShuZhiWu;
    }

    public void set_ZhuanYeJiShuZhiWu(String _ZhuanYeJiShuZhiWu) {
        this._ZhuanYeJiShuZhiWu = _ZhuanYeJiShuZhiWu;
    }

    public String get_ShuXiZhuanYeYouHeZhuanChang() {
        return this._ShuXiZhuanYeYouHeZhuanChang;
    }

    public void set_ShuXiZhuanYeYouHeZhuanChang(String _ShuXiZhuanYeYouHeZhuanChang) {
        this._ShuXiZhuanYeYouHeZhuanChang = _ShuXiZhuanYeYouHeZhuanChang;
    }

    // 学历/学位/毕业学校信息  分开输出

    public String get_QuanRiZhiJiaoYu_XueLi() {
        return this._QuanRiZhiJiaoYu_XueLi;
    }

    public void set_QuanRiZhiJiaoYu_XueLi(String _QuanRiZhiJiaoYu_XueLi) {
        this._QuanRiZhiJiaoYu_XueLi = _QuanRiZhiJiaoYu_XueLi;
    }

    public String get_QuanRiZhiJiaoYu_XueWei() {
        return this._QuanRiZhiJiaoYu_XueWei;
    }

    public void set_QuanRiZhiJiaoYu_XueWei(String _QuanRiZhiJiaoYu_XueWei) {
        this._QuanRiZhiJiaoYu_XueWei = _QuanRiZhiJiaoYu_XueWei;
    }

    public String get_QuanRiZhiJiaoYu_XueLiXueWei_Output() {
        return this._QuanRiZhiJiaoYu_XueLiXueWei_Output;
    }

    public void set_QuanRiZhiJiaoYu_XueLiXueWei_Output(String _QuanRiZhiJiaoYu_XueLiXueWei_Output) {
        this._QuanRiZhiJiaoYu_XueLiXueWei_Output = _QuanRiZhiJiaoYu_XueLiXueWei_Output;
    }

    public String get_QuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi() {
        return this._QuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;
    }

    public void set_QuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(String _QuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi) {
        this._QuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi = _QuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;
    }

    public String get_QuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi() {
        return this._QuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;
    }

    public void set_QuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(String _QuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi) {
        this._QuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi = _QuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;
    }

    public String get_QuanRiZhiJiaoYu_BiYeYuanXiaoXi_Output() {
        return this._QuanRiZhiJiaoYu_BiYeYuanXiaoXi_Output;
    }

    public void set_QuanRiZhiJiaoYu_BiYeYuanXiaoXi_Output(String _QuanRiZhiJiaoYu_BiYeYuanXiaoXi_Output) {
        this._QuanRiZhiJiaoYu_BiYeYuanXiaoXi_Output = _QuanRiZhiJiaoYu_BiYeYuanXiaoXi_Output;
    }

    public String get_ZaiZhiJiaoYu_XueLi() {
        return this._ZaiZhiJiaoYu_XueLi;
    }

    public void set_ZaiZhiJiaoYu_XueLi(String _ZaiZhiJiaoYu_XueLi) {
        this._ZaiZhiJiaoYu_XueLi = _ZaiZhiJiaoYu_XueLi;
    }

    public String get_ZaiZhiJiaoYu_XueWei() {
        return this._ZaiZhiJiaoYu_XueWei;
    }

    public void set_ZaiZhiJiaoYu_XueWei(String _ZaiZhiJiaoYu_XueWei) {
        this._ZaiZhiJiaoYu_XueWei = _ZaiZhiJiaoYu_XueWei;
    }

    public String get_ZaiZhiZhiJiaoYu_XueLiXueWei_Output() {
        return this._ZaiZhiZhiJiaoYu_XueLiXueWei_Output;
    }

    public void set_ZaiZhiZhiJiaoYu_XueLiXueWei_Output(String _ZaiZhiZhiJiaoYu_XueLiXueWei_Output) {
        this._ZaiZhiZhiJiaoYu_XueLiXueWei_Output = _ZaiZhiZhiJiaoYu_XueLiXueWei_Output;
    }

    public String get_ZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi() {
        return this._ZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;
    }

    public void set_ZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(String _ZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi) {
        this._ZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi = _ZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;
    }

    public String get_ZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi() {
        return this._ZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;
    }

    public void set_ZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(String _ZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi) {
        this._ZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi = _ZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;
    }

    public String get_ZaiZhiJiaoYu_BiYeYuanXiaoXi_Output() {
        return this._ZaiZhiJiaoYu_BiYeYuanXiaoXi_Output;
    }

    public void set_ZaiZhiJiaoYu_BiYeYuanXiaoXi_Output(String _ZaiZhiJiaoYu_BiYeYuanXiaoXi_Output) {
        this._ZaiZhiJiaoYu_BiYeYuanXiaoXi_Output = _ZaiZhiJiaoYu_BiYeYuanXiaoXi_Output;
    }

    public String get_XianRenZhiWu() {
        return this._XianRenZhiWu;
    }

    public void set_XianRenZhiWu(String _XianRenZhiWu) {
        this._XianRenZhiWu = _XianRenZhiWu;
    }

    public String get_NiRenZhiWu() {
        return this._NiRenZhiWu;
    }

    public void set_NiRenZhiWu(String _NiRenZhiWu) {
        this._NiRenZhiWu = _NiRenZhiWu;
    }

    public String get_NiMianZhiWu() {
        return this._NiMianZhiWu;
    }

    public void set_NiMianZhiWu(String _NiMianZhiWu) {
        this._NiMianZhiWu = _NiMianZhiWu;
    }

    public String get_JianLi() {
        return _JianLi;
    }

    public void set_JianLi(String _JianLi) {
        this._JianLi = _JianLi;
    }

    /**
     * Returns 0 when no value has been set, since int fields default to zero.
     */
    public int get_JianLi_IndentCharCount() {
        return _JianLi_IndentCharCount;
    }

    public void set_JianLi_IndentCharCount(int _JianLi_IndentCharCount) {
        this._JianLi_IndentCharCount = _JianLi_IndentCharCount;
    }

    public String get_JianLi_Output() {
        return _JianLi_Output;
    }

    public void set_JianLi_Output(String _JianLi_Output) {
        this._JianLi_Output = _JianLi_Output;
    }

    public String get_JiangChengQingKuang() {
        return this._JiangChengQingKuang;
    }

    public void set_JiangChengQingKuang(String _JiangChengQingKuang) {
        this._JiangChengQingKuang = _JiangChengQingKuang;
    }

    public String get_NianDuKaoHeJieGuo() {
        return this._NianDuKaoHeJieGuo;
    }

    public void set_NianDuKaoHeJieGuo(String _NianDuKaoHeJieGuo) {
        this._NianDuKaoHeJieGuo = _NianDuKaoHeJieGuo;
    }

    public String get_RenMianLiYou() {
        return _RenMianLiYou;
    }

    public void set_RenMianLiYou(String _RenMianLiYou) {
        this._RenMianLiYou = _RenMianLiYou;
    }

    /**
     * Hands back the stored list reference itself, so adding or removing members through it
     * changes what GetPerson2Hash will map.
     */
    public List<RMBPerson_FamilyMember> getList_JiaTingChengYuan() {
        return List_JiaTingChengYuan;
    }

    /**
     * Stores the caller's list as given, with no copy and no null check; passing null makes
     * GetPerson2Hash skip the family-member keys.
     */
    public void setList_JiaTingChengYuan(List<RMBPerson_FamilyMember> list_JiaTingChengYuan) {
        List_JiaTingChengYuan = list_JiaTingChengYuan;
    }

    /**
     * Reads the class-wide value, not a per-person one; it is 13 unless the static setter has
     * changed it.
     */
    public static int get_MaxCount_JiaTingZhuYaoChengYuanJiZhongYaoSheHuiGuanXi() {
        return _MaxCount_JiaTingZhuYaoChengYuanJiZhongYaoSheHuiGuanXi;
    }

    /**
     * Changes the count for every RMBPerson at once, including instances created earlier, because
     * the field is static.
     */
    public static void set_MaxCount_JiaTingZhuYaoChengYuanJiZhongYaoSheHuiGuanXi(int _MaxCount_JiaTingZhuYaoChengYuanJiZhongYaoSheHuiGuanXi) {
        RMBPerson._MaxCount_JiaTingZhuYaoChengYuanJiZhongYaoSheHuiGuanXi = _MaxCount_JiaTingZhuYaoChengYuanJiZhongYaoSheHuiGuanXi;
    }

    public String get_ChengBaoDanWei() {
        return this._ChengBaoDanWei;
    }

    public void set_ChengBaoDanWei(String _ChengBaoDanWei) {
        this._ChengBaoDanWei = _ChengBaoDanWei;
    }

    public String get_JiSuanNianLingShiJian() {
        return this._JiSuanNianLingShiJian;
    }

    public void set_JiSuanNianLingShiJian(String _JiSuanNianLingShiJian) {
        this._JiSuanNianLingShiJian = _JiSuanNianLingShiJian;
    }

    public String get_TianBiaoShiJian() {
        return this._TianBiaoShiJian;
    }

    public void set_TianBiaoShiJian(String _TianBiaoShiJian) {
        this._TianBiaoShiJian = _TianBiaoShiJian;
    }

    public String get_TianBiaoShiJian_Output() {
        return this._TianBiaoShiJian_Output;
    }

    public void set_TianBiaoShiJian_Output(String _TianBiaoShiJian_Output) {
        this._TianBiaoShiJian_Output = _TianBiaoShiJian_Output;
    }

    public String get_TianBiaoRen() {
        return this._TianBiaoRen;
    }

    public void set_TianBiaoRen(String _TianBiaoRen) {
        this._TianBiaoRen = _TianBiaoRen;
    }

    public String get_ZhaoPian() {
        return this._ZhaoPian;
    }

    public void set_ZhaoPian(String _ZhaoPian) {
        this._ZhaoPian = _ZhaoPian;
    }

    public String get_Version() {
        return this._Version;
    }

    public void set_Version(String _Version) {
        this._Version = _Version;
    }

    /// <summary>
    /// 将本 RMBPerson 的对象内容 映射(Map) 到 DS 的数据存储结构（Hash）
    /// </summary>
    public Hashtable GetPerson2Hash() {
        // Raw Hashtable, so keys and values are untyped Objects. Hashtable.put throws
        // NullPointerException for a null value, so a _TianBiaoRen set to null, or a null from any
        // family-member getter, makes this method throw instead of storing an entry.
        Hashtable hashtable = new Hashtable();
        //#### 杂项
        hashtable.put("ds.main5.0-0", this._TianBiaoRen);//填表人

        //#### 家庭成员
        String strXmlParentName = "ds.main4.";
        // With a null list the result holds only the ds.main5.0-0 entry; an empty list gives the
        // same result because the loop body never runs.
        if (this.getList_JiaTingChengYuan() != null) { // 可能没有家庭成员列表
            // Maps every member in list order, using the zero-based position i as the member
            // index; nothing in the loop limits how many members are written.
            for (int i = 0; i < this.List_JiaTingChengYuan.size(); i++) {
                // 键格式: ds.main4.<成员序号>-<属性序号>
                String subXmlParentName = i + "-";
                // Five slots, one per family-member getter below, so the attribute index runs 0 to
                // 4.
                String[] strXmlItemNames = new String[5];
                // Builds keys as parent + member index + "-" + attribute index. For i = 2 and j =
                // 3 this gives "ds.main4.2-3". Indices are not zero-padded, so the member at i =
                // 10 produces "ds.main4.10-0". Each i gives a distinct prefix, so no member
                // overwrites another.
                for (int j = 0; j < 5; j++) {
                    String strXmlItemName = String.valueOf(j);
                    strXmlItemNames[j] = strXmlParentName + subXmlParentName + strXmlItemName;
                }
                // A null element in the list fails here, because the getters below are called on
                // it directly.
                RMBPerson_FamilyMember oFamilyMember = this.List_JiaTingChengYuan.get(i);
                // The order of these puts fixes which attribute index each getter gets: 0 for
                // get_ChengWei through 4 for get_GongZuoDanWeiJiZhiWu. Reordering them changes the
                // keys that callers of the map depend on.
                hashtable.put(strXmlItemNames[0], oFamilyMember.get_ChengWei());
                hashtable.put(strXmlItemNames[1], oFamilyMember.get_XingMing());
                hashtable.put(strXmlItemNames[2], oFamilyMember.get_NianLing());
                hashtable.put(strXmlItemNames[3], oFamilyMember.get_ZhengZhiMianMao());
                hashtable.put(strXmlItemNames[4], oFamilyMember.get_GongZuoDanWeiJiZhiWu());
            }
        }

        //#### 返回映射结果
        return hashtable;
    }

    /**
     * Like the other _Output accessors, it returns only what was stored; it is not computed from
     * _DaoLingShiJian.
     */
    public String get_DaoLingShiJian_Output() {
        return _DaoLingShiJian_Output;
    }

    public void set_DaoLingShiJian_Output(String _DaoLingShiJian_Output) {
        this._DaoLingShiJian_Output = _DaoLingShiJian_Output;
    }

    /**
     * Raw counterpart of _DaoLingShiJian_Output; setting one leaves the other unchanged.
     */
    public String get_DaoLingShiJian() {
        return _DaoLingShiJian;
    }

    public void set_DaoLingShiJian(String _DaoLingShiJian) {
        this._DaoLingShiJian = _DaoLingShiJian;
    }

    /**
     * Returns "" until set_Resource is called, and null if set_Resource was given null.
     */
    public String get_Resource() {
        return _Resource;
    }

    public void set_Resource(String _Resource) {
        this._Resource = _Resource;
    }
}
