/*
 * Immutable pairing of a SQL string with positional arguments that it binds into a SqlProgram.
 * bindTo hands the stored array to bindAll, which binds each element by its type to 1-based
 * indexes.
 */
package app.filetask;

/**
 * Basic implementation of {@link SqlBindable}.
 */
public final class SqlStatement implements SqlBindable {
    private final String sql;
    private final Object[] bindArgs;

    /** Constructor. */
    public SqlStatement(String sql) {
        this(sql, null);
    }

    /** Constructor. */
    public SqlStatement(String sql, Object[] bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bindTo(SqlProgram dest) {
        bindAll(dest, bindArgs);
    }

    /**
     * Float and Double go to bindDouble. Long, Integer, Short, Byte and Boolean go to bindLong,
     * with Boolean as 1 for true and 0 for false. Any other type, such as Character, throws
     * IllegalArgumentException.
     */
    private static void bindArg(SqlProgram program, int index, Object arg) {
        if (arg == null) {
            program.bindNull(index);
        } else if (arg instanceof byte[]) {
            program.bindBlob(index, (byte[]) arg);
        } else if (arg instanceof Float) {
            program.bindDouble(index, (Float) arg);
        } else if (arg instanceof Double) {
            program.bindDouble(index, (Double) arg);
        } else if (arg instanceof Long) {
            program.bindLong(index, (Long) arg);
        } else if (arg instanceof Integer) {
            program.bindLong(index, (Integer) arg);
        } else if (arg instanceof Short) {
            program.bindLong(index, (Short) arg);
        } else if (arg instanceof Byte) {
            program.bindLong(index, (Byte) arg);
        } else if (arg instanceof String) {
            program.bindString(index, (String) arg);
        } else if (arg instanceof Boolean) {
            Boolean bool = (Boolean) arg;
            program.bindLong(index, bool ? 1 : 0);
        } else {
            throw new IllegalArgumentException("Cannot bind " + arg
                    + " at index " + index + " Supported types: null, byte[],"
                    + " float, double, long, int, short, byte, string");
        }
    }

    public static void bindAll(SqlProgram dest, Object[] bindArgs) {
        if (bindArgs != null) {
            final int size = bindArgs.length;
            for (int i = 0; i < size; i++) {
                // SQL parameters are 1-based, so element 0 binds to index 1.
                bindArg(dest, i + 1, bindArgs[i]);
            }
        }
    }
}
