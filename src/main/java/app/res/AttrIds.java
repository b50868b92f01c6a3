/*
 * Holds named integer ids, one per static field, where each name is the prefix attr plus the
 * field's own value in hexadecimal. Every value here also appears in
 * StyleableIds.styleable01010057, so the same number can be reached either directly or by its
 * position in that array.
 */
package app.res;

// Attribute resource ids.
public final class AttrIds {
  /**
   * Naming check: 0x7f040000 is 2130968576, and adding 2 gives 2130968578, matching the suffix
   * 7f040002; editing either the value or the name alone breaks that match.
   */
  public static int attr7f040002 = 2130968578;
  public static int attr7f040003 = 2130968579;
  public static int attr7f040005 = 2130968581;
  public static int attr7f040007 = 2130968583;
  public static int attr7f040008 = 2130968584;
  public static int attr7f040009 = 2130968585;
  public static int attr7f04000a = 2130968586;
  public static int attr7f04000c = 2130968588;
  public static int attr7f040018 = 2130968600;
  public static int attr7f04001c = 2130968604;
  public static int attr7f04001f = 2130968607;
  public static int attr7f040020 = 2130968608;
  public static int attr7f04002b = 2130968619;
  public static int attr7f04002c = 2130968620;
  public static int attr7f04002d = 2130968621;
  public static int attr7f040041 = 2130968641;
  public static int attr7f040096 = 2130968726;
  public static int attr7f0400a9 = 2130968745;
  public static int attr7f0400b4 = 2130968756;
  public static int attr7f0400e5 = 2130968805;
  public static int attr7f0400e7 = 2130968807;
  public static int attr7f0400e9 = 2130968809;
  public static int attr7f0400ea = 2130968810;
  public static int attr7f0400eb = 2130968811;
  public static int attr7f040105 = 2130968837;
  public static int attr7f04011c = 2130968860;
  public static int attr7f04016f = 2130968943;
  public static int attr7f04018c = 2130968972;
  public static int attr7f040194 = 2130968980;
  public static int attr7f04022f = 2130969135;
  public static int attr7f0402b8 = 2130969272;
  public static int attr7f0402b9 = 2130969273;
  public static int attr7f04035a = 2130969434;
  public static int attr7f04038a = 2130969482;
  public static int attr7f04038c = 2130969484;
  public static int attr7f0403a5 = 2130969509;
  public static int attr7f0403d6 = 2130969558;
  public static int attr7f04040b = 2130969611;
  public static int attr7f040457 = 2130969687;
  public static int attr7f040491 = 2130969745;
  /**
   * Like the rest, this field is static but not final, so it is not a compile-time constant: it
   * cannot be a switch case label, and every read goes to the field at run time.
   */
  public static int attr7f040492 = 2130969746;
}
