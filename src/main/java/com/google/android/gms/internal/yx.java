/*
 * Holds a string in field 1 and a repeated yi field 2 stored in items, plus bitField. The
 * builder's setters append items or set text. Parsing reads tag 10 into text and appends one yi
 * for each tag 18. Writing emits text when it is non-empty and then each item in list order, and
 * d() sums the same pieces and caches the total in c_3. The a(int, Object, Object) method runs
 * each step, and the static block runs the g.f step on the default instance, which calls
 * items.b().
 */
package com.google.android.gms.internal;

import java.io.IOException;
import java.util.List;

public final class yx
        extends acx<yx, yx.a>
        implements adw {

    private static final yx DEFAULT_INSTANCE;
    private static volatile aea<yx> PARSER;
    /**
     * Changed only in the merge step, where other's bits are ORed in when the visitor is f.a.
     */
    private int bitField;
    private String text = "";
    /**
     * Starts as the list returned by l(). Before an add, it is replaced through items.a(capacity)
     * whenever items.a() is false.
     */
    private adb<yi> items = l();

    private yx() {}

    private final void addItem(yi value) {
        // A null item throws before the list is touched.
        if (value == null) {
            throw new NullPointerException();
        }
        // When items.a() is false, the list is replaced by items.a(capacity) before adding. The
        // capacity is 10 for an empty list and twice the size otherwise, so 4 items give 8.
        if (!this.items.a()) {
            int size = this.items.size();
            this.items = this.items.a(size == 0 ? 10 : size << 1);
        }
        this.items.add(value);
    }

    private final void setText(String value) {
        // Null is rejected, so text is never null.
        if (value == null) {
            throw new NullPointerException();
        }
        this.text = value;
    }


    public static yx.a newBuilder() {
        // Gets a builder from the default instance through the g.h step, then passes the default
        // instance to the builder's a method.
        yx.a builder = (yx.a) DEFAULT_INSTANCE.a(g.h, null, null);
        builder.a(DEFAULT_INSTANCE);
        return builder;
    }


    @Override
    protected final Object a(int method, Object arg1, Object arg2) {
        switch (method) {
            case g.a:
                return DEFAULT_INSTANCE;

            case g.b:
                h visitor = (h) arg1;
                yx other = (yx) arg2;
                this.text = visitor.a(!this.text.isEmpty(), this.text, !other.text.isEmpty(),
                        other.text);
                // Both item lists go to the visitor, and its result replaces items. text is
                // combined from both values and whether each is non-empty.
                this.items = visitor.a(this.items, other.items);
                if (visitor == f.a) {
                    this.bitField |= other.bitField;
                }
                return this;

            case g.e:
                ach input = (ach) arg1;
                acp extensionRegistry = (acp) arg2;
                // A null acp is rejected. Otherwise it is passed to every yi read for tag 18.
                if (extensionRegistry == null) {
                    throw new NullPointerException();
                }
                boolean done = false;
                while (!done) {
                    try {
                        // Tag 10 = (1 << 3) | 2 holds the text. Each tag 18 = (2 << 3) | 2 appends
                        // one yi, so the list keeps the input order. Tag 0 ends the loop. Other
                        // tags go to a(tag, input), and a false result ends the loop.
                        int tag = input.a();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10: {
                                this.text = input.g();
                                break;
                            }
                            case 18: {
                                // The same growth rule as addItem applies: an empty list gets
                                // capacity 10, and a list of 5 also gets 10.
                                if (!this.items.a()) {
                                    int tmp = this.items.size();
                                    this.items = this.items.a(tmp == 0 ? 10 : tmp << 1);
                                }
                                this.items.add((yi) input.a(
                                        yi.h(),
                                        extensionRegistry));
                                break;
                            }
                            default: {
                                if (!a(tag, input)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    } catch (zzfge e) {
                        // A zzfge passes through zzi(this) and is wrapped in RuntimeException. An
                        // IOException first becomes a zzfge that carries its message.
                        throw new RuntimeException(e.zzi(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new zzfge(e.getMessage()).zzi(this));
                    }
                }
                // Parsing fills this instance but returns DEFAULT_INSTANCE.
                return DEFAULT_INSTANCE;

            case g.i:
                return DEFAULT_INSTANCE;

            case g.j: {
                if (PARSER == null) {
                    synchronized (yx.class) {
                        if (PARSER == null) {
                            PARSER = new b<>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }

            case g.c:
                return (byte) 1;

            case g.d:
                return null;

            case g.f:
                // Runs from the static block on the default instance, and calls items.b() before
                // returning null.
                this.items.b();
                return null;

            case g.g:
                return new yx();

            case g.h:
                return new yx.a();

            default:
                throw new UnsupportedOperationException();

        }
    }

    public final List<yi> getItemsList() {
        // Returns the items field itself, not a copy.
        return this.items;
    }

    @Override
    public final void a(zzffg output) {
        if (!this.text.isEmpty()) {
            output.a(1, this.text);
        }
        // Each item is written as its own field-2 entry in list order. An empty list writes
        // nothing.
        for (int i = 0; i < this.items.size(); i++) {
            output.a(2, this.items.get(i));
        }
        b_4.a(output);
    }

    @Override
    public final int d() {
        // A c_3 value of -1 means the size is not yet computed. Example: with empty text and two
        // items, the total is zzffg.c(2, first) + zzffg.c(2, second) + b_4.e().
        int tmpSize = this.c_3;
        if (tmpSize != -1) {
            return tmpSize;
        }

        int size = 0;
        if (!this.text.isEmpty()) {
            size = 0 + zzffg.b(1, this.text);
        }
        tmpSize = size;
        for (int i = 0; i < this.items.size(); i++) {
            tmpSize += zzffg.c(2, this.items.get(i));
        }
        tmpSize += b_4.e();
        this.c_3 = tmpSize;
        return tmpSize;
    }

    static {
        // DEFAULT_INSTANCE is assigned before the g.f step calls items.b() on it and before
        // b_4.c() runs.
        yx defaultInstance = new yx();
        DEFAULT_INSTANCE = defaultInstance;
        defaultInstance.a(g.f, null, null);
        defaultInstance.b_4.c();
    }

    public static final class a
            extends acx.a<yx, yx.a>
            implements adw {
        private a() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * Calls b() and then appends to the held instance. A null item throws NullPointerException
         * there.
         */
        public final yx.a addItem(yi value) {
            b();
            ((yx) this.a).addItem(value);
            return this;
        }

        /**
         * Calls b() before setting text on the held instance. A null value throws
         * NullPointerException.
         */
        public final yx.a setText(String value) {
            b();
            ((yx) this.a).setText(value);
            return this;
        }

    }
}
