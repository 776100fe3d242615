/*
 * A RuntimeException carrying a second Throwable: getMessage and toString append the cause's text
 * after ": ", and printStackTrace prints the cause's trace instead of its own.
 */
package unnamed;

public final class WrappedException extends RuntimeException{

    /**
     * Must be non-null, as all three overrides call it directly.
     */
    private Throwable cause;

    public WrappedException(final String msg, final Throwable cause) {
        super(msg);
        this.cause = cause;
    }

    public final String getMessage() {
        return new StringBuffer().append(super.getMessage()).append(": ").append(cause.getMessage()).toString();
    }

    public final String toString() {
        return new StringBuffer().append(super.toString()).append(": ").append(cause.toString()).toString();
    }

    public final void printStackTrace() {
        cause.printStackTrace();
    }
}
