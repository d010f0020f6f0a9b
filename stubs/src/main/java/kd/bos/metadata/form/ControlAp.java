package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.metadata.AbstractElement;

/**
 * Stand-in for the platform's control design of a form; T is the runtime control it describes.
 * It holds whether the control is hidden, the states in which it is visible and locked (comma
 * lists such as "new,edit,view") and its position among its siblings. createControl describes it
 * as the client receives it: its id, key and display name.
 */
public class ControlAp<T> extends AbstractElement {
    private boolean invisible;
    private String visible;
    private String lock;
    private int index;

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("id", getId());
        control.put("key", getKey());
        control.put("name", getName() == null ? null : getName().getLocaleValue());
        return control;
    }
}
