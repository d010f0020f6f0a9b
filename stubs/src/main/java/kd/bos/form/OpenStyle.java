package kd.bos.form;

/** Stand-in for the platform's open style of a form: holds the show type set on it. */
public class OpenStyle {
    private ShowType showType;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
