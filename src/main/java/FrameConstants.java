/**
 * Holds a flat table of int constants and two small integer helpers, with no state and no call
 * order. Each constant is static final with a literal value, so javac copies the value into every
 * class that reads it, and changing one needs those classes rebuilt too. Many names share a value,
 * for example 100 is held by four of them, so code comparing against two such names cannot tell
 * them apart, and two of them cannot both label cases in one switch.
 */
public class FrameConstants {
    /**
     * Only FRAME_CONST_1 and FRAME_CONST_4 are 1 here; the other five are 0.
     */
    static final int FRAME_CONST_1 = 1;
    static final int FRAME_CONST_2 = 0;
    static final int FRAME_CONST_3 = 0;
    static final int FRAME_CONST_4 = 1;
    static final int FRAME_CONST_5 = 0;
    static final int FRAME_CONST_6 = 0;
    static final int FRAME_CONST_7 = 0;

    /**
     * FRAME_CONST_8 to FRAME_CONST_35, across this and the next three groups, step by 2 from 0 to
     * 54, so FRAME_CONST_n is 2 * (n - 8); FRAME_CONST_20 is 2 * 12 = 24.
     */
    static final int FRAME_CONST_8 = 0;
    static final int FRAME_CONST_9 = 2;
    static final int FRAME_CONST_10 = 4;
    static final int FRAME_CONST_11 = 6;
    static final int FRAME_CONST_12 = 8;
    static final int FRAME_CONST_13 = 10;
    static final int FRAME_CONST_14 = 12;
    static final int FRAME_CONST_15 = 14;
    static final int FRAME_CONST_16 = 16;
    static final int FRAME_CONST_17 = 18;
    static final int FRAME_CONST_18 = 20;
    static final int FRAME_CONST_19 = 22;

    static final int FRAME_CONST_20 = 24;
    static final int FRAME_CONST_21 = 26;
    static final int FRAME_CONST_22 = 28;
    static final int FRAME_CONST_23 = 30;
    static final int FRAME_CONST_24 = 32;

    static final int FRAME_CONST_25 = 34;
    static final int FRAME_CONST_26 = 36;
    static final int FRAME_CONST_27 = 38;
    static final int FRAME_CONST_28 = 40;
    static final int FRAME_CONST_29 = 42;
    static final int FRAME_CONST_30 = 44;
    static final int FRAME_CONST_31 = 46;
    static final int FRAME_CONST_32 = 48;

    static final int FRAME_CONST_33 = 50;
    static final int FRAME_CONST_34 = 52;
    static final int FRAME_CONST_35 = 54;

    /**
     * FRAME_CONST_36 holds the same 100 as FRAME_CONST_50, FRAME_CONST_151 and FRAME_CONST_171.
     */
    static final int FRAME_CONST_36 = 100;
    static final int FRAME_CONST_37 = 31;
    static final int FRAME_CONST_38 = 300;

    /**
     * FRAME_CONST_40 to FRAME_CONST_43 count 27 to 30, the same values as FRAME_CONST_97 to
     * FRAME_CONST_100.
     */
    static final int FRAME_CONST_39 = 60;
    static final int FRAME_CONST_40 = 27;
    static final int FRAME_CONST_41 = 28;
    static final int FRAME_CONST_42 = 29;
    static final int FRAME_CONST_43 = 30;

    static final int FRAME_CONST_44 = 87;

    static final int FRAME_CONST_45 = 5;

    static final int FRAME_CONST_46 = 70;
    static final int FRAME_CONST_47 = 15;

    static final int FRAME_CONST_48 = 4;

    static final int FRAME_CONST_49 = 0;
    static final int FRAME_CONST_50 = 100;

    /**
     * FRAME_CONST_51 to FRAME_CONST_55 count 0 to 4, and the next group restarts at 0, so
     * FRAME_CONST_56 to FRAME_CONST_69 equal n - 56, ending at 13.
     */
    static final int FRAME_CONST_51 = 0;
    static final int FRAME_CONST_52 = 1;
    static final int FRAME_CONST_53 = 2;
    static final int FRAME_CONST_54 = 3;
    static final int FRAME_CONST_55 = 4;

    static final int FRAME_CONST_56 = 0;
    static final int FRAME_CONST_57 = 1;
    static final int FRAME_CONST_58 = 2;
    static final int FRAME_CONST_59 = 3;
    static final int FRAME_CONST_60 = 4;
    static final int FRAME_CONST_61 = 5;
    static final int FRAME_CONST_62 = 6;
    static final int FRAME_CONST_63 = 7;
    static final int FRAME_CONST_64 = 8;
    static final int FRAME_CONST_65 = 9;
    static final int FRAME_CONST_66 = 10;
    static final int FRAME_CONST_67 = 11;
    static final int FRAME_CONST_68 = 12;
    static final int FRAME_CONST_69 = 13;

    /**
     * FRAME_CONST_70 to FRAME_CONST_148 count up by 1 with no gap across the blank line below, so
     * FRAME_CONST_n is n - 70; FRAME_CONST_100 is 30 and FRAME_CONST_148 is 78.
     */
    static final int FRAME_CONST_70 = 0;
    static final int FRAME_CONST_71 = 1;
    static final int FRAME_CONST_72 = 2;
    static final int FRAME_CONST_73 = 3;
    static final int FRAME_CONST_74 = 4;
    static final int FRAME_CONST_75 = 5;
    static final int FRAME_CONST_76 = 6;
    static final int FRAME_CONST_77 = 7;
    static final int FRAME_CONST_78 = 8;
    static final int FRAME_CONST_79 = 9;
    static final int FRAME_CONST_80 = 10;
    static final int FRAME_CONST_81 = 11;
    static final int FRAME_CONST_82 = 12;
    static final int FRAME_CONST_83 = 13;
    static final int FRAME_CONST_84 = 14;
    static final int FRAME_CONST_85 = 15;
    static final int FRAME_CONST_86 = 16;
    static final int FRAME_CONST_87 = 17;
    static final int FRAME_CONST_88 = 18;
    static final int FRAME_CONST_89 = 19;
    static final int FRAME_CONST_90 = 20;
    static final int FRAME_CONST_91 = 21;
    static final int FRAME_CONST_92 = 22;
    static final int FRAME_CONST_93 = 23;

    static final int FRAME_CONST_94 = 24;
    static final int FRAME_CONST_95 = 25;
    static final int FRAME_CONST_96 = 26;
    static final int FRAME_CONST_97 = 27;
    static final int FRAME_CONST_98 = 28;
    static final int FRAME_CONST_99 = 29;
    static final int FRAME_CONST_100 = 30;
    static final int FRAME_CONST_101 = 31;
    static final int FRAME_CONST_102 = 32;
    static final int FRAME_CONST_103 = 33;
    static final int FRAME_CONST_104 = 34;
    static final int FRAME_CONST_105 = 35;
    static final int FRAME_CONST_106 = 36;
    static final int FRAME_CONST_107 = 37;
    static final int FRAME_CONST_108 = 38;
    static final int FRAME_CONST_109 = 39;
    static final int FRAME_CONST_110 = 40;
    static final int FRAME_CONST_111 = 41;
    static final int FRAME_CONST_112 = 42;
    static final int FRAME_CONST_113 = 43;
    static final int FRAME_CONST_114 = 44;
    static final int FRAME_CONST_115 = 45;
    static final int FRAME_CONST_116 = 46;
    static final int FRAME_CONST_117 = 47;
    static final int FRAME_CONST_118 = 48;
    static final int FRAME_CONST_119 = 49;
    static final int FRAME_CONST_120 = 50;
    static final int FRAME_CONST_121 = 51;
    static final int FRAME_CONST_122 = 52;
    static final int FRAME_CONST_123 = 53;
    static final int FRAME_CONST_124 = 54;
    static final int FRAME_CONST_125 = 55;
    static final int FRAME_CONST_126 = 56;
    static final int FRAME_CONST_127 = 57;
    static final int FRAME_CONST_128 = 58;
    static final int FRAME_CONST_129 = 59;
    static final int FRAME_CONST_130 = 60;
    static final int FRAME_CONST_131 = 61;
    static final int FRAME_CONST_132 = 62;
    static final int FRAME_CONST_133 = 63;
    static final int FRAME_CONST_134 = 64;
    static final int FRAME_CONST_135 = 65;
    static final int FRAME_CONST_136 = 66;
    static final int FRAME_CONST_137 = 67;
    static final int FRAME_CONST_138 = 68;
    static final int FRAME_CONST_139 = 69;
    static final int FRAME_CONST_140 = 70;
    static final int FRAME_CONST_141 = 71;
    static final int FRAME_CONST_142 = 72;
    static final int FRAME_CONST_143 = 73;
    static final int FRAME_CONST_144 = 74;
    static final int FRAME_CONST_145 = 75;
    static final int FRAME_CONST_146 = 76;
    static final int FRAME_CONST_147 = 77;
    static final int FRAME_CONST_148 = 78;
    /**
     * FRAME_CONST_149 is not part of that run; it holds 19, the same as FRAME_CONST_89.
     */
    static final int FRAME_CONST_149 = 19;

    /**
     * FRAME_CONST_150 equals FRAME_CONST_47 and FRAME_CONST_85, all 15.
     */
    static final int FRAME_CONST_150 = 15;
    static final int FRAME_CONST_151 = 100;

    /**
     * Ten consecutive values from 48 to 57, so FRAME_CONST_n is n - 104.
     */
    static final int FRAME_CONST_152 = 48;
    static final int FRAME_CONST_153 = 49;
    static final int FRAME_CONST_154 = 50;
    static final int FRAME_CONST_155 = 51;
    static final int FRAME_CONST_156 = 52;
    static final int FRAME_CONST_157 = 53;
    static final int FRAME_CONST_158 = 54;
    static final int FRAME_CONST_159 = 55;
    static final int FRAME_CONST_160 = 56;
    static final int FRAME_CONST_161 = 57;

    /**
     * FRAME_CONST_162 and FRAME_CONST_169 hold -6, the value the run below skips as it goes -1 to
     * -5 and then -7; FRAME_CONST_168 and FRAME_CONST_170 share -7.
     */
    static final int FRAME_CONST_162 = -6;

    static final int FRAME_CONST_163 = -1;
    static final int FRAME_CONST_164 = -2;
    static final int FRAME_CONST_165 = -3;
    static final int FRAME_CONST_166 = -4;
    static final int FRAME_CONST_167 = -5;
    static final int FRAME_CONST_168 = -7;

    static final int FRAME_CONST_169 = -6;
    static final int FRAME_CONST_170 = -7;
    static final int FRAME_CONST_171 = 100;

    /**
     * 35 is also held by FRAME_CONST_105.
     */
    static final int FRAME_CONST_172 = 35;

    /**
     * 42 is also held by FRAME_CONST_29 and FRAME_CONST_112.
     */
    static final int FRAME_CONST_173 = 42;

    /**
     * Four values from 30022 to 30026 with 30024 left out; FRAME_CONST_178 goes back to 24, shared
     * with FRAME_CONST_20 and FRAME_CONST_94.
     */
    static final int FRAME_CONST_174 = 30022;
    static final int FRAME_CONST_175 = 30023;
    static final int FRAME_CONST_176 = 30025;
    static final int FRAME_CONST_177 = 30026;
    static final int FRAME_CONST_178 = 24;

    // Rounds up to the next multiple of 4
    static int align4(int value) {
        // Adding 3 and then clearing the two low bits with the mask -4 rounds toward positive
        // infinity: 5 gives 8 & -4 = 8, 8 gives 11 & -4 = 8, and -5 gives -2 & -4 = -4; a value
        // above Integer.MAX_VALUE - 3 overflows to a negative result.
        return (value + 3) & -4;
    }

    /**
     * Negates by two's complement, ~value + 1, which equals -value: for -7, ~(-7) is 6 and adding
     * 1 gives 7. Integer.MIN_VALUE has no positive counterpart, so it comes back unchanged and
     * negative.
     */
    static int abs(int value) {
        return value < 0 ? ~value + 1 : value;
    }
}
