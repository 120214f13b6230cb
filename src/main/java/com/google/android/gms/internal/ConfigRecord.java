/*
 * Holds a record of five fields (label, url, count, enabled and description) and reads and writes
 * them as tagged fields whose tags follow the protocol buffer layout of field number times 8 plus
 * wire type. The dispatch method a(int, Object, Object) turns an acx.g constant into a case
 * through ConfigRecordSwitchMap.indexMap. From that case it creates instances and builders, merges
 * another record, parses input into this instance or returns a lazily built parser. a(zzffg)
 * writes the fields that are not at their defaults, and d() adds up their encoded sizes and caches
 * the total in c_3. DEFAULT_INSTANCE, set up in the static block, is the template for newBuilder()
 * and the parser, and the Builder's setters reach the private setters.
 */
package com.google.android.gms.internal;

import java.io.IOException;

public final class ConfigRecord extends acx<ConfigRecord, ConfigRecord.Builder> implements adw {
    private static final ConfigRecord DEFAULT_INSTANCE;
    /**
     * Starts null and is assigned once, under the class lock, by case 8 of the dispatch method.
     */
    private static volatile aea<ConfigRecord> PARSER;
    /**
     * A field counts as set only when it differs from its default: count when nonzero, enabled
     * when true, and each string when non-empty. Merge and write both use this rule, so a field
     * holding its default is never written.
     */
    private int count;
    private boolean enabled;
    private String label = "";
    private String url = "";
    private String description = "";

    static {
        ConfigRecord defaultInstance = new ConfigRecord();
        DEFAULT_INSTANCE = defaultInstance;
        // acx.g.f maps to case 3, which returns null here, and b_4.c() is called only after that
        // case has run.
        defaultInstance.a(acx.g.f, null, null);
        defaultInstance.b_4.c();
    }

    private ConfigRecord() {
    }

    private final void setCount(int count) {
        this.count = count;
    }

    /**
     * A null label throws before the assignment, so the old value stays. An empty string is
     * accepted but then counts as unset and is not written.
     */
    private final void setLabel(String label) {
        if (label == null) {
            throw new NullPointerException();
        }
        this.label = label;
    }

    private final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private final void setUrl(String url) {
        if (url == null) {
            throw new NullPointerException();
        }
        this.url = url;
    }

    private final void setDescription(String description) {
        if (description == null) {
            throw new NullPointerException();
        }
        this.description = description;
    }

    public static Builder newBuilder() {
        acx defaultInstance = DEFAULT_INSTANCE;
        // acx.g.h maps to case 4, so this call returns a new Builder. builder.a is given the
        // default instance before the cast.
        acx.a builder = (acx.a) defaultInstance.a(acx.g.h, null, null);
        builder.a(defaultInstance);
        return (Builder) builder;
    }

    public static ConfigRecord getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected final Object a(int methodToInvoke, Object arg1, Object arg2) {
        boolean otherHasCount = true;
        boolean done = false;
        // methodToInvoke is one-based. A value below 1 or past indexMap's length throws
        // ArrayIndexOutOfBoundsException, and a slot left at 0 falls to default and throws
        // UnsupportedOperationException.
        switch (ConfigRecordSwitchMap.indexMap[methodToInvoke - 1]) {
            case 1:
                return new ConfigRecord();
            case 2:
                return DEFAULT_INSTANCE;
            case 3:
                return null;
            case 4:
                return new Builder();
            case 5:
                acx.h visitor = (acx.h) arg1;
                ConfigRecord other = (ConfigRecord) arg2;
                // For each field, both presence flags and both values are passed to visitor.a.
                // enabled passes its own value as the flag, so false is treated as absent.
                this.label = visitor.a(!this.label.isEmpty(), this.label, !other.label.isEmpty(), other.label);
                this.url = visitor.a(!this.url.isEmpty(), this.url, !other.url.isEmpty(), other.url);
                boolean hasCount = this.count != 0;
                int currentCount = this.count;
                if (other.count == 0) {
                    otherHasCount = false;
                }
                this.count = visitor.a(hasCount, currentCount, otherHasCount, other.count);
                this.enabled = visitor.a(this.enabled, this.enabled, other.enabled, other.enabled);
                this.description = visitor.a(!this.description.isEmpty(), this.description, !other.description.isEmpty(), other.description);
                return this;
            case 6:
                ach input = (ach) arg1;
                // arg2 must be non-null; a null throws before any input is read.
                if ((acp) arg2 == null) {
                    throw new NullPointerException();
                }
                // Reads tagged fields until the end of input or an unparsable field
                while (!done) {
                    try {
                        // The tags decode as field number and wire type: 10 is field 1
                        // length-delimited, 24 is field 3 varint, 32 is field 4 varint and 42 is
                        // field 5 length-delimited. A repeated tag overwrites the earlier value.
                        int tag = input.a();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                this.label = input.g();
                                break;
                            case 18:
                                this.url = input.g();
                                break;
                            case 24:
                                this.count = input.i();
                                break;
                            case 32:
                                this.enabled = input.e();
                                break;
                            case 42:
                                this.description = input.g();
                                break;
                            default:
                                // A tag not listed here goes to a(tag, input), and a false result
                                // ends the loop without an error.
                                if (!a(tag, input)) {
                                    done = true;
                                }
                                break;
                        }
                    } catch (zzfge e) {
                        // A failure surfaces as an unchecked exception, and any fields assigned
                        // before it stay on this instance.
                        throw new RuntimeException(e.zzi(this));
                    } catch (IOException e) {
                        // The IOException is first turned into a zzfge that carries its message,
                        // so both kinds of failure leave the same way.
                        throw new RuntimeException(new zzfge(e.getMessage()).zzi(this));
                    }
                }
                // As with case 7, control leaves the switch and the method returns
                // DEFAULT_INSTANCE.
                break;
            case 7:
                break;
            case 8:
                // The second null check inside the lock keeps two threads from each building a
                // parser. Because PARSER is volatile, the object written under the lock is visible
                // to threads that read it outside the lock.
                if (PARSER == null) {
                    synchronized (ConfigRecord.class) {
                        if (PARSER == null) {
                            PARSER = new acx.b<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            case 9:
                return (byte) 1;
            case 10:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    public final String getLabel() {
        return this.label;
    }

    @Override
    public final void a(zzffg output) {
        // Fields go out in field-number order, 1 to 5, with each one skipped when at its default,
        // and b_4 goes out last.
        if (!this.label.isEmpty()) {
            output.a(1, this.label);
        }
        if (!this.url.isEmpty()) {
            output.a(2, this.url);
        }
        if (this.count != 0) {
            output.c(3, this.count);
        }
        if (this.enabled) {
            output.a(4, this.enabled);
        }
        if (!this.description.isEmpty()) {
            output.a(5, this.description);
        }
        this.b_4.a(output);
    }

    public final String getUrl() {
        return this.url;
    }

    public final int getCount() {
        return this.count;
    }

    @Override
    public final int d() {
        // A value other than -1 is a total from an earlier call and is returned without
        // recounting.
        int size = this.c_3;
        if (size != -1) {
            return size;
        }
        int total;
        size = 0;
        // Each condition matches the one in a(zzffg), so the total covers exactly the fields
        // written there; change the two together.
        if (!this.label.isEmpty()) {
            size = 0 + zzffg.b(1, this.label);
        }
        if (!this.url.isEmpty()) {
            size += zzffg.b(2, this.url);
        }
        if (this.count != 0) {
            size += zzffg.e(3, this.count);
        }
        if (this.enabled) {
            size += zzffg.b(4, this.enabled);
        }
        if (!this.description.isEmpty()) {
            total = size + zzffg.b(5, this.description);
        } else {
            total = size;
        }
        total += this.b_4.e();
        this.c_3 = total;
        return total;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final String getDescription() {
        return this.description;
    }

    public static final class Builder extends acx.a<ConfigRecord, ConfigRecord.Builder> implements adw {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        // Stores the count that is passed
        public final ConfigRecord.Builder setCount(int count) {
            // b() runs before every write into a, and each setter returns this so that calls can
            // be chained.
            b();
            ((ConfigRecord) a).setCount(count);
            return this;
        }

        public final ConfigRecord.Builder setLabel(String label) {
            // A null label passes b() and then throws NullPointerException in the private setter.
            b();
            ((ConfigRecord) a).setLabel(label);
            return this;
        }

        // Stores the enabled value that is passed
        public final ConfigRecord.Builder setEnabled(boolean enabled) {
            b();
            ((ConfigRecord) a).setEnabled(enabled);
            return this;
        }

        public final ConfigRecord.Builder setUrl(String url) {
            b();
            ((ConfigRecord) a).setUrl(url);
            return this;
        }

        public final ConfigRecord.Builder setDescription(String description) {
            b();
            ((ConfigRecord) a).setDescription(description);
            return this;
        }
    }
}
