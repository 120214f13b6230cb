/*
 * Updates the integral fields of one shared object through a long fixed sequence of AND, OR, XOR
 * and bitwise-NOT steps. sw keeps the object passed to its constructor. Its single method a,
 * declared by sp, changes that object's fields in place, so each step reads the values left by the
 * steps before it, and anyone holding the same object sees the outcome. Many fields act as scratch
 * slots that are overwritten without their old value being read. Others take a fresh value by XOR,
 * so their previous bits carry into the result. Order matters throughout: moving one assignment
 * changes what every later step reads.
 */
package com.google.android.gms.internal;

/**
 * Holds no state of its own apart from the reference to the shared object, so two instances built
 * over the same object act on the same fields.
 */
final class sw implements sp {
  /**
   * The one object whose fields every step of a reads and overwrites; nothing in this class
   * replaces it after construction.
   */
  private sa a;

  /**
   * Stores the reference as given, so later calls to a change the caller's object; passing null
   * makes the first step of a throw a NullPointerException.
   */
  sw(sa state)
  {
    this.a = state;
  }

  // Mixes the fields of the shared state with bitwise operations; the byte arrays are not read.
  @Override
  public final void a(byte[] input, byte[] output)
  {
    // The form x & (y ^ 0xFFFFFFFF) recurs throughout: XOR with all ones flips every bit, so it is
    // x AND NOT y. With x = 12 (binary 1100) and y = 10 (1010), NOT y ends in 0101 and the result
    // is 4 (0100). Here ap first loses every bit set in I, then goes through the three steps below
    // before being folded into am.
    this.a.ap = (this.a.ap & (this.a.I ^ 0xFFFFFFFF));
    this.a.ap = (this.a.ap ^ this.a.bJ);
    this.a.ap = (this.a.ap | this.a.bb);
    this.a.ap = (this.a.ap ^ this.a.ar);
    // am absorbs ap by XOR, and then T absorbs am, so T must be updated after am or it would miss
    // this round's ap.
    this.a.am = (this.a.am ^ this.a.ap);
    this.a.T = (this.a.T ^ this.a.am);
    // bk is rebuilt from its own prior value through OR, XOR, OR, XOR, then fed into aS and
    // through aS into R. The steps must stay in this order, because OR and XOR don't commute: (x |
    // c) ^ d differs from (x ^ d) | c wherever c and d are both set.
    this.a.bk = (this.a.bk | this.a.c);
    this.a.bk = (this.a.bk ^ this.a.aQ);
    this.a.bk = (this.a.bk | this.a.I);
    this.a.bk = (this.a.bk ^ this.a.bW);
    this.a.aS = (this.a.aS ^ this.a.bk);
    // Masking with k keeps only the bits where k is set: aS = 6 (0110) and k = 3 (0011) leave 2
    // before bL is XORed in.
    this.a.aS = (this.a.aS & this.a.k);
    this.a.aS = (this.a.aS ^ this.a.bL);
    this.a.R = (this.a.R ^ this.a.aS);
    // aA is XORed with bm and folded into E, then overwritten with E & a, so E must absorb it
    // before that overwrite or its contribution is lost.
    this.a.aA = (this.a.aA ^ this.a.bm);
    this.a.E = (this.a.E ^ this.a.aA);
    // From here the updated E and a are split into bit classes, and each class is ANDed with ak
    // and ac. Because a & NOT(E & a) equals a & NOT E, the bW computed next holds the bits of a
    // that are clear in E. With a = 12 and E = 10, aA = 8 and bW = 4, the same as 12 & NOT 10.
    this.a.aA = (this.a.E & this.a.a);
    // bm, aS and bL take the parts of ak outside and inside aA. aS and bL start out equal and
    // diverge only because bL is then masked by NOT ac.
    this.a.bm = (this.a.ak & (this.a.aA ^ 0xFFFFFFFF));
    this.a.aS = (this.a.ak & this.a.aA);
    this.a.bL = (this.a.ak & this.a.aA);
    this.a.bL = (this.a.ac & (this.a.bL ^ 0xFFFFFFFF));
    this.a.bk = (this.a.ac & this.a.aA);
    this.a.bW = (this.a.a & (this.a.aA ^ 0xFFFFFFFF));
    // aQ, am, ap and the new bW all start from the same value, ak & NOT bW, because neither ak nor
    // bW changes until bW itself is reassigned last; each copy then follows its own chain.
    this.a.aQ = (this.a.ak & (this.a.bW ^ 0xFFFFFFFF));
    this.a.am = (this.a.ak & (this.a.bW ^ 0xFFFFFFFF));
    this.a.am = (this.a.E ^ this.a.am);
    this.a.ap = (this.a.ak & (this.a.bW ^ 0xFFFFFFFF));
    this.a.ap = (this.a.aA ^ this.a.ap);
    this.a.ap = (this.a.ap | this.a.ac);
    this.a.bW = (this.a.ak & (this.a.bW ^ 0xFFFFFFFF));
    // Where g has a bit set, bJ is cleared before ar is XORed in, so bJ ends up with ar's bit
    // alone there. The ar it reads is the one built from E, ce, ch and M here, before ar is
    // reassigned from ce.
    this.a.ar = (this.a.E | this.a.ce);
    this.a.ar = (this.a.ch ^ this.a.ar);
    this.a.ar = (this.a.ar ^ this.a.M);
    this.a.bJ = (this.a.be & (this.a.E ^ 0xFFFFFFFF));
    this.a.bJ = (this.a.bJ & this.a.M);
    this.a.bJ = (this.a.ch ^ this.a.bJ);
    this.a.bJ = (this.a.bJ & (this.a.g ^ 0xFFFFFFFF));
    this.a.bJ = (this.a.ar ^ this.a.bJ);
    this.a.ar = (this.a.ce & (this.a.E ^ 0xFFFFFFFF));
    this.a.ar = (this.a.ah ^ this.a.ar);
    this.a.ar = (this.a.ar & this.a.M);
    // aT is reused three times: E | a here, bm ^ ac shortly after, and E ^ a further on. Each
    // reader sees whichever of these was assigned most recently.
    this.a.aT = (this.a.E | this.a.a);
    this.a.aJ = (this.a.ak & (this.a.aT ^ 0xFFFFFFFF));
    this.a.aJ = (this.a.aT ^ this.a.aJ);
    this.a.aJ = (this.a.ac & (this.a.aJ ^ 0xFFFFFFFF));
    this.a.bh = (this.a.ak & this.a.aT);
    this.a.bh = (this.a.E ^ this.a.bh);
    this.a.bk = (this.a.bh ^ this.a.bk);
    this.a.bk = (this.a.M | this.a.bk);
    this.a.bh = (this.a.ac & this.a.bh);
    this.a.cg = (this.a.aT | this.a.ac);
    this.a.bm = (this.a.aT ^ this.a.bm);
    this.a.aT = (this.a.bm ^ this.a.ac);
    // s holds the bits of E that are clear in a. It feeds bW, bA, aS and bm, and only then is
    // narrowed to ak & s, so those readers must come before that narrowing.
    this.a.s = (this.a.E & (this.a.a ^ 0xFFFFFFFF));
    this.a.bW = (this.a.s ^ this.a.bW);
    this.a.bW = (this.a.bW & (this.a.ac ^ 0xFFFFFFFF));
    this.a.bW = (this.a.bX ^ this.a.bW);
    this.a.bA = (this.a.s ^ this.a.ak);
    this.a.bh = (this.a.bA ^ this.a.bh);
    this.a.bA = (this.a.s & (this.a.ac ^ 0xFFFFFFFF));
    this.a.bA = (this.a.bm ^ this.a.bA);
    this.a.bA = (this.a.M | this.a.bA);
    this.a.aS = (this.a.s ^ this.a.aS);
    this.a.bm = (this.a.ak & this.a.s);
    this.a.bm = (this.a.aA ^ this.a.bm);
    this.a.bm = (this.a.ac & (this.a.bm ^ 0xFFFFFFFF));
    this.a.bm = (this.a.aS ^ this.a.bm);
    this.a.bm = (this.a.bm & (this.a.M ^ 0xFFFFFFFF));
    this.a.bm = (this.a.aT ^ this.a.bm);
    this.a.s = (this.a.ak & this.a.s);
    // aT now marks the bits where exactly one of E and a is set. s becomes that XOR combined with
    // the earlier ak & s, ready to be folded into ap.
    this.a.aT = (this.a.E ^ this.a.a);
    this.a.s = (this.a.aT ^ this.a.s);
    this.a.ap = (this.a.s ^ this.a.ap);
    this.a.ap = (this.a.ap & (this.a.M ^ 0xFFFFFFFF));
    this.a.aS = (this.a.ak & this.a.aT);
    this.a.aS = (this.a.aA ^ this.a.aS);
    this.a.aV = (this.a.ak & (this.a.aT ^ 0xFFFFFFFF));
    this.a.aV = (this.a.aA ^ this.a.aV);
    // Since ai ^ (ai & NOT E) equals ai & E, aA holds ai & E after the next step. With ai = 6 and
    // E = 3, ai & NOT E is 4, and 6 ^ 4 gives 2, the same as 6 & 3. The result is then masked with
    // M.
    this.a.aA = (this.a.ai & (this.a.E ^ 0xFFFFFFFF));
    this.a.aA = (this.a.ai ^ this.a.aA);
    this.a.aA = (this.a.aA & this.a.M);
    // These three steps form a bitwise select: E ^ ((E ^ y) & NOT g) takes E's bit where g is set
    // and y's bit where g is clear, with y being the value masked by M. For E = 12, y = 10, g = 3:
    // E ^ y = 6, masking with NOT g leaves 4, and E ^ 4 = 8, which is E's low two bits (00) joined
    // with y's upper two (10).
    this.a.aA = (this.a.E ^ this.a.aA);
    this.a.aA = (this.a.aA & (this.a.g ^ 0xFFFFFFFF));

    this.a.aA = (this.a.E ^ this.a.aA);
    // The selected value is inverted and ANDed with o, keeping only the bits of o where the
    // selection was zero. aA stays in this form until it is XORed with aQ and folded into D.
    this.a.aA = (this.a.o & (this.a.aA ^ 0xFFFFFFFF));



    // bR is a & NOT E, the bit class bW held before bW was overwritten. ANDing it with ak and ac
    // yields the pieces that bO, ao, aV and bL combine below.
    this.a.bR = (this.a.a & (this.a.E ^ 0xFFFFFFFF));
    this.a.bO = (this.a.ak & this.a.bR);
    this.a.ao = (this.a.ac & (this.a.bO ^ 0xFFFFFFFF));
    this.a.ao = (this.a.am ^ this.a.ao);
    this.a.ao = (this.a.M | this.a.ao);
    // Because ao is ORed with M before bh is XORed in, every bit set in M comes out as NOT bh.
    this.a.ao = (this.a.bh ^ this.a.ao);
    this.a.bO = (this.a.ac & this.a.bO);
    this.a.bO = (this.a.aV ^ this.a.bO);
    this.a.aV = (this.a.ak & this.a.bR);
    this.a.aV = (this.a.aT ^ this.a.aV);
    this.a.bL = (this.a.aV ^ this.a.bL);
    this.a.bL = (this.a.M | this.a.bL);

    this.a.aV = (this.a.ak & this.a.bR);
    this.a.aV = (this.a.bR ^ this.a.aV);
    this.a.aV = (this.a.ac & this.a.aV);
    this.a.aV = (this.a.s ^ this.a.aV);
    // bA is XORed with aV, masked by U and XORed with ao before being folded into br, so where U
    // is clear br receives only ao's bits. cf, ay and the new bA all read br after this update.
    this.a.bA = (this.a.aV ^ this.a.bA);
    this.a.bA = (this.a.U & this.a.bA);
    this.a.bA = (this.a.ao ^ this.a.bA);
    this.a.br = (this.a.bA ^ this.a.br);
    this.a.cf = (this.a.br | this.a.cf);
    this.a.ay = (this.a.ay & (this.a.br ^ 0xFFFFFFFF));
    this.a.bA = (this.a.br | this.a.cb);
    this.a.ao = (this.a.ac & this.a.bR);
    this.a.ao = (this.a.bX ^ this.a.ao);
    this.a.ao = (this.a.ao & (this.a.M ^ 0xFFFFFFFF));
    this.a.ao = (this.a.bO ^ this.a.ao);
    // Where U is clear, ao becomes zero, so j absorbs bm's bits alone there; where U is set, j
    // absorbs bm ^ NOT ao. Every step down to the long aS block depends on this new j.
    this.a.ao = (this.a.U & (this.a.ao ^ 0xFFFFFFFF));
    this.a.ao = (this.a.bm ^ this.a.ao);
    this.a.j = (this.a.ao ^ this.a.j);
    // With j updated, its overlap with bE, the part of j outside bE, and their XOR are each split
    // again by bl and aL. bm and bO both start as j & bE & NOT bl before taking their own chains.
    this.a.ao = (this.a.j & this.a.bE);
    this.a.bm = (this.a.ao & (this.a.bl ^ 0xFFFFFFFF));
    this.a.bO = (this.a.ao & (this.a.bl ^ 0xFFFFFFFF));
    this.a.bH = (this.a.ao ^ this.a.bH);
    this.a.ao = (this.a.j & (this.a.bE ^ 0xFFFFFFFF));
    this.a.bX = (this.a.ao & (this.a.bl ^ 0xFFFFFFFF));
    this.a.bX = (this.a.ao ^ this.a.bX);
    this.a.aV = (this.a.ao ^ this.a.bl);
    this.a.s = (this.a.aL & (this.a.aV ^ 0xFFFFFFFF));
    this.a.aT = (this.a.aL & this.a.aV);
    this.a.aT = (this.a.bH ^ this.a.aT);
    this.a.ao = (this.a.ao & this.a.aL);
    this.a.ao = (this.a.bX ^ this.a.ao);
    this.a.bX = (this.a.bE ^ this.a.j);
    this.a.bH = (this.a.bX & (this.a.aL ^ 0xFFFFFFFF));
    this.a.bV = (this.a.bX ^ this.a.bV);
    this.a.bh = (this.a.aL & this.a.bV);
    this.a.am = (this.a.aL & (this.a.bV ^ 0xFFFFFFFF));
    this.a.am = (this.a.j ^ this.a.am);
    // aw = bE | j, and bu = aw & NOT j reduces to bE & NOT j. With bE = 12 and j = 10, aw = 14 and
    // bu = 4.
    this.a.aw = (this.a.bE | this.a.j);
    this.a.bu = (this.a.aw & (this.a.j ^ 0xFFFFFFFF));
    this.a.bN = (this.a.aL | this.a.bu);
    this.a.bN = (this.a.aV ^ this.a.bN);
    this.a.ci = (this.a.bu ^ this.a.ci);
    this.a.bu = (this.a.ci & this.a.aL);
    this.a.bu = (this.a.j ^ this.a.bu);
    this.a.ci = (this.a.ci & this.a.aL);
    this.a.bm = (this.a.aw ^ this.a.bm);
    this.a.ci = (this.a.bm ^ this.a.ci);
    this.a.aI = (this.a.aw ^ this.a.aI);
    this.a.aI = (this.a.aI & (this.a.aL ^ 0xFFFFFFFF));
    this.a.bm = (this.a.j & (this.a.bl ^ 0xFFFFFFFF));
    this.a.bm = (this.a.bE ^ this.a.bm);
    this.a.bm = (this.a.bm & (this.a.aL ^ 0xFFFFFFFF));
    this.a.bm = (this.a.bV ^ this.a.bm);
    // bV takes bE & NOT j, the value bu had, and feeds bO, s, bh, bH and cc before being rebuilt
    // from j and bl.
    this.a.bV = (this.a.bE & (this.a.j ^ 0xFFFFFFFF));
    this.a.bO = (this.a.bV ^ this.a.bO);
    this.a.s = (this.a.bO ^ this.a.s);
    this.a.bO = (this.a.bV & (this.a.bl ^ 0xFFFFFFFF));
    this.a.bO = (this.a.aw ^ this.a.bO);
    this.a.bh = (this.a.bO ^ this.a.bh);
    this.a.bH = (this.a.bO ^ this.a.bH);
    this.a.bV = (this.a.bV & (this.a.bl ^ 0xFFFFFFFF));
    this.a.bV = (this.a.j ^ this.a.bV);
    this.a.cc = (this.a.bV ^ this.a.cc);
    this.a.bV = (this.a.j ^ this.a.bl);
    this.a.bV = (this.a.aL | this.a.bV);
    this.a.bV = (this.a.bX ^ this.a.bV);
    this.a.aQ = (this.a.bR ^ this.a.aQ);
    this.a.aQ = (this.a.ac & this.a.aQ);
    this.a.aQ = (this.a.aS ^ this.a.aQ);
    this.a.ap = (this.a.aQ ^ this.a.ap);
    // aQ is rebuilt from bw and E under M and then ORed with g, so every bit set in g is set in aQ
    // when aQ is XORed with ar and passed on toward D.
    this.a.aQ = (this.a.bw ^ this.a.E);
    this.a.aQ = (this.a.aQ & (this.a.M ^ 0xFFFFFFFF));
    this.a.aQ = (this.a.bw ^ this.a.aQ);
    this.a.aQ = (this.a.g | this.a.aQ);
    this.a.bw = (this.a.ai & (this.a.E ^ 0xFFFFFFFF));
    this.a.an = (this.a.bw ^ this.a.an);
    this.a.an = (this.a.g | this.a.an);
    this.a.aS = (this.a.bw & this.a.M);
    // aS is built from the M-gated bw: mixed with ch, ORed with g, XORed with bw, masked by o,
    // then XORed with bJ and H. This aS then controls the block that follows, where most values
    // are split by whether aS and P are set.
    this.a.aS = (this.a.ch ^ this.a.aS);
    this.a.aS = (this.a.g | this.a.aS);
    this.a.aS = (this.a.bw ^ this.a.aS);
    this.a.aS = (this.a.o & this.a.aS);
    this.a.aS = (this.a.bJ ^ this.a.aS);
    this.a.aS = (this.a.aS ^ this.a.H);
    this.a.ci = (this.a.ci & (this.a.aS ^ 0xFFFFFFFF));
    this.a.ci = (this.a.bH ^ this.a.ci);
    // bH, bB and bc are the bit classes of aS against P: aS & NOT P, aS & P, and aS ^ P. In
    // between, bH is briefly P | aS, so by = bH & NOT aS equals P & NOT aS.
    this.a.bH = (this.a.aS & (this.a.P ^ 0xFFFFFFFF));
    this.a.bJ = (this.a.af & this.a.bH);
    // n absorbs this intermediate bH ^ af, and bH is rebuilt right after, so n sees this value and
    // not the OR that follows.
    this.a.bH = (this.a.bH ^ this.a.af);
    this.a.n = (this.a.bH ^ this.a.n);
    this.a.cc = (this.a.cc | this.a.aS);
    this.a.bH = (this.a.P | this.a.aS);
    this.a.bw = (this.a.af & (this.a.bH ^ 0xFFFFFFFF));
    this.a.bw = (this.a.aS ^ this.a.bw);
    // Each of bw, au, ch, bZ, bU and bc is gated by d, through AND d, AND NOT d, or OR d, just
    // before a final XOR with another term. In the bits the gate forces, the result is that other
    // term or its complement.
    this.a.bw = (this.a.bw & this.a.d);
    this.a.ch = (this.a.af & this.a.bH);
    this.a.bR = (this.a.af & (this.a.bH ^ 0xFFFFFFFF));
    this.a.bX = (this.a.d & (this.a.bR ^ 0xFFFFFFFF));
    this.a.bX = (this.a.by ^ this.a.bX);
    this.a.by = (this.a.bH & (this.a.aS ^ 0xFFFFFFFF));
    this.a.bO = (this.a.bH ^ this.a.af);
    this.a.aw = (this.a.d | this.a.bO);
    this.a.bB = (this.a.bH ^ this.a.bB);
    this.a.bw = (this.a.bB ^ this.a.bw);
    this.a.bB = (this.a.aS & this.a.P);
    this.a.aV = (this.a.d | this.a.bB);
    this.a.aW = (this.a.bB ^ this.a.af);
    this.a.aW = (this.a.aW ^ this.a.d);
    // Since bB is aS & P, aS & NOT bB equals aS & NOT P, the bits bH held at first. bI carries
    // that class into bJ, au and bU before bI is reassigned.
    this.a.bI = (this.a.aS & (this.a.bB ^ 0xFFFFFFFF));
    this.a.bJ = (this.a.bI ^ this.a.bJ);
    this.a.au = (this.a.bI ^ this.a.au);
    this.a.au = (this.a.d | this.a.au);
    this.a.au = (this.a.af ^ this.a.au);
    this.a.bU = (this.a.bI ^ this.a.bU);
    this.a.bI = (this.a.d & (this.a.bU ^ 0xFFFFFFFF));
    this.a.bc = (this.a.P ^ this.a.aS);
    this.a.ch = (this.a.bc ^ this.a.ch);
    this.a.ch = (this.a.d | this.a.ch);
    this.a.bZ = (this.a.af & this.a.bc);
    this.a.bZ = (this.a.bB ^ this.a.bZ);
    this.a.bZ = (this.a.bZ & (this.a.d ^ 0xFFFFFFFF));
    this.a.bZ = (this.a.bU ^ this.a.bZ);
    this.a.bU = (this.a.af & this.a.bc);
    this.a.bU = (this.a.by ^ this.a.bU);
    this.a.bU = (this.a.d & (this.a.bU ^ 0xFFFFFFFF));
    this.a.bc = (this.a.af & (this.a.bc ^ 0xFFFFFFFF));
    this.a.bc = (this.a.bH ^ this.a.bc);
    this.a.bc = (this.a.d | this.a.bc);
    this.a.bc = (this.a.bR ^ this.a.bc);
    // aB absorbs the new aS and then feeds ch and bx, so both carry aS as well.
    this.a.aB = (this.a.aS ^ this.a.aB);
    this.a.ch = (this.a.aB ^ this.a.ch);
    this.a.bx = (this.a.aB ^ this.a.bx);
    // bu and aI are ORed with aS, and s, am and bh are masked with NOT aS, so where aS is set
    // these values are forced to one or zero before their final XOR.
    this.a.bu = (this.a.aS | this.a.bu);
    this.a.bu = (this.a.ao ^ this.a.bu);
    this.a.ao = (this.a.d & (this.a.aS ^ 0xFFFFFFFF));
    this.a.ao = (this.a.bJ ^ this.a.ao);
    this.a.s = (this.a.s & (this.a.aS ^ 0xFFFFFFFF));
    this.a.s = (this.a.aT ^ this.a.s);
    this.a.am = (this.a.am & (this.a.aS ^ 0xFFFFFFFF));
    this.a.am = (this.a.bV ^ this.a.am);
    // bV = aS ^ (af & NOT aS) equals aS | af, because the two operands share no bits. With aS = 5
    // and af = 6, af & NOT aS is 2, and 5 ^ 2 = 7, the same as 5 | 6.
    this.a.bV = (this.a.af & (this.a.aS ^ 0xFFFFFFFF));
    this.a.bV = (this.a.aS ^ this.a.bV);
    this.a.bU = (this.a.bV ^ this.a.bU);
    this.a.bV = (this.a.d | this.a.bV);
    this.a.bh = (this.a.bh & (this.a.aS ^ 0xFFFFFFFF));
    this.a.bh = (this.a.bm ^ this.a.bh);
    this.a.aI = (this.a.aS | this.a.aI);
    this.a.aI = (this.a.bN ^ this.a.aI);
    // ax first gives bN as ax & NOT E. ax is then narrowed the same way, rebuilt with be and M,
    // XORed with bk and folded into ah. Only after that is it replaced by a chain starting from E
    // | ai, so ah must take its XOR before that replacement.
    this.a.bN = (this.a.ax & (this.a.E ^ 0xFFFFFFFF));
    this.a.bN = (this.a.ah ^ this.a.bN);
    this.a.ah = (this.a.bN & this.a.M);
    this.a.at = (this.a.bN ^ this.a.at);
    this.a.bN = (this.a.be & (this.a.E ^ 0xFFFFFFFF));
    this.a.bN = (this.a.ce ^ this.a.bN);
    this.a.ah = (this.a.bN ^ this.a.ah);
    this.a.ah = (this.a.g | this.a.ah);
    this.a.ax = (this.a.ax & (this.a.E ^ 0xFFFFFFFF));
    this.a.ax = (this.a.be ^ this.a.ax);
    this.a.ax = (this.a.ax & this.a.M);
    // ce's earlier value is discarded and replaced by E ^ ak. It reaches l through cg, aJ and bk.
    this.a.ce = (this.a.E ^ this.a.ak);
    this.a.cg = (this.a.ce ^ this.a.cg);
    this.a.bL = (this.a.cg ^ this.a.bL);
    this.a.aJ = (this.a.ce ^ this.a.aJ);
    this.a.bk = (this.a.aJ ^ this.a.bk);
    this.a.bk = (this.a.U & (this.a.bk ^ 0xFFFFFFFF));
    this.a.bk = (this.a.ap ^ this.a.bk);
    // bk was inverted and masked by U just before, so where U is clear l receives only ap's bit;
    // where U is set it receives ap ^ NOT bk.
    this.a.l = (this.a.bk ^ this.a.l);
    this.a.bk = (this.a.E | this.a.ai);
    this.a.bk = (this.a.aO ^ this.a.bk);
    this.a.ar = (this.a.bk ^ this.a.ar);
    this.a.ax = (this.a.bk ^ this.a.ax);
    this.a.ah = (this.a.ax ^ this.a.ah);
    this.a.ax = (this.a.E | this.a.ai);
    this.a.ax = (this.a.w ^ this.a.ax);
    this.a.ax = (this.a.ax & (this.a.M ^ 0xFFFFFFFF));
    this.a.ax = (this.a.g | this.a.ax);
    this.a.ax = (this.a.ar ^ this.a.ax);
    this.a.ax = (this.a.o & (this.a.ax ^ 0xFFFFFFFF));
    // ar, aQ and aA are combined and XORed into D. D then drives the T/D classes and the split
    // steps that follow, so it must be folded in before any of them is read.
    this.a.ar = (this.a.E | this.a.be);
    this.a.ar = (this.a.M & this.a.ar);
    this.a.ar = (this.a.bN ^ this.a.ar);
    this.a.aQ = (this.a.ar ^ this.a.aQ);
    this.a.aA = (this.a.aQ ^ this.a.aA);
    this.a.D = (this.a.aA ^ this.a.D);
    // aA is reused for T ^ D. The classes formed next (T & NOT D, T & D, D & NOT T) are checked
    // against L here and against ab later.
    this.a.aA = (this.a.T ^ this.a.D);
    this.a.aR = (this.a.D | this.a.aR);
    this.a.aR = (this.a.av ^ this.a.aR);
    this.a.av = (this.a.aR & (this.a.br ^ 0xFFFFFFFF));
    this.a.aR = (this.a.br & (this.a.aR ^ 0xFFFFFFFF));
    this.a.bj = (this.a.bj & (this.a.D ^ 0xFFFFFFFF));
    this.a.bj = (this.a.bg ^ this.a.bj);
    this.a.av = (this.a.bj ^ this.a.av);
    this.a.I = (this.a.av ^ this.a.I);
    this.a.aR = (this.a.bj ^ this.a.aR);
    this.a.bT = (this.a.aR ^ this.a.bT);
    // The same two-way split by br is applied to bP using aH and bd. It ends in XORs into ak and
    // aa.
    this.a.bP = (this.a.bP & (this.a.D ^ 0xFFFFFFFF));
    this.a.bP = (this.a.aH ^ this.a.bP);
    this.a.aH = (this.a.bP & (this.a.br ^ 0xFFFFFFFF));
    this.a.bP = (this.a.br & (this.a.bP ^ 0xFFFFFFFF));
    this.a.aR = (this.a.T & (this.a.D ^ 0xFFFFFFFF));
    this.a.bj = (this.a.aR & (this.a.L ^ 0xFFFFFFFF));
    this.a.av = (this.a.aR & (this.a.L ^ 0xFFFFFFFF));
    this.a.bg = (this.a.T & this.a.D);
    // Because bg is T & D, D & NOT bg is D & NOT T, and bN = (D | T) & NOT D reduces to T & NOT D,
    // the same value as aR. With T = 12 and D = 10: bg = 8, aQ = 2, and bN = aR = 4.
    this.a.aQ = (this.a.D & (this.a.bg ^ 0xFFFFFFFF));
    this.a.ar = (this.a.L | this.a.aQ);
    this.a.bN = (this.a.D | this.a.T);
    this.a.bN = (this.a.bN & (this.a.D ^ 0xFFFFFFFF));
    this.a.bd = (this.a.D | this.a.bd);
    this.a.bd = (this.a.bq ^ this.a.bd);
    this.a.aH = (this.a.bd ^ this.a.aH);
    this.a.ak = (this.a.aH ^ this.a.ak);
    this.a.bP = (this.a.bd ^ this.a.bP);
    this.a.aa = (this.a.bP ^ this.a.aa);
    this.a.bP = (this.a.D & (this.a.T ^ 0xFFFFFFFF));
    // bs absorbs E, and the chain through aq, M, bW, U and bL produces the value XORed into aj. aj
    // then drives every step until ac and G absorb their new values.
    this.a.bs = (this.a.E ^ this.a.bs);
    this.a.aq = (this.a.bs ^ this.a.aq);
    this.a.aq = (this.a.aq & (this.a.M ^ 0xFFFFFFFF));
    this.a.aq = (this.a.bW ^ this.a.aq);
    this.a.aq = (this.a.U & this.a.aq);
    this.a.aq = (this.a.bL ^ this.a.aq);
    this.a.aj = (this.a.aq ^ this.a.aj);
    this.a.aq = (this.a.F | this.a.aj);
    // In this block p, x and F classify the bits of aj, for example p & NOT aj, p & aj, aj & x and
    // aj & NOT x, and h and N gate the results. bL and bW both start from p & NOT aj before taking
    // separate paths.
    this.a.bL = (this.a.p & (this.a.aj ^ 0xFFFFFFFF));
    this.a.bW = (this.a.p & (this.a.aj ^ 0xFFFFFFFF));
    this.a.bs = (this.a.p & this.a.aj);
    this.a.bs = (this.a.F & (this.a.bs ^ 0xFFFFFFFF));
    this.a.bD = (this.a.aj ^ this.a.bD);
    // bq = aj & NOT bd, with bd = aj & NOT x, reduces to aj & x. With aj = 12 and x = 10, bd = 4
    // and bq = 8.
    this.a.bd = (this.a.aj & (this.a.x ^ 0xFFFFFFFF));
    this.a.aH = (this.a.p & this.a.bd);
    this.a.bq = (this.a.aj & (this.a.bd ^ 0xFFFFFFFF));
    this.a.bk = (this.a.F & (this.a.bq ^ 0xFFFFFFFF));
    this.a.aO = (this.a.p & (this.a.bd ^ 0xFFFFFFFF));
    this.a.aO = (this.a.bd ^ this.a.aO);
    this.a.ap = (this.a.aj & this.a.x);
    this.a.aJ = (this.a.ap ^ this.a.p);
    this.a.aq = (this.a.aJ ^ this.a.aq);
    this.a.aJ = (this.a.aJ & this.a.F);
    this.a.ce = (this.a.p & this.a.aj);
    this.a.cg = (this.a.p & (this.a.aj ^ 0xFFFFFFFF));
    this.a.cg = (this.a.cg & this.a.F);
    this.a.cg = (this.a.bK ^ this.a.cg);
    this.a.cg = (this.a.h & (this.a.cg ^ 0xFFFFFFFF));

    this.a.bK = (this.a.p & (this.a.aj ^ 0xFFFFFFFF));
    this.a.bK = (this.a.bd ^ this.a.bK);
    this.a.bd = (this.a.p & this.a.aj);
    this.a.bd = (this.a.ap ^ this.a.bd);
    this.a.bm = (this.a.bd & this.a.F);
    this.a.aT = (this.a.bd & (this.a.F ^ 0xFFFFFFFF));
    this.a.aT = (this.a.bd ^ this.a.aT);
    this.a.aT = (this.a.h & this.a.aT);
    this.a.aT = (this.a.N | this.a.aT);
    this.a.bd = (this.a.p & this.a.aj);
    this.a.bJ = (this.a.p & (this.a.aj ^ 0xFFFFFFFF));
    this.a.bJ = (this.a.ap ^ this.a.bJ);
    this.a.bJ = (this.a.bJ & this.a.F);
    this.a.bJ = (this.a.bD ^ this.a.bJ);
    this.a.bJ = (this.a.h & this.a.bJ);
    this.a.bD = (this.a.x ^ this.a.aj);
    this.a.bd = (this.a.bD ^ this.a.bd);
    this.a.bd = (this.a.bd & (this.a.F ^ 0xFFFFFFFF));
    this.a.bd = (this.a.bK ^ this.a.bd);
    this.a.ap = (this.a.p & (this.a.bD ^ 0xFFFFFFFF));
    this.a.ap = (this.a.ap & this.a.F);
    this.a.bL = (this.a.bD ^ this.a.bL);
    this.a.bm = (this.a.bL ^ this.a.bm);
    this.a.bm = (this.a.h & this.a.bm);
    this.a.bm = (this.a.aq ^ this.a.bm);
    this.a.aJ = (this.a.bD ^ this.a.aJ);
    this.a.bG = (this.a.aJ ^ this.a.bG);
    this.a.aJ = (this.a.aj & (this.a.bg ^ 0xFFFFFFFF));
    // bD becomes x & NOT aj, so the later bW = bD | aj equals x | aj: ORing aj back restores every
    // bit that was removed from x.
    this.a.bD = (this.a.x & (this.a.aj ^ 0xFFFFFFFF));
    this.a.aq = (this.a.F & (this.a.bD ^ 0xFFFFFFFF));
    this.a.aq = (this.a.bK ^ this.a.aq);
    this.a.aq = (this.a.h & this.a.aq);
    this.a.bW = (this.a.bD ^ this.a.bW);
    this.a.bK = (this.a.F & (this.a.bW ^ 0xFFFFFFFF));
    this.a.bK = (this.a.bq ^ this.a.bK);
    this.a.aq = (this.a.bK ^ this.a.aq);
    this.a.aq = (this.a.aq & (this.a.N ^ 0xFFFFFFFF));
    this.a.aq = (this.a.bm ^ this.a.aq);
    // aq was last masked with NOT N and XORed with bm, so where N is set Y absorbs bm's bit alone.
    this.a.Y = (this.a.aq ^ this.a.Y);
    this.a.bW = (this.a.F & (this.a.bW ^ 0xFFFFFFFF));
    this.a.bW = (this.a.aO ^ this.a.bW);
    this.a.cg = (this.a.bW ^ this.a.cg);
    this.a.bW = (this.a.bD | this.a.aj);
    this.a.ce = (this.a.bW ^ this.a.ce);
    this.a.bs = (this.a.ce ^ this.a.bs);
    this.a.bs = (this.a.h & this.a.bs);
    this.a.bs = (this.a.bk ^ this.a.bs);
    this.a.bs = (this.a.bs | this.a.N);
    this.a.bs = (this.a.bG ^ this.a.bs);
    // This bs is read much later, in ai & NOT bs and in g | bs, and is not reassigned in between.
    this.a.bs = (this.a.bs ^ this.a.C);
    this.a.aH = (this.a.bW ^ this.a.aH);
    this.a.ap = (this.a.aH ^ this.a.ap);
    this.a.bJ = (this.a.ap ^ this.a.bJ);
    this.a.bJ = (this.a.bJ & (this.a.N ^ 0xFFFFFFFF));
    this.a.bJ = (this.a.cg ^ this.a.bJ);
    // ac absorbs bJ, and a few steps later G absorbs aT. ac is read again in the a split near the
    // end, and G in the q-based classes.
    this.a.ac = (this.a.bJ ^ this.a.ac);
    this.a.bJ = (this.a.p & this.a.bD);
    this.a.bJ = (this.a.bD ^ this.a.bJ);
    this.a.bJ = (this.a.h & (this.a.bJ ^ 0xFFFFFFFF));
    this.a.bJ = (this.a.bd ^ this.a.bJ);
    this.a.aT = (this.a.bJ ^ this.a.aT);
    this.a.G = (this.a.aT ^ this.a.G);
    // be is rebuilt from itself, E, ai, M, g and at, then XORed with ax into ad. ad then clears
    // bits of W, and aN becomes ad & NOT aN.
    this.a.be = (this.a.be & (this.a.E ^ 0xFFFFFFFF));
    this.a.be = (this.a.ai ^ this.a.be);
    this.a.be = (this.a.be & this.a.M);
    this.a.be = (this.a.g | this.a.be);
    this.a.be = (this.a.at ^ this.a.be);
    this.a.ax = (this.a.be ^ this.a.ax);
    this.a.ad = (this.a.ax ^ this.a.ad);
    this.a.W = (this.a.W & (this.a.ad ^ 0xFFFFFFFF));
    this.a.aN = (this.a.ad & (this.a.aN ^ 0xFFFFFFFF));
    this.a.ax = (this.a.E | this.a.ai);
    this.a.ax = (this.a.M & (this.a.ax ^ 0xFFFFFFFF));
    this.a.an = (this.a.ax ^ this.a.an);
    this.a.an = (this.a.o & this.a.an);
    this.a.an = (this.a.ah ^ this.a.an);
    // Z absorbs an, and bM absorbs the new Z. From here Z, f, B and br classify bits, much as in
    // the aj block, to produce the values that feed cf, ay, ah, bA, bW, bG and bJ.
    this.a.Z = (this.a.an ^ this.a.Z);
    this.a.bM = (this.a.Z ^ this.a.bM);
    this.a.an = (this.a.f | this.a.Z);
    this.a.ah = (this.a.B | this.a.an);
    this.a.ah = (this.a.br | this.a.ah);
    this.a.an = (this.a.B | this.a.an);
    // bJ = Z & NOT ax, with ax = Z & NOT f, reduces to Z & f, the value cg takes a few steps
    // later. The later cg = ax | Z, with ax then f & NOT Z, equals f | Z, which matches an's first
    // value.
    this.a.ax = (this.a.Z & (this.a.f ^ 0xFFFFFFFF));
    this.a.be = (this.a.ax & (this.a.B ^ 0xFFFFFFFF));
    this.a.at = (this.a.ax & (this.a.br ^ 0xFFFFFFFF));
    this.a.aT = (this.a.ax ^ this.a.B);
    this.a.aT = (this.a.aT ^ this.a.br);
    this.a.bJ = (this.a.Z & (this.a.ax ^ 0xFFFFFFFF));
    this.a.bd = (this.a.br | this.a.bJ);
    this.a.bd = (this.a.Z ^ this.a.bd);
    this.a.bD = (this.a.bJ ^ this.a.B);
    this.a.bD = (this.a.bD & (this.a.br ^ 0xFFFFFFFF));
    this.a.bD = (this.a.cb ^ this.a.bD);
    this.a.an = (this.a.bJ ^ this.a.an);
    this.a.an = (this.a.an & (this.a.br ^ 0xFFFFFFFF));
    this.a.an = (this.a.Z ^ this.a.an);
    this.a.bJ = (this.a.ax & (this.a.B ^ 0xFFFFFFFF));
    this.a.cb = (this.a.B | this.a.ax);
    this.a.ay = (this.a.cb ^ this.a.ay);
    this.a.cb = (this.a.Z & (this.a.B ^ 0xFFFFFFFF));
    this.a.cg = (this.a.Z & this.a.f);
    this.a.ap = (this.a.f ^ this.a.Z);
    this.a.aH = (this.a.ap & (this.a.B ^ 0xFFFFFFFF));
    this.a.aH = (this.a.cg ^ this.a.aH);
    this.a.cf = (this.a.aH ^ this.a.cf);
    this.a.aH = (this.a.ap & (this.a.B ^ 0xFFFFFFFF));
    this.a.aH = (this.a.ax ^ this.a.aH);
    this.a.cb = (this.a.ap ^ this.a.cb);
    this.a.cb = (this.a.br | this.a.cb);
    this.a.ax = (this.a.f & (this.a.Z ^ 0xFFFFFFFF));
    this.a.cg = (this.a.B | this.a.ax);
    this.a.cg = (this.a.ap ^ this.a.cg);
    this.a.cb = (this.a.cg ^ this.a.cb);
    this.a.cg = (this.a.B | this.a.ax);
    this.a.cg = (this.a.f ^ this.a.cg);
    this.a.bW = (this.a.br | this.a.cg);
    this.a.at = (this.a.cg ^ this.a.at);
    this.a.cg = (this.a.ax | this.a.Z);
    this.a.bG = (this.a.cg & (this.a.B ^ 0xFFFFFFFF));
    this.a.bA = (this.a.bG ^ this.a.bA);
    this.a.ah = (this.a.bG ^ this.a.ah);
    this.a.bG = (this.a.cg & (this.a.B ^ 0xFFFFFFFF));
    this.a.bG = (this.a.Z ^ this.a.bG);
    this.a.bW = (this.a.bG ^ this.a.bW);
    this.a.bG = (this.a.cg & (this.a.B ^ 0xFFFFFFFF));
    this.a.bG = (this.a.ap ^ this.a.bG);
    this.a.bG = (this.a.br | this.a.bG);
    this.a.bJ = (this.a.cg ^ this.a.bJ);
    this.a.bG = (this.a.bJ ^ this.a.bG);
    this.a.bJ = (this.a.ax & (this.a.B ^ 0xFFFFFFFF));
    this.a.bJ = (this.a.ap ^ this.a.bJ);
    this.a.bJ = (this.a.br | this.a.bJ);
    this.a.bJ = (this.a.bM ^ this.a.bJ);
    this.a.be = (this.a.ax ^ this.a.be);
    this.a.be = (this.a.be ^ this.a.br);
    // The fresh b and z exist only to build aC, which is folded into m. b, z, H and r are all
    // reassigned from m soon after.
    this.a.b = (this.a.r & (this.a.b ^ 0xFFFFFFFF));
    this.a.z = (this.a.b & (this.a.z ^ 0xFFFFFFFF));
    this.a.z = (this.a.H & (this.a.z ^ 0xFFFFFFFF));
    this.a.aC = (this.a.z ^ this.a.aC);
    this.a.aC = (this.a.aC | this.a.al);
    this.a.aC = (this.a.aZ ^ this.a.aC);
    this.a.m = (this.a.aC ^ this.a.m);
    // m is now split against e, bi, bQ, u, K and C. The two chains ending in az and as are
    // combined under ag and XORed into al.
    this.a.aC = (this.a.m & (this.a.aX ^ 0xFFFFFFFF));
    this.a.aC = (this.a.aC & (this.a.K ^ 0xFFFFFFFF));
    this.a.aZ = (this.a.m & this.a.e);
    this.a.aZ = (this.a.u ^ this.a.aZ);
    this.a.z = (this.a.e ^ this.a.m);
    this.a.H = (this.a.m & (this.a.bi ^ 0xFFFFFFFF));
    this.a.H = (this.a.bi ^ this.a.H);
    this.a.H = (this.a.H | this.a.K);
    this.a.b = (this.a.m & this.a.e);
    this.a.b = (this.a.as ^ this.a.b);
    this.a.as = (this.a.m & (this.a.bQ ^ 0xFFFFFFFF));
    this.a.as = (this.a.bi ^ this.a.as);
    this.a.r = (this.a.as | this.a.K);
    this.a.r = (this.a.z ^ this.a.r);
    this.a.as = (this.a.as | this.a.K);
    this.a.as = (this.a.b ^ this.a.as);
    this.a.as = (this.a.C | this.a.as);
    this.a.b = (this.a.m & (this.a.u ^ 0xFFFFFFFF));
    this.a.b = (this.a.aU ^ this.a.b);
    this.a.H = (this.a.b ^ this.a.H);
    this.a.ba = (this.a.m & this.a.ba);
    this.a.ba = (this.a.K | this.a.ba);
    this.a.b = (this.a.m & (this.a.e ^ 0xFFFFFFFF));
    this.a.b = (this.a.bQ ^ this.a.b);
    this.a.ba = (this.a.b ^ this.a.ba);
    this.a.as = (this.a.ba ^ this.a.as);
    // bz first folds in m & NOT bz and becomes part of aC. A second chain then rebuilds bz from
    // bQ, K, aZ, C and r, and that later bz is what aC and ag read near the end.
    this.a.bz = (this.a.m & (this.a.bz ^ 0xFFFFFFFF));
    this.a.bz = (this.a.aX ^ this.a.bz);
    this.a.aC = (this.a.bz ^ this.a.aC);
    this.a.bz = (this.a.m & (this.a.bQ ^ 0xFFFFFFFF));
    this.a.bz = (this.a.bz & (this.a.K ^ 0xFFFFFFFF));
    this.a.bz = (this.a.aZ ^ this.a.bz);
    this.a.bz = (this.a.bz & (this.a.C ^ 0xFFFFFFFF));
    this.a.bz = (this.a.r ^ this.a.bz);
    this.a.bQ = (this.a.m & this.a.bQ);
    this.a.bQ = (this.a.bi ^ this.a.bQ);
    this.a.az = (this.a.bQ ^ this.a.az);
    this.a.az = (this.a.C | this.a.az);
    this.a.az = (this.a.H ^ this.a.az);
    this.a.H = (this.a.ag & (this.a.az ^ 0xFFFFFFFF));
    this.a.H = (this.a.as ^ this.a.H);
    this.a.al = (this.a.H ^ this.a.al);
    // With al updated, F, N and ad classify its bits. H, aU and aN each take several of these
    // classes in turn, and V or aL mask the results before they reach m, E, A, i, ai and k.
    this.a.H = (this.a.F & (this.a.al ^ 0xFFFFFFFF));
    this.a.bi = (this.a.N & (this.a.H ^ 0xFFFFFFFF));
    this.a.r = (this.a.H ^ this.a.N);
    this.a.r = (this.a.r & (this.a.ad ^ 0xFFFFFFFF));
    this.a.aZ = (this.a.N & this.a.H);
    this.a.aZ = (this.a.aZ & (this.a.ad ^ 0xFFFFFFFF));
    this.a.aZ = (this.a.H ^ this.a.aZ);
    this.a.aX = (this.a.F & (this.a.H ^ 0xFFFFFFFF));
    this.a.ba = (this.a.N & (this.a.aX ^ 0xFFFFFFFF));
    this.a.ba = (this.a.aX ^ this.a.ba);
    this.a.aX = (this.a.N & (this.a.aX ^ 0xFFFFFFFF));
    this.a.aX = (this.a.ad | this.a.aX);
    this.a.b = (this.a.N & (this.a.H ^ 0xFFFFFFFF));
    this.a.aU = (this.a.al ^ this.a.F);
    this.a.z = (this.a.N & this.a.aU);
    this.a.z = (this.a.H ^ this.a.z);
    this.a.bM = (this.a.N & this.a.aU);
    this.a.ap = (this.a.aU ^ this.a.N);
    this.a.ap = (this.a.ap & (this.a.ad ^ 0xFFFFFFFF));
    this.a.bi = (this.a.aU ^ this.a.bi);
    this.a.aX = (this.a.bi ^ this.a.aX);
    this.a.aU = (this.a.N & (this.a.aU ^ 0xFFFFFFFF));
    this.a.aU = (this.a.H ^ this.a.aU);
    this.a.W = (this.a.aU ^ this.a.W);
    this.a.W = (this.a.V & (this.a.W ^ 0xFFFFFFFF));
    this.a.aU = (this.a.al & this.a.F);
    this.a.aU = (this.a.N & this.a.aU);
    this.a.aU = (this.a.F ^ this.a.aU);
    this.a.aU = (this.a.ad | this.a.aU);
    this.a.H = (this.a.N & (this.a.al ^ 0xFFFFFFFF));
    this.a.aU = (this.a.H ^ this.a.aU);
    this.a.bu = (this.a.al & (this.a.bu ^ 0xFFFFFFFF));
    this.a.bu = (this.a.am ^ this.a.bu);
    this.a.m = (this.a.bu ^ this.a.m);
    this.a.ci = (this.a.ci & (this.a.al ^ 0xFFFFFFFF));
    this.a.ci = (this.a.aI ^ this.a.ci);
    this.a.E = (this.a.ci ^ this.a.E);
    this.a.ci = (this.a.al | this.a.F);
    this.a.bo = (this.a.ci ^ this.a.bo);
    this.a.bu = (this.a.ad & (this.a.bo ^ 0xFFFFFFFF));
    this.a.bu = (this.a.ba ^ this.a.bu);
    this.a.bu = (this.a.V & (this.a.bu ^ 0xFFFFFFFF));
    this.a.bo = (this.a.ad | this.a.bo);
    this.a.am = (this.a.ad & (this.a.ci ^ 0xFFFFFFFF));
    this.a.am = (this.a.bi ^ this.a.am);
    this.a.am = (this.a.V & this.a.am);
    this.a.bi = (this.a.N & this.a.al);
    this.a.bh = (this.a.al & (this.a.bh ^ 0xFFFFFFFF));
    this.a.bh = (this.a.aI ^ this.a.bh);
    this.a.A = (this.a.bh ^ this.a.A);
    this.a.bh = (this.a.Y & this.a.A);
    this.a.aI = (this.a.I ^ this.a.A);
    this.a.H = (this.a.I & this.a.A);
    this.a.cg = (this.a.I & (this.a.A ^ 0xFFFFFFFF));
    this.a.bk = (this.a.A | this.a.cg);
    this.a.ce = (this.a.A & (this.a.I ^ 0xFFFFFFFF));
    this.a.aO = (this.a.A | this.a.I);
    this.a.aq = (this.a.N & (this.a.al ^ 0xFFFFFFFF));
    this.a.aq = (this.a.al ^ this.a.aq);
    this.a.bm = (this.a.aq & (this.a.ad ^ 0xFFFFFFFF));
    this.a.cc = (this.a.al & this.a.cc);
    this.a.cc = (this.a.s ^ this.a.cc);
    this.a.O = (this.a.cc ^ this.a.O);
    this.a.bt = (this.a.al ^ this.a.bt);
    this.a.aN = (this.a.bt ^ this.a.aN);
    this.a.ap = (this.a.bt ^ this.a.ap);
    this.a.ap = (this.a.V & this.a.ap);
    this.a.ap = (this.a.aN ^ this.a.ap);
    // aN holds al & NOT F, so the later F | aN gives F | al. With al = 12 and F = 10, aN = 4, and
    // 10 | 4 = 14, the same as 10 | 12.
    this.a.aN = (this.a.al & (this.a.F ^ 0xFFFFFFFF));
    this.a.bM = (this.a.aN ^ this.a.bM);
    this.a.r = (this.a.bM ^ this.a.r);
    this.a.W = (this.a.r ^ this.a.W);
    this.a.bv = (this.a.aN ^ this.a.bv);
    this.a.bv = (this.a.bv & (this.a.ad ^ 0xFFFFFFFF));
    this.a.bv = (this.a.z ^ this.a.bv);
    this.a.bv = (this.a.V & this.a.bv);
    this.a.bv = (this.a.aZ ^ this.a.bv);
    this.a.bv = (this.a.aL | this.a.bv);
    this.a.bi = (this.a.aN ^ this.a.bi);
    this.a.bi = (this.a.V & (this.a.bi ^ 0xFFFFFFFF));
    this.a.bi = (this.a.aX ^ this.a.bi);
    this.a.bv = (this.a.bi ^ this.a.bv);
    this.a.i = (this.a.bv ^ this.a.i);
    this.a.bv = (this.a.N & this.a.aN);
    this.a.bv = (this.a.aN ^ this.a.bv);
    this.a.bv = (this.a.bv & (this.a.ad ^ 0xFFFFFFFF));
    this.a.bv = (this.a.ci ^ this.a.bv);
    this.a.bu = (this.a.bv ^ this.a.bu);
    this.a.bu = (this.a.bu & (this.a.aL ^ 0xFFFFFFFF));
    this.a.bu = (this.a.W ^ this.a.bu);
    this.a.bu = (this.a.bu ^ this.a.ag);
    this.a.b = (this.a.aN ^ this.a.b);
    this.a.bm = (this.a.b ^ this.a.bm);
    this.a.am = (this.a.bm ^ this.a.am);
    this.a.aN = (this.a.F | this.a.aN);
    this.a.bm = (this.a.aN ^ this.a.N);
    this.a.bm = (this.a.bm & (this.a.ad ^ 0xFFFFFFFF));
    this.a.bm = (this.a.aq ^ this.a.bm);
    this.a.bm = (this.a.V & (this.a.bm ^ 0xFFFFFFFF));
    this.a.bm = (this.a.aU ^ this.a.bm);
    this.a.bm = (this.a.aL | this.a.bm);
    this.a.bm = (this.a.ap ^ this.a.bm);
    this.a.ai = (this.a.bm ^ this.a.ai);
    this.a.bm = (this.a.E | this.a.ai);
    this.a.bm = (this.a.ai ^ this.a.bm);
    this.a.ap = (this.a.ai & (this.a.E ^ 0xFFFFFFFF));
    this.a.aU = (this.a.ai & (this.a.bs ^ 0xFFFFFFFF));
    // aq and W both start as ai & NOT E. After w is updated, aq absorbs w and W absorbs ai | w.
    this.a.aq = (this.a.ai & (this.a.E ^ 0xFFFFFFFF));
    this.a.b = (this.a.E | this.a.ai);
    this.a.W = (this.a.ai & (this.a.E ^ 0xFFFFFFFF));
    this.a.aN = (this.a.N & this.a.aN);
    this.a.aN = (this.a.ci ^ this.a.aN);
    this.a.bo = (this.a.aN ^ this.a.bo);
    this.a.bo = (this.a.V & this.a.bo);
    this.a.aN = (this.a.ad | this.a.aN);
    this.a.aN = (this.a.ba ^ this.a.aN);
    this.a.bo = (this.a.aN ^ this.a.bo);
    this.a.bo = (this.a.bo & (this.a.aL ^ 0xFFFFFFFF));
    this.a.bo = (this.a.am ^ this.a.bo);
    // k absorbs bo, built from aN and am under V and aL. The new k then gates several values in
    // the c and bb steps further on.
    this.a.k = (this.a.bo ^ this.a.k);
    this.a.az = (this.a.az & (this.a.ag ^ 0xFFFFFFFF));
    this.a.az = (this.a.as ^ this.a.az);
    // ab absorbs az and is immediately compared bit by bit with D, T, L, bg, bP, aA and aR. These
    // groups end in XORs into c, e, q and w.
    this.a.ab = (this.a.az ^ this.a.ab);
    this.a.az = (this.a.D ^ this.a.ab);
    this.a.az = (this.a.az & (this.a.L ^ 0xFFFFFFFF));
    this.a.as = (this.a.ab & this.a.bg);
    this.a.as = (this.a.as & (this.a.L ^ 0xFFFFFFFF));
    this.a.bo = (this.a.ab & this.a.bP);
    this.a.bo = (this.a.aA ^ this.a.bo);
    this.a.bo = (this.a.bo & (this.a.L ^ 0xFFFFFFFF));
    this.a.am = (this.a.ab & this.a.aA);
    this.a.am = (this.a.aA ^ this.a.am);
    this.a.aN = (this.a.ab & (this.a.D ^ 0xFFFFFFFF));
    this.a.aN = (this.a.aN & this.a.L);
    this.a.ba = (this.a.ab & (this.a.T ^ 0xFFFFFFFF));
    this.a.bj = (this.a.ba ^ this.a.bj);
    this.a.bj = (this.a.aj & this.a.bj);
    this.a.ba = (this.a.ab & (this.a.T ^ 0xFFFFFFFF));
    this.a.ba = (this.a.aQ ^ this.a.ba);
    this.a.bo = (this.a.ba ^ this.a.bo);
    this.a.bj = (this.a.bo ^ this.a.bj);
    this.a.bj = (this.a.bj | this.a.h);
    this.a.bo = (this.a.aR ^ this.a.ab);
    this.a.bo = (this.a.bo ^ this.a.L);
    this.a.ba = (this.a.ab & (this.a.D ^ 0xFFFFFFFF));
    this.a.ba = (this.a.D ^ this.a.ba);
    this.a.ci = (this.a.ba & (this.a.L ^ 0xFFFFFFFF));
    this.a.ci = (this.a.aA ^ this.a.ci);
    this.a.ba = (this.a.L | this.a.ba);
    this.a.ba = (this.a.ab ^ this.a.ba);
    this.a.ba = (this.a.aj & this.a.ba);
    this.a.ba = (this.a.ci ^ this.a.ba);
    this.a.bj = (this.a.ba ^ this.a.bj);
    this.a.c = (this.a.bj ^ this.a.c);
    this.a.bj = (this.a.c & (this.a.bT ^ 0xFFFFFFFF));
    this.a.ba = (this.a.c & (this.a.bT ^ 0xFFFFFFFF));
    this.a.ci = (this.a.cg & this.a.c);
    this.a.ci = (this.a.k | this.a.ci);
    this.a.bv = (this.a.c & (this.a.bT ^ 0xFFFFFFFF));
    this.a.bv = (this.a.c ^ this.a.bv);
    this.a.bi = (this.a.aI & (this.a.c ^ 0xFFFFFFFF));
    this.a.aX = (this.a.c & (this.a.ce ^ 0xFFFFFFFF));
    this.a.aX = (this.a.aX & (this.a.k ^ 0xFFFFFFFF));
    this.a.aZ = (this.a.ab & (this.a.D ^ 0xFFFFFFFF));
    this.a.aZ = (this.a.bg ^ this.a.aZ);
    this.a.av = (this.a.aZ ^ this.a.av);
    this.a.av = (this.a.aj & this.a.av);
    this.a.aZ = (this.a.ab & this.a.bg);
    this.a.aZ = (this.a.aA ^ this.a.aZ);
    this.a.z = (this.a.ab & this.a.T);
    this.a.aN = (this.a.z ^ this.a.aN);
    this.a.aN = (this.a.aj & this.a.aN);
    this.a.aN = (this.a.as ^ this.a.aN);
    this.a.aN = (this.a.h | this.a.aN);
    this.a.z = (this.a.L | this.a.z);
    this.a.z = (this.a.am ^ this.a.z);
    this.a.av = (this.a.z ^ this.a.av);
    this.a.aR = (this.a.ab & this.a.aR);
    this.a.aR = (this.a.D ^ this.a.aR);
    this.a.ar = (this.a.aR ^ this.a.ar);
    this.a.ar = (this.a.aj & (this.a.ar ^ 0xFFFFFFFF));
    this.a.bP = (this.a.bP ^ this.a.ab);
    this.a.aR = (this.a.ab & (this.a.bg ^ 0xFFFFFFFF));
    this.a.aR = (this.a.bN ^ this.a.aR);
    this.a.aR = (this.a.L & (this.a.aR ^ 0xFFFFFFFF));
    this.a.aR = (this.a.aZ ^ this.a.aR);
    this.a.aJ = (this.a.aR ^ this.a.aJ);
    this.a.aN = (this.a.aJ ^ this.a.aN);
    this.a.e = (this.a.aN ^ this.a.e);
    this.a.aN = (this.a.m & this.a.e);
    this.a.aJ = (this.a.e & this.a.A);
    this.a.aR = (this.a.Y & this.a.aJ);
    this.a.bh = (this.a.aJ ^ this.a.bh);
    // bN is e & NOT A, so z = e & NOT bN reduces to e & A. With e = 12 and A = 10, bN = 4 and z =
    // 8.
    this.a.bN = (this.a.e & (this.a.A ^ 0xFFFFFFFF));
    this.a.z = (this.a.e & (this.a.bN ^ 0xFFFFFFFF));
    this.a.am = (this.a.Y & (this.a.z ^ 0xFFFFFFFF));
    this.a.as = (this.a.Y & (this.a.bN ^ 0xFFFFFFFF));
    this.a.r = (this.a.Y & this.a.bN);
    this.a.bM = (this.a.Y & this.a.bN);
    this.a.bt = (this.a.Y & this.a.bN);
    this.a.bt = (this.a.A ^ this.a.bt);
    this.a.aR = (this.a.bN ^ this.a.aR);
    this.a.cc = (this.a.Y & this.a.bN);
    this.a.bN = (this.a.Y & (this.a.bN ^ 0xFFFFFFFF));
    this.a.bN = (this.a.A ^ this.a.bN);
    this.a.s = (this.a.Y & (this.a.e ^ 0xFFFFFFFF));
    this.a.s = (this.a.e ^ this.a.s);
    this.a.bK = (this.a.A ^ this.a.e);
    this.a.as = (this.a.bK ^ this.a.as);
    this.a.bq = (this.a.Y & (this.a.bK ^ 0xFFFFFFFF));
    this.a.bq = (this.a.aJ ^ this.a.bq);
    this.a.aJ = (this.a.Y & this.a.bK);
    this.a.aJ = (this.a.z ^ this.a.aJ);
    this.a.z = (this.a.A | this.a.e);
    this.a.cc = (this.a.z ^ this.a.cc);
    this.a.am = (this.a.z ^ this.a.am);
    this.a.bL = (this.a.Y & (this.a.e ^ 0xFFFFFFFF));
    this.a.bL = (this.a.bK ^ this.a.bL);
    this.a.aB = (this.a.Y & (this.a.e ^ 0xFFFFFFFF));
    this.a.aB = (this.a.z ^ this.a.aB);
    // z becomes A & NOT e, so bH = z | e equals A | e.
    this.a.z = (this.a.A & (this.a.e ^ 0xFFFFFFFF));
    this.a.bR = (this.a.Y & this.a.z);
    this.a.bM = (this.a.z ^ this.a.bM);
    this.a.bH = (this.a.z | this.a.e);
    this.a.by = (this.a.Y & this.a.bH);
    this.a.by = (this.a.bK ^ this.a.by);
    this.a.bB = (this.a.Y & this.a.bH);
    this.a.bB = (this.a.A ^ this.a.bB);
    // bY is built from ab, aQ, aA, L and aZ and XORed into ar. After masking with NOT h and XOR
    // with av, ar is folded into q, which then pairs with G.
    this.a.bY = (this.a.ab & (this.a.aQ ^ 0xFFFFFFFF));
    this.a.bY = (this.a.aA ^ this.a.bY);
    this.a.bY = (this.a.L | this.a.bY);
    this.a.bY = (this.a.aZ ^ this.a.bY);
    this.a.ar = (this.a.bY ^ this.a.ar);
    this.a.ar = (this.a.ar & (this.a.h ^ 0xFFFFFFFF));
    this.a.ar = (this.a.av ^ this.a.ar);
    this.a.q = (this.a.ar ^ this.a.q);
    // ar = G ^ (q & NOT G) equals G | q, since the two operands share no bits. av, bY and aZ take
    // q & NOT G, G ^ q and q & G, and av and bY are narrowed against a once a is updated.
    this.a.ar = (this.a.q & (this.a.G ^ 0xFFFFFFFF));
    this.a.ar = (this.a.G ^ this.a.ar);
    this.a.av = (this.a.q & (this.a.G ^ 0xFFFFFFFF));
    this.a.bY = (this.a.G ^ this.a.q);
    this.a.aZ = (this.a.q & this.a.G);
    // aQ and az are rebuilt from ab, bg, aj, bo, T, bP, L and h, and the result is XORed into w. w
    // and ai then supply the bit classes that follow.
    this.a.aQ = (this.a.ab & (this.a.aQ ^ 0xFFFFFFFF));
    this.a.aQ = (this.a.bg ^ this.a.aQ);
    this.a.az = (this.a.aQ ^ this.a.az);
    this.a.aQ = (this.a.aj & (this.a.az ^ 0xFFFFFFFF));
    this.a.aQ = (this.a.bo ^ this.a.aQ);
    this.a.az = (this.a.aj & this.a.az);
    this.a.bo = (this.a.T ^ this.a.ab);
    this.a.bo = (this.a.bo & (this.a.L ^ 0xFFFFFFFF));
    this.a.bo = (this.a.bP ^ this.a.bo);
    this.a.az = (this.a.bo ^ this.a.az);
    this.a.az = (this.a.az & (this.a.h ^ 0xFFFFFFFF));
    this.a.az = (this.a.aQ ^ this.a.az);
    this.a.w = (this.a.az ^ this.a.w);
    // az = ai | w, so az & NOT ai is w & NOT ai, bo = w & ai, and aA = ai & NOT bo is ai & NOT w;
    // aE = w ^ ai. With ai = 12 and w = 10: az = 14, aQ starts at 2, bo = 8, aA = 4, and aE = 6.
    this.a.az = (this.a.ai | this.a.w);
    this.a.W = (this.a.az ^ this.a.W);
    this.a.aQ = (this.a.az & (this.a.ai ^ 0xFFFFFFFF));
    this.a.aQ = (this.a.E | this.a.aQ);
    this.a.bo = (this.a.w & this.a.ai);
    this.a.bP = (this.a.E | this.a.bo);
    this.a.bP = (this.a.az ^ this.a.bP);
    this.a.bg = (this.a.E | this.a.bo);
    this.a.aA = (this.a.ai & (this.a.bo ^ 0xFFFFFFFF));
    this.a.bC = (this.a.aA ^ this.a.E);
    this.a.aq = (this.a.w ^ this.a.aq);
    this.a.aE = (this.a.w ^ this.a.ai);
    this.a.aD = (this.a.E | this.a.aE);
    this.a.aD = (this.a.bo ^ this.a.aD);
    this.a.aY = (this.a.aE & (this.a.E ^ 0xFFFFFFFF));
    this.a.aY = (this.a.az ^ this.a.aY);
    this.a.az = (this.a.w & (this.a.ai ^ 0xFFFFFFFF));
    this.a.bg = (this.a.az ^ this.a.bg);
    this.a.ae = (this.a.az & (this.a.E ^ 0xFFFFFFFF));
    this.a.ae = (this.a.ai ^ this.a.ae);
    this.a.bp = (this.a.az & (this.a.E ^ 0xFFFFFFFF));
    this.a.az = (this.a.az & (this.a.E ^ 0xFFFFFFFF));
    this.a.az = (this.a.aE ^ this.a.az);
    // aK is built from bQ, C and aC. aC then becomes bz ^ (ag & NOT aK) and is folded into X,
    // while aK is kept unchanged for the ag update near the end.
    this.a.aK = (this.a.bQ ^ this.a.aK);
    this.a.aK = (this.a.C | this.a.aK);
    this.a.aK = (this.a.aC ^ this.a.aK);
    this.a.aC = (this.a.ag & (this.a.aK ^ 0xFFFFFFFF));
    this.a.aC = (this.a.bz ^ this.a.aC);
    this.a.X = (this.a.aC ^ this.a.X);
    // The new X gates bI, au, bU, bO, aw, bZ, n and bV: each is ORed with X or masked with NOT X,
    // so bits set in X force these values to one or zero. bE gates several of them in turn, and
    // the results reach o, a, K and bb.
    this.a.bI = (this.a.X | this.a.bI);
    this.a.bI = (this.a.aV ^ this.a.bI);
    this.a.bI = (this.a.bE | this.a.bI);
    this.a.au = (this.a.X | this.a.au);
    this.a.au = (this.a.bx ^ this.a.au);
    this.a.bU = (this.a.X | this.a.bU);
    this.a.bU = (this.a.ao ^ this.a.bU);
    this.a.bU = (this.a.bU & (this.a.bE ^ 0xFFFFFFFF));
    this.a.bO = (this.a.bO & (this.a.X ^ 0xFFFFFFFF));
    this.a.bO = (this.a.aW ^ this.a.bO);
    this.a.aw = (this.a.X | this.a.aw);
    this.a.aw = (this.a.bc ^ this.a.aw);
    this.a.aw = (this.a.bE | this.a.aw);
    this.a.aw = (this.a.bO ^ this.a.aw);
    this.a.o = (this.a.aw ^ this.a.o);
    this.a.aw = (this.a.o | this.a.E);
    this.a.bO = (this.a.b & (this.a.o ^ 0xFFFFFFFF));
    this.a.bZ = (this.a.X | this.a.bZ);
    this.a.bZ = (this.a.ch ^ this.a.bZ);
    this.a.bI = (this.a.bZ ^ this.a.bI);
    this.a.a = (this.a.bI ^ this.a.a);
    this.a.bI = (this.a.G & (this.a.a ^ 0xFFFFFFFF));
    this.a.bI = (this.a.i & (this.a.bI ^ 0xFFFFFFFF));
    this.a.bZ = (this.a.ac & (this.a.a ^ 0xFFFFFFFF));
    this.a.ch = (this.a.ac & (this.a.a ^ 0xFFFFFFFF));
    this.a.bc = (this.a.ac & this.a.a);
    this.a.aW = (this.a.ac & this.a.a);
    this.a.aW = (this.a.E & (this.a.aW ^ 0xFFFFFFFF));
    this.a.ao = (this.a.ac & (this.a.a ^ 0xFFFFFFFF));
    this.a.av = (this.a.a & this.a.av);
    this.a.bY = (this.a.bY & (this.a.a ^ 0xFFFFFFFF));
    this.a.bx = (this.a.ac & (this.a.a ^ 0xFFFFFFFF));
    this.a.bx = (this.a.bx & this.a.E);
    this.a.aV = (this.a.ac & (this.a.a ^ 0xFFFFFFFF));
    this.a.n = (this.a.n & (this.a.X ^ 0xFFFFFFFF));
    this.a.n = (this.a.bX ^ this.a.n);
    this.a.n = (this.a.bE | this.a.n);
    this.a.n = (this.a.au ^ this.a.n);
    this.a.K = (this.a.n ^ this.a.K);
    this.a.bV = (this.a.bV & (this.a.X ^ 0xFFFFFFFF));
    this.a.bV = (this.a.bw ^ this.a.bV);
    this.a.bU = (this.a.bV ^ this.a.bU);
    // bb absorbs bU and is split against ce, I, bk, aO, aI and A, with c and k as gates. This
    // builds the values that later feed N, T, bE and H.
    this.a.bb = (this.a.bU ^ this.a.bb);
    this.a.bU = (this.a.bb & this.a.ce);
    this.a.bU = (this.a.bU & (this.a.c ^ 0xFFFFFFFF));
    this.a.bV = (this.a.ce ^ this.a.bb);
    this.a.bV = (this.a.c | this.a.bV);
    this.a.bw = (this.a.bb & this.a.I);
    this.a.bw = (this.a.H ^ this.a.bw);
    this.a.H = (this.a.bw & (this.a.c ^ 0xFFFFFFFF));
    this.a.n = (this.a.bb & this.a.bk);
    this.a.n = (this.a.c | this.a.n);
    this.a.au = (this.a.bb & (this.a.aO ^ 0xFFFFFFFF));
    this.a.au = (this.a.aI ^ this.a.au);
    this.a.bi = (this.a.au ^ this.a.bi);
    this.a.bi = (this.a.bi & (this.a.k ^ 0xFFFFFFFF));
    this.a.bi = (this.a.bU ^ this.a.bi);
    this.a.bU = (this.a.bb & (this.a.I ^ 0xFFFFFFFF));
    this.a.bU = (this.a.aI ^ this.a.bU);
    this.a.n = (this.a.bU ^ this.a.n);
    this.a.bU = (this.a.bb & this.a.I);
    this.a.bU = (this.a.I ^ this.a.bU);
    this.a.bU = (this.a.c | this.a.bU);
    this.a.cg = (this.a.bb & this.a.cg);
    this.a.bV = (this.a.cg ^ this.a.bV);
    this.a.bV = (this.a.bV | this.a.k);
    this.a.cg = (this.a.bb & this.a.I);
    this.a.cg = (this.a.ce ^ this.a.cg);
    this.a.cg = (this.a.cg & (this.a.c ^ 0xFFFFFFFF));
    this.a.cg = (this.a.bw ^ this.a.cg);
    this.a.cg = (this.a.cg & (this.a.k ^ 0xFFFFFFFF));
    this.a.cg = (this.a.n ^ this.a.cg);
    // n is overwritten only after cg has taken its previous value. The new k & (c | bb) is XORed
    // with bU, and that n is what bV reads when N is updated.
    this.a.n = (this.a.c | this.a.bb);
    this.a.n = (this.a.k & this.a.n);
    this.a.bw = (this.a.bb & (this.a.aI ^ 0xFFFFFFFF));
    this.a.bw = (this.a.I ^ this.a.bw);
    this.a.bX = (this.a.c | this.a.bw);
    this.a.aC = (this.a.bb & (this.a.I ^ 0xFFFFFFFF));
    this.a.aC = (this.a.c | this.a.aC);
    this.a.aC = (this.a.bw ^ this.a.aC);
    this.a.aO = (this.a.bb & (this.a.aO ^ 0xFFFFFFFF));
    this.a.aO = (this.a.ce ^ this.a.aO);
    this.a.bw = (this.a.bb & this.a.ce);
    this.a.bw = (this.a.A ^ this.a.bw);
    this.a.bw = (this.a.c | this.a.bw);
    this.a.bw = (this.a.au ^ this.a.bw);
    this.a.aX = (this.a.bw ^ this.a.aX);
    this.a.bw = (this.a.bb & (this.a.A ^ 0xFFFFFFFF));
    this.a.bw = (this.a.aI ^ this.a.bw);
    this.a.bU = (this.a.bw ^ this.a.bU);
    this.a.n = (this.a.bU ^ this.a.n);
    this.a.bU = (this.a.k | this.a.bU);
    this.a.bU = (this.a.aC ^ this.a.bU);
    this.a.H = (this.a.bw ^ this.a.H);
    this.a.H = (this.a.H | this.a.k);
    this.a.H = (this.a.aO ^ this.a.H);
    this.a.aO = (this.a.bb & (this.a.ce ^ 0xFFFFFFFF));
    this.a.aO = (this.a.I ^ this.a.aO);
    this.a.aO = (this.a.aO & (this.a.c ^ 0xFFFFFFFF));
    this.a.bV = (this.a.aO ^ this.a.bV);
    this.a.bk = (this.a.bb & this.a.bk);
    this.a.bk = (this.a.ce ^ this.a.bk);
    this.a.bX = (this.a.bk ^ this.a.bX);
    this.a.ci = (this.a.bX ^ this.a.ci);
    // ag becomes bz ^ (aK & NOT ag) and is folded into J. J, t, B, af and d then classify bits for
    // the closing updates of cf, g, an, ax, bA and bF.
    this.a.ag = (this.a.aK & (this.a.ag ^ 0xFFFFFFFF));
    this.a.ag = (this.a.bz ^ this.a.ag);
    this.a.J = (this.a.ag ^ this.a.J);
    this.a.cf = (this.a.J | this.a.cf);
    this.a.cf = (this.a.bD ^ this.a.cf);
    this.a.cf = (this.a.cf & this.a.R);
    this.a.an = (this.a.an & (this.a.J ^ 0xFFFFFFFF));
    this.a.an = (this.a.be ^ this.a.an);
    this.a.ax = (this.a.J | this.a.ax);
    this.a.ax = (this.a.aT ^ this.a.ax);
    // aT = t & NOT J, so be = t & NOT aT reduces to t & J. With t = 12 and J = 10, aT = 4 and be =
    // 8.
    this.a.aT = (this.a.t & (this.a.J ^ 0xFFFFFFFF));
    this.a.be = (this.a.t & (this.a.aT ^ 0xFFFFFFFF));
    this.a.bD = (this.a.d | this.a.be);
    this.a.ag = (this.a.B | this.a.be);
    this.a.be = (this.a.B | this.a.be);
    this.a.be = (this.a.af & this.a.be);
    this.a.bz = (this.a.aT & (this.a.B ^ 0xFFFFFFFF));
    this.a.bz = (this.a.aT ^ this.a.bz);
    this.a.bz = (this.a.af & this.a.bz);
    this.a.cb = (this.a.cb & (this.a.J ^ 0xFFFFFFFF));
    this.a.cb = (this.a.bW ^ this.a.cb);
    this.a.cf = (this.a.cb ^ this.a.cf);
    // g absorbs cf. cf = bs ^ (g | bs) then reduces to g & NOT bs: with g = 12 and bs = 10, the OR
    // is 14 and cf is 4.
    this.a.g = (this.a.cf ^ this.a.g);
    this.a.cf = (this.a.g | this.a.bs);
    this.a.cf = (this.a.bs ^ this.a.cf);
    this.a.cb = (this.a.cf & this.a.ai);
    this.a.cf = (this.a.cf & this.a.ai);
    this.a.bW = (this.a.ai & (this.a.g ^ 0xFFFFFFFF));
    this.a.bW = (this.a.aa & (this.a.bW ^ 0xFFFFFFFF));
    this.a.aK = (this.a.g | this.a.bs);
    this.a.bX = (this.a.aK & (this.a.ai ^ 0xFFFFFFFF));
    this.a.aK = (this.a.ai | this.a.aK);
    this.a.bk = (this.a.J ^ this.a.B);
    this.a.bk = (this.a.af & this.a.bk);
    this.a.ce = (this.a.J & (this.a.B ^ 0xFFFFFFFF));
    this.a.ce = (this.a.t ^ this.a.ce);
    this.a.ce = (this.a.af & (this.a.ce ^ 0xFFFFFFFF));
    this.a.ce = (this.a.t ^ this.a.ce);
    this.a.ce = (this.a.d | this.a.ce);
    this.a.ce = (this.a.bz ^ this.a.ce);
    this.a.ce = (this.a.ce & (this.a.l ^ 0xFFFFFFFF));
    this.a.bA = (this.a.J | this.a.bA);
    this.a.bA = (this.a.ah ^ this.a.bA);
    this.a.bA = (this.a.R & (this.a.bA ^ 0xFFFFFFFF));
    this.a.bA = (this.a.an ^ this.a.bA);
    // bF absorbs bA and then gates bV, aX, bi and H. AND NOT bF clears bits and OR bF sets them
    // before those values are XORed into N, T, bE and H.
    this.a.bF = (this.a.bA ^ this.a.bF);
    this.a.bV = (this.a.bV & (this.a.bF ^ 0xFFFFFFFF));
    this.a.bV = (this.a.n ^ this.a.bV);
    this.a.N = (this.a.bV ^ this.a.N);
    this.a.aX = (this.a.aX & (this.a.bF ^ 0xFFFFFFFF));
    this.a.aX = (this.a.ci ^ this.a.aX);
    this.a.T = (this.a.aX ^ this.a.T);
    this.a.aX = (this.a.c & (this.a.bF ^ 0xFFFFFFFF));
    this.a.bi = (this.a.bF | this.a.bi);
    this.a.bi = (this.a.cg ^ this.a.bi);
    this.a.bE = (this.a.bi ^ this.a.bE);
    this.a.H = (this.a.bF | this.a.H);
    this.a.H = (this.a.bU ^ this.a.H);
    this.a.H = (this.a.H ^ this.a.R);
    this.a.bv = (this.a.bv & (this.a.bF ^ 0xFFFFFFFF));
    this.a.ay = (this.a.J | this.a.ay);
    this.a.ay = (this.a.bd ^ this.a.ay);
    this.a.ay = (this.a.ay & this.a.R);
    // The closing steps build values from J, t, B, af and d. cd and aP absorb theirs by XOR, so
    // their old contents carry forward.
    this.a.bd = (this.a.J ^ this.a.t);
    this.a.cd = (this.a.bd ^ this.a.cd);
    this.a.bU = (this.a.cd ^ this.a.af);
    this.a.cd = (this.a.af | this.a.cd);
    this.a.bi = (this.a.J & (this.a.t ^ 0xFFFFFFFF));
    this.a.cg = (this.a.bi ^ this.a.B);
    this.a.cg = (this.a.cg ^ this.a.af);
    this.a.aP = (this.a.bi ^ this.a.aP);
    this.a.be = (this.a.aP ^ this.a.be);
    this.a.be = (this.a.be & (this.a.d ^ 0xFFFFFFFF));
    this.a.ci = (this.a.bi & (this.a.B ^ 0xFFFFFFFF));
    this.a.bV = (this.a.bi & (this.a.B ^ 0xFFFFFFFF));
    this.a.bV = (this.a.aT ^ this.a.bV);
    this.a.ag = (this.a.bi ^ this.a.ag);
    this.a.n = (this.a.af & (this.a.ag ^ 0xFFFFFFFF));
    this.a.n = (this.a.bV ^ this.a.n);
    this.a.be = (this.a.n ^ this.a.be);
    this.a.ag = (this.a.af & this.a.ag);
    this.a.n = (this.a.J & (this.a.B ^ 0xFFFFFFFF));
    this.a.n = (this.a.aT ^ this.a.n);
    this.a.bk = (this.a.n ^ this.a.bk);
    this.a.bk = (this.a.bk & (this.a.d ^ 0xFFFFFFFF));
    this.a.n = (this.a.J & (this.a.B ^ 0xFFFFFFFF));
    this.a.n = (this.a.af & (this.a.n ^ 0xFFFFFFFF));
    this.a.bV = (this.a.B | this.a.J);
    this.a.bV = (this.a.aT ^ this.a.bV);
    // The last step leaves bA as bV | af, with bV = aT ^ (B | J). Every field keeps its final
    // value on the object, so a later call to a starts from these values.
    this.a.bA = (this.a.bV | this.a.af);
  }
}
