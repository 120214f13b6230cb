/*
 * Holds a message with an int field e and a list f_3 of nested yk.b entries, each with an optional
 * zzdsy value d and three ints, read from an ach stream and written to a zzffg. yk and yk.b each
 * send their generic operations through a(int, Object, Object), where yl turns an acx.g id into a
 * case: create, default, builder, merge through a visitor, parse, or shared parser. Parsing fills
 * fields tag by tag and hands nested records to yk.b. Writing goes through a(zzffg), whose field
 * tests d() repeats to compute a size it keeps in c_3.
 */
package com.google.android.gms.internal;

import java.io.IOException;
import java.util.List;

public final class yk extends acx<yk, yk.a> implements adw {
    /**
     * Default instance built once in the static block; the builder, the parser and a(byte[]) all
     * start from it.
     */
    private static final yk g_3;
    /**
     * Built lazily by case 8 under double-checked locking; volatile makes the assigned reference
     * visible to other threads.
     */
    private static volatile aea<yk> h;
    private int d;
    /**
     * Starts as l() and may be swapped for a larger list while parsing field 2.
     */
    private adb<yk.b> f_3 = l();
    private int e;

    /**
     * Private constructor, so instances come only from case 4 of the dispatch method.
     */
    public static final class a extends acx.a<yk, yk.a> implements adw {
        private a() {
            super(yk.g_3);
        }
    }

    /**
     * One element of yk's f_3 list, laid out with the same dispatch, write and size pattern as yk.
     */
    public static final class b extends acx<yk.b, yk.b.a> implements adw {
        private static final yk.b h;
        private static volatile aea<yk.b> i;
        private zzdsy d;
        private int f;
        private int g_3;
        private int e;

        public static final class a extends acx.a<yk.b, yk.b.a> implements adw {
            private a() {
                super(yk.b.h);
            }
        }

        static {
            yk.b defaultInstance = new yk.b();
            h = defaultInstance;
            // acx.g.f maps through yl to case 3, which for yk.b just returns null.
            defaultInstance.a(acx.g.f, null, null);
            defaultInstance.b_4.c();
        }

        private b() {
        }

        public static yk.b g() {
            return h;
        }

        // Dispatches the generated-message operation selected through yl.
        @Override
        protected final Object a(int methodId, Object firstArg, Object secondArg) {
            // methodId is 1-based; an id whose yl slot is still 0 falls to default and throws.
            switch (yl.a[methodId - 1]) {
                case 1:
                    return new yk.b();
                case 2:
                    return h;
                case 3:
                    return null;
                case 4:
                    return new yk.b.a();
                case 5:
                    acx.h visitor = (acx.h) firstArg;
                    yk.b other = (yk.b) secondArg;
                    // Each int field goes to the visitor with a flag that is true only when
                    // nonzero, so a zero value counts as unset.
                    this.d = visitor.a(this.d, other.d);
                    boolean hasStatus = this.e != 0;
                    int status = this.e;
                    boolean otherHasStatus = other.e != 0;
                    this.e = visitor.a(hasStatus, status, otherHasStatus, other.e);
                    boolean hasKeyId = this.f != 0;
                    int keyId = this.f;
                    boolean otherHasKeyId = other.f != 0;
                    this.f = visitor.a(hasKeyId, keyId, otherHasKeyId, other.f);
                    boolean hasPrefix = this.g_3 != 0;
                    int prefix = this.g_3;
                    boolean otherHasPrefix = other.g_3 != 0;
                    this.g_3 = visitor.a(hasPrefix, prefix, otherHasPrefix, other.g_3);
                    return this;
                case 6:
                    ach input = (ach) firstArg;
                    acp extensionRegistry = (acp) secondArg;
                    if (extensionRegistry == null) {
                        // A null extension registry is rejected before anything is read.
                        throw new NullPointerException();
                    }
                    boolean done = false;
                    while (!done) {
                        try {
                            // Tag 0 ends the loop; tag >> 3 gives the field number, so 10, 16, 24
                            // and 32 are fields 1 to 4, the numbers a(zzffg) writes under.
                            int tag = input.a();
                            zzdsy.a builder;
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 10:
                                    builder = null;
                                    // When d is already set, a builder copied from it takes the
                                    // new value, so a repeated field-1 record is merged into the
                                    // old one rather than replacing it.
                                    if (this.d != null) {
                                        acx.a existing = (acx.a) this.d.a(acx.g.h, null, null);
                                        existing.a(this.d);
                                        builder = (zzdsy.a) existing;
                                    }
                                    this.d = input.a(zzdsy.f(), extensionRegistry);
                                    if (builder != null) {
                                        builder.a(this.d);
                                        this.d = (zzdsy) ((acx.a) builder).c();
                                        break;
                                    }
                                    // With no earlier d the parsed value stays as read; continue
                                    // restarts the loop just as break would.
                                    continue;
                                case 16:
                                    this.e = input.j();
                                    break;
                                case 24:
                                    this.f = input.i();
                                    break;
                                case 32:
                                    this.g_3 = input.j();
                                    break;
                                default:
                                    // An unknown tag goes to a(tag, input); a false result stops
                                    // reading.
                                    if (a(tag, input)) {
                                        break;
                                    }
                                    done = true;
                                    break;
                            }
                        } catch (zzfge e2) {
                            // Parse errors are rethrown unchecked after zzi(this); plain
                            // IOExceptions are first turned into zzfge with their message.
                            throw new RuntimeException(e2.zzi(this));
                        } catch (IOException e) {
                            throw new RuntimeException(new zzfge(e.getMessage()).zzi(this));
                        }
                    }
                    break;
                case 7:
                    break;
                case 8:
                    if (i == null) {
                        synchronized (yk.b.class) {
                            if (i == null) {
                                i = new acx.b<>(h);
                            }
                        }
                    }
                    return i;
                case 9:
                    return Byte.valueOf((byte) 1);
                case 10:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
            // Cases 6 and 7 leave the switch and return the default instance h.
            return h;
        }

        @Override
        public final void a(zzffg output) {
            if (this.d != null) {
                output.a(1, this.d == null ? zzdsy.f() : this.d);
            }
            // e and g_3 are written only when they differ from the zzhq() of UNKNOWN_STATUS and
            // UNKNOWN_PREFIX, f only when nonzero; d() must test the same conditions or the size
            // will not match the bytes written.
            if (this.e != zzdtb.UNKNOWN_STATUS.zzhq()) {
                output.b(2, this.e);
            }
            if (this.f != 0) {
                output.c(3, this.f);
            }
            if (this.g_3 != zzdtt.UNKNOWN_PREFIX.zzhq()) {
                output.b(4, this.g_3);
            }
            // b_4 is written after all known fields.
            this.b_4.a(output);
        }

        public final boolean a() {
            return this.d != null;
        }

        public final zzdsy b() {
            // An unset d reads as zzdsy.f(), so callers use a() to tell unset from set.
            return this.d == null ? zzdsy.f() : this.d;
        }

        public final zzdtb c() {
            // A number zzfu does not map yields UNRECOGNIZED instead of null.
            zzdtb value = zzdtb.zzfu(this.e);
            return value == null ? zzdtb.UNRECOGNIZED : value;
        }

        @Override
        public final int d() {
            int size = 0;
            int memoizedSize = this.c_3;
            // Any value other than -1 is a stored size and is returned without recounting.
            if (memoizedSize != -1) {
                return memoizedSize;
            }
            if (this.d != null) {
                size = zzffg.c(1, this.d == null ? zzdsy.f() : this.d) + 0;
            }
            if (this.e != zzdtb.UNKNOWN_STATUS.zzhq()) {
                size += zzffg.g(2, this.e);
            }
            if (this.f != 0) {
                size += zzffg.e(3, this.f);
            }
            if (this.g_3 != zzdtt.UNKNOWN_PREFIX.zzhq()) {
                size += zzffg.g(4, this.g_3);
            }
            // The size of b_4 is added and the total cached in c_3 for later calls.
            memoizedSize = size + this.b_4.e();
            this.c_3 = memoizedSize;
            return memoizedSize;
        }

        public final int e() {
            return this.f;
        }

        public final zzdtt f() {
            // Same fallback as c(): an unmapped number gives UNRECOGNIZED.
            zzdtt value = zzdtt.zzgd(this.g_3);
            return value == null ? zzdtt.UNRECOGNIZED : value;
        }
    }

    /**
     * Reads bytes against the default g_3; failures surface as zzfge.
     */
    public static yk a(byte[] bytes) throws zzfge {
        return acx.a(g_3, bytes);
    }

    private yk() {
    }

    static {
        yk instance = new yk();
        g_3 = instance;
        instance.a(acx.g.f, null, null);
        instance.b_4.c();
    }

    public final int a() {
        return this.e;
    }

    // Dispatches the generated-message operation selected through yl.
    @Override
    protected final Object a(int methodId, Object firstArg, Object secondArg) {
        switch (yl.a[methodId - 1]) {
            case 1:
                return new yk();
            case 2:
                return g_3;
            case 3:
                // Outer case 3 calls b() on the list; the static block reaches it via acx.g.f.
                this.f_3.b();
                return null;
            case 4:
                return new yk.a();
            case 5:
                acx.h visitor = (acx.h) firstArg;
                yk other = (yk) secondArg;
                boolean hasValue = this.e != 0;
                int value = this.e;
                boolean otherHasValue = other.e != 0;
                this.e = visitor.a(hasValue, value, otherHasValue, other.e);
                this.f_3 = visitor.a(this.f_3, other.f_3);
                // Only with the visitor acx.f.a are other's d bits ORed into d; any other visitor
                // returns after merging e and f_3.
                if (visitor != acx.f.a) {
                    return this;
                }
                this.d |= other.d;
                return this;
            case 6:
                ach input = (ach) firstArg;
                acp extensionRegistry = (acp) secondArg;
                if (extensionRegistry == null) {
                    throw new NullPointerException();
                }
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.a();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8:
                                this.e = input.i();
                                break;
                            case 18:
                                // When a() on the list is false it is replaced by a(n), n being 10
                                // for an empty list or double the size, e.g. 4 elements give 8.
                                if (!this.f_3.a()) {
                                    adb current = this.f_3;
                                    int size = current.size();
                                    this.f_3 = current.a(size == 0 ? 10 : size << 1);
                                }
                                // Each field-2 record is parsed starting from yk.b.g(), the
                                // default entry.
                                this.f_3.add(input.a(yk.b.g(), extensionRegistry));
                                break;
                            default:
                                if (a(tag, input)) {
                                    break;
                                }
                                done = true;
                                break;
                        }
                    } catch (zzfge e2) {
                        throw new RuntimeException(e2.zzi(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new zzfge(e.getMessage()).zzi(this));
                    }
                }
                break;
            case 7:
                break;
            case 8:
                if (h == null) {
                    synchronized (yk.class) {
                        if (h == null) {
                            h = new acx.b<>(g_3);
                        }
                    }
                }
                return h;
            case 9:
                return Byte.valueOf((byte) 1);
            case 10:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
        return g_3;
    }

    @Override
    public final void a(zzffg output) {
        if (this.e != 0) {
            output.c(1, this.e);
        }
        // Elements are written under field 2 in list order, each as a nested record.
        for (int i = 0; i < this.f_3.size(); i++) {
            output.a(2, this.f_3.get(i));
        }
        this.b_4.a(output);
    }

    /**
     * Returns the f_3 field itself.
     */
    public final List<yk.b> b() {
        return this.f_3;
    }

    public final int c() {
        return this.f_3.size();
    }

    @Override
    public final int d() {
        int size = 0;
        int memoizedSize = this.c_3;
        if (memoizedSize != -1) {
            return memoizedSize;
        }
        if (this.e != 0) {
            size = zzffg.e(1, this.e) + 0;
        }
        int total = size;
        // Each element adds its field-2 size, so the total grows with list length.
        for (int index = 0; index < this.f_3.size(); index++) {
            total += zzffg.c(2, this.f_3.get(index));
        }
        memoizedSize = total + this.b_4.e();
        this.c_3 = memoizedSize;
        return memoizedSize;
    }
}
