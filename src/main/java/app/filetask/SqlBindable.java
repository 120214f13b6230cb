package app.filetask;

/**
 * An SQL query with its arguments, bound onto the program that runs it.
 */
public interface SqlBindable {
    String getSql();

    void bindTo(SqlProgram dest);
}
