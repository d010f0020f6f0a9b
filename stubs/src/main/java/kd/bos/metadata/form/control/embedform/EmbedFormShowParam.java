package kd.bos.metadata.form.control.embedform;

/** Stand-in for the platform's show parameter of an embedded form: the form and entity shown, and how ("form" or "list"). */
public class EmbedFormShowParam {
    private String refFormNumber;
    private String refEntityNumber;
    private String showType;

    public String getRefFormNumber() {
        return refFormNumber;
    }

    public void setRefFormNumber(String refFormNumber) {
        this.refFormNumber = refFormNumber;
    }

    public String getRefEntityNumber() {
        return refEntityNumber;
    }

    public void setRefEntityNumber(String refEntityNumber) {
        this.refEntityNumber = refEntityNumber;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }
}
