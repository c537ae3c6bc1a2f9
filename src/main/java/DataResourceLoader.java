/*
 * Loads binary game tables from classpath resources under /dat/ into static arrays. Each reader
 * opens the resource as a DataInputStream, reads big-endian counts and values, and builds arrays
 * sized from those counts. initTables calls loadAllTables, which fills the e4/e7 tables and then,
 * for each named set, splits readFrameSet's three-slot result into that set's Rects, Frames and
 * Boxes fields. readFrameSet also overwrites the shared cachedByteRows and cachedRowSizes on every
 * call. Read failures are caught inside each reader, so callers get null or partly filled arrays
 * instead of exceptions.
 */
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Holds only static data plus stateless read helpers; none of the static frame fields is set until
 * initTables or loadAllTables runs.
 */
public class DataResourceLoader
  extends JavaTokenKinds
{
	static byte[][] e7Anims = {
	    {9, 9, 0, 0, 1, 1, 0, 0, 1, 1}, {42, 42, 0, 0, 1, 1, 0, 0, 1, 1}, {21, 21, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6}, {25, 21, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6}, {24, 10, 0, 0, 0, 0, 0, 0},
	    {10, 9, 7, 7, 9, 9, 10, 10, 11, 11, 12, 12}, {17, 9, 7, 7, 8, 8}, {27, 9, 7, 7, 8, 8}, {8, 19, 8, 8, 8, 8}, {28, 29, 7, 7, 8, 8},
	    {26, 26, 7, 7, 8, 8}, {29, 21, 7, 7, 8, 8}, {43, 44, 7, 7, 8, 8}, {44, 29, 7, 7, 8, 8}};
	  static byte[][] e4Anims = {
	    {9, 9, 0, 0, 1, 1, 0, 0, 1, 1}, {42, 42, 0, 0, 1, 1, 0, 0, 1, 1}, {21, 21, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6}, {25, 21, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6}, {24, 10, 0, 0, 0, 0, 0, 0},
	    {10, 9, 7, 7, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15}, {17, 9, 7, 7, 8, 8}, {27, 9, 7, 7, 8, 8}, {29, 21, 7, 7, 8, 8}, {8, 19, 8, 8, 8, 8},
	    {28, 29, 7, 7, 8, 8}, {26, 26, 7, 7, 8, 8}, {29, 21, 7, 7, 8, 8}, {43, 44, 7, 7, 8, 8}, {44, 29, 7, 7, 8, 8}};
	  static byte[][] boss1Anims = {
	    {35, 35, 0, 1, 2, 1}, {9, 9, 0, 1, 2, 1}, {42, 42, 0, 1, 2, 1}, {21, 21, 3, 6, 4, 5}, {25, 21, 3, 6, 4, 5, 3, 6, 4, 5, 3, 6, 4, 5}, {24, 10, 0, 0, 0, 0, 0, 0},
	    {10, 9, 2, 7, 8, 9, 10, 13, 11, 12, 14, 8}, {17, 9, 0, 15, 16, 17, 16}, {27, 9, 19, 18, 20, 19, 18, 20, 19, 18, 20, 19, 18, 20, 19, 18, 20, 19, 18, 20}, {8, 19, 15, 21, 22, 23, 24, 25, 26},
	    {29, 21, 26, 27, 28, 6, 0, 1}, {28, 29, 21, 21, 22, 22, 23, 23, 24, 24}, {26, 26, 22, 22, 23, 23, 24, 24}, {43, 44, 21, 21, 22, 22, 23, 23, 24, 24}, {44, 29, 24, 24, 24}};
	  static byte[][] boss2Anims = {
	    {35, 35, 0, 1, 2, 1}, {9, 9, 0, 1, 2, 1}, {42, 42, 0, 1, 2, 1}, {21, 21, 3, 4, 5, 6}, {25, 21, 3, 4, 5, 6, 3, 4, 5, 6, 3, 4, 5, 6}, {24, 10, 0, 0, 0, 0, 0, 0},
	    {10, 9, 1, 7, 8, 11, 10, 9, 7, 8, 11, 12, 12}, {17, 9, 0, 14, 15, 16, 15}, {27, 9, 17, 18, 19, 18, 17, 18, 19, 18, 17, 18, 19, 18, 17, 18, 19, 18}, {8, 19, 14, 20, 21, 22, 23, 24, 25},
	    {29, 21, 25, 26, 27, 6, 0}, {28, 29, 20, 20, 21, 21, 22, 22, 23, 23}, {26, 26, 21, 21, 22, 22, 23, 23}, {43, 44, 20, 20, 21, 21, 22, 22}, {44, 29, 23, 23, 23}};
	  static byte[][] boss3Anims = {
	    {35, 35, 2, 3, 4, 3}, {9, 9, 2, 3, 4, 3}, {42, 42, 2, 3, 4, 3}, {21, 21, 5, 6, 7, 6}, {25, 21, 5, 6, 7, 6, 5, 6, 7, 6, 5, 6, 7, 6}, {24, 10, 2, 2, 2, 2, 2, 2},
	    {10, 9, 3, 8, 9, 14, 15, 10, 11, 10, 12, 10, 13, 16, 17, 18, 14, 16}, {17, 9, 2, 19, 20, 21, 20}, {27, 9, 22, 23, 24, 23, 22, 23, 24, 23, 22, 23, 24, 23, 22, 23, 24, 23, 22, 23, 24, 23}, {8, 19, 21, 25, 26, 28, 0, 27, 0},
	    {29, 21, 0, 1, 2, 3}, {28, 29, 28, 28, 25, 25, 26, 26, 27, 27}, {26, 26, 25, 25, 26, 26, 27, 27}, {43, 44, 28, 28, 25, 25, 26, 26}, {44, 29, 27, 27, 27}};
	  static byte[][] boss4Anims = {
	    {35, 35, 0, 1, 2, 1}, {9, 9, 0, 1, 2, 1}, {42, 42, 0, 1, 2, 1}, {21, 21, 3, 5, 4, 5}, {25, 21, 3, 5, 4, 5, 3, 5, 4, 5, 3, 5, 4, 5}, {24, 10, 0, 0, 0, 0, 0, 0},
	    {10, 9, 6, 7, 8, 9, 10, 11, 12, 14, 15, 16, 17, 18}, {17, 9, 0, 19, 20, 21, 20}, {27, 9, 22, 23, 24, 23, 22, 23, 24, 23, 22, 23, 24, 23, 22, 23, 24, 23}, {8, 19, 19, 25, 26, 27, 28, 29, 30, 31},
	    {29, 21, 31, 32, 33, 34, 0, 0}, {28, 29, 26, 26, 27, 27, 28, 28, 29, 29}, {26, 26, 27, 27, 28, 28, 29, 29}, {43, 44, 26, 26, 27, 27, 28, 28}, {44, 29, 29, 29, 29}};
	  static byte[][] gongshouAnims = {
	    {9, 9, 0, 0, 1, 1, 2, 2, 1, 1}, {42, 42, 0, 0, 1, 1, 2, 2, 1, 1}, {21, 21, 3, 4, 5, 6}, {25, 21, 3, 4, 5, 6, 3, 4, 5, 6, 3, 4, 5, 6}, {24, 10, 0, 0, 0, 0, 0, 0},
	    {10, 9, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12}, {17, 9, 7, 7, 14, 14, 15, 15, 16, 16}, {27, 9, 17, 17, 18, 18, 19, 19, 20, 20, 19, 19, 17, 17, 18, 18, 19, 19, 20, 20, 19, 19, 17, 17, 18, 18, 19, 19, 20, 20, 19, 19}, {8, 19, 15, 15, 21, 21, 22, 22, 23, 23, 24, 24, 25, 25, 26, 26, 27, 27},
	    {29, 9, 26, 26, 27, 27, 28, 28, 29, 29, 6, 6, 0, 0, 1, 1}, {28, 29, 16, 16, 21, 21, 22, 22, 23, 23, 24, 24, 25, 25, 26, 26, 26, 26}, {26, 29, 21, 22, 13, 14, 15, 16, 17, 18}, {43, 44, 16, 16, 21, 21, 22, 22, 23, 23}, {44, 29, 26, 26, 26, 26}};
	  static byte[][] jianglingAnims = {
	    {35, 35, 0, 1, 2, 1}, {9, 9, 0, 1, 2, 1}, {42, 42, 0, 1, 2, 1}, {21, 21, 3, 4, 5, 6}, {25, 21, 3, 4, 5, 6, 3, 4, 5, 6, 3, 4, 5, 6}, {24, 10, 0, 0, 0, 0, 0, 0},
	    {10, 9, 7, 8, 13, 7, 8, 9, 10, 11, 12}, {17, 9, 0, 14, 15, 16}, {27, 9, 17, 18, 19, 20, 17, 18, 19, 20, 17, 18, 19, 20, 17, 18, 19, 20, 17, 18, 19, 20}, {8, 19, 16, 21, 22, 23, 24, 25, 26, 26, 26},
	    {29, 21, 26, 27, 28, 29, 6, 0, 1}, {28, 29, 22, 22, 23, 23, 24, 24}, {43, 44, 22, 22, 23, 23}, {44, 29, 24, 24}};
	  static byte[][] nvcikeAnims = {
	    {35, 35, 0, 1, 0, 2}, {9, 9, 0, 1, 0, 2}, {42, 42, 0, 1, 0, 2}, {21, 21, 3, 4, 5, 6}, {25, 21, 3, 4, 5, 6, 3, 4, 5, 6, 3, 4, 5, 6}, {24, 10, 0, 0, 0, 0, 0, 0},
	    {10, 9, 7, 8, 9, 10, 11, 12, 9, 14, 13, 8, 9, 12, 15}, {17, 9, 0, 1, 19, 20}, {27, 9, 16, 17, 18, 16, 17, 18, 16, 17, 18, 16, 17, 18, 16, 17, 18}, {8, 19, 20, 21, 22, 23, 24, 26, 24, 24, 24},
	    {45, 45, 24, 24, 24}, {29, 21, 24, 25, 27, 1}, {28, 29, 21, 21, 22, 22, 23, 23, 24, 24, 24}, {43, 44, 21, 21, 22, 22, 23, 23}, {44, 29, 24, 24, 24}};
	  static byte[][] shanzeiAnims = {
	    {35, 35, 0, 1, 2, 1}, {9, 9, 0, 1, 2, 1}, {42, 42, 0, 1, 2, 1}, {21, 21, 3, 4, 5, 6}, {25, 21, 3, 4, 5, 6, 3, 4, 5, 6, 3, 4, 5, 6}, {24, 10, 0, 0, 0, 0, 0, 0},
	    {10, 9, 7, 8, 11, 12, 13, 14, 7, 10, 15, 19, 16, 18, 17}, {17, 9, 0, 20, 21, 21}, {27, 9, 23, 24, 25, 24, 23, 24, 25, 24, 23, 24, 25, 24, 23, 24, 25, 24, 23, 24, 25, 24}, {8, 19, 20, 26, 27, 28, 29, 30, 30, 30},
	    {29, 21, 30, 30, 31, 31, 3, 3, 2, 2}, {28, 29, 26, 26, 27, 27, 26, 26, 28, 28, 28}, {26, 26, 14, 23, 16, 17, 18}, {43, 44, 26, 26, 27, 27, 26, 26}, {44, 29, 28, 28, 28, 28}};
	  static byte[][] bubingAnims = {
	    {35, 35, 0, 1, 2, 1}, {9, 9, 0, 1, 2, 1}, {42, 42, 0, 1, 2, 1}, {21, 21, 3, 4, 5, 6}, {25, 21, 3, 4, 5, 6, 3, 4, 5, 6, 3, 4, 5, 6}, {24, 10, 0, 0, 0, 0, 0, 0},
	    {10, 9, 8, 7, 8, 9, 8}, {17, 9, 0, 21, 22, 21, 22}, {27, 9, 10, 11, 10, 12, 11, 10, 12, 10, 11, 10, 12, 11, 10, 12, 10, 11, 10, 12, 11, 10, 12}, {8, 19, 21, 22, 13, 14, 15, 16, 17, 17, 17, 17, 17, 17, 17},
	    {29, 21, 18, 18, 18, 18, 18, 18, 18, 18, 18, 19, 20, 0, 0, 0}, {28, 29, 16, 23, 14, 14, 14, 23, 16, 17, 18}, {26, 26, 14, 23, 16, 17, 18}, {43, 44, 14, 15, 16, 13, 17}, {44, 29, 18, 18, 18}};
	  static byte[][] zhujiaoAnims = {
	    {9, 9, 0, 1, 2, 1}, {21, 31, 7, 8, 11, 9, 12, 8}, {31, 31, 7, 8, 11, 9, 12, 8}, {10, 9, 14, 15, 16, 17, 17, 18, 18, 16, 13, 14, 19, 38, 18, 18, 19, 20, 18, 19}, {18, 9, 51, 52, 54, 51, 52, 54, 51, 52, 54},
	    {8, 19, 55, 61, 61, 61, 61, 62, 62, 63, 65, 65, 66, 66, 66, 66}, {17, 9, 55, 56, 70, 55}, {26, 9, 0, 6, 7, 8, 10, 11, 11, 0, 6, 7, 8, 10, 11, 11}, {12, 9, 29, 30, 29, 30, 38, 21, 22, 23, 24, 25, 26, 28},
	    {13, 9, 31, 32, 33, 34, 35, 36, 37, 42, 43, 45, 46, 44, 45, 47, 48, 49, 50}, {11, 9, 14, 15, 16, 17, 18, 16, 13, 14, 19, 38, 18, 19, 20, 18, 19, 31, 32, 33, 34, 35, 36, 37, 42, 43, 45, 46, 44, 45, 47, 48, 49, 50, 29, 30, 29, 30, 29, 30, 38, 21, 22, 23, 24, 25, 26, 28}, {14, 14, 51, 52, 54}, {15, 15, 51, 52, 54}
	};
	  
	  /**
	   * Slot 0 of readFrameSet's result: four shorts per entry, so a header count of 3 gives 12
	   * shorts.
	   */
	  static short[] zhujiaoRects;
	  /**
	   * Slot 1 of readFrameSet's result: one row per frame, each row four shorts per element, so
	   * an element count of 2 gives an 8-short row.
	   */
	  static short[][] zhujiaoFrames;
	  /**
	   * Slot 2 of readFrameSet's result: eight bytes per frame, with frame i starting at index
	   * i*8.
	   */
	  static byte[] zhujiaoBoxes;

	  static short[] zhujiao2Rects;
	  static short[][] zhujiao2Frames;
	  static byte[] zhujiao2Boxes;

	  static short[] bubingRects;
	  static short[][] bubingFrames;
	  static byte[] bubingBoxes;

	  static short[] eff1Rects;
	  static short[][] eff1Frames;
	  static byte[] eff1Boxes;

	  static short[] eff2Rects;
	  static short[][] eff2Frames;
	  static byte[] eff2Boxes;

	  static short[] boss1Rects;
	  static short[][] boss1Frames;
	  static byte[] boss1Boxes;

	  static short[] boss2Rects;
	  static short[][] boss2Frames;
	  static byte[] boss2Boxes;

	  static short[] boss3Rects;
	  static short[][] boss3Frames;
	  static byte[] boss3Boxes;

	  static short[] boss4Rects;
	  static short[][] boss4Frames;
	  static byte[] boss4Boxes;

	  static short[] jianglingRects;
	  static short[][] jianglingFrames;
	  static byte[] jianglingBoxes;

	  static short[] nvcikeRects;
	  static short[][] nvcikeFrames;
	  static byte[] nvcikeBoxes;
	  static short[] shanzeiRects;
	  static short[][] shanzeiFrames;
	  static byte[] shanzeiBoxes;
	  static short[] gongshouRects;
	  static short[][] gongshouFrames;
	  static byte[] gongshouBoxes;
	  /**
	   * Filled by readByteTable4, so every row is exactly four bytes.
	   */
	  static byte[][] e4cTable;
	  /**
	   * Filled by readShortFrames: one row per frame, each row sized by its own short count.
	   */
	  static short[][] e4fTable;
	  static byte[][] e7cTable;
	  /**
	   * Filled by readScaledByteTable, so each row holds five bytes per counted entry.
	   */
	  static byte[][] e7fTable;

	public void init() {
	}
	/**
	 * Every readFrameSet call replaces cachedByteRows and cachedRowSizes, so once this returns
	 * they hold the trailing section of the last file read, gongshou.dat. These calls pass full
	 * file names because readByteTable4, readScaledByteTable, readShortFrames and readFrameSet do
	 * not append ".dat".
	 */
	static void loadAllTables()
	  {
	// Reused for each set; if a read fails, its three slots stay null and the casts below store
	// null into that set's fields without throwing.
	Object[]result;
	    e7cTable = readByteTable4("e7c.dat");
	    e7fTable = readScaledByteTable("e7f.dat");
	    e4cTable = readByteTable4("e4c.dat");
	    e4fTable = readShortFrames("e4f.dat");
	    result = readFrameSet("zhujiao.dat");
	    zhujiaoRects = (short[])result[0];
	    zhujiaoFrames = (short[][])result[1];
	    zhujiaoBoxes = (byte[])result[2];
	    result = readFrameSet("zhujiao2.dat");
	    zhujiao2Rects = (short[])result[0];
	    zhujiao2Frames = (short[][])result[1];
	    zhujiao2Boxes = (byte[])result[2];
	    result = readFrameSet("bubing.dat");
	    bubingRects = (short[])result[0];
	    bubingFrames = (short[][])result[1];
	    bubingBoxes = (byte[])result[2];
	    result = readFrameSet("eff1.dat");
	    eff1Rects = (short[])result[0];
	    eff1Frames = (short[][])result[1];
	    eff1Boxes = (byte[])result[2];
	    result = readFrameSet("eff2.dat");
	    eff2Rects = (short[])result[0];
	    eff2Frames = (short[][])result[1];
	    eff2Boxes = (byte[])result[2];
	    result = readFrameSet("boss1.dat");
	    boss1Rects = (short[])result[0];
	    boss1Frames = (short[][])result[1];
	    boss1Boxes = (byte[])result[2];
	    result = readFrameSet("boss1.dat");
	    boss1Rects = (short[])result[0];
	    boss1Frames = (short[][])result[1];
	    boss1Boxes = (byte[])result[2];
	    result = readFrameSet("boss2.dat");
	    boss2Rects = (short[])result[0];
	    boss2Frames = (short[][])result[1];
	    boss2Boxes = (byte[])result[2];
	    result = readFrameSet("boss3.dat");
	    boss3Rects = (short[])result[0];
	    boss3Frames = (short[][])result[1];
	    boss3Boxes = (byte[])result[2];
	    result = readFrameSet("boss4.dat");
	    boss4Rects = (short[])result[0];
	    boss4Frames = (short[][])result[1];
	    boss4Boxes = (byte[])result[2];
	    result = readFrameSet("jiangling.dat");
	    jianglingRects = (short[])result[0];
	    jianglingFrames = (short[][])result[1];
	    jianglingBoxes = (byte[])result[2];
	    result = readFrameSet("nvcike.dat");
	    nvcikeRects = (short[])result[0];
	    nvcikeFrames = (short[][])result[1];
	    nvcikeBoxes = (byte[])result[2];
	    result = readFrameSet("shanzei.dat");
	    shanzeiRects = (short[])result[0];
	    shanzeiFrames = (short[][])result[1];
	    shanzeiBoxes = (byte[])result[2];
	    result = readFrameSet("gongshou.dat");
	    gongshouRects = (short[])result[0];
	    gongshouFrames = (short[][])result[1];
	    gongshouBoxes = (byte[])result[2];
	  }

	  /**
	   * Format: one signed byte row count, then for each row a signed short length followed by
	   * that many big-endian shorts. A missing resource or a short file makes a read throw; the
	   * catch logs the path and returns whatever was built, null if the count itself was not read.
	   */
	  public static short[][] readShortFrames(String path)
	  {
	    // String.class is used only to reach getResourceAsStream; the leading slash makes the
	    // lookup start at the classpath root.
	    InputStream in = "".getClass().getResourceAsStream("/dat/" + path);
	    DataInputStream dis = new DataInputStream(in);
	    short[][] result = null;
	    try
	    {
	      // Signed byte, so at most 127 rows; a stored value above 127 reads as negative, the
	      // allocation throws, and null is returned.
	      byte frameCount = dis.readByte();
	      result = new short[frameCount][];
	      for (int i = 0; i < result.length; i++)
	      {
	        short shortCount = dis.readShort();
	        result[i] = new short[shortCount];
	        for (int j = 0; j < result[i].length; j++) {
	          result[i][j] = dis.readShort();
	        }
	      }
	      dis.close();
	    }
	    catch (Exception e)
	    {
	      System.out.println("readFrameData_2:" + path);
	      e.printStackTrace();
	    }
	    return result;
	  }

	  // Also fills cachedByteRows and cachedRowSizes from the trailing section of the file.
	  static Object[] readFrameSet(String path)
	  {
	    Object[] data = new Object[3];

	    int offset = 0;
	    InputStream in = "".getClass().getResourceAsStream("/dat/" + path);
	    DataInputStream dis = new DataInputStream(in);
	    try
	    {
	      // Shift by two gives four shorts per rect, e.g. a header of 5 gives 20 shorts.
	      int rectShorts = dis.readShort() << 2;
	      offset += 2;
	      short[] rects = new short[rectShorts];
	      // Reads through the raw InputStream, so at end of stream each missing byte comes back as
	      // -1, masks to 0xFF, and the short becomes -1 rather than raising.
	      offset += readShortsFromStream(dis, rects, 0, rects.length);

	      byte frameCount = dis.readByte();
	      offset += 2;
	      // Eight bytes per frame, e.g. a frame count of 6 gives 48 bytes.
	      byte[] boxes = new byte[frameCount << 3];
	      short[][] frames = new short[frameCount][];
	      for (int i = 0; i < frameCount; i++)
	      {
	        // readShortArray and readByteArray swallow their own exceptions, so this catch mainly
	        // sees allocation failures such as a negative element count. The loop then moves on,
	        // leaving frames[i] null and reading later frames from wherever the stream now stands.
	        try
	        {
	          byte elementCount = dis.readByte();
	          offset += 2;
	          // An element count of 3 gives a 12-short row.
	          int shortCount = elementCount << 2;
	          int boxOffset = i << 3;

	          frames[i] = new short[shortCount];
	          offset += readShortArray(dis, frames[i], 0, shortCount);
	          offset += readByteArray(dis, boxes, boxOffset, 8);
	        }
	        catch (Exception e)
	        {
	        }
	      }
	      byte byteTableCount = dis.readByte();
	      offset += 2;
	      // Static fields, so each call discards the rows left by the previous set.
	      cachedByteRows = new byte[byteTableCount][];
	      cachedRowSizes = new short[byteTableCount];
	      for (int i = 0; i < byteTableCount; i++)
	      {
	        byte rowSize = dis.readByte();
	        offset += 2;
	        // cachedRowSizes keeps the size as stored, while the row holds twice that many bytes;
	        // a size of 4 gives an 8-byte row.
	        int byteCount = rowSize * 2;
	        offset += 2;
	        cachedRowSizes[i] = (short)rowSize;
	        cachedByteRows[i] = new byte[byteCount];
	        offset += readByteArray(dis, cachedByteRows[i], 0, byteCount);
	      }
	      // Set only after every section has been read, so any exception escaping to the outer
	      // catch leaves all three slots null.
	      data[0] = rects;
	      data[1] = frames;
	      data[2] = boxes;
	      dis.close();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    return data;
	  }
	  /**
	   * Combines two bytes big-endian into 0..65535, e.g. 0x01 then 0x02 gives 258; at end of
	   * stream each read() returns -1, which masks to 0xFF.
	   */
	  public static int readUnsignedShort(InputStream is)
			    throws Exception
			  {
			    return ((is.read() & 0xFF) << 8) + (is.read() & 0xFF);
			  }

	/**
	 * Fills shortData from index offset with big-endian shorts built the same way as
	 * readUnsignedShort. Returns length on success or -1 if an exception such as an out-of-range
	 * index occurs, with shorts written before the failure left in place.
	 */
	public static int readShortsFromStream(InputStream is, short[] shortData, int offset, int length)
	  {
	    try
	    {
	      for (int i = 0; i < length; i++) {
	        shortData[(offset + i)] = (short)(((is.read() & 0xFF) << 8) + (is.read() & 0xFF));
	      }

	      return length;
	    }
	    catch (Exception e) {
	    }
	    return -1;
	  }

	/**
	 * Same contract as readShortsFromStream, but DataInputStream.readShort throws EOFException at
	 * end of stream, so a short file makes this return -1 instead of filling with 0xFF values.
	 */
	public static int readShortArray(DataInputStream dis, short[] bb, int offset, int count)
	  {
	    try
	    {
	      for (int i = 0; i < count; i++) {
	        bb[(offset + i)] = dis.readShort();
	      }

	      return count;
	    }
	    catch (Exception e) {
	    }
	    return -1;
	  }

	/**
	 * Copies count bytes into bb starting at offset; returns count, or -1 when the stream ends
	 * early or the range runs past bb, keeping bytes already copied.
	 */
	public static int readByteArray(DataInputStream dis, byte[] bb, int offset, int count)
	  {
	    try
	    {
	      for (int i = 0; i < count; i++) {
	        bb[(offset + i)] = dis.readByte();
	      }

	      return count;
	    }
	    catch (Exception e) {
	    }
	    return -1;
	  }

	  /**
	   * Public entry point for loading; all work happens in loadAllTables.
	   */
	  public static void initTables()
	  {
	    loadAllTables();
	  }

	  /**
	   * Format: a signed short row count, then four bytes per row, so a count of 3 reads 12 bytes.
	   * On failure it prints the trace and path and returns the partly filled table, or null if
	   * the count was not read.
	   */
	  public static byte[][] readByteTable4(String path)
	  {
	    DataInputStream dis = new DataInputStream(
	      "".getClass().getResourceAsStream("/dat/" + path));
	    byte[][] bb = null;
	    try
	    {
	      short shortCount = dis.readShort();
	      bb = new byte[shortCount][4];
	      for (int i = 0; i < shortCount; i++)
	      {
	        bb[i][0] = dis.readByte();
	        bb[i][1] = dis.readByte();
	        bb[i][2] = dis.readByte();
	        bb[i][3] = dis.readByte();
	      }
	      dis.close();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	      System.out.println("name:" + path);
	    }
	    return bb;
	  }

	  /**
	   * Appends ".dat" to the given name. Format: a byte row count, then each row as a byte length
	   * followed by that many bytes. Lengths are signed, so one above 127 makes the allocation
	   * throw; later rows stay null.
	   */
	  public static byte[][] readNamedByteTable(String path)
	  {
	    DataInputStream dis = new DataInputStream(
	      "".getClass().getResourceAsStream("/dat/" + path + ".dat"));
	    byte[][] bb = null;
	    try
	    {
	      byte rowCount = dis.readByte();
	      bb = new byte[rowCount][];
	      for (int i = 0; i < bb.length; i++)
	      {
	        byte rowLength = dis.readByte();
	        bb[i] = new byte[rowLength];
	        for (int j = 0; j < bb[i].length; j++) {
	          bb[i][j] = dis.readByte();
	        }
	      }
	      dis.close();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    return bb;
	  }

	  /**
	   * Same format as readNamedByteTable, except each row length goes through
	   * SpriteDraw.toUnsigned before allocation; the row count is still read as a signed byte.
	   */
	  public byte[][] loadByteTable(String path)
	  {
	    DataInputStream dis = new DataInputStream(
	      "".getClass().getResourceAsStream("/dat/" + path + ".dat"));
	    byte[][] bb = null;
	    try
	    {
	      byte rowCount = dis.readByte();
	      bb = new byte[rowCount][];
	      for (int i = 0; i < bb.length; i++)
	      {
	        byte rowLength = dis.readByte();
	        bb[i] = new byte[SpriteDraw.toUnsigned(rowLength)];
	        for (int j = 0; j < bb[i].length; j++) {
	          bb[i][j] = dis.readByte();
	        }
	      }
	      dis.close();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    return bb;
	  }

	  /**
	   * Each stored row length is multiplied by five, so a length of 4 reads 20 bytes. Unlike the
	   * other readers, its catch prints nothing, so a failed load shows up only as a null or
	   * partly filled result.
	   */
	  public static byte[][] readScaledByteTable(String path)
	  {
	    DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/dat/" + path));
	    byte[][] bb = null;
	    try
	    {
	      byte rowCount = dis.readByte();
	      bb = new byte[rowCount][];
	      for (int i = 0; i < bb.length; i++)
	      {
	        byte rowLength = dis.readByte();
	        bb[i] = new byte[rowLength * 5];
	        for (int j = 0; j < bb[i].length; j++) {
	          bb[i][j] = dis.readByte();
	        }
	      }
	      dis.close();
	    }
	    catch (Exception e)
	    {
	    }
	    return bb;
	  }
	  /**
	   * Appends ".dat"; counts and values are shorts, and each row holds five shorts per counted
	   * entry, so a length of 3 reads 15 shorts.
	   */
	  public static short[][] readScaledShortTable(String path)
	  {
	    DataInputStream dis = new DataInputStream(
	      "".getClass().getResourceAsStream("/dat/" + path + ".dat"));
	    short[][] bb = null;
	    try
	    {
	      short rowCount = dis.readShort();
	      bb = new short[rowCount][];
	      for (int i = 0; i < bb.length; i++)
	      {
	        short rowLength = dis.readShort();
	        bb[i] = new short[rowLength * 5];
	        for (int j = 0; j < bb[i].length; j++) {
	          bb[i][j] = dis.readShort();
	        }
	      }
	      dis.close();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    return bb;
	  }

    /**
     * Written only by readFrameSet and replaced on each call, so it describes whichever frame set
     * was read most recently.
     */
    static byte[][] cachedByteRows;
/**
 * Parallel to cachedByteRows: entry i is the stored size of row i, half that row's byte length.
 */
static short[] cachedRowSizes;
}
