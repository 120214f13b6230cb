/*
 * Holds an int in field 1 and a nested yu message in field 2, with a builder whose setters change
 * the instance it holds. Parsing reads tag 8 into intValue and tag 18 into message. When a message
 * is already present, the new one goes through a yu builder. Writing and d() skip intValue when it
 * is 0 and message when it is null, and d() caches its total in c_3. The a(int, Object, Object)
 * method runs each step, and newBuilder and the builder constructor both start from the default
 * instance built in the static block.
 */
package com.google.android.gms.internal;

import java.io.IOException;

public final class ys
        extends acx<ys, ys.a>
        implements adw {

    private static final ys DEFAULT_INSTANCE;
    private static volatile aea<ys> PARSER;
    /**
     * Zero counts as unset, so it is neither written nor added to the size.
     */
    private int intValue;
    /**
     * Stays null until it is set or parsed. getMessage hides the null by returning yu's default
     * instance instead.
     */
    private yu message;

    private ys() {}

    public static ys parseFrom(zzfes data) throws zzfge {
        // Delegates to acx.a with the default instance and casts the result to ys. It is declared
        // to throw zzfge.
        return (ys) acx.a(DEFAULT_INSTANCE, data);
    }

    private final void setIntValue(int value) {
        this.intValue = value;
    }

    private final void setMessage(yu value) {
        // A null value throws here rather than clearing the field.
        if (value == null) {
            throw new NullPointerException();
        }
        this.message = value;
    }


    public static ys.a newBuilder() {
        // Gets a new builder from the default instance through the g.h step, then passes the
        // default instance to the builder's a method before returning it.
        ys.a builder = (ys.a) DEFAULT_INSTANCE.a(g.h, null, null);
        builder.a(DEFAULT_INSTANCE);
        return builder;
    }


    public final int getIntValue() {
        return this.intValue;
    }

    @Override
    protected final Object a(int method, Object arg1, Object arg2) {
        switch (method) {
            case g.a:
                return DEFAULT_INSTANCE;

            case g.b:
                h visitor = (h) arg1;
                ys other = (ys) arg2;
                // intValue is passed to the visitor together with both values and whether each is
                // non-zero. message is passed as both references, with nulls included.
                this.intValue = visitor.a(this.intValue != 0, this.intValue,
                        other.intValue != 0, other.intValue);
                this.message =
                        (yu) visitor.a(this.message, other.message);
                return this;

            case g.e:
                ach input = (ach) arg1;
                acp extensionRegistry = (acp) arg2;
                // The second argument must be a non-null acp. It is passed on to every nested yu
                // read for tag 18.
                if (extensionRegistry == null) {
                    throw new NullPointerException();
                }
                boolean done = false;
                while (!done) {
                    try {
                        // Tag 8 = (1 << 3) | 0, which is field 1 as a varint. Tag 18 = (2 << 3) |
                        // 2, which is field 2 as length-delimited. Tag 0 ends the loop. Other tags
                        // go to a(tag, input), and a false result ends the loop.
                        int tag = input.a();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8: {
                                this.intValue = input.i();
                                break;
                            }
                            case 18: {
                                // When a message is already held, a yu builder is made from it and
                                // given it first. The newly read message is then passed to the
                                // same builder, and the builder's c() result is stored. Without an
                                // earlier message, the message read is stored as it is.
                                yu.a builder = null;
                                if (this.message != null) {
                                    builder = (yu.a) this.message.a(g.h, null, null);
                                    builder.a(this.message);
                                }
                                this.message = (yu) input.a(
                                        yu.getDefaultInstance(),
                                        extensionRegistry);
                                if (builder != null) {
                                    builder.a(this.message);
                                    this.message = (yu) builder.c();
                                }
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
                        // A zzfge is passed through zzi(this) and wrapped in RuntimeException. An
                        // IOException is first converted into a zzfge that carries its message.
                        throw new RuntimeException(e.zzi(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new zzfge(e.getMessage()).zzi(this));
                    }
                }

            // The parse loop has no return, so control falls through to here and the method ends
            // by returning DEFAULT_INSTANCE.
            case g.i:
                break;

            case g.j: {
                // The check is repeated under the class lock, so that at most one parser is
                // created and published through the volatile field.
                if (PARSER == null) {
                    synchronized (ys.class) {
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
                return null;

            case g.g:
                return new ys();

            case g.h:
                return new ys.a();

            default:
                throw new UnsupportedOperationException();

        }

        return DEFAULT_INSTANCE;
    }

    @Override
    public final void a(zzffg output) {
        if (this.intValue != 0) {
            output.c(1, this.intValue);
        }
        if (this.message != null) {
            yu defaultInstance =
                    this.message == null ? yu.getDefaultInstance() : this.message;
            output.a(2, defaultInstance);
        }
        // The output of b_4 is written after both fields.
        b_4.a(output);
    }

    public final yu getMessage() {
        // Never returns null: an unset message reads as yu's default instance.
        return this.message == null ? yu.getDefaultInstance() : this.message;
    }

    @Override
    public final int d() {
        // A c_3 value of -1 means the size is not yet computed, and any other value is returned
        // directly. Example: with intValue 0 and message null, only b_4.e() is added.
        int size = this.c_3;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (this.intValue != 0) {
            size += zzffg.e(1, this.intValue);
        }
        if (this.message != null) {
            yu defaultInstance =
                    this.message == null ? yu.getDefaultInstance() : this.message;
            size += zzffg.c(2, defaultInstance);
        }
        size += b_4.e();
        this.c_3 = size;
        return size;
    }

    static {
        // DEFAULT_INSTANCE is assigned before the g.f step and b_4.c() run on it.
        ys defaultInstance = new ys();
        DEFAULT_INSTANCE = defaultInstance;
        defaultInstance.a(g.f, null, null);
        defaultInstance.b_4.c();
    }

    /**
     * Each setter calls b() before it writes to the held instance this.a, and returns this so that
     * calls can be chained.
     */
    public static final class a
            extends acx.a<ys, ys.a>
            implements adw {
        private a() {
            super(DEFAULT_INSTANCE);
        }

        /** Stores the given value. */
        public final ys.a setIntValue(int value) {
            b();
            ((ys) this.a).setIntValue(value);
            return this;
        }

        /**
         * A null value reaches the instance's setter, which throws NullPointerException.
         */
        public final ys.a setMessage(yu value) {
            b();
            ((ys) this.a).setMessage(value);
            return this;
        }

    }

}
