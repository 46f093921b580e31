/*
 * Gathers the app's shared static configuration in one class that is never instantiated. It holds
 * server endpoints for app updates, firmware downloads, forum pages, rankings, account binding and
 * activation, along with firmware file-name fragments, storage key names and a lookup from a
 * region code to a flag icon. Most endpoint strings are built during class initialization by
 * joining a private base address, or the forum address, with a path, so each is computed once, in
 * declaration order. Every field is public, static and not final, so any code can reassign one at
 * run time and every reader sees the change. The only behaviour is getCountryFlagResource, which
 * maps a two-letter code to a drawable id and returns 0 when nothing matches.
 */
package cn.valsaro.ninedroid.device;

import cn.valsaro.ninedroid.R;

/**
 * App常量
 */
public class AppConstants {

    /**
     * Static initializers run from top to bottom, so baseUrl must stay declared above every field
     * that concatenates it. If it were moved below them, those fields would be built while it is
     * still null, and their text would start with "null". The derived URLs are evaluated only
     * once, during class initialization, so a later change to this field does not reach them.
     * Because the field is private, only code inside this class can change it.
     */
    private static String baseUrl = "http://www.vendor.example/";
    // apk版本
    public static String versionCodeUrl = baseUrl + "appdownload/versioncode.json";
    // apk下载链接
    public static String apkDownloadUrl = baseUrl + "appdownload/app/VendorDroid.apk";

    // 固件下载地址
    public static String valsaroDownloadDirUrl = baseUrl + "appdownload/Vendor/";
    // 固件版本记录文件
    public static String versionFileName = "version.json";
    /**
     * These four prefixes and binExtension are bare fragments, and nothing in this class joins
     * them to a version or to valsaroDownloadDirUrl, so any full file name is assembled by the
     * caller. Each prefix ends in "V" with no separator, so whatever the caller appends follows
     * that letter directly.
     */
    public static String controllerVersionPrefix = "V6_ControllerV";
    public static String ahrsVersionPrefix = "V6_AhrsV";
    public static String driverVersionPrefix = "V6_DriverV";
    public static String dashboardVersionPrefix = "V6_DashboardV";
    /**
     * This field holds the same text as oneBinExtension but is a separate field, so the two can
     * diverge if either is reassigned at run time.
     */
    public static String binExtension = ".bin";
    // 固件版本记录文件
    public static String egVersionFileName = "EGVersion.txt";
    /**
     * Like egVersionFileName, this is a bare file name with no directory or URL attached in this
     * class. The code that reads it decides where the file is fetched from and how the name is
     * joined with a download directory.
     */
    public static String chVersionFileName = "CHVersion.txt";

    // One固件下载地址
    public static String valsaroOneDownloadDirUrl = baseUrl + "appdownload/VendorOne/";
    /**
     * zipExtension and oneZipExtension hold equal text in separate fields, so reassigning one does
     * not change the other.
     */
    public static String zipExtension = ".zip";
    /**
     * This prefix follows the same pattern as the four above, ending in "V" with no separator. It
     * is combined with its directory and extension only outside this class.
     */
    public static String oneVersionPrefix = "V6_OneV";
    public static String oneBinExtension = ".bin";
    public static String oneZipExtension = ".zip";
    /**
     * These names differ from egVersionFileName and chVersionFileName, so files of the two
     * families do not collide by name even when stored side by side.
     */
    public static String egOneVersionFileName = "EGOneVersion.txt";
    public static String chOneVersionFileName = "CHOneVersion.txt";

    // BBS
    public static String bbsUrl = "http://bbs.vendor.example/";
    // Mobile
    public static String mobileUrl = "http://m.vendor.example/";
    // Website
    public static String websiteUrl = "http://global.vendor.example/";
    // 登录
    public static String loginUrl = bbsUrl + "vendorapp.php?mod=logging&action=login";
    // 注册
    public static String registerUrl = bbsUrl + "vendorapp.php?mod=register";
    // 轮式平衡车排行榜
    public static String valsaroRankUrl = bbsUrl + "vendorapp.php?mod=vendor_rank";
    // 平衡车-1排行榜
    public static String nineoneRankUrl = bbsUrl + "vendorapp.php?mod=vendorone_rank";
    // app排行榜
    public static String appRankUrl = "http://app.vendor.example/newapp/index.php/Home/Index/rank";

    // 论坛每周页面
    public static String bbsWeekUrl = bbsUrl + "vendorapp.php?mod=week";
    // app每周页面
    public static String appWeekUrl = "http://app.vendor.example/newapp/index.php/Home/Index/week";

    // 绑定账户
    public static String bbsConnectUrl = bbsUrl + "vendorapp.php?mod=connect";
    // app服务器上的绑定账户地址
    public static String appConnectUrl ="http://app.vendor.example/bbs.vendor.example/vendorapp.php?mod=connect";
    // 更换头像
    public static String avatarUrl = bbsUrl + "vendorapp.php?mod=avatar";
    // 头像预览
    public static String avatarUrlPrefix = "http://u.vendor.example/avatar.php?uid=";
    // 头像大小
    public static String avatarSizeSuffix = "&size=middle";
    // 个人信息页面
    public static String profileUrl = bbsUrl + "vendorapp.php?mod=profile";

    // 激活车辆
    public static String activationUrl = "http://app.vendor.example/newapp/index.php/Home/Index/activation";

    // 存储变量名称
    public static String userLoginStatusKey = "user_login_status";
    /**
     * These strings serve only as key names. Renaming one means a value saved under the old name
     * is no longer found by a lookup that uses the new name, so values stored before the rename
     * would appear to be missing.
     */
    public static String userInfoKey = "user_info";
    public static String usernameKey = "username";
    public static String passwordKey = "password";
    public static String uidKey = "uid";
    public static String avatarKey = "avatar";
    public static String genderKey = "gender";
    public static String nickNameKey = "nick_name";
    /**
     * rankTypeKey is listed with the account keys and, like them, is only a name; nothing in this
     * class reads or writes a value under it.
     */
    public static String rankTypeKey = "rank_type";

    /**
     * 根据国家代码选择国旗图标
     * @param country 国家代码
     * @return 国旗资源id，未匹配时为0
     */
    public static int getCountryFlagResource(String country) {
        // The result stays 0 unless a branch below matches. On Android, 0 is never a valid
        // resource id, so callers need to check for it before handing the result to anything that
        // loads a drawable.
        int countryFlagResource = 0;
        // A null code skips the whole chain and returns 0 instead of throwing, because equals is
        // only ever called on a non-null country.
        if (country != null) {
            // The comparison is exact and case-sensitive, with no trimming: "CN" matches, but
            // "cn", " CN" and "CHN" fall through every branch and give 0. CN is tested first,
            // ahead of the alphabetical run that starts at AC, so it costs one comparison. A code
            // near the end such as "ZW" costs 249 equals calls, and any unmatched non-null string
            // costs all 250, counting the empty-string test.
            if (country.equals("CN")) {
                countryFlagResource = R.drawable.cn;
            } else if (country.equals("AC")) {
                // From here on, every code appears once and in alphabetical order. Branch order
                // therefore never changes which drawable is chosen, only how many comparisons it
                // takes. A second branch for a code already listed would never be reached, because
                // the first equal branch ends the chain.
                countryFlagResource = R.drawable.ac;
            } else if (country.equals("AD")) {
                countryFlagResource = R.drawable.ad;
            } else if (country.equals("AE")) {
                countryFlagResource = R.drawable.ae;
            } else if (country.equals("AF")) {
                countryFlagResource = R.drawable.af;
            } else if (country.equals("AG")) {
                countryFlagResource = R.drawable.ag;
            } else if (country.equals("AI")) {
                countryFlagResource = R.drawable.ai;
            } else if (country.equals("AL")) {
                countryFlagResource = R.drawable.al;
            } else if (country.equals("AM")) {
                countryFlagResource = R.drawable.am;
            } else if (country.equals("AN")) {
                countryFlagResource = R.drawable.an;
            } else if (country.equals("AO")) {
                countryFlagResource = R.drawable.ao;
            } else if (country.equals("AQ")) {
                countryFlagResource = R.drawable.aq;
            } else if (country.equals("AR")) {
                countryFlagResource = R.drawable.ar;
            } else if (country.equals("AS")) {
                countryFlagResource = R.drawable.as;
            } else if (country.equals("AT")) {
                countryFlagResource = R.drawable.at;
            } else if (country.equals("AU")) {
                countryFlagResource = R.drawable.au;
            } else if (country.equals("AW")) {
                countryFlagResource = R.drawable.aw;
            } else if (country.equals("AX")) {
                countryFlagResource = R.drawable.ax;
            } else if (country.equals("AZ")) {
                countryFlagResource = R.drawable.az;
            } else if (country.equals("BA")) {
                countryFlagResource = R.drawable.ba;
            } else if (country.equals("BB")) {
                countryFlagResource = R.drawable.bb;
            } else if (country.equals("BD")) {
                countryFlagResource = R.drawable.bd;
            } else if (country.equals("BE")) {
                countryFlagResource = R.drawable.be;
            } else if (country.equals("BF")) {
                countryFlagResource = R.drawable.bf;
            } else if (country.equals("BG")) {
                countryFlagResource = R.drawable.bg;
            } else if (country.equals("BH")) {
                countryFlagResource = R.drawable.bh;
            } else if (country.equals("BI")) {
                countryFlagResource = R.drawable.bi;
            } else if (country.equals("BJ")) {
                countryFlagResource = R.drawable.bj;
            } else if (country.equals("BM")) {
                countryFlagResource = R.drawable.bm;
            } else if (country.equals("BN")) {
                countryFlagResource = R.drawable.bn;
            } else if (country.equals("BO")) {
                countryFlagResource = R.drawable.bo;
            } else if (country.equals("BR")) {
                countryFlagResource = R.drawable.br;
            } else if (country.equals("BS")) {
                countryFlagResource = R.drawable.bs;
            } else if (country.equals("BT")) {
                countryFlagResource = R.drawable.bt;
            } else if (country.equals("BV")) {
                countryFlagResource = R.drawable.bv;
            } else if (country.equals("BW")) {
                countryFlagResource = R.drawable.bw;
            } else if (country.equals("BY")) {
                countryFlagResource = R.drawable.by;
            } else if (country.equals("BZ")) {
                countryFlagResource = R.drawable.bz;
            } else if (country.equals("CA")) {
                countryFlagResource = R.drawable.ca;
            } else if (country.equals("CC")) {
                countryFlagResource = R.drawable.cc;
            } else if (country.equals("CD")) {
                countryFlagResource = R.drawable.cd;
            } else if (country.equals("CF")) {
                countryFlagResource = R.drawable.cf;
            } else if (country.equals("CG")) {
                countryFlagResource = R.drawable.cg;
            } else if (country.equals("CH")) {
                countryFlagResource = R.drawable.ch;
            } else if (country.equals("CI")) {
                countryFlagResource = R.drawable.ci;
            } else if (country.equals("CK")) {
                countryFlagResource = R.drawable.ck;
            } else if (country.equals("CL")) {
                countryFlagResource = R.drawable.cl;
            } else if (country.equals("CM")) {
                countryFlagResource = R.drawable.cm;
            } else if (country.equals("CO")) {
                countryFlagResource = R.drawable.co;
            } else if (country.equals("CR")) {
                countryFlagResource = R.drawable.cr;
            } else if (country.equals("CU")) {
                countryFlagResource = R.drawable.cu;
            } else if (country.equals("CV")) {
                countryFlagResource = R.drawable.cv;
            } else if (country.equals("CX")) {
                countryFlagResource = R.drawable.cx;
            } else if (country.equals("CY")) {
                countryFlagResource = R.drawable.cy;
            } else if (country.equals("CZ")) {
                countryFlagResource = R.drawable.cz;
            } else if (country.equals("DE")) {
                // As a worked count, "DE" is the 56th comparison, so it matches after 55 failed
                // equals calls. Only one assignment ever runs per call, since the codes in the
                // chain are all distinct.
                countryFlagResource = R.drawable.de;
            } else if (country.equals("DJ")) {
                countryFlagResource = R.drawable.dj;
            } else if (country.equals("DK")) {
                countryFlagResource = R.drawable.dk;
            } else if (country.equals("DM")) {
                countryFlagResource = R.drawable.dm;
            } else if (country.equals("DO")) {
                // The drawable is named do_ because "do" is a reserved Java keyword and cannot be
                // a field name in the generated R class. Every other code maps to its own letters
                // in lowercase, so a new entry follows that pattern unless its lowercase form is
                // also a keyword.
                countryFlagResource = R.drawable.do_;
            } else if (country.equals("DZ")) {
                countryFlagResource = R.drawable.dz;
            } else if (country.equals("EC")) {
                countryFlagResource = R.drawable.ec;
            } else if (country.equals("EE")) {
                countryFlagResource = R.drawable.ee;
            } else if (country.equals("EG")) {
                countryFlagResource = R.drawable.eg;
            } else if (country.equals("EH")) {
                countryFlagResource = R.drawable.eh;
            } else if (country.equals("ER")) {
                countryFlagResource = R.drawable.er;
            } else if (country.equals("ES")) {
                countryFlagResource = R.drawable.es;
            } else if (country.equals("ET")) {
                countryFlagResource = R.drawable.et;
            } else if (country.equals("FI")) {
                countryFlagResource = R.drawable.fi;
            } else if (country.equals("FJ")) {
                countryFlagResource = R.drawable.fj;
            } else if (country.equals("FK")) {
                countryFlagResource = R.drawable.fk;
            } else if (country.equals("FM")) {
                countryFlagResource = R.drawable.fm;
            } else if (country.equals("FO")) {
                countryFlagResource = R.drawable.fo;
            } else if (country.equals("FR")) {
                countryFlagResource = R.drawable.fr;
            } else if (country.equals("FX")) {
                countryFlagResource = R.drawable.fx;
            } else if (country.equals("GA")) {
                countryFlagResource = R.drawable.ga;
            } else if (country.equals("GB")) {
                // For "GB", the scan passes "CN" and the 75 codes from AC to GA, matches here as
                // the 76th failure's successor at test 77, and then skips the rest of the chain.
                countryFlagResource = R.drawable.gb;
            } else if (country.equals("GD")) {
                countryFlagResource = R.drawable.gd;
            } else if (country.equals("GE")) {
                countryFlagResource = R.drawable.ge;
            } else if (country.equals("GF")) {
                countryFlagResource = R.drawable.gf;
            } else if (country.equals("GG")) {
                countryFlagResource = R.drawable.gg;
            } else if (country.equals("GH")) {
                countryFlagResource = R.drawable.gh;
            } else if (country.equals("GI")) {
                countryFlagResource = R.drawable.gi;
            } else if (country.equals("GL")) {
                countryFlagResource = R.drawable.gl;
            } else if (country.equals("GM")) {
                countryFlagResource = R.drawable.gm;
            } else if (country.equals("GN")) {
                countryFlagResource = R.drawable.gn;
            } else if (country.equals("GP")) {
                countryFlagResource = R.drawable.gp;
            } else if (country.equals("GQ")) {
                countryFlagResource = R.drawable.gq;
            } else if (country.equals("GR")) {
                countryFlagResource = R.drawable.gr;
            } else if (country.equals("GS")) {
                countryFlagResource = R.drawable.gs;
            } else if (country.equals("GT")) {
                countryFlagResource = R.drawable.gt;
            } else if (country.equals("GU")) {
                countryFlagResource = R.drawable.gu;
            } else if (country.equals("GW")) {
                countryFlagResource = R.drawable.gw;
            } else if (country.equals("GY")) {
                countryFlagResource = R.drawable.gy;
            } else if (country.equals("HK")) {
                countryFlagResource = R.drawable.hk;
            } else if (country.equals("HM")) {
                countryFlagResource = R.drawable.hm;
            } else if (country.equals("HN")) {
                countryFlagResource = R.drawable.hn;
            } else if (country.equals("HR")) {
                countryFlagResource = R.drawable.hr;
            } else if (country.equals("HT")) {
                countryFlagResource = R.drawable.ht;
            } else if (country.equals("HU")) {
                countryFlagResource = R.drawable.hu;
            } else if (country.equals("ID")) {
                // The lowercase "id" is only the drawable's file name. R.drawable.id is a field of
                // the drawable class, separate from the R.id entries used for views.
                countryFlagResource = R.drawable.id;
            } else if (country.equals("IE")) {
                countryFlagResource = R.drawable.ie;
            } else if (country.equals("IL")) {
                countryFlagResource = R.drawable.il;
            } else if (country.equals("IM")) {
                countryFlagResource = R.drawable.im;
            } else if (country.equals("IN")) {
                countryFlagResource = R.drawable.in;
            } else if (country.equals("IO")) {
                countryFlagResource = R.drawable.io;
            } else if (country.equals("IQ")) {
                countryFlagResource = R.drawable.iq;
            } else if (country.equals("IR")) {
                countryFlagResource = R.drawable.ir;
            } else if (country.equals("IS")) {
                countryFlagResource = R.drawable.is;
            } else if (country.equals("IT")) {
                countryFlagResource = R.drawable.it;
            } else if (country.equals("JE")) {
                countryFlagResource = R.drawable.je;
            } else if (country.equals("JM")) {
                countryFlagResource = R.drawable.jm;
            } else if (country.equals("JO")) {
                countryFlagResource = R.drawable.jo;
            } else if (country.equals("JP")) {
                // "JP" is reached at comparison 114, after every code from AC through JO has
                // failed.
                countryFlagResource = R.drawable.jp;
            } else if (country.equals("KE")) {
                countryFlagResource = R.drawable.ke;
            } else if (country.equals("KG")) {
                countryFlagResource = R.drawable.kg;
            } else if (country.equals("KH")) {
                countryFlagResource = R.drawable.kh;
            } else if (country.equals("KI")) {
                countryFlagResource = R.drawable.ki;
            } else if (country.equals("KM")) {
                countryFlagResource = R.drawable.km;
            } else if (country.equals("KN")) {
                countryFlagResource = R.drawable.kn;
            } else if (country.equals("KP")) {
                countryFlagResource = R.drawable.kp;
            } else if (country.equals("KR")) {
                countryFlagResource = R.drawable.kr;
            } else if (country.equals("KW")) {
                countryFlagResource = R.drawable.kw;
            } else if (country.equals("KY")) {
                countryFlagResource = R.drawable.ky;
            } else if (country.equals("KZ")) {
                countryFlagResource = R.drawable.kz;
            } else if (country.equals("LA")) {
                countryFlagResource = R.drawable.la;
            } else if (country.equals("LB")) {
                countryFlagResource = R.drawable.lb;
            } else if (country.equals("LC")) {
                countryFlagResource = R.drawable.lc;
            } else if (country.equals("LI")) {
                countryFlagResource = R.drawable.li;
            } else if (country.equals("LK")) {
                countryFlagResource = R.drawable.lk;
            } else if (country.equals("LR")) {
                countryFlagResource = R.drawable.lr;
            } else if (country.equals("LS")) {
                countryFlagResource = R.drawable.ls;
            } else if (country.equals("LT")) {
                countryFlagResource = R.drawable.lt;
            } else if (country.equals("LU")) {
                countryFlagResource = R.drawable.lu;
            } else if (country.equals("LV")) {
                countryFlagResource = R.drawable.lv;
            } else if (country.equals("LY")) {
                countryFlagResource = R.drawable.ly;
            } else if (country.equals("MA")) {
                countryFlagResource = R.drawable.ma;
            } else if (country.equals("MC")) {
                countryFlagResource = R.drawable.mc;
            } else if (country.equals("MD")) {
                countryFlagResource = R.drawable.md;
            } else if (country.equals("ME")) {
                countryFlagResource = R.drawable.me;
            } else if (country.equals("MF")) {
                countryFlagResource = R.drawable.mf;
            } else if (country.equals("MG")) {
                countryFlagResource = R.drawable.mg;
            } else if (country.equals("MH")) {
                countryFlagResource = R.drawable.mh;
            } else if (country.equals("MK")) {
                countryFlagResource = R.drawable.mk;
            } else if (country.equals("ML")) {
                countryFlagResource = R.drawable.ml;
            } else if (country.equals("MM")) {
                countryFlagResource = R.drawable.mm;
            } else if (country.equals("MN")) {
                countryFlagResource = R.drawable.mn;
            } else if (country.equals("MO")) {
                // For "MO", the chain runs 147 failed comparisons before matching at position 148.
                // A code's position in the chain sets its cost, never its result.
                countryFlagResource = R.drawable.mo;
            } else if (country.equals("MP")) {
                countryFlagResource = R.drawable.mp;
            } else if (country.equals("MQ")) {
                countryFlagResource = R.drawable.mq;
            } else if (country.equals("MR")) {
                countryFlagResource = R.drawable.mr;
            } else if (country.equals("MS")) {
                countryFlagResource = R.drawable.ms;
            } else if (country.equals("MT")) {
                countryFlagResource = R.drawable.mt;
            } else if (country.equals("MU")) {
                countryFlagResource = R.drawable.mu;
            } else if (country.equals("MV")) {
                countryFlagResource = R.drawable.mv;
            } else if (country.equals("MW")) {
                countryFlagResource = R.drawable.mw;
            } else if (country.equals("MX")) {
                countryFlagResource = R.drawable.mx;
            } else if (country.equals("MY")) {
                countryFlagResource = R.drawable.my;
            } else if (country.equals("MZ")) {
                countryFlagResource = R.drawable.mz;
            } else if (country.equals("NA")) {
                countryFlagResource = R.drawable.na;
            } else if (country.equals("NC")) {
                countryFlagResource = R.drawable.nc;
            } else if (country.equals("NE")) {
                countryFlagResource = R.drawable.ne;
            } else if (country.equals("NF")) {
                countryFlagResource = R.drawable.nf;
            } else if (country.equals("NG")) {
                countryFlagResource = R.drawable.ng;
            } else if (country.equals("NI")) {
                countryFlagResource = R.drawable.ni;
            } else if (country.equals("NL")) {
                countryFlagResource = R.drawable.nl;
            } else if (country.equals("NO")) {
                // R.drawable.no needs no suffix, because "no" is not a Java keyword. The same
                // holds for nearby names such as "in", "is", "as" and "to".
                countryFlagResource = R.drawable.no;
            } else if (country.equals("NP")) {
                countryFlagResource = R.drawable.np;
            } else if (country.equals("NR")) {
                countryFlagResource = R.drawable.nr;
            } else if (country.equals("NU")) {
                countryFlagResource = R.drawable.nu;
            } else if (country.equals("NZ")) {
                countryFlagResource = R.drawable.nz;
            } else if (country.equals("OM")) {
                countryFlagResource = R.drawable.om;
            } else if (country.equals("PA")) {
                countryFlagResource = R.drawable.pa;
            } else if (country.equals("PE")) {
                countryFlagResource = R.drawable.pe;
            } else if (country.equals("PF")) {
                countryFlagResource = R.drawable.pf;
            } else if (country.equals("PG")) {
                countryFlagResource = R.drawable.pg;
            } else if (country.equals("PH")) {
                countryFlagResource = R.drawable.ph;
            } else if (country.equals("PK")) {
                countryFlagResource = R.drawable.pk;
            } else if (country.equals("PL")) {
                countryFlagResource = R.drawable.pl;
            } else if (country.equals("PM")) {
                countryFlagResource = R.drawable.pm;
            } else if (country.equals("PN")) {
                countryFlagResource = R.drawable.pn;
            } else if (country.equals("PR")) {
                countryFlagResource = R.drawable.pr;
            } else if (country.equals("PS")) {
                countryFlagResource = R.drawable.ps;
            } else if (country.equals("PT")) {
                countryFlagResource = R.drawable.pt;
            } else if (country.equals("PW")) {
                countryFlagResource = R.drawable.pw;
            } else if (country.equals("PY")) {
                countryFlagResource = R.drawable.py;
            } else if (country.equals("QA")) {
                countryFlagResource = R.drawable.qa;
            } else if (country.equals("RE")) {
                countryFlagResource = R.drawable.re;
            } else if (country.equals("RO")) {
                countryFlagResource = R.drawable.ro;
            } else if (country.equals("RS")) {
                countryFlagResource = R.drawable.rs;
            } else if (country.equals("RU")) {
                countryFlagResource = R.drawable.ru;
            } else if (country.equals("RW")) {
                countryFlagResource = R.drawable.rw;
            } else if (country.equals("SA")) {
                countryFlagResource = R.drawable.sa;
            } else if (country.equals("SB")) {
                countryFlagResource = R.drawable.sb;
            } else if (country.equals("SC")) {
                countryFlagResource = R.drawable.sc;
            } else if (country.equals("SD")) {
                countryFlagResource = R.drawable.sd;
            } else if (country.equals("SE")) {
                countryFlagResource = R.drawable.se;
            } else if (country.equals("SG")) {
                countryFlagResource = R.drawable.sg;
            } else if (country.equals("SH")) {
                countryFlagResource = R.drawable.sh;
            } else if (country.equals("SI")) {
                countryFlagResource = R.drawable.si;
            } else if (country.equals("SJ")) {
                countryFlagResource = R.drawable.sj;
            } else if (country.equals("SK")) {
                countryFlagResource = R.drawable.sk;
            } else if (country.equals("SL")) {
                countryFlagResource = R.drawable.sl;
            } else if (country.equals("SM")) {
                countryFlagResource = R.drawable.sm;
            } else if (country.equals("SN")) {
                countryFlagResource = R.drawable.sn;
            } else if (country.equals("SO")) {
                countryFlagResource = R.drawable.so;
            } else if (country.equals("SR")) {
                countryFlagResource = R.drawable.sr;
            } else if (country.equals("ST")) {
                countryFlagResource = R.drawable.st;
            } else if (country.equals("SV")) {
                countryFlagResource = R.drawable.sv;
            } else if (country.equals("SY")) {
                countryFlagResource = R.drawable.sy;
            } else if (country.equals("SZ")) {
                countryFlagResource = R.drawable.sz;
            } else if (country.equals("TC")) {
                countryFlagResource = R.drawable.tc;
            } else if (country.equals("TD")) {
                countryFlagResource = R.drawable.td;
            } else if (country.equals("TF")) {
                countryFlagResource = R.drawable.tf;
            } else if (country.equals("TG")) {
                countryFlagResource = R.drawable.tg;
            } else if (country.equals("TH")) {
                countryFlagResource = R.drawable.th;
            } else if (country.equals("TJ")) {
                countryFlagResource = R.drawable.tj;
            } else if (country.equals("TK")) {
                countryFlagResource = R.drawable.tk;
            } else if (country.equals("TL")) {
                countryFlagResource = R.drawable.tl;
            } else if (country.equals("TM")) {
                countryFlagResource = R.drawable.tm;
            } else if (country.equals("TN")) {
                countryFlagResource = R.drawable.tn;
            } else if (country.equals("TO")) {
                countryFlagResource = R.drawable.to;
            } else if (country.equals("TR")) {
                countryFlagResource = R.drawable.tr;
            } else if (country.equals("TT")) {
                countryFlagResource = R.drawable.tt;
            } else if (country.equals("TV")) {
                countryFlagResource = R.drawable.tv;
            } else if (country.equals("TW")) {
                // "TW" matches at comparison 226, so codes late in the alphabet pay for nearly the
                // whole chain on every call.
                countryFlagResource = R.drawable.tw;
            } else if (country.equals("TZ")) {
                countryFlagResource = R.drawable.tz;
            } else if (country.equals("UA")) {
                countryFlagResource = R.drawable.ua;
            } else if (country.equals("UG")) {
                countryFlagResource = R.drawable.ug;
            } else if (country.equals("UM")) {
                countryFlagResource = R.drawable.um;
            } else if (country.equals("US")) {
                // Passing "US" runs 231 string comparisons on every call. The cost is small for
                // one flag, but it grows linearly when the method runs once per row of a long
                // list.
                countryFlagResource = R.drawable.us;
            } else if (country.equals("UY")) {
                countryFlagResource = R.drawable.uy;
            } else if (country.equals("UZ")) {
                countryFlagResource = R.drawable.uz;
            } else if (country.equals("VA")) {
                countryFlagResource = R.drawable.va;
            } else if (country.equals("VC")) {
                countryFlagResource = R.drawable.vc;
            } else if (country.equals("VE")) {
                countryFlagResource = R.drawable.ve;
            } else if (country.equals("VG")) {
                countryFlagResource = R.drawable.vg;
            } else if (country.equals("VI")) {
                countryFlagResource = R.drawable.vi;
            } else if (country.equals("VN")) {
                countryFlagResource = R.drawable.vn;
            } else if (country.equals("VU")) {
                countryFlagResource = R.drawable.vu;
            } else if (country.equals("WF")) {
                countryFlagResource = R.drawable.wf;
            } else if (country.equals("WS")) {
                countryFlagResource = R.drawable.ws;
            } else if (country.equals("XK")) {
                // XK and the codes after it are matched exactly like all the others. Whether a
                // drawable exists for each one is enforced only by the compiler, through the R
                // field that the branch references.
                countryFlagResource = R.drawable.xk;
            } else if (country.equals("YE")) {
                countryFlagResource = R.drawable.ye;
            } else if (country.equals("YT")) {
                countryFlagResource = R.drawable.yt;
            } else if (country.equals("YU")) {
                countryFlagResource = R.drawable.yu;
            } else if (country.equals("ZA")) {
                countryFlagResource = R.drawable.za;
            } else if (country.equals("ZM")) {
                countryFlagResource = R.drawable.zm;
            } else if (country.equals("ZW")) {
                // ZW is the last real code, at position 249. The empty-string branch after it has
                // no body, so an empty code ends with countryFlagResource still 0, exactly like an
                // unknown code. That branch changes no result.
                countryFlagResource = R.drawable.zw;
            } else if (country.equals("")) {
            }
        }
        // The method has a single exit. The value returned is whichever branch assigned it, or 0
        // when none did. Each R.drawable reference above must resolve at compile time, so a
        // missing flag image causes a build failure rather than a wrong value here.
        return countryFlagResource;
    }
}
