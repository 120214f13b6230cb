/*
 * Holds an int version and a yq payload, and converts them to and from a tagged binary form
 * through the acx base class. a(zzffg) writes each field that differs from its default under its
 * field number. d() computes the matching byte count and caches it. a(int, Object, Object) is one
 * dispatcher that the base calls to get the default instance, merge, create builders and the
 * parser, and parse input into this object. Values can only be set through KeyEnvelopeBuilder,
 * whose setters reach the private ones.
 */
package com.google.android.gms.internal;

import java.io.IOException;

public final class KeyEnvelope extends acx<KeyEnvelope, KeyEnvelopeBuilder> implements adw {
    /**
     * Created lazily in the acx.g.j case; volatile so the double-checked locking there hands other
     * threads a fully built parser.
     */
    private static volatile aea<KeyEnvelope> parser;
    private static final KeyEnvelope DEFAULT_INSTANCE = new KeyEnvelope();
    private int version;
    private yq payload;

    private KeyEnvelope() { }

    public static KeyEnvelope parseFrom(zzfes input) throws zzfge {
        return acx.a(DEFAULT_INSTANCE, input);
    }

    @Override
    public final void a(zzffg output) {
        // A version of 0 is skipped and writes no bytes; d() must test the same conditions, or the
        // size it reports would not match what is written.
        if (this.version != 0) {
            int i = this.version;
            output.c(1, i);
        }
        if (this.payload != null) {
            yq payload = this.payload;
            if (payload == null) {
                payload = yq.b();
            }
            output.a(2, payload);
        }
        this.b_4.a(output);
    }

    @Override
    public final int d() {
        // -1 marks "not yet computed"; once stored in c_3 the size is reused, so it reflects the
        // fields as they were on the first call.
        int memoized = this.c_3;
        if (memoized != -1) {
            return memoized;
        }
        int size = 0;
        if (this.version != 0) {
            size = 0 + zzffg.e(1, this.version);
        }
        if (this.payload != null) {
            yq payload = this.payload;
            if (payload == null) {
                payload = yq.b();
            }
            size += zzffg.c(2, payload);
        }
        int result = size + this.b_4.e();
        this.c_3 = result;
        return result;
    }

    private final void setVersion(int i) {
        this.version = i;
    }

    private final void setPayload(yq value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.payload = value;
    }

    public final int getVersion() {
        return this.version;
    }

    @Override
    protected final Object a(int method, Object first, Object second) {
        switch (method) {
            case acx.g.a:
                return DEFAULT_INSTANCE;
            case acx.g.b:
                acx.h visitor = (acx.h) first;
                KeyEnvelope keyEnvelope = (KeyEnvelope) second;
                // The visitor gets each side's value together with a flag saying whether it is
                // non-zero, and decides which value survives.
                this.version = visitor.a(this.version != 0, this.version, keyEnvelope.version != 0, keyEnvelope.version);
                this.payload = visitor.a(this.payload, keyEnvelope.payload);
                return this;
            case acx.g.c:
                return (byte) 1;
            case acx.g.d:
                return null;
            case acx.g.f:
                return null;
            case acx.g.g:
                return new KeyEnvelope();
            case acx.g.h:
                return new KeyEnvelopeBuilder();
            case acx.g.i:
                return DEFAULT_INSTANCE;
            case acx.g.j:
                // Checked once without the lock for speed and again inside it, so that only one
                // parser is ever assigned even under concurrent first calls.
                if (parser == null) {
                    synchronized (KeyEnvelope.class) {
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
                            // Tag 8 is field 1 with wire type 0, since (1 << 3) | 0 = 8, read as a
                            // varint into version.
                            case 8:
                                this.version = input.i();
                                break;
                            // Tag 18 is field 2 as length-delimited bytes, since (2 << 3) | 2 =
                            // 18.
                            case 18:
                                // An already present payload is merged with the newly read one.
                                yq.a builder = null;
                                if (this.payload != null) {
                                    acx current = this.payload;
                                    acx.a existing = (acx.a) current.a(acx.g.h, (Object) null, (Object) null);
                                    existing.a(current);
                                    builder = (yq.a) existing;
                                }
                                this.payload = input.a(yq.b(), registry);
                                if (builder == null) {
                                    break;
                                } else {
                                    builder.a(this.payload);
                                    this.payload = (yq) ((acx) builder.c());
                                    break;
                                }
                            default:
                                // Unrecognised tags go to the base a(tag, input); a false result
                                // ends the loop just like tag 0.
                                if (a(tag, input)) {
                                    break;
                                } else {
                                    done = true;
                                    break;
                                }
                        }
                    } catch (zzfge e) {
                        // Parse errors leave this method unchecked; an IOException is first
                        // rebuilt as a zzfge carrying its message.
                        throw new RuntimeException(e.zzi(this));
                    } catch (IOException ioe) {
                        throw new RuntimeException(new zzfge(ioe.getMessage()).zzi(this));
                    }
                }
                // The parsed values live in this object; the return value is the shared default
                // instance.
                return DEFAULT_INSTANCE;
        }
        throw new UnsupportedOperationException();
    }

    public static KeyEnvelopeBuilder newBuilder() {
        acx.a builder = (acx.a) DEFAULT_INSTANCE.a(acx.g.h, (Object) null, (Object) null);
        builder.a(DEFAULT_INSTANCE);
        return (KeyEnvelopeBuilder) builder;
    }

    static {
        // Runs once at class load, after DEFAULT_INSTANCE is assigned, so the shared default is
        // prepared before any builder or parser copies it.
        DEFAULT_INSTANCE.a(acx.g.f, (Object) null, (Object) null);
        DEFAULT_INSTANCE.b_4.c();
    }

    public static final class KeyEnvelopeBuilder extends acx.a<KeyEnvelope, KeyEnvelopeBuilder> implements adw {
        private KeyEnvelopeBuilder() {
            super(KeyEnvelope.DEFAULT_INSTANCE);
        }

        /**
         * b() runs before the wrapped message this.a is changed, the same order that every setter
         * in this builder follows.
         */
        public final KeyEnvelopeBuilder setVersion(int i) {
            b();
            ((KeyEnvelope) this.a).setVersion(i);
            return this;
        }

        public final KeyEnvelopeBuilder setPayload(yq value) {
            b();
            ((KeyEnvelope) this.a).setPayload(value);
            return this;
        }
    }

    /**
     * An unset payload yields yq.b() instead of null, so readers need no null check.
     */
    public final yq getPayload() {
        return this.payload == null ? yq.b() : this.payload;
    }
}
