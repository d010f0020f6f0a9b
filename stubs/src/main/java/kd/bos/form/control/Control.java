package kd.bos.form.control;

/** Stand-in for the platform's control on a form: a control with its key. */
public class Control {
    private final String key;

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
