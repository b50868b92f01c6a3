/*
 * Pairs int arrays of attribute ids with int fields holding positions into them, each field's name
 * beginning with the name of its array. Each non-empty array is named by its first id in
 * hexadecimal, plus an OfN suffix giving its length where several arrays begin with the same id,
 * and lists its ids in ascending order. A position is only meaningful for its own array, since one
 * id can sit at different positions in different arrays. Inserting an id shifts every later
 * position, so each Index field past that point would have to change with it.
 */
package app.res;

// Styleable attribute sets, each followed by the indices used into it.
public final class StyleableIds {
  /**
   * Twenty-nine ids, so valid positions run 0 to 28; the first, 2130968650, is 0x7f040000
   * (2130968576) plus 74, which is 0x4a and gives the name.
   */
  public static int[] styleable7f04004aOf29 = {2130968650, 2130968657, 2130968658, 2130968874, 2130968875, 2130968876, 2130968877,
          2130968878, 2130968879, 2130968920, 2130968946, 2130968947, 2130968981, 2130969106, 2130969114, 2130969120,
          2130969121, 2130969125, 2130969137, 2130969162, 2130969281, 2130969404, 2130969457, 2130969477, 2130969478,
          2130969595, 2130969599, 2130969728, 2130969742};
  /**
   * Declared with no initializer, so Java sets it to 0, the first position; every Index0 field in
   * this class is declared the same way.
   */
  public static int styleable7f04004aOf29Index0;
  public static int styleable7f04004aOf29Index1 = 1;
  public static int styleable7f04004aOf29Index2 = 2;
  public static int styleable7f04004aOf29Index3 = 3;
  /**
   * Positions 4 to 6, 8, 11, 16, 18, 19, 21, 23 and 24 have no field, so reading those ids needs a
   * literal index or a new field.
   */
  public static int styleable7f04004aOf29Index7 = 7;
  public static int styleable7f04004aOf29Index9 = 9;
  public static int styleable7f04004aOf29Index10 = 10;
  public static int styleable7f04004aOf29Index12 = 12;
  public static int styleable7f04004aOf29Index13 = 13;
  /**
   * Index13 reads 2130969106 here, the same id that styleable7f04004aOf6Index3 reads from the
   * shorter array, which shows that positions do not carry over between arrays.
   */
  public static int styleable7f04004aOf29Index14 = 14;
  public static int styleable7f04004aOf29Index15 = 15;
  public static int styleable7f04004aOf29Index17 = 17;
  public static int styleable7f04004aOf29Index20 = 20;
  public static int styleable7f04004aOf29Index22 = 22;
  public static int styleable7f04004aOf29Index25 = 25;
  public static int styleable7f04004aOf29Index26 = 26;
  public static int styleable7f04004aOf29Index27 = 27;
  public static int styleable7f04004aOf29Index28 = 28;
  /**
   * One element, so only position 0 is valid; styleable010100b3Of4 starts with the same id, hence
   * the Of1 suffix.
   */
  public static int[] styleable010100b3Of1 = {16842931};
  public static int styleable010100b3Of1Index0;
  /**
   * Single-element array; 16843071 is 0x01010000 (16842752) plus 319, which is 0x13f and gives the
   * name.
   */
  public static int[] styleable0101013f = {16843071};
  public static int styleable0101013fIndex0;
  /**
   * A zero-length array: any index into it throws ArrayIndexOutOfBoundsException, so no Index
   * field goes with it.
   */
  public static int[] styleableEmpty = new int[0];
  /**
   * Six ids; its first two and last three also appear in styleable7f04004aOf29, at positions 0, 1,
   * 13, 26 and 28 there.
   */
  public static int[] styleable7f04004aOf6 = {2130968650, 2130968657, 2130968792, 2130969106, 2130969599, 2130969742};
  /**
   * No Index1 field is declared, so position 1, holding 2130968657, has no named index.
   */
  public static int styleable7f04004aOf6Index0;
  public static int styleable7f04004aOf6Index2 = 2;
  public static int styleable7f04004aOf6Index3 = 3;
  public static int styleable7f04004aOf6Index4 = 4;
  public static int styleable7f04004aOf6Index5 = 5;
  /**
   * This array, styleable010100b3Of4, styleable7f04003d, styleable7f0403e7 and
   * styleable01010034Of29 have no Index fields, so single entries can only be read with a literal
   * position.
   */
  public static int[] styleable7f0401b4 = {2130969012, 2130969144};
  /**
   * Eight ids, each position 0 to 7 with its own Index field.
   */
  public static int[] styleable010100f2 = {16842994, 2130968722, 2130968725, 2130969270, 2130969271, 2130969400, 2130969538,
          2130969546};
  public static int styleable010100f2Index0;
  public static int styleable010100f2Index1 = 1;
  public static int styleable010100f2Index2 = 2;
  public static int styleable010100f2Index3 = 3;
  public static int styleable010100f2Index4 = 4;
  public static int styleable010100f2Index5 = 5;
  public static int styleable010100f2Index6 = 6;
  public static int styleable010100f2Index7 = 7;
  /**
   * A zero-length array separate from styleableEmpty; as initialized they are different objects,
   * so == between them is false even though both hold no elements.
   */
  public static int[] styleableNone = new int[0];
  /**
   * Four ids with Index fields for positions 1 to 3 only, so the first id, 16843033, has no named
   * index.
   */
  public static int[] styleable01010119 = {16843033, 2130969565, 2130969725, 2130969726};
  public static int styleable01010119Index1 = 1;
  public static int styleable01010119Index2 = 2;
  public static int styleable01010119Index3 = 3;
  /**
   * Four ids, each with an Index field; the first, 16843074, is also the third id of
   * styleable01010124.
   */
  public static int[] styleable01010142 = {16843074, 2130969719, 2130969720, 2130969721};
  public static int styleable01010142Index0;
  public static int styleable01010142Index1 = 1;
  public static int styleable01010142Index2 = 2;
  public static int styleable01010142Index3 = 3;
  /**
   * Seven ids, all with Index fields; it starts with the same id as styleable01010034Of22 and
   * styleable01010034Of29, which is why the lengths are in the names.
   */
  public static int[] styleable01010034Of7 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
  public static int styleable01010034Of7Index0;
  public static int styleable01010034Of7Index1 = 1;
  public static int styleable01010034Of7Index2 = 2;
  public static int styleable01010034Of7Index3 = 3;
  public static int styleable01010034Of7Index4 = 4;
  public static int styleable01010034Of7Index5 = 5;
  public static int styleable01010034Of7Index6 = 6;
  /**
   * Twenty-two ids; positions 0, 16, 17, 20 and 21 have no field, and the ids at 16, 17, 20 and 21
   * match the last four ids of styleable01010095.
   */
  public static int[] styleable01010034Of22 = {16842804, 2130968643, 2130968644, 2130968645, 2130968646, 2130968647, 2130968959,
          2130968960, 2130968961, 2130968962, 2130968964, 2130968965, 2130968966, 2130968967, 2130968985, 2130969047,
          2130969083, 2130969093, 2130969191, 2130969263, 2130969648, 2130969697};
  public static int styleable01010034Of22Index1 = 1;
  public static int styleable01010034Of22Index2 = 2;
  public static int styleable01010034Of22Index3 = 3;
  public static int styleable01010034Of22Index4 = 4;
  public static int styleable01010034Of22Index5 = 5;
  public static int styleable01010034Of22Index6 = 6;
  public static int styleable01010034Of22Index7 = 7;
  public static int styleable01010034Of22Index8 = 8;
  public static int styleable01010034Of22Index9 = 9;
  public static int styleable01010034Of22Index10 = 10;
  public static int styleable01010034Of22Index11 = 11;
  public static int styleable01010034Of22Index12 = 12;
  public static int styleable01010034Of22Index13 = 13;
  public static int styleable01010034Of22Index14 = 14;
  public static int styleable01010034Of22Index15 = 15;
  /**
   * Position 18 reads 2130969191: after 2130969083 at 16 and 2130969093 at 17 comes the third id
   * on the array's last row.
   */
  public static int styleable01010034Of22Index18 = 18;
  public static int styleable01010034Of22Index19 = 19;
  /**
   * 127 ids, so positions run 0 to 126; all ids in AttrIds are among them, and only fourteen
   * positions have Index fields.
   */
  public static int[] styleable01010057 = {16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580,
          2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
          2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599,
          2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
          2130968614, 2130968618, 2130968619, 2130968620, 2130968621, 2130968641, 2130968695, 2130968714, 2130968715,
          2130968716, 2130968717, 2130968718, 2130968726, 2130968727, 2130968745, 2130968756, 2130968805, 2130968806,
          2130968807, 2130968809, 2130968810, 2130968811, 2130968812, 2130968837, 2130968839, 2130968860, 2130968889,
          2130968937, 2130968942, 2130968943, 2130968949, 2130968954, 2130968972, 2130968973, 2130968977, 2130968978,
          2130968980, 2130969120, 2130969135, 2130969266, 2130969267, 2130969268, 2130969269, 2130969272, 2130969273,
          2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969433, 2130969434,
          2130969435, 2130969456, 2130969458, 2130969482, 2130969484, 2130969485, 2130969486, 2130969504, 2130969509,
          2130969511, 2130969512, 2130969557, 2130969558, 2130969611, 2130969671, 2130969673, 2130969674, 2130969675,
          2130969677, 2130969678, 2130969679, 2130969680, 2130969686, 2130969687, 2130969745, 2130969746, 2130969748,
          2130969749, 2130969787, 2130969797, 2130969798, 2130969799, 2130969800, 2130969801, 2130969802, 2130969803,
          2130969804, 2130969805, 2130969806};
  public static int styleable01010057Index0;
  public static int styleable01010057Index1 = 1;
  /**
   * Position 86 holds 2130969433: the row starting 2130969274 begins at position 79, and the
   * eighth entry on it is reached seven steps later.
   */
  public static int styleable01010057Index86 = 86;
  /**
   * Index116 through Index126 cover the last eleven ids, 2130969787 and then 2130969797 to
   * 2130969806, which run without gaps.
   */
  public static int styleable01010057Index116 = 116;
  public static int styleable01010057Index117 = 117;
  public static int styleable01010057Index118 = 118;
  public static int styleable01010057Index119 = 119;
  public static int styleable01010057Index120 = 120;
  public static int styleable01010057Index121 = 121;
  public static int styleable01010057Index122 = 122;
  public static int styleable01010057Index123 = 123;
  public static int styleable01010057Index124 = 124;
  public static int styleable01010057Index125 = 125;
  public static int styleable01010057Index126 = 126;
  /**
   * Single id, 2130968625, which is 0x7f040000 plus 49 (0x31).
   */
  public static int[] styleable7f040031 = {2130968625};
  public static int styleable7f040031Index0;
  /**
   * Four ids, each with an Index field; styleable01010107 below has the same shape with a
   * different set of ids.
   */
  public static int[] styleable01010108 = {16843016, 2130968742, 2130968743, 2130968744};
  public static int styleable01010108Index0;
  public static int styleable01010108Index1 = 1;
  public static int styleable01010108Index2 = 2;
  public static int styleable01010108Index3 = 3;
  public static int[] styleable01010107 = {16843015, 2130968719, 2130968728, 2130968729};
  public static int styleable01010107Index0;
  public static int styleable01010107Index1 = 1;
  public static int styleable01010107Index2 = 2;
  public static int styleable01010107Index3 = 3;
  public static int[] styleable7f04003d = {2130968637, 2130968638, 2130968678, 2130968804, 2130968963, 2130969100, 2130969556,
          2130969700};
  /**
   * Nine ids, each with an Index field; it shares its first id with styleable010100afOf30, hence
   * the Of9 suffix.
   */
  public static int[] styleable010100afOf9 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968947, 2130968952, 2130969346,
          2130969532};
  public static int styleable010100afOf9Index0;
  public static int styleable010100afOf9Index1 = 1;
  public static int styleable010100afOf9Index2 = 2;
  public static int styleable010100afOf9Index3 = 3;
  public static int styleable010100afOf9Index4 = 4;
  public static int styleable010100afOf9Index5 = 5;
  public static int styleable010100afOf9Index6 = 6;
  public static int styleable010100afOf9Index7 = 7;
  public static int styleable010100afOf9Index8 = 8;
  public static int[] styleable010100b3Of4 = {16842931, 16842996, 16842997, 16843137};
  public static int[] styleable010102ac = {16843436, 16843437};
  public static int styleable010102acIndex0;
  public static int styleable010102acIndex1 = 1;
  public static int[] styleable0101000e = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
  public static int styleable0101000eIndex0;
  public static int styleable0101000eIndex1 = 1;
  public static int styleable0101000eIndex2 = 2;
  public static int styleable0101000eIndex3 = 3;
  public static int styleable0101000eIndex4 = 4;
  public static int styleable0101000eIndex5 = 5;
  /**
   * Twenty-three ids with an Index field for every position 0 to 22, the largest array here with
   * full coverage.
   */
  public static int[] styleable01010002 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
          16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968627, 2130968873,
          2130969132, 2130969133, 2130969412, 2130969530, 2130969751};
  public static int styleable01010002Index0;
  public static int styleable01010002Index1 = 1;
  public static int styleable01010002Index2 = 2;
  public static int styleable01010002Index3 = 3;
  public static int styleable01010002Index4 = 4;
  public static int styleable01010002Index5 = 5;
  public static int styleable01010002Index6 = 6;
  public static int styleable01010002Index7 = 7;
  public static int styleable01010002Index8 = 8;
  public static int styleable01010002Index9 = 9;
  public static int styleable01010002Index10 = 10;
  public static int styleable01010002Index11 = 11;
  public static int styleable01010002Index12 = 12;
  public static int styleable01010002Index13 = 13;
  public static int styleable01010002Index14 = 14;
  public static int styleable01010002Index15 = 15;
  public static int styleable01010002Index16 = 16;
  public static int styleable01010002Index17 = 17;
  public static int styleable01010002Index18 = 18;
  public static int styleable01010002Index19 = 19;
  public static int styleable01010002Index20 = 20;
  public static int styleable01010002Index21 = 21;
  public static int styleable01010002Index22 = 22;
  /**
   * Nine ids with fields only for positions 1, 5, 7 and 8; 16842926 at position 0 is also the
   * second id of styleable01010057.
   */
  public static int[] styleable010100ae = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969474,
          2130969589};
  public static int styleable010100aeIndex1 = 1;
  public static int styleable010100aeIndex5 = 5;
  public static int styleable010100aeIndex7 = 7;
  public static int styleable010100aeIndex8 = 8;
  /**
   * Three ids, with fields for positions 0 and 2 only.
   */
  public static int[] styleable01010176 = {16843126, 16843465, 2130969422};
  public static int styleable01010176Index0;
  public static int styleable01010176Index2 = 2;
  public static int[] styleable7f0403e7 = {2130969575};
  public static int[] styleable7f040350 = {2130969424, 2130969431};
  public static int styleable7f040350Index0;
  public static int styleable7f040350Index1 = 1;
  /**
   * Twenty-nine ids with no Index fields, the longest array here without any.
   */
  public static int[] styleable01010034Of29 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968630,
          2130968631, 2130968642, 2130968649, 2130968659, 2130968785, 2130968865, 2130968929, 2130969102, 2130969105,
          2130969113, 2130969134, 2130969193, 2130969479, 2130969480, 2130969501, 2130969502, 2130969503, 2130969594,
          2130969603, 2130969781, 2130969789};
  /**
   * Five ids; the last, 2130969457, also sits at position 22 of styleable7f04004aOf29 and at
   * position 17 of styleable010100afOf30.
   */
  public static int[] styleable010100b2 = {16842930, 16843126, 16843131, 16843362, 2130969457};
  public static int styleable010100b2Index0;
  public static int styleable010100b2Index1 = 1;
  public static int styleable010100b2Index2 = 2;
  public static int styleable010100b2Index3 = 3;
  public static int styleable010100b2Index4 = 4;
  /**
   * Fourteen ids, each position 0 to 13 with an Index field.
   */
  public static int[] styleable01010124 = {16843044, 16843045, 16843074, 2130969537, 2130969564, 2130969607, 2130969608, 2130969612,
          2130969711, 2130969712, 2130969713, 2130969756, 2130969768, 2130969769};
  public static int styleable01010124Index0;
  public static int styleable01010124Index1 = 1;
  public static int styleable01010124Index2 = 2;
  public static int styleable01010124Index3 = 3;
  public static int styleable01010124Index4 = 4;
  public static int styleable01010124Index5 = 5;
  public static int styleable01010124Index6 = 6;
  public static int styleable01010124Index7 = 7;
  public static int styleable01010124Index8 = 8;
  public static int styleable01010124Index9 = 9;
  public static int styleable01010124Index10 = 10;
  public static int styleable01010124Index11 = 11;
  public static int styleable01010124Index12 = 12;
  public static int styleable01010124Index13 = 13;
  /**
   * Sixteen ids with fields for 0 to 3 and 10 to 15; positions 4 to 9 have none.
   */
  public static int[] styleable01010095 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
          16843108, 16843692, 16844165, 2130969083, 2130969093, 2130969648, 2130969697};
  public static int styleable01010095Index0;
  public static int styleable01010095Index1 = 1;
  public static int styleable01010095Index2 = 2;
  public static int styleable01010095Index3 = 3;
  public static int styleable01010095Index10 = 10;
  public static int styleable01010095Index11 = 11;
  public static int styleable01010095Index12 = 12;
  public static int styleable01010095Index13 = 13;
  public static int styleable01010095Index14 = 14;
  public static int styleable01010095Index15 = 15;
  /**
   * Thirty ids, the first shared with styleable010100afOf9; every position except 1 has an Index
   * field.
   */
  public static int[] styleable010100afOf30 = {16842927, 16843072, 2130968720, 2130968793, 2130968794, 2130968874, 2130968875,
          2130968876, 2130968877, 2130968878, 2130968879, 2130969281, 2130969283, 2130969338, 2130969347, 2130969401,
          2130969402, 2130969457, 2130969595, 2130969597, 2130969598, 2130969728, 2130969732, 2130969733, 2130969734,
          2130969735, 2130969736, 2130969737, 2130969739, 2130969740};
  /**
   * Position 1, holding 16843072, is the only one with no Index field in this array.
   */
  public static int styleable010100afOf30Index0;
  public static int styleable010100afOf30Index2 = 2;
  public static int styleable010100afOf30Index3 = 3;
  public static int styleable010100afOf30Index4 = 4;
  public static int styleable010100afOf30Index5 = 5;
  public static int styleable010100afOf30Index6 = 6;
  public static int styleable010100afOf30Index7 = 7;
  public static int styleable010100afOf30Index8 = 8;
  public static int styleable010100afOf30Index9 = 9;
  public static int styleable010100afOf30Index10 = 10;
  public static int styleable010100afOf30Index11 = 11;
  public static int styleable010100afOf30Index12 = 12;
  public static int styleable010100afOf30Index13 = 13;
  public static int styleable010100afOf30Index14 = 14;
  public static int styleable010100afOf30Index15 = 15;
  public static int styleable010100afOf30Index16 = 16;
  public static int styleable010100afOf30Index17 = 17;
  public static int styleable010100afOf30Index18 = 18;
  public static int styleable010100afOf30Index19 = 19;
  public static int styleable010100afOf30Index20 = 20;
  public static int styleable010100afOf30Index21 = 21;
  public static int styleable010100afOf30Index22 = 22;
  public static int styleable010100afOf30Index23 = 23;
  public static int styleable010100afOf30Index24 = 24;
  public static int styleable010100afOf30Index25 = 25;
  public static int styleable010100afOf30Index26 = 26;
  public static int styleable010100afOf30Index27 = 27;
  public static int styleable010100afOf30Index28 = 28;
  public static int styleable010100afOf30Index29 = 29;
  /**
   * Five ids with fields for the first and last only: Index0 reads 16842752 and Index4 reads
   * 2130969699.
   */
  public static int[] styleable01010000 = {16842752, 16842970, 2130969426, 2130969429, 2130969699};
  public static int styleable01010000Index0;
  public static int styleable01010000Index4 = 4;
  /**
   * Three ids; its second, 2130968659, is also in styleable01010034Of29.
   */
  public static int[] styleable010100d4 = {16842964, 2130968659, 2130968660};
  public static int styleable010100d4Index0;
  public static int styleable010100d4Index1 = 1;
  public static int styleable010100d4Index2 = 2;
  /**
   * Three ids, each indexed; the middle one, 16842994, is the first id of styleable010100f2.
   */
  public static int[] styleable010100d0 = {16842960, 16842994, 16842995};
  public static int styleable010100d0Index0;
  public static int styleable010100d0Index1 = 1;
  public static int styleable010100d0Index2 = 2;
}
