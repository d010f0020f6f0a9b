package kd.bos.message.api;

/** Stand-in for the platform's message channels: the message-centre channel and its number. */
public enum MessageChannels {
    MC("mc");

    private final String number;

    MessageChannels(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
