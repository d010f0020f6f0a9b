package kd.hr.hbp.common.model.history.param;

/**
 * Stand-in for the history operation parameter that travels, serialised to JSON, in an
 * operation's options; the getter lets the serialiser carry the flag.
 */
public class HisModelOPParam {
    private boolean boChange;

    public boolean isBoChange() {
        return boChange;
    }

    public void setBoChange(boolean boChange) {
        this.boChange = boChange;
    }
}
