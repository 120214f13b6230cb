package com.google.android.gms.internal;

/**
 * Stand-in for the Play services ads client's obfuscated cipher state: the 64-bit lanes that the
 * bundled mixing rounds ss, sw and ta read and rewrite in place.
 */
final class sa {
    long A, B, C, D, E, F, G, H, I, J, K, L;
    long M, N, O, P, Q, R, S, T, U, V, W, X;
    long Y, Z, a, b, c, d, e, f, g, h, i, j;
    long k, l, m, n, o, p, q, r, s, t, u, v;
    long w, x, y, z, aA, aB, aC, aD, aE, aF, aG, aH;
    long aI, aJ, aK, aL, aM, aN, aO, aP, aQ, aR, aS, aT;
    long aU, aV, aW, aX, aY, aZ, aa, ab, ac, ad, ae, af;
    long ag, ah, ai, aj, ak, al, am, an, ao, ap, aq, ar;
    long as, at, au, av, aw, ax, ay, az, bA, bB, bC, bD;
    long bE, bF, bG, bH, bI, bJ, bK, bL, bM, bN, bO, bP;
    long bQ, bR, bS, bT, bU, bV, bW, bX, bY, bZ, ba, bb;
    long bc, bd, be, bf, bg, bh, bi, bj, bk, bl, bm, bn;
    long bo, bp, bq, br, bs, bt, bu, bv, bw, bx, by, bz;
    long cA, cB, cC, cD, cE, cF, cG, cH, cI, cJ, cK, cL;
    long cM, ca, cb, cc, cd, ce, cf, cg, ch, ci, cj, ck;
    long cl, cm, cn, co, cp, cq, cr, cs, ct, cu, cv, cw;
    long cx, cy, cz;
}
