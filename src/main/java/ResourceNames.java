/**
 * Gives each resource a small integer id and a lowercase name string, where every RES constant's
 * value is the index of its name in resourceNames. For example, resourceNames[RES_BG] is
 * resourceNames[7], which is "bg". All members are static, so code reads the ids and names without
 * needing an instance. Ids run without gaps from 0 to 202, matching the 203 entries of the array.
 * Looking a name up is plain array indexing, so an id outside 0..202 throws
 * ArrayIndexOutOfBoundsException.
 */
public final class ResourceNames {

    /**
     * Ids start at 0 because each one equals an array index, so resourceNames[RES_ATTACK] gives
     * "attack".
     */
    public static final byte RES_ATTACK = (byte)0;

    public static final byte RES_ATTACKNITU = (byte)1;

    public static final byte RES_BEI1 = (byte)2;

    public static final byte RES_BEI2 = (byte)3;

    public static final byte RES_BEI3 = (byte)4;

    public static final byte RES_BEI4 = (byte)5;

    public static final byte RES_BEIJING1 = (byte)6;

    public static final byte RES_BG = (byte)7;

    public static final byte RES_BINGQI = (byte)8;

    public static final byte RES_BINGQI1 = (byte)9;

    public static final byte RES_BINGQI2 = (byte)10;

    public static final byte RES_BOSS01 = (byte)11;

    public static final byte RES_BOSS02 = (byte)12;

    public static final byte RES_BOSS03 = (byte)13;

    public static final byte RES_BOSS04 = (byte)14;

    public static final byte RES_BOX = (byte)15;

    public static final byte RES_BUBING = (byte)16;

    public static final byte RES_CAO1 = (byte)17;

    public static final byte RES_CAO2 = (byte)18;

    public static final byte RES_CAO3 = (byte)19;

    public static final byte RES_CAO4 = (byte)20;

    public static final byte RES_CAOWU = (byte)21;

    public static final byte RES_CAOZHUANG = (byte)22;

    public static final byte RES_CHENGQIANG1 = (byte)23;

    /**
     * Numbered variants take the slots right after their base entry. chengqiang1 is 23, and the
     * suffixes _2 to _6 take 24 to 28, matching "chengqiang1_2" through "chengqiang1_6" at those
     * indexes.
     */
    public static final byte RES_CHENGQIANG1_2 = (byte)24;

    public static final byte RES_CHENGQIANG1_3 = (byte)25;

    public static final byte RES_CHENGQIANG1_4 = (byte)26;

    public static final byte RES_CHENGQIANG1_5 = (byte)27;

    public static final byte RES_CHENGQIANG1_6 = (byte)28;

    public static final byte RES_CHUANSONG = (byte)29;

    public static final byte RES_CHUIBING = (byte)30;

    public static final byte RES_CP = (byte)31;

    public static final byte RES_DAO = (byte)32;

    public static final byte RES_DAOBING = (byte)33;

    public static final byte RES_DAOCHE = (byte)34;

    public static final byte RES_DEADEFF = (byte)35;

    /**
     * ditu1 to ditu5 take 36 to 40. A loop from RES_DITU1 to RES_DITU5 inclusive therefore visits
     * five consecutive array names in suffix order.
     */
    public static final byte RES_DITU1 = (byte)36;

    public static final byte RES_DITU2 = (byte)37;

    public static final byte RES_DITU3 = (byte)38;

    public static final byte RES_DITU4 = (byte)39;

    public static final byte RES_DITU5 = (byte)40;

    public static final byte RES_DUANZHI = (byte)41;

    public static final byte RES_EFF1 = (byte)42;

    public static final byte RES_EFF2 = (byte)43;

    public static final byte RES_ENTERWORD = (byte)44;

    public static final byte RES_EQUIPWORD = (byte)45;

    public static final byte RES_EREN = (byte)46;

    public static final byte RES_GOLD = (byte)47;

    public static final byte RES_GONGSHOU = (byte)48;

    public static final byte RES_GONGSUNZAN = (byte)49;

    public static final byte RES_GU = (byte)50;

    public static final byte RES_GUANZI = (byte)51;

    public static final byte RES_HANDE = (byte)52;

    public static final byte RES_HEAD = (byte)53;

    public static final byte RES_HIT = (byte)54;

    public static final byte RES_HIT1 = (byte)55;

    public static final byte RES_HITNUMBER = (byte)56;

    public static final byte RES_HITNUMBER1 = (byte)57;

    public static final byte RES_HUN = (byte)58;

    public static final byte RES_HUOTAI = (byte)59;

    public static final byte RES_HUOTAI1 = (byte)60;

    public static final byte RES_HUOTAI2 = (byte)61;

    public static final byte RES_HUOYAN = (byte)62;

    public static final byte RES_HUOYAN1 = (byte)63;

    public static final byte RES_HUOZHU = (byte)64;

    public static final byte RES_INTERFACE = (byte)65;

    public static final byte RES_ITEM = (byte)66;

    public static final byte RES_JIAN = (byte)67;

    public static final byte RES_JIANGLING = (byte)68;

    public static final byte RES_JUFUBING = (byte)69;

    public static final byte RES_JUFUDIREN = (byte)70;

    public static final byte RES_KEY = (byte)71;

    public static final byte RES_KEZHAN = (byte)72;

    public static final byte RES_KONG = (byte)73;

    public static final byte RES_KONGMING = (byte)74;

    public static final byte RES_KULOU = (byte)75;

    public static final byte RES_KUSHU = (byte)76;

    public static final byte RES_KUSHU1 = (byte)77;

    public static final byte RES_KUSHU2 = (byte)78;

    public static final byte RES_LIANGCANG1 = (byte)79;

    public static final byte RES_LIANGCANG2 = (byte)80;

    public static final byte RES_LIANGCANG3 = (byte)81;

    public static final byte RES_LIEHENG1 = (byte)82;

    public static final byte RES_LIEHENG2 = (byte)83;

    public static final byte RES_LIEHENG3 = (byte)84;

    public static final byte RES_LIEHENG4 = (byte)85;

    public static final byte RES_LOAD1 = (byte)86;

    public static final byte RES_LOAD2 = (byte)87;

    public static final byte RES_LOAD3 = (byte)88;

    public static final byte RES_MACHE = (byte)89;

    public static final byte RES_MAPCHOOSE = (byte)90;

    public static final byte RES_MAPCHOOSE1 = (byte)91;

    public static final byte RES_MAPCHOOSE2 = (byte)92;

    public static final byte RES_MAPCHOOSE3 = (byte)93;

    /**
     * mapchoose3_1 (94) comes right after mapchoose3 (93) because a name sorts after any name it
     * begins with. The same rule puts smallmap1_1 at 157, right after smallmap1 at 156.
     */
    public static final byte RES_MAPCHOOSE3_1 = (byte)94;

    public static final byte RES_MAPICON = (byte)95;

    public static final byte RES_MAPWORD = (byte)96;

    public static final byte RES_MEN = (byte)97;

    public static final byte RES_MENU2 = (byte)98;

    public static final byte RES_MENU3 = (byte)99;

    public static final byte RES_MENUBG = (byte)100;

    public static final byte RES_MENUBG1 = (byte)101;

    public static final byte RES_MENUWORD = (byte)102;

    public static final byte RES_MONTERNET = (byte)103;

    public static final byte RES_MUTONG = (byte)104;

    public static final byte RES_MUTONG1 = (byte)105;

    public static final byte RES_NUMBER2 = (byte)106;

    public static final byte RES_NUMBER6 = (byte)107;

    public static final byte RES_NVCIKE = (byte)108;

    public static final byte RES_OPEN1 = (byte)109;

    /**
     * Ids follow the string order of the names, not their numeric suffix, so open10 (110) sits
     * between open1 (109) and open2 (111). Adding 9 to RES_OPEN1 gives 118, "open9", not "open10".
     */
    public static final byte RES_OPEN10 = (byte)110;

    public static final byte RES_OPEN2 = (byte)111;

    public static final byte RES_OPEN3 = (byte)112;

    public static final byte RES_OPEN4 = (byte)113;

    public static final byte RES_OPEN5 = (byte)114;

    public static final byte RES_OPEN6 = (byte)115;

    public static final byte RES_OPEN7 = (byte)116;

    public static final byte RES_OPEN8 = (byte)117;

    public static final byte RES_OPEN9 = (byte)118;

    public static final byte RES_POQIANG = (byte)119;

    public static final byte RES_POQIANG1 = (byte)120;

    public static final byte RES_POQIANG2 = (byte)121;

    public static final byte RES_POQIANG3 = (byte)122;

    public static final byte RES_PROPBOX1 = (byte)123;

    public static final byte RES_PROPBOX2 = (byte)124;

    public static final byte RES_PROPCHAR = (byte)125;

    /**
     * The last id declared as a byte is 126, one below the byte maximum of 127.
     */
    public static final byte RES_PROPICON = (byte)126;

    /**
     * From here the constants are short. 127 still fits in a byte, but 128 would not: (byte)128
     * wraps to -128, which is not a valid array index. Every id from 128 to 202 therefore needs
     * the wider type. Byte and short both widen to int when used as an index, so lookups behave
     * the same for either.
     */
    public static final short RES_PROPNUMBER = (short)127;

    public static final short RES_QIANG1 = (short)128;

    public static final short RES_QIANG2 = (short)129;

    public static final short RES_QIANGTOU = (short)130;

    public static final short RES_QIANGTOU1 = (short)131;

    public static final short RES_QIANGTOU2 = (short)132;

    public static final short RES_QIANGTOU3 = (short)133;

    public static final short RES_QIANGTOU4 = (short)134;

    public static final short RES_QIZHI = (short)135;

    public static final short RES_QIZI = (short)136;

    public static final short RES_ROLE = (short)137;

    public static final short RES_ROLE2 = (short)138;

    public static final short RES_SHANG = (short)139;

    public static final short RES_SHANZE = (short)140;

    public static final short RES_SHIDENG = (short)141;

    public static final short RES_SHIJIE = (short)142;

    public static final short RES_SHITOU1 = (short)143;

    public static final short RES_SHITOU2 = (short)144;

    public static final short RES_SHITOU3 = (short)145;

    public static final short RES_SHITOU4 = (short)146;

    public static final short RES_SHITOU5 = (short)147;

    public static final short RES_SHIZI = (short)148;

    public static final short RES_SHU = (short)149;

    public static final short RES_SHU1 = (short)150;

    public static final short RES_SHUQI = (short)151;

    public static final short RES_SHUZHUANG = (short)152;

    public static final short RES_SHUZHUANG1 = (short)153;

    public static final short RES_SMALLICON = (short)154;

    public static final short RES_SMALLMAP = (short)155;

    public static final short RES_SMALLMAP1 = (short)156;

    public static final short RES_SMALLMAP1_1 = (short)157;

    public static final short RES_SP = (short)158;

    public static final short RES_STARTMENUBG1 = (short)159;

    public static final short RES_STARTMENUBG2 = (short)160;

    public static final short RES_STARTMENUBG3 = (short)161;

    public static final short RES_STARTMENUBG4 = (short)162;

    public static final short RES_STARTMENUBG5 = (short)163;

    public static final short RES_STARTMENUBG6 = (short)164;

    public static final short RES_STARTMENUBG7 = (short)165;

    public static final short RES_STARTMENUBG8 = (short)166;

    /**
     * startmenubg1 through startmenubg9 occupy 159 to 167 with no two-digit suffix.
     * RES_STARTMENUBG1 + n - 1 therefore gives startmenubgN for n from 1 to 9; for example, n = 4
     * gives 162, "startmenubg4".
     */
    public static final short RES_STARTMENUBG9 = (short)167;

    public static final short RES_STARTMENUNUMBER = (short)168;

    public static final short RES_STARTMENUWORD = (short)169;

    public static final short RES_STARTMENUWORD1 = (short)170;

    public static final short RES_STONE = (short)171;

    public static final short RES_TANCHE = (short)172;

    public static final short RES_TENGMAN = (short)173;

    public static final short RES_TIANSHI = (short)174;

    public static final short RES_TOUSHICHE = (short)175;

    public static final short RES_WEILAI3 = (short)176;

    public static final short RES_WEILAN1 = (short)177;

    public static final short RES_WEILAN2 = (short)178;

    public static final short RES_WENCHOU = (short)179;

    public static final short RES_XIALUOJUSHI = (short)180;

    public static final short RES_XIAOBING = (short)181;

    public static final short RES_YAOPU = (short)182;

    public static final short RES_YIFU = (short)183;

    public static final short RES_YIFU1 = (short)184;

    public static final short RES_YIFU2 = (short)185;

    public static final short RES_YIFU3 = (short)186;

    public static final short RES_YIFU4 = (short)187;

    public static final short RES_YUANSHAO = (short)188;

    public static final short RES_ZHALAN1 = (short)189;

    public static final short RES_ZHALAN2 = (short)190;

    public static final short RES_ZHALAN3 = (short)191;

    public static final short RES_ZHANGHE = (short)192;

    public static final short RES_ZHANGPENG = (short)193;

    public static final short RES_ZHANQI = (short)194;

    public static final short RES_ZHANQI1 = (short)195;

    /**
     * Up to this entry, ids follow the alphabetical order of the names. The five entries after it
     * break that order, so a binary search over resourceNames would not reliably find them, and
     * ids must come from the constants.
     */
    public static final short RES_ZHAOYUN = (short)196;

    /**
     * jinbi1 through menubg2 were placed at the end of both the constants and the array, each with
     * the next free number. Inserting a name earlier in the array would shift every later index by
     * one and leave each later constant pointing at the wrong string.
     */
    public static final short RES_JINBI1 = (short)197;

    public static final short RES_JINBI2 = (short)198;

    public static final short RES_JINBINUM = (short)199;

    public static final short RES_BAOJI = (short)200;

    public static final short RES_XUETIAO = (short)201;

    /**
     * The highest id, 202, equals resourceNames.length - 1 because the array has 203 entries. A
     * new resource would take 203, and its name would have to be appended as the 204th element.
     */
    public static final short RES_MENUBG2 = (short)202;

    /**
     * Position i holds the name for the RES constant whose value is i, so the order of this array
     * and the constant values must change together. final fixes the array reference but not its
     * elements: any code can assign resourceNames[k], and every later lookup of id k then sees the
     * new string.
     */
    public static final String[] resourceNames = new String[] {"attack","attacknitu","bei1","bei2","bei3","bei4","beijing1","bg","bingqi","bingqi1","bingqi2","boss01","boss02","boss03","boss04","box","bubing","cao1","cao2","cao3","cao4","caowu","caozhuang","chengqiang1","chengqiang1_2","chengqiang1_3","chengqiang1_4","chengqiang1_5","chengqiang1_6","chuansong","chuibing","cp","dao","daobing","daoche","deadeff","ditu1","ditu2","ditu3","ditu4","ditu5","duanzhi","eff1","eff2","enterword","equipword","eren","gold","gongshou","gongsunzan","gu","guanzi","hande","head","hit","hit1","hitnumber","hitnumber1","hun","huotai","huotai1","huotai2","huoyan","huoyan1","huozhu","interface","item","jian","jiangling","jufubing","jufudiren","key","kezhan","kong","kongming","kulou","kushu","kushu1","kushu2","liangcang1","liangcang2","liangcang3","lieheng1","lieheng2","lieheng3","lieheng4","load1","load2","load3","mache","mapchoose","mapchoose1","mapchoose2","mapchoose3","mapchoose3_1","mapicon","mapword","men","menu2","menu3","menubg","menubg1","menuword","monternet","mutong","mutong1","number2","number6","nvcike","open1","open10","open2","open3","open4","open5","open6","open7","open8","open9","poqiang","poqiang1","poqiang2","poqiang3","propbox1","propbox2","propchar","propicon","propnumber","qiang1","qiang2","qiangtou","qiangtou1","qiangtou2","qiangtou3","qiangtou4","qizhi","qizi","role","role2","shang","shanze","shideng","shijie","shitou1","shitou2","shitou3","shitou4","shitou5","shizi","shu","shu1","shuqi","shuzhuang","shuzhuang1","smallicon","smallmap","smallmap1","smallmap1_1","sp","startmenubg1","startmenubg2","startmenubg3","startmenubg4","startmenubg5","startmenubg6","startmenubg7","startmenubg8","startmenubg9","startmenunumber","startmenuword","startmenuword1","stone","tanche","tengman","tianshi","toushiche","weilai3","weilan1","weilan2","wenchou","xialuojushi","xiaobing","yaopu","yifu","yifu1","yifu2","yifu3","yifu4","yuanshao","zhalan1","zhalan2","zhalan3","zhanghe","zhangpeng","zhanqi","zhanqi1","zhaoyun","jinbi1","jinbi2","jinbinum","baoji","xuetiao","menubg2"};

}
