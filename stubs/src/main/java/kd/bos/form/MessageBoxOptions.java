package kd.bos.form;

/** Stand-in for the platform's message box buttons: the two button sets the callers ask for. */
public enum MessageBoxOptions {
    OK,
    OKCancel
}
