package kd.bos.form.control;

/** Stand-in for the platform's rich text editor: holds the text entered in it. */
public class RichTextEditor extends Control {
    private String text;

    public RichTextEditor(String key) {
        super(key);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
