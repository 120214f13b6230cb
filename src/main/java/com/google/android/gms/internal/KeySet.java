/*
 * Holds a primary key id and a repeated list of nested Key entries, and converts them to and from
 * a tagged binary form through the acx base class. Each Key carries a type URL string, an id and
 * two enum values stored as ints. Both classes share the same pattern. a(zzffg) writes the fields
 * that differ from their defaults, d() caches the size of that output, and a(int, Object, Object)
 * dispatches default instance, merge, builder, parser and parse requests. Values are set only
 * through the nested builders, whose setters call b() and then the private setters on the wrapped
 * message.
 */
package com.google.android.gms.internal;

import java.io.IOException;

public final class KeySet extends acx<KeySet, KeySet.KeySetBuilder> implements adw {
    private static volatile aea<KeySet> parser;
    private static final KeySet DEFAULT_INSTANCE = new KeySet();
    /**
     * Changed only when merging with the acx.f.a visitor, by OR-ing in the other set's bits;
     * nothing else here reads it.
     */
    private int bitField0;
    private int primaryKeyId;
    /**
     * Starts as the list from l() and is swapped for a larger one by addKey or parsing whenever
     * keys.a() reports false.
     */
    private adb<Key> keys = l();

    private KeySet() { }

    @Override
    public final void a(zzffg output) {
        // A primary id of 0 is not written. Each Key is written under field 2 in list order, so
        // order survives a write and a read.
        if (this.primaryKeyId != 0) {
            int i = this.primaryKeyId;
            output.c(1, i);
        }
        for (int i = 0; i < this.keys.size(); i++) {
            output.a(2, this.keys.get(i));
        }
        this.b_4.a(output);
    }

    @Override
    public final int d() {
        // -1 means the size is not yet computed; after that the cached value is returned even if
        // keys were added since.
        int memoized = this.c_3;
        if (memoized != -1) {
            return memoized;
        }
        int size = 0;
        if (this.primaryKeyId != 0) {
            size = zzffg.e(1, this.primaryKeyId) + 0;
        }
        // Adds the encoded size of every Key under field 2 to the size of field 1. An empty list
        // adds nothing.
        for (int i = 0; i < this.keys.size(); i++) {
            size += zzffg.c(2, this.keys.get(i));
        }
        int result = size + this.b_4.e();
        this.c_3 = result;
        return result;
    }

    public static KeySetBuilder newBuilder() {
        acx.a builder = (acx.a) DEFAULT_INSTANCE.a(acx.g.h, (Object) null, (Object) null);
        builder.a(DEFAULT_INSTANCE);
        return (KeySetBuilder) builder;
    }

    private final void setPrimaryKeyId(int i) {
        this.primaryKeyId = i;
    }

    /**
     * Null keys are rejected before the list is touched.
     */
    private final void addKey(Key key) {
        if (key == null) {
            throw new NullPointerException();
        }
        // When keys.a() is false the list is replaced by list.a(n), with n = 10 for an empty list
        // or double the current size otherwise, e.g. 4 keys give 8, and only then is the key
        // appended.
        if (!this.keys.a()) {
            adb<Key> list = this.keys;
            int size = list.size();
            this.keys = list.a(size == 0 ? 10 : size << 1);
        }
        this.keys.add(key);
    }

    @Override
    protected final Object a(int method, Object first, Object second) {
        switch (method) {
            case acx.g.a:
                return DEFAULT_INSTANCE;
            case acx.g.b:
                acx.h visitor = (acx.h) first;
                KeySet keySet = (KeySet) second;
                this.primaryKeyId = visitor.a(this.primaryKeyId != 0, this.primaryKeyId, keySet.primaryKeyId != 0, keySet.primaryKeyId);
                // The visitor combines the two key lists; for the acx.f.a visitor the bit fields
                // are also OR-ed so that presence bits from both sides are kept.
                this.keys = visitor.a(this.keys, keySet.keys);
                if (visitor == acx.f.a) {
                    this.bitField0 |= keySet.bitField0;
                }
                return this;
            case acx.g.c:
                return (byte) 1;
            case acx.g.d:
                return null;
            case acx.g.f:
                // Calls keys.b() on the list; the static block runs this case on DEFAULT_INSTANCE.
                this.keys.b();
                return null;
            case acx.g.g:
                return new KeySet();
            case acx.g.h:
                return new KeySetBuilder();
            case acx.g.i:
                return DEFAULT_INSTANCE;
            case acx.g.j:
                // Double-checked creation on the volatile field, so concurrent first callers share
                // one parser.
                if (parser == null) {
                    synchronized (KeySet.class) {
                        if (parser == null) {
                            parser = new acx.b(DEFAULT_INSTANCE);
                        }
                    }
                }
                return parser;
            case acx.g.e:
                ach input = (ach) first;
                acp registry = (acp) second;
                if (registry == null) {
                    throw new NullPointerException();
                }
                // Read tags until the end of input or an unknown field that cannot be kept.
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.a();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8:
                                // Tag 8 is field 1 as a varint: (1 << 3) | 0.
                                this.primaryKeyId = input.i();
                                break;
                            // Tag 18 is field 2 as length-delimited bytes: (2 << 3) | 2. Each
                            // occurrence appends one Key, so repeated entries accumulate instead
                            // of replacing.
                            case 18:
                                if (!this.keys.a()) {
                                    adb<Key> list = this.keys;
                                    int size = list.size();
                                    this.keys = list.a(size == 0 ? 10 : size << 1);
                                }
                                // Each nested Key is parsed starting from Key's default instance,
                                // with the same registry.
                                this.keys.add(input.a(Key.getDefaultInstance(), registry));
                                break;
                            default:
                                // Unknown tags go to the base a(tag, input); a false result stops
                                // reading.
                                if (a(tag, input)) {
                                    break;
                                } else {
                                    done = true;
                                    break;
                                }
                        }
                    } catch (zzfge e) {
                        // Checked parse failures are rethrown unchecked; an IOException is first
                        // turned into a zzfge built from its message.
                        throw new RuntimeException(e.zzi(this));
                    } catch (IOException ioe) {
                        throw new RuntimeException(new zzfge(ioe.getMessage()).zzi(this));
                    }
                }
                // The parsed data is in this object; the shared default instance is what gets
                // returned.
                return DEFAULT_INSTANCE;
        }
        throw new UnsupportedOperationException();
    }

    static {
        // Runs after DEFAULT_INSTANCE is assigned, and applies case acx.g.f (keys.b()) to the
        // shared default's list.
        DEFAULT_INSTANCE.a(acx.g.f, (Object) null, (Object) null);
        DEFAULT_INSTANCE.b_4.c();
    }

    public static final class KeySetBuilder extends acx.a<KeySet, KeySetBuilder> implements adw {
        private KeySetBuilder() {
            super(KeySet.DEFAULT_INSTANCE);
        }

        /**
         * Like every builder setter here, it calls b() before changing the wrapped message.
         */
        public final KeySetBuilder setPrimaryKeyId(int i) {
            b();
            ((KeySet) this.a).setPrimaryKeyId(i);
            return this;
        }

        public final KeySetBuilder addKey(Key key) {
            b();
            ((KeySet) this.a).addKey(key);
            return this;
        }
    }

    /**
     * One entry of the set, with the same write, size, merge and parse cycle as KeySet. Its enum
     * fields are stored as the ints from zzhq().
     */
    public static final class Key extends acx<Key, KeyBuilder> implements adw {
        private static volatile aea<Key> parser;
        private static final Key DEFAULT_INSTANCE = new Key();
        private int outputPrefixType;
        private int status;
        private int keyId;
        /**
         * Defaults to the empty string rather than null, so the isEmpty() checks never see null.
         */
        private String typeUrl = "";

        private Key() { }

        @Override
        public final void a(zzffg output) {
            // Fields are written in field-number order from 1 to 4. The status and prefix type are
            // left out when they equal the UNKNOWN values' ints, not when they are 0.
            if (!this.typeUrl.isEmpty()) {
                output.a(1, this.typeUrl);
            }
            if (this.status != zzdtb.UNKNOWN_STATUS.zzhq()) {
                output.b(2, this.status);
            }
            if (this.keyId != 0) {
                int i = this.keyId;
                output.c(3, i);
            }
            // d() repeats these exact conditions, so the cached size matches the bytes written
            // here.
            if (this.outputPrefixType != zzdtt.UNKNOWN_PREFIX.zzhq()) {
                output.b(4, this.outputPrefixType);
            }
            this.b_4.a(output);
        }

        @Override
        public final int d() {
            int memoized = this.c_3;
            if (memoized != -1) {
                return memoized;
            }
            int size = 0;
            if (!this.typeUrl.isEmpty()) {
                size = 0 + zzffg.b(1, this.typeUrl);
            }
            if (this.status != zzdtb.UNKNOWN_STATUS.zzhq()) {
                size += zzffg.g(2, this.status);
            }
            if (this.keyId != 0) {
                size += zzffg.e(3, this.keyId);
            }
            if (this.outputPrefixType != zzdtt.UNKNOWN_PREFIX.zzhq()) {
                size += zzffg.g(4, this.outputPrefixType);
            }
            int result = size + this.b_4.e();
            this.c_3 = result;
            return result;
        }

        public static KeyBuilder newBuilder() {
            acx.a builder = (acx.a) DEFAULT_INSTANCE.a(acx.g.h, (Object) null, (Object) null);
            builder.a(DEFAULT_INSTANCE);
            return (KeyBuilder) builder;
        }

        private final void setKeyId(int i) {
            this.keyId = i;
        }

        /**
         * Null enums are rejected, and the enum is stored as its zzhq() int.
         */
        private final void setStatus(zzdtb keyStatus) {
            if (keyStatus == null) {
                throw new NullPointerException();
            }
            this.status = keyStatus.zzhq();
        }

        private final void setOutputPrefixType(zzdtt prefixType) {
            if (prefixType == null) {
                throw new NullPointerException();
            }
            this.outputPrefixType = prefixType.zzhq();
        }

        /**
         * Null is refused, so typeUrl stays non-null and isEmpty() in writing and merging is
         * always valid.
         */
        private final void setTypeUrl(String str) {
            if (str == null) {
                throw new NullPointerException();
            }
            this.typeUrl = str;
        }

        /**
         * Parsing passes this instance as the starting template for each key read in KeySet.
         */
        public static Key getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        protected final Object a(int method, Object first, Object second) {
            switch (method) {
                case acx.g.a:
                    return DEFAULT_INSTANCE;
                case acx.g.b:
                    acx.h visitor = (acx.h) first;
                    Key key = (Key) second;
                    // The type URL counts as present when non-empty. The three int fields count as
                    // present when non-zero.
                    boolean hasTypeUrl = !this.typeUrl.isEmpty();
                    String current = this.typeUrl;
                    boolean otherHasTypeUrl = !key.typeUrl.isEmpty();
                    this.typeUrl = visitor.a(hasTypeUrl, current, otherHasTypeUrl, key.typeUrl);
                    this.status = visitor.a(this.status != 0, this.status, key.status != 0, key.status);
                    this.keyId = visitor.a(this.keyId != 0, this.keyId, key.keyId != 0, key.keyId);
                    this.outputPrefixType = visitor.a(this.outputPrefixType != 0, this.outputPrefixType, key.outputPrefixType != 0, key.outputPrefixType);
                    return this;
                case acx.g.c:
                    return (byte) 1;
                case acx.g.d:
                    return null;
                case acx.g.f:
                    return null;
                case acx.g.g:
                    return new Key();
                case acx.g.h:
                    return new KeyBuilder();
                case acx.g.i:
                    return DEFAULT_INSTANCE;
                case acx.g.j:
                    if (parser == null) {
                        synchronized (Key.class) {
                            if (parser == null) {
                                parser = new acx.b(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return parser;
                case acx.g.e:
                    ach input = (ach) first;
                    acp registry = (acp) second;
                    if (registry == null) {
                        throw new NullPointerException();
                    }
                    // Read tags until the end of input or an unknown field that cannot be kept.
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.a();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                // Tags follow (field << 3) | wire type: 10 is field 1 as
                                // length-delimited bytes, 16, 24 and 32 are fields 2, 3 and 4 as
                                // varints.
                                case 10:
                                    this.typeUrl = input.g();
                                    break;
                                case 16:
                                    // Stored as the raw int read, so a value with no matching
                                    // zzdtb constant is still kept.
                                    this.status = input.j();
                                    break;
                                case 24:
                                    this.keyId = input.i();
                                    break;
                                case 32:
                                    this.outputPrefixType = input.j();
                                    break;
                                default:
                                    // Unknown tags go to the base a(tag, input); a false result
                                    // ends the loop.
                                    if (a(tag, input)) {
                                        break;
                                    } else {
                                        done = true;
                                        break;
                                    }
                            }
                        } catch (zzfge e) {
                            // Errors leave the method unchecked; an IOException is rebuilt as a
                            // zzfge from its message.
                            throw new RuntimeException(e.zzi(this));
                        } catch (IOException ioe) {
                            throw new RuntimeException(new zzfge(ioe.getMessage()).zzi(this));
                        }
                    }
                    return DEFAULT_INSTANCE;
            }
            throw new UnsupportedOperationException();
        }

        static {
            // Prepares the shared default at class load, after it has been assigned.
            DEFAULT_INSTANCE.a(acx.g.f, (Object) null, (Object) null);
            DEFAULT_INSTANCE.b_4.c();
        }

        public static final class KeyBuilder extends acx.a<Key, KeyBuilder> implements adw {
            private KeyBuilder() {
                super(Key.DEFAULT_INSTANCE);
            }

            public final KeyBuilder setKeyId(int i) {
                b();
                ((Key) this.a).setKeyId(i);
                return this;
            }

            /**
             * b() runs before the wrapped Key is changed, and the private setter then rejects a
             * null enum.
             */
            public final KeyBuilder setStatus(zzdtb keyStatus) {
                b();
                ((Key) this.a).setStatus(keyStatus);
                return this;
            }

            public final KeyBuilder setOutputPrefixType(zzdtt prefixType) {
                b();
                ((Key) this.a).setOutputPrefixType(prefixType);
                return this;
            }

            public final KeyBuilder setTypeUrl(String str) {
                b();
                ((Key) this.a).setTypeUrl(str);
                return this;
            }
        }
    }
}
