/*
 * Exposes an int value together with its long timestamp, and is also a SqlProgram.
 */
package app.filetask;

public interface TimedValue extends SqlProgram {
    long getTimestamp();

    int getValue();

}
