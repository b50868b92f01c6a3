/*
 * Holds view ids as static int fields whose names end in the value written in hexadecimal; the
 * fields are not final, so any code can reassign them and they cannot serve as switch case labels.
 */
package app.res;

// View id resource ids.
public final class IdIds {
  /**
   * Worked value: 0x7f0a0000 is 2131361792, and the suffix 0x31 adds 49, giving 2131361841.
   */
  public static int id7f0a0031 = 2131361841;
  public static int id7f0a0032 = 2131361842;
  public static int id7f0a0033 = 2131361843;
  public static int id7f0a0036 = 2131361846;
  public static int id7f0a0037 = 2131361847;
  public static int id7f0a003c = 2131361852;
  public static int id7f0a0043 = 2131361859;
  public static int id7f0a0045 = 2131361861;
  public static int id7f0a0046 = 2131361862;
  public static int id7f0a0059 = 2131361881;
  public static int id7f0a0078 = 2131361912;
  public static int id7f0a00ad = 2131361965;
  public static int id7f0a00ae = 2131361966;
  public static int id7f0a00b6 = 2131361974;
  public static int id7f0a00b7 = 2131361975;
  public static int id7f0a00bc = 2131361980;
  public static int id7f0a00f1 = 2131362033;
  public static int id7f0a0129 = 2131362089;
  public static int id7f0a01dd = 2131362269;
  /**
   * The next three ids are consecutive, 2131362322 to 2131362324, as their suffixes 0212 to 0214
   * show.
   */
  public static int id7f0a0212 = 2131362322;
  public static int id7f0a0213 = 2131362323;
  public static int id7f0a0214 = 2131362324;
  public static int id7f0a022e = 2131362350;
  public static int id7f0a023b = 2131362363;
  public static int id7f0a0241 = 2131362369;
  public static int id7f0a0255 = 2131362389;
  public static int id7f0a026f = 2131362415;
  public static int id7f0a0270 = 2131362416;
  public static int id7f0a0286 = 2131362438;
  public static int id7f0a0287 = 2131362439;
  public static int id7f0a0288 = 2131362440;
  public static int id7f0a028b = 2131362443;
}
