package kd.bos.form.events;

import java.util.EventObject;

/** Stand-in for the platform's event when a message box closes: the button the user chose ("Yes", "Cancel"...). */
public class MessageBoxClosedEvent extends EventObject {
    private final String resultValue;

    public MessageBoxClosedEvent(Object source, String resultValue) {
        super(source);
        this.resultValue = resultValue;
    }

    public String getResultValue() {
        return resultValue;
    }
}
