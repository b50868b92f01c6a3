/*
 * Holds string ids as static int fields named by their hexadecimal value, all sharing the high
 * part 0x7f13.
 */
package app.res;

// String resource ids.
public final class StringIds {
  /**
   * 0x7f130000 is 2131951616 and suffix 0x31 adds 49, giving 2131951665; the rest run without gaps
   * from 0x36 to 0x41.
   */
  public static int string7f130031 = 2131951665;
  public static int string7f130036 = 2131951670;
  public static int string7f130037 = 2131951671;
  public static int string7f130038 = 2131951672;
  public static int string7f130039 = 2131951673;
  public static int string7f13003a = 2131951674;
  public static int string7f13003b = 2131951675;
  public static int string7f13003c = 2131951676;
  public static int string7f13003d = 2131951677;
  public static int string7f13003e = 2131951678;
  public static int string7f13003f = 2131951679;
  public static int string7f130040 = 2131951680;
  public static int string7f130041 = 2131951681;
}
