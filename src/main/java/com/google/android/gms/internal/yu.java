/*
 * Holds a string in field 1 and a nested yg message in field 2. Parsing reads tag 10 into text and
 * tag 18 into message. When a message is already held, the new one passes through a yg builder.
 * Writing and d() skip an empty text and a null message, and d() caches its total in c_3. The
 * a(int, Object, Object) method runs each step, from returning the default instance to creating
 * parsers and builders, and the static block prepares that default instance.
 */
package com.google.android.gms.internal;

import java.io.IOException;

public final class yu
        extends acx<yu, yu.a>
        implements adw {

    private static final yu DEFAULT_INSTANCE;
    private static volatile aea<yu> PARSER;
    /**
     * Empty means unset: an empty text is neither written nor counted.
     */
    private String text = "";
    /**
     * Null until parsed or merged. getMessage returns yg.c() in place of null.
     */
    private yg message;

    private yu() {}

    public static yu parseFrom(zzfes data) throws zzfge {
        // Passes the default instance and the data to acx.a and casts the result to yu. It is
        // declared to throw zzfge.
        return (yu) acx.a(DEFAULT_INSTANCE, data);
    }

    /** Get the default instance of yu. */
    public static yu getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }


    public final String getText() {
        return this.text;
    }

    @Override
    protected final Object a(int method, Object arg1, Object arg2) {
        switch (method) {
            case g.a:
                return DEFAULT_INSTANCE;

            case g.b:
                h visitor = (h) arg1;
                yu other = (yu) arg2;
                // text goes to the visitor with both values and whether each is non-empty. message
                // goes as both references, which may be null.
                this.text = visitor.a(!this.text.isEmpty(), this.text, !other.text.isEmpty(),
                        other.text);
                this.message =
                        (yg) visitor.a(this.message, other.message);
                return this;

            case g.e:
                ach input = (ach) arg1;
                acp extensionRegistry = (acp) arg2;
                // A null acp is rejected before parsing starts. Otherwise it is handed to each
                // nested yg read.
                if (extensionRegistry == null) {
                    throw new NullPointerException();
                }
                boolean done = false;
                while (!done) {
                    try {
                        // Tag 10 = (1 << 3) | 2 holds the text, and tag 18 = (2 << 3) | 2 holds
                        // the nested message. Tag 0 ends the loop. Other tags go to a(tag, input),
                        // and a false result ends the loop.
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
                                // When a message is already held, a yg builder is created from it
                                // and given it first. The message just read is passed to that
                                // builder next, and the builder's c() result replaces the field.
                                yg.a builder = null;
                                if (this.message != null) {
                                    builder = (yg.a) this.message.a(g.h, null, null);
                                    builder.a(this.message);
                                }
                                // yg.c() supplies the instance handed to input.a for the nested
                                // read. It is the same value that getMessage falls back to.
                                this.message = (yg) input.a(
                                        yg.c(),
                                        extensionRegistry);
                                if (builder != null) {
                                    builder.a(this.message);
                                    this.message = (yg) builder.c();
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
                        // A zzfge goes through zzi(this) before it is wrapped in RuntimeException.
                        // An IOException first becomes a zzfge that carries its message.
                        throw new RuntimeException(e.zzi(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new zzfge(e.getMessage()).zzi(this));
                    }
                }

            // The loop has no return, so parsing falls through to here and ends at the final
            // return of DEFAULT_INSTANCE.
            case g.i:
                break;

            case g.j: {
                // The second check under the class lock means only one parser is ever assigned,
                // even if several threads find the field null.
                if (PARSER == null) {
                    synchronized (yu.class) {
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
                return new yu();

            case g.h:
                return new yu.a();

            default:
                throw new UnsupportedOperationException();

        }
        return DEFAULT_INSTANCE;
    }

    @Override
    public final void a(zzffg output) {
        if (!this.text.isEmpty()) {
            output.a(1, this.text);
        }
        if (this.message != null) {
            yg defaultInstance =
                    this.message == null ? yg.c() : this.message;
            output.a(2, defaultInstance);
        }
        // The output of b_4 always comes after the fields.
        b_4.a(output);
    }

    public final yg getMessage() {
        // Never null: an unset message reads as yg.c().
        return this.message == null ? yg.c() : this.message;
    }

    @Override
    public final int d() {
        // A c_3 value of -1 marks the size as not yet computed. Example: with empty text and a
        // null message, the total is b_4.e() alone.
        int size = this.c_3;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (!this.text.isEmpty()) {
            size += zzffg.b(1, this.text);
        }
        if (this.message != null) {
            yg defaultInstance =
                    this.message == null ? yg.c() : this.message;
            size += zzffg.c(2, defaultInstance);
        }
        size += b_4.e();
        this.c_3 = size;
        return size;
    }

    static {
        // The instance is stored before the g.f step and b_4.c() run, so both calls act on the
        // shared default.
        yu defaultInstance = new yu();
        DEFAULT_INSTANCE = defaultInstance;
        defaultInstance.a(g.f, null, null);
        defaultInstance.b_4.c();
    }

    /**
     * Constructed with DEFAULT_INSTANCE, and declares no setters of its own.
     */
    public static final class a
            extends acx.a<yu, yu.a>
            implements adw {
        private a() {
            super(DEFAULT_INSTANCE);
        }

    }

}
