package kd.bos.exception;

/** Stand-in for the platform's base exception. */
public class KDException extends RuntimeException {
    public KDException(String message) {
        super(message);
    }

    public KDException(Throwable cause, ErrorCode code, Object... args) {
        super(code == null ? String.valueOf(cause) : code.getMessage(), cause);
    }

    /**
     * In this stub the args are dropped, so any placeholders in the code's message stay unfilled,
     * whereas the platform fills them from the args.
     */
    public KDException(ErrorCode code, Object... args) {
        super(code == null ? null : code.getMessage());
    }
}
