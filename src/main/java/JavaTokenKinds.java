/**
 * Holds a set of byte kind constants plus a block of public instance fields that subclasses
 * inherit. The class is abstract, so only a concrete subclass can be created, and each such object
 * carries its own copy of every instance field. No methods are declared, so every read and write
 * goes straight to the public fields.
 */
public abstract class JavaTokenKinds {

    /**
     * Every KIND value lies between 1 and 46. That is inside the byte range of -128 to 127, so
     * each can be assigned to kindTag or another byte field without a cast.
     */
    public static final byte KIND_1 = (byte)1;

    public static final byte KIND_45 = (byte)45;

    public static final byte KIND_46 = (byte)46;

    public static final byte KIND_4 = (byte)4;

    public static final byte KIND_5 = (byte)5;

    public static final byte KIND_6 = (byte)6;

    public static final byte KIND_7 = (byte)7;

    public static final byte KIND_8 = (byte)8;

    public static final byte KIND_9 = (byte)9;

    public static final byte KIND_10 = (byte)10;

    public static final byte KIND_11 = (byte)11;

    public static final byte KIND_12 = (byte)12;

    public static final byte KIND_13 = (byte)13;

    public static final byte KIND_14 = (byte)14;

    public static final byte KIND_15 = (byte)15;

    public static final byte KIND_16 = (byte)16;

    public static final byte KIND_17 = (byte)17;

    public static final byte KIND_18 = (byte)18;

    public static final byte KIND_19 = (byte)19;

    public static final byte KIND_20 = (byte)20;

    public static final byte KIND_21 = (byte)21;

    public static final byte KIND_22 = (byte)22;

    public static final byte KIND_23 = (byte)23;

    public static final byte KIND_24 = (byte)24;

    public static final byte KIND_25 = (byte)25;

    public static final byte KIND_35 = (byte)35;

    public static final byte KIND_26 = (byte)26;

    public static final byte KIND_27 = (byte)27;

    public static final byte KIND_28 = (byte)28;

    public static final byte KIND_29 = (byte)29;

    public static final byte KIND_30 = (byte)30;

    public static final byte KIND_31 = (byte)31;

    public static final byte KIND_32 = (byte)32;

    public static final byte KIND_37 = (byte)37;

    public static final byte KIND_38 = (byte)38;

    public static final byte KIND_39 = (byte)39;

    public static final byte KIND_42 = (byte)42;

    public static final byte KIND_43 = (byte)43;

    public static final byte KIND_44 = (byte)44;

    /**
     * Shares the value 45 with KIND_45. A tag compared against either constant gives the same
     * answer, and the two cannot both appear as case labels in one switch, because that would be a
     * duplicate label.
     */
    public static final byte KIND_45_ALT = (byte)45;

    public byte kindTag;

    public int startPos;

    public int endPos;

    public int lineNumber;

    public int columnNumber;

    public int flagsValue;

    public int depth;

    public byte category;

    public int priority;

    public int offset;

    public int length;

    public int index;

    public int count;

    public int width;

    public int height;

    /**
     * scale is the only field with an initializer. A new object therefore starts with scale at 1,
     * every other numeric field at 0, and hasValue false.
     */
    public int scale = 1;

    public int size;

    public int base;

    public int extent;

    public int ratio;

    public int holdCount;

    public int limit;

    public int nextIndex;

    public int flags;

    public int charCode;

    public int byteValue;

    public int newValue;

    public int unit;

    public int yOffset;

    public boolean hasValue;

    public byte longKind;

    public int aggregate;

    public short shortValue;

    public int forValue;

    public short shortA;

    public byte nullKind;

    public int extraE;

    public int extraD;

    public int posX, posY, spriteWidth, spriteHeight;

    public byte curAnim;

}
