package com.telnovel.deviceidlib;

public class DeviceIdException extends RuntimeException {
    static final long serialVersionUID = 1;

    public DeviceIdException() {
    }

    public DeviceIdException(final String format) {
        super(format);
    }

    public DeviceIdException(final String fmt, final Object... args) {
        this(String.format(fmt, args));
    }

    /**
     * Construct an exception with a message and a {@link Throwable}.
     *
     * @see RuntimeException#RuntimeException(String, Throwable)
     */
    public DeviceIdException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Construct an exception with a {@link Throwable}.
     *
     * @see RuntimeException#RuntimeException(Throwable)
     */
    public DeviceIdException(final Throwable cause) {
        super(cause);
    }

    /*
     * Returns the detailed message for this exception.
     */
    @Override
    public String toString() {
        return getMessage();
    }
}
