/*
 * Holds one string field, numbered 1, and carries out each serialization step for it. Parsing
 * reads tagged input into text. Writing emits text only when it is non-empty, and d() computes the
 * encoded size and caches it. A single method, a(int, Object, Object), handles every step, and its
 * int argument picks which one runs. The static block builds the shared default instance, and the
 * builder's constructor is given that instance.
 */
package com.google.android.gms.internal;

import java.io.IOException;

public final class yq extends acx<yq, yq.a>
        implements adw {
    /**
     * The shared empty instance, assigned in the static block. The g.a step and getDefaultInstance
     * return it, and the builder constructor receives it.
     */
    private static final yq DEFAULT_INSTANCE;
    /**
     * Created lazily in the g.j step. It is volatile so that the unlocked first check sees a
     * parser published by another thread.
     */
    private static volatile aea<yq> PARSER;

    /**
     * Starts empty. An empty value counts as unset, so it is neither written nor added to the
     * size.
     */
    private String text = "";

    private yq() {}

    public static yq parseFrom(zzfes data) throws zzfge {
        // Hands the default instance and the data to acx.a and casts the result back to yq. It is
        // declared to throw zzfge.
        return (yq) acx.a(DEFAULT_INSTANCE, data);
    }

    /** Get the default instance of yq. */
    public static yq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected final Object a(int method, Object arg1, Object arg2) {
        // Each g constant selects one step, and any other value throws
        // UnsupportedOperationException.
        switch (method) {
            case g.a:
                return DEFAULT_INSTANCE;

            case g.b:
                h visitor = (h) arg1;
                yq other = (yq) arg2;
                // The visitor receives both text values and, for each side, whether it is
                // non-empty. Its result replaces this text.
                text = visitor.a(!text.isEmpty(), text, !other.text.isEmpty(),
                        other.text);
                return this;

            case g.e:
                ach input = (ach) arg1;
                boolean done = false;
                // A null second argument is rejected before any input is read.
                if (arg2 == null) {
                    throw new NullPointerException();
                }
                while (!done) {
                    try {
                        // Each pass reads one tag. Tag 10 = (1 << 3) | 2, which is field 1 as
                        // length-delimited. Tag 0 ends the loop. Any other tag goes to a(tag,
                        // input), and a false result also ends the loop.
                        int tag = input.a();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10: {
                                this.text = input.g();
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
                        // Both kinds of failure leave as RuntimeException. A zzfge is passed
                        // through zzi(this) first, and an IOException is first turned into a zzfge
                        // that carries its message.
                        throw new RuntimeException(e.zzi(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new zzfge(e.getMessage()).zzi(this));
                    }
                }

            // The parse loop has no return, so control falls through to here and then reaches the
            // final return of DEFAULT_INSTANCE.
            case g.i:
                break;

            case g.j: {
                // The second null check inside the lock means that at most one parser is created,
                // even when threads race past the first check.
                if (PARSER == null) {
                    synchronized (yq.class) {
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
                return new yq();

            case g.h:
                return new yq.a();

            default:
                throw new UnsupportedOperationException();

        }
        return DEFAULT_INSTANCE;
    }

    public final String getText() {
        return this.text;
    }

    @Override
    public final void a(zzffg output) {
        if (!text.isEmpty()) {
            output.a(1, text);
        }
        // The output of b_4 always follows the fields.
        b_4.a(output);
    }

    @Override
    public final int d() {
        // A c_3 value of -1 means the size is not yet computed. After the first computation, later
        // calls return the stored value. Example: with empty text, only b_4.e() makes up the
        // total.
        int size = this.c_3;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (!text.isEmpty()) {
            size += zzffg.b(1, text);
        }
        size += b_4.e();
        this.c_3 = size;
        return size;
    }

    static {
        // The instance is stored in DEFAULT_INSTANCE before the g.f step and b_4.c() run, so both
        // act on the shared default.
        yq defaultInstance = new yq();
        DEFAULT_INSTANCE = defaultInstance;
        defaultInstance.a(g.f, null, null);
        defaultInstance.b_4.c();
    }

    /**
     * The builder is constructed with DEFAULT_INSTANCE and declares no setters of its own.
     */
    public static final class a
            extends acx.a<yq, yq.a>
            implements adw {
        private a() {
            super(DEFAULT_INSTANCE);
        }

    }

}
