/*
 * Holds a type URL string, a zzfes value and an int keyMaterialType, and reads and writes them as
 * tagged fields 1 to 3. Its dispatch method a(int, Object, Object) works like ConfigRecord's but
 * goes through KeyDataSwitchMap.indexMap. It creates instances, merges another KeyData, parses
 * input into this instance or returns a parser built lazily over DEFAULT_INSTANCE. The Builder has
 * no setters, so in this code fields change only through merge and parse. a(zzffg) writes the
 * fields that are not at their defaults, and d() sums their sizes and caches the result in c_3.
 */
package com.google.android.gms.internal;

import java.io.IOException;

public final class KeyData extends acx<KeyData, KeyData.Builder> implements adw {
    private static final KeyData DEFAULT_INSTANCE;
    private static volatile aea<KeyData> PARSER;
    private String typeUrl = "";
    /**
     * Starts as the shared zzfes.zzpfg. Merge treats value as set only when it is not that very
     * object.
     */
    private zzfes value = zzfes.zzpfg;
    /**
     * Counts as set for merge when nonzero. It is written only when it differs from
     * zzdtt.UNKNOWN_PREFIX.zzhq().
     */
    private int keyMaterialType;

    static {
        KeyData defaultInstance = new KeyData();
        DEFAULT_INSTANCE = defaultInstance;
        // acx.g.f maps to case 3, which returns null, and b_4.c() is called only after that case
        // has run.
        defaultInstance.a(acx.g.f, null, null);
        defaultInstance.b_4.c();
    }

    private KeyData() {
    }

    public static KeyData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected final Object a(int methodToInvoke, Object arg1, Object arg2) {
        boolean otherHasKeyMaterialType = true;
        boolean done = false;
        // This is the same one-based mapping as in ConfigRecord: acx.g.h selects the slot holding
        // 4 and gives a new Builder, while a slot left at 0 throws UnsupportedOperationException.
        switch (KeyDataSwitchMap.indexMap[methodToInvoke - 1]) {
            case 1:
                return new KeyData();
            case 2:
                return DEFAULT_INSTANCE;
            case 3:
                return null;
            case 4:
                return new Builder();
            case 5:
                acx.h visitor = (acx.h) arg1;
                KeyData other = (KeyData) arg2;
                this.typeUrl = visitor.a(!this.typeUrl.isEmpty(), this.typeUrl, !other.typeUrl.isEmpty(), other.typeUrl);
                // This is an identity check against zzfes.zzpfg, not a comparison of contents.
                this.value = visitor.a(this.value != zzfes.zzpfg, this.value, other.value != zzfes.zzpfg, other.value);
                boolean hasKeyMaterialType = this.keyMaterialType != 0;
                int currentKeyMaterialType = this.keyMaterialType;
                if (other.keyMaterialType == 0) {
                    otherHasKeyMaterialType = false;
                }
                this.keyMaterialType = visitor.a(hasKeyMaterialType, currentKeyMaterialType, otherHasKeyMaterialType, other.keyMaterialType);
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
                        // Tag 10 is field 1 and tag 18 is field 2, both length-delimited, and tag
                        // 24 is field 3 as a varint. A repeated tag overwrites the earlier value.
                        int tag = input.a();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                this.typeUrl = input.g();
                                break;
                            case 18:
                                this.value = input.h();
                                break;
                            case 24:
                                this.keyMaterialType = input.j();
                                break;
                            default:
                                // A tag not listed goes to a(tag, input), and a false result stops
                                // the loop quietly.
                                if (!a(tag, input)) {
                                    done = true;
                                }
                                break;
                        }
                    } catch (zzfge e) {
                        throw new RuntimeException(e.zzi(this));
                    } catch (IOException e) {
                        // The IOException is wrapped in a zzfge carrying its message, so both
                        // kinds of failure leave as RuntimeException, and fields already assigned
                        // stay on this instance.
                        throw new RuntimeException(new zzfge(e.getMessage()).zzi(this));
                    }
                }
                // After parsing, the method returns DEFAULT_INSTANCE, not this.
                break;
            case 7:
                break;
            case 8:
                // The second check inside the lock stops two threads from each building a parser,
                // and volatile makes the result visible to readers outside the lock.
                if (PARSER == null) {
                    synchronized (KeyData.class) {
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

    public final String getTypeUrl() {
        return this.typeUrl;
    }

    @Override
    public final void a(zzffg output) {
        // Fields are written in order 1 to 3, with an empty typeUrl, an empty value and a
        // keyMaterialType equal to zzdtt.UNKNOWN_PREFIX.zzhq() skipped, and b_4 written last.
        if (!this.typeUrl.isEmpty()) {
            output.a(1, this.typeUrl);
        }
        if (!this.value.isEmpty()) {
            output.a(2, this.value);
        }
        if (this.keyMaterialType != zzdtt.UNKNOWN_PREFIX.zzhq()) {
            output.b(3, this.keyMaterialType);
        }
        this.b_4.a(output);
    }

    public final zzfes getValue() {
        return this.value;
    }

    @Override
    public final int d() {
        // -1 means no total is cached yet; any other value is returned as it is.
        int size = this.c_3;
        if (size != -1) {
            return size;
        }
        int total;
        size = 0;
        if (!this.typeUrl.isEmpty()) {
            size = 0 + zzffg.b(1, this.typeUrl);
        }
        if (!this.value.isEmpty()) {
            size += zzffg.c(2, this.value);
        }
        // These conditions match the ones in a(zzffg), so the total covers the same fields; keep
        // the two in step.
        if (this.keyMaterialType != zzdtt.UNKNOWN_PREFIX.zzhq()) {
            total = zzffg.g(3, this.keyMaterialType) + size;
        } else {
            total = size;
        }
        total += this.b_4.e();
        this.c_3 = total;
        return total;
    }

    public static final class Builder extends acx.a<KeyData, KeyData.Builder> implements adw {
        /**
         * Starts from DEFAULT_INSTANCE. This class declares no setters, so any change has to come
         * through merge or parse.
         */
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }
}
