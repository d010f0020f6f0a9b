package kd.bos.form;

/** Stand-in for the platform's form open modes: the two modes the callers open forms in. */
public enum ShowType {
    Modal,
    MainNewTabPage
}
