/*
 * Holds five public int compile-time constants, which Java copies into any class that reads them;
 * this class has no behavior.
 */
package kotlin.streams.jdk8.bt.ctzixxzxnigcidchftonidt;

public final class ymumwamrupawmryplplljvaljsqbq {
    public static final int BFZOTDSKPQ = 1383994181;
    public static final int BMZNWBZMLP = 514313182;
    public static final int LONFLIFRUT = -927475547;
    public static final int NUHRGPYVBI = 494945044;
    public static final int ZTJVPODEBC = -964340037;
}
