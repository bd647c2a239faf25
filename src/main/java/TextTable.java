/*
 * Serves a fixed table of interface strings by numeric index, and splits such strings into lines
 * that fit a given width. getText reads straight from the texts array, so an entry's position in
 * that array is the only key callers have. splitText turns each '|' into a newline, then walks the
 * text with a moving start offset and stores one line per pass into a caller-owned array. Whenever
 * a segment measures wider than the limit under GraphicsHelper.textWidth, it asks findWrapIndex
 * for a cut point. Both splitting methods are static and touch no instance fields, while a shared
 * instance is built when the class is loaded.
 */
import java.io.DataInputStream;

public class TextTable
{

    /**
     * Created during class initialization, so it exists before any caller runs. Because getText is
     * an instance method, code that only needs the table can go through this one object instead of
     * building its own.
     */
    public static TextTable instance = new TextTable();

    byte[] buffer;

    protected DataInputStream input;

        String firstLabel = null;
        String secondLabel = null;
        String thirdLabel = null;
        String fourthLabel = null;
        String fifthLabel = null;
        String sixthLabel = null;
        String seventhLabel = null;
        String eighthLabel = null;
        String ninthLabel = null;
        String tenthLabel = null;
        String eleventhLabel = null;
        /**
         * Lookup table for getText, where an entry's position is its key. Inserting, removing or
         * reordering any element shifts every later index and changes what callers receive. Empty
         * strings occupy slots so that later entries keep their positions. Some entries hold '|'
         * characters, which splitText turns into line breaks. Some hold %s, %d or %% markers in
         * the style of Java format strings, and nothing in this class fills those markers.
         */
        String texts[] = {"\u83dc\u5355", "\u8df3\u8fc7", "\u8fd4\u56de", "\u884c\u52a8", "\u4fe1\u606f", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "\u88c5\u5907\u7269\u54c1", "\u6d88\u8d39\u7269\u54c1", "",
            "\u4efb\u52a1", "\u5730\u56fe\u79fb\u52a8", "\u53d8\u66f4\u804c\u4e1a", "\u672a\u8fdb\u884c",
            "\u5df2\u8fdb\u884c", "\u6f14\u51fa:", "\u53d1\u52a8\u524d", "\u51c6\u5907", "\u8fdb\u884c", "\u7ed3\u675f",
            "\u653e\u5f03", "\u5956\u8d4f", "\u4efb\u52a1:", "\u5730\u56fe\u53f7:", "\u5b66\u5f92", "\u523a\u5ba2",
            "\u5fcd\u8005", "\u6740\u624b", "\u5347\u7ea7", "\u804c\u4e1a:", "\u79fb\u52a8\u5730\u56fe\u53f7:",
            "\u6570\u91cf\uff1a", "", "", "", "\u590d\u6d3b\u9152\u4e0d\u8db3", "\u8fd4\u56de\u6751\u5e84",
            "\u4f7f\u7528\u590d\u6d3b\u9152", "\u4e3b\u83dc\u5355", "\u9009\u62e9\u590d\u6d3b\u65b9\u6cd5",
            "\u9009\u62e9\u590d\u6d3b\u65b9\u6cd5", "\u56de\u5230\u9644\u8fd1\u6751\u5b50\u3002",
            "\u56de\u5230\u9644\u8fd1\u6751\u5b50\u3002", "\u7acb\u5373\u590d\u6d3b", "\u7acb\u5373\u590d\u6d3b",
            "\u4e0d\u4fdd\u5b58|\u56de\u5230\u83dc\u5355\u3002", "\u4e0d\u4fdd\u5b58|\u56de\u5230\u83dc\u5355\u3002",
            "\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "QQ\u6e38\u620f\u4e2d\u5fc3",
            "\u6e38\u620f\u8bbe\u5b9a", "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e", "\u7ed3\u675f\u6e38\u620f",
            "\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "", "", "\u6e38\u620f\u8bbe\u5b9a ",
            "\u6e38\u620f\u5e2e\u52a9", "", "\u7ed3\u675f\u6e38\u620f", "\u5f00\u59cb\u6e38\u620f",
            "\u7ee7\u7eed\u6e38\u620f", "", "\u6e38\u620f\u8bbe\u5b9a ", "\u6e38\u620f\u5e2e\u52a9", "",
            "\u7ed3\u675f\u6e38\u620f", "", "", "", "", "\u662f", "\u662f", "\u5426", "\u5426", "", "\u662f", "\u662f",
            "\u5426", "\u5426", "\u5904\u7406\u4e2d", "\u7ed3\u675f", "\u5931\u8d25",
            "%s\u505a\u3002| \u8bf7\u6309\u4efb\u610f\u952e\u3002", "\u786e\u8ba4", "\u786e\u8ba4", "",
            "\u8bf7\u6309\u4efb\u610f\u952e\uff01", "", "\u5f00\u59cb\u6e38\u620f ", "\u901f\u5ea6",
            "\u58f0\u97f3\uff1a\u5173", "\u58f0\u97f3\uff1a\u5f00", "\u58f0\u97f3", "\u58f0\u97f3", "", "",
            "\u64cd\u4f5c\u952e", "\u7a0b\u5e8f", "\u7a0b\u5e8f2", "\u7a0b\u5e8f3", "\u5176\u4ed6",
            "\u9b3c\u9b42 \u523a\u5ba2\u7bc7", "", "", "", "", "", "", "", "", "\u51fb\u9000\u602a\u7269\u6570\u91cf",
            "\u6700\u5927\u653b\u51fb\u529b", "", "", "", "", "", "", "", "", "", "", "\u786e\u8ba4", "\u786e\u8ba4",
            "\u51c6\u5907\u4e2d...", "", "", "", "", "\u6ca1\u6709\u4fdd\u5b58\u7684\u6e38\u620f\u3002", "", "", "", "",
            "", "\u3002", "", "", "\u5f3a\u5316\u6b66\u5668\u4e86\u3002",
            "\u7ed9\u6b66\u5668\u8d4b\u4e88\u5c5e\u6027\u4e86\u3002", "\u7075\u7269\u88ab\u5b75\u5316\u4e86\u3002",
            "\u5b66\u5f92\u3001%s \u6280\u80fd", "%s \u6280\u80fd", "\u8981\u8d2d\u4e70\u7269\u54c1\u5417\uff1f",
            "\u7a7a\u680f\u4e0d\u8db3\u3002", "\u9009\u62e9\u8981|\u8d2d\u4e70\u7684\u6570\u91cf\u3002",
            "\u6ca1\u6709\u7a7a\u680f\u3002", "\u91d1\u989d\u4e0d\u8db3\u3002", "\u6ca1\u6709\u7a7a\u680f\u3002",
            "\u6ca1\u6709\u7a7a\u680f\u3002", "\u6ca1\u6709\u7a7a\u680f\u3002", "\u91d1\u989d\u4e0d\u8db3\u3002",
            "\u8d2d\u4e70\u7269\u54c1\u3002", "\u8d2d\u4e70\u7269\u54c1\u3002", "\u8d2d\u4e70\u7269\u54c1\u3002",
            "\u8bf7\u5378\u4e0b\u88c5\u5907\u3002", "\u8f93\u5165\u8981|\u5356\u51fa\u7684\u6570\u91cf\u3002",
            "\u8bf7\u89e3\u9664\u88c5\u5907\u3002", "\u8981\u5356\u51fa\u7269\u54c1\u5417\uff1f",
            "\u5df2\u5356\u51fa\u3002", "\u8bf7\u9009\u62e9\u7269\u54c1|\u7684\u5206\u7c7b\u3002",
            "\u8bf7\u9009\u62e9\u7269\u54c1\u3002", "\u5df2\u63a5\u53d7\u4efb\u52a1\u4e86\u3002",
            "\u8981\u63a5\u53d7\u4efb\u52a1\u5417\uff1f", "\u7ec4\u5408\u6210\u529f\u4e86\u3002",
            "\u6750\u6599\u4e0d\u8db3\u3002", "\u7a7a\u680f\u4e0d\u8db3\u3002", "\u8981\u7ec4\u5408\u5417\uff1f",
            "\u88c5\u5907\u6210\u529f\u3002", "\u5df2\u7ecf\u88c5\u5907\u4e86\u3002",
            "\u88c5\u5907\u5408\u6210\u4e66\u5417\uff1f", "\u9009\u62e9\u8981\u5408\u6210|\u7684\u79cd\u7c7b\u3002",
            "\u9009\u62e9\u8981\u88c5\u5907|\u7684\u6587\u4e66\u3002", "\u8981\u9009\u62e9|\u804c\u4e1a\u5417\uff1f",
            "\u8981\u5f3a\u5316\u5417\uff1f", "\u5f3a\u5316\u6b66\u5668\u3002", "\u8bf7\u5378\u4e0b\u88c5\u5907\u3002",
            "\u4e0d\u80fd\u5728\u5f3a\u5316\u4e86\u3002", "\u8981\u5f3a\u5316\u5417\uff1f",
            "\u5f3a\u5316\u6210\u529f\u3002", "\u5931\u8d25\u4e86\u3002",
            "\u9009\u62e9\u8981\u5f3a\u5316\u7684\u6b66\u5668\u3002",
            "\u9009\u62e9\u5c01\u5370|\u7684\u7269\u54c1\u3002", "\u8981\u5f3a\u5316\u5417\uff1f",
            "\u8bf7\u9009\u62e9\u8981|\u5f3a\u5316\u7684\u6b66\u5668\u3002",
            "\u9009\u62e9\u5c01\u5370|\u7684\u7269\u54c1\u3002",
            "\u9009\u62e9\u8981\u8ffd\u52a0\u7684\u7075\u7269\u3002", "\u8bf7\u9009\u62e9\u7269\u54c1\u3002",
            "\u8981\u7cbe\u7ec3\u5417\uff1f", "\u7ed9\u6b66\u5668\u8d4b\u4e88\u5c5e\u6027\u3002",
            "\u8bf7\u89e3\u9664\u88c5\u5907\u3002",
            "\u6b64\u6b66\u5668\u4e0d\u80fd\u7cbe\u70bc\u6216\u63d2\u69fd\u5df2\u6ee1",
            "\u6ca1\u6709\u7a7a\u680f\u3002 ", "\u6ca1\u6709\u7a7a\u680f\u3002 ", "\u8981\u7cbe\u7ec3\u5417\uff1f",
            "\u5df2\u7cbe\u7ec3\u4e86\u3002", "\u8bf7\u9009\u62e9\u8981\u7cbe\u7ec3\u7684\u6b66\u5668\u3002",
            "\u8bf7\u9009\u62e9\u5b9d\u77f3\u3002", "\u8981\u7cbe\u7ec3\u5417\uff1f",
            "\u8bf7\u9009\u62e9\u8981\u7cbe\u7ec3\u7684\u6b66\u5668\u3002",
            "\u8bf7\u9009\u62e9\u5c5e\u6027\u77f3\u3002", "\u8bf7\u9009\u62e9\u7269\u54c1\u3002",
            "\u8981\u7ee7\u7eed\u5b75\u5316\u5417\uff1f", "\u5b75\u5316\u7075\u7269\u3002",
            "\u8981\u7ee7\u7eed\u5b75\u5316\u5417\uff1f ", "\u6210\u529f\u5b75\u5316\u4e86\u3002",
            "\u5b75\u5316\u5931\u8d25\u4e86\u3002", "\u8bf7\u9009\u62e9\u7075\u7269\u86cb\u3002",
            "\u8bf7\u9009\u62e9\u5b75\u5316\u77f3\u3002", "\u6ca1\u6709\u7a7a\u680f\u3002  ",
            "\u8981\u5b75\u5316\u5417\uff1f", "\u8bf7\u9009\u62e9\u7075\u7269\u86cb\u3002",
            "\u8bf7\u9009\u62e9\u5b75\u5316\u77f3\u3002", "\u8bf7\u9009\u62e9\u7269\u54c1\u3002",
            "\u83b7\u5f97\u6280\u80fd\u4e86\u3002", "\u9700\u8981\u6709\u79d8\u4f20\u7684\u4e66\u7c4d\u3002",
            "\u7b49\u7ea7\u4e0d\u8db3\u3002", "\u8981\u5b66\u6280\u80fd\u5417\uff1f",
            "\u5b66\u5f92\u3001%s\u6280\u80fd", "%s\u6280\u80fd", "\u7b49\u7ea7\uff1a %s|", "%s\u79cd\u7c7b\uff1a %s|",
            "%s\u9650\u5236\u7b49\u7ea7\uff1a %d|", "%s\u6682\u505c\u65f6\u95f4\uff1a %d|",
            "%s\u653b\u51fb\u529b\uff1a %d|", "%s\u6d88\u8017\u7cbe\u529b\uff1a %d|",
            "\u8bf7\u9009\u62e9\u6b66\u529f\u3002", "\u7b49\u7ea7\uff1a %s  \u79cd\u7c7b\uff1a %s", "",
            "\u8bf7\u89e3\u9664\u88c5\u5907\u3002", "\u8bf7\u9009\u62e9\u6570\u91cf\u3002", "", "", "", "", "", "", "",
            "", "", "\u91d1\u989d\u4e0d\u8db3\u3002", "", "\u91d1\u989d\u4e0d\u8db3\u3002",
            "\u8f93\u5165\u91d1\u989d\u3002", "", "", "", "\u8bf7\u89e3\u9664\u88c5\u5907\u3002",
            "\u8bf7\u9009\u62e9\u6570\u91cf\u3002", "", "", "\u8bf7\u9009\u62e9|\u7269\u54c1\u6570\u91cf\u3002", "", "",
            "\u5185\u5bb9", "\u5185\u5bb9", "\u91d1\u989d\u4e0d\u8db3\u3002", "\u8f93\u5165\u91d1\u989d\u3002",
            "\u91d1\u989d\u4e0d\u8db3\u3002", "\u8f93\u5165\u91d1\u989d\u3002", "", "",
            "\u5f3a\u5316\u6b66\u5668\u3002 ", "\u8bf7\u9009\u62e9\u7269\u54c1\u3002",
            "\u8bf7\u9009\u62e9|\u7269\u54c1\u5206\u7c7b\u3002", "\u53ef\u4ee5\u505a|\u98df\u7269\u3002",
            "\u7528\u7ec6\u5de5\u6280\u672f|\u505a\u51fa\u77ff\u7269\u3002",
            "\u7528\u836f\u548c\u4e66|\u5408\u6210\u6d88\u8d39\u7269\u54c1\u3002",
            "\u4f7f\u7075\u7269\u86cb\u5b75\u5316,|\u4f7f\u7075\u7269\u7ec4\u5408\u3002",
            "\u8bf7\u88c5\u5907\u6599\u7406|\u7684\u7ec4\u5408\u4e66\u3002",
            "\u8bf7\u88c5\u5907\u5de5\u4f5c|\u7684\u7ec4\u5408\u4e66\u3002",
            "\u8bf7\u88c5\u5907\u8bd5\u5242\u548c\u914d\u65b9|\u7684\u7ec4\u5408\u4e66\u3002",
            "\u8bf7\u88c5\u5907\u7075\u7269|\u7684\u7ec4\u5408\u4e66\u3002", "\u5b66\u5f92\u3001%s\u6280\u80fd ",
            "%s\u6280\u80fd ", "", " ", "", "\u914d\u9001", "\u8bf7\u6c42", "\u4e2a", "\u4e2a", "", "", "\u914d\u9001",
            "\u914d\u9001", "\u8bf7\u6c42", "\u8bf7\u6c42", "\u4e2a", "\u4e2a", "*\u627f\u8bfa", "#\u9001\u56de",
            "*\u786e\u8ba4", "#\u5220\u9664", "*\u786e\u8ba4", "#\u627f\u8bfa", "\u786e\u8ba4",
            "*\u5b8c\u6210\u7533\u8bf7", "\u786e\u8ba4", "*\u5b8c\u6210", "*\u5931\u8d25\u5904\u7406", "\u786e\u8ba4",
            "\u9001", "\u53d6\u6d88", "\u5f85\u673a", "\u8fdb\u884c", "\u5b8c\u6210",
            "\u5931\u8d25\u3001\u652f\u4ed8\u5956\u52b1\u5f85\u673a",
            "\u6b63\u6d3e\uff1a%d|\u90aa\u6d3e\uff1a%d|\u7687\u5bab\uff1a%d", "\u63a5\u53d7\u7684\u4efb\u52a1\uff1a%s",
            "\u4f9d\u8d56\u4efb\u52a1\uff1a%s", "\u672a\u786e\u8ba4", "\u786e\u8ba4", "\u5220\u9664", "%s  %d  %s",
            "\u4ea4\u6613", "\u4ea4\u6613", "\u540c\u610f", "\u540c\u610f", "\u53d6\u6d88", "\u53d6\u6d88",
            "\u6240\u6301\u91d1\u94b1\uff1a", "\u6240\u6301\u91d1\u94b1\uff1a", "", "\u6b66\u5668", "\u5b9d\u77f3",
            "\u88c5\u5907", "\u88c5\u5907", "\u5b66\u4e60", "\u8be6\u7ec6\u60c5\u62a5", "\u88c5\u5907", "\u5c01\u5370",
            "\u7075\u7269", "\u5f3a\u5316", "\u5f3a\u5316", "\u5f3a\u5316\uff1a%d%%", "\u7075\u7269\u86cb",
            "\u5b75\u5316\u77f3", "\u5b75\u5316", "\u5b75\u5316", "\u6599\u7406", "\u88c5\u5907", "\u7ec6\u5de5",
            "\u88c5\u5907", "\u8bd5\u5242", "\u88c5\u5907", "\u7075\u7269", "\u88c5\u5907", "\u7ec6\u5de5\u5e08",
            "\u8bd5\u5242\u5e08", "\u7075\u7269\u5e08",
            "\u8bf7\u9009\u62e9\u804c\u4e1a\uff01|\u53ea\u80fd\u9009\u62e9\u4e00\u6b21\u3002|\u8bf7\u614e\u91cd\u9009\u62e9\u3002",
            "\u8d2d\u5165\u8d39\u7528", "\u8d2d\u5165\u8d39\u7528", "\u6240\u6301\u91d1\u989d",
            "\u6240\u6301\u91d1\u989d", "\u88c5\u5907", "\u7269\u54c1", "\u6750\u6599", "\u6240\u6301\u91d1\u989d",
            "\u6240\u6301\u91d1\u989d", "%s \u9b3c\u529b\u9b42\uff1a%d%%|", "%s \u9b3c\u529b\u9b42\uff1a%d%%|",
            "\u8bf7\u9009\u62e9\u7269\u54c1\u3002", " \u9b3c\u529b\u9b42\uff1a%d%%|",
            "%s \u9b3c\u529b\u9b42\uff1a%d%%|", "4\u5904", "25\u5904", "8\u5904", "8\u5904",
            "\u8bf7\u9009\u62e9\u7269\u54c1\uff01", "\u8bf7\u9009\u62e9\u7269\u54c1\uff01",
            "\u4efb\u52a1%d/15    \u540d\u58f0%d", "\u8bf7\u8fdb\u884c\u63a2\u7d22\u3002",
            "$)\u653b\u51fb\u4e2d\u4e0d\u53ef\u4ee5|\u89e3\u9664\u88c5\u5907\u3002",
            "$)\u653b\u51fb\u4e2d\u4e0d\u53ef\u4ee5|\u89e3\u9664\u88c5\u5907\u3002",
            "$)\u6ca1\u6709\u8fbe\u5230|\u88c5\u5907\u7ea7\u522b\u3002", "\u8bf7\u9009\u62e9\u7269\u54c1\u3002",
            "\u8bf7\u9009\u62e9\u7269\u54c1\u3002", "\u8bf7\u9009\u62e9\u7269\u54c1\u3002",
            "$)\u8bf7\u9009\u62e9\u9700\u8981|\u7684\u7269\u54c1\u3002",
            "$)\u73b0\u5728\u4e0d\u53ef\u4f7f\u7528|\u7684\u7269\u54c1\u3002", "\u8bf7\u9009\u62e9\u7269\u54c1\u3002",
            "$)\u8bf7\u5378\u4e0b\u88c5\u5907\u3002", "$)\u65e0\u6cd5\u4f7f\u7528",
            "$))\u6280\u80fd\u4f7f\u7528\u4e2d|\u4e0d\u53ef\u6539\u53d8\u3002", "",
            "$)\u4e3b\u7ebf\u4efb\u52a1|\u4e0d\u80fd\u653e\u5f03\u3002", "\u653e\u5f03\u4efb\u52a1\u3002",
            "$)\u653e\u5f03\u4efb\u52a1\u5417\uff1f", "\u4efb\u52a1%d/15    \u540d\u58f0%d",
            "$)\u4e0e\u5934\u76ee\u4e4b\u6218|\u4e0d\u53ef\u4ee5\u4fdd\u5b58\u3002", "\u4fdd\u5b58\u5b8c\u6210\u3002",
            "\u8981\u4fdd\u5b58\u5417\uff1f\u5df2\u6709\u7684\u5b58\u6863\u4f1a\u88ab\u8986\u76d6", "", "", "", "",
            "\u6d88\u8d39", "\u6750\u6599", "\u4efb\u52a1", "\u5b66\u5f92", "\u523a\u5ba2", "\u5fcd\u8005",
            "\u6740\u624b ", "\u7edd\u6280", "\u5916\u529f", "\u5185\u529f", "\u4fdd\u5b58", "\u73af\u5883\u8bbe\u5b9a",
            "\u5546\u57ce", "\u5e2e\u52a9", "\u4e3b\u83dc\u5355", "\u901f\u5ea6", "\u58f0\u97f3\uff1a\u5173",
            "\u58f0\u97f3\uff1a\u5f00", "\u58f0\u97f3", "\u58f0\u97f3", "\u9707\u52a8\uff1a%s", "\u64cd\u4f5c\u952e",
            "\u7cfb\u7edf", "\u7cfb\u7edf2 ", "\u7cfb\u7edf3 ", "\u5176\u4ed6", "%s \u9b3c\u529b\u9b42\uff1a%d%%|",
            "%s \u9b3c\u529b\u9b42\uff1a%d%%|", "$)\u4e0e\u5934\u76ee\u4e4b\u6218|\u4e0d\u53ef\u4ee5\u4fdd\u5b58\u3002",
            "\u4fdd\u5b58", "\u4fdd\u5b58", "\u5c0f\u5730\u56fe", "\u5c0f\u5730\u56fe", "\u4fdd\u5b58\u5b8c\u6210",
            "\u4fdd\u5b58\u5b8c\u6210", "\u4e3b\u4eba\u516c", "\u4e3b\u4eba\u516c", "\u65f6\u95f4\u8f6e\u56de",
            "\u65f6\u95f4\u8f6e\u56de", "\u7bb1\uff0c\u6536\u96c6", "\u7bb1\uff0c\u6536\u96c6",
            "#\uff1a\u4e16\u754c\u5730\u56fe", "#\uff1a\u4e16\u754c\u5730\u56fe", "\u5c0f\u5730\u56fe",
            "\u5c0f\u5730\u56fe", "#\uff1a\u5c0f\u5730\u56fe", "#\uff1a\u5c0f\u5730\u56fe",
            "\u91d1\u5e93\u5927\u5bb6\u719f\u7ec3\u5ea6\u4e0d\u591f", "\u6ca1\u6709\u7a7a\u9699\u3002",
            "\u6ca1\u6709\u7a7a\u9699\u3002", "\u6ca1\u6709\u7a7a\u9699", "%d G\u70b9", "%d\u94b1",
            "\u9b3c\u529b\u9b42(%d/%d)", "\u6280\u80fd\u70b9|\u88ab\u521d\u59cb\u5316\u3002",
            "\u5c5e\u6027\u70b9|\u88ab\u521d\u59cb\u5316\u3002", "\u69fd\u590d\u539f\u4e86\u3002",
            "\u69fd\u589e\u52a0\u4e86\u3002", "\u6ca1\u6709\u7a7a\u9699\u3002", "%s\u51fa\u6765\u4e86\u3002",
            "%s\u51fa\u6765\u4e86\u3002", "\u6280\u80fd\u70b9|\u88ab\u8ffd\u52a0+3\u3002",
            "\u6280\u80fd\u70b9|\u88ab\u8ffd\u52a0+5\u3002", "\u4e0d\u53ef\u89e3\u9664\u5f3a\u5316\u9650\u5236\u3002",
            "\u7a7f\u7740\u7ea7\u522b\u964d3\u3002", "\u7a7f\u7740\u7ea7\u522b\u964d5\u3002", "%s%s 1\u4e2a|",
            "%s%s %d\u4e2a|", "G\u70b9", "$)*\u4efb\u52a1\u5b8c\u6210\u3002||", "%s$+\u91d1\u94b1 $)%d\u94b1|",
            "%s$+\u7ecf\u9a8c\u503c $)%d|", "%s$-\u7269\u54c1 $)%s|", "%s|*\u63a5\u53d7\u62a5\u916c\u3002|", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "\u9b3c\u529b\u9b42", "\u53d8\u66f4\u6b66\u5668", "\u6536\u96c6",
            "$\u7ea2$", "$\u767d$", "$\u9ec4\u8272$", "$\u6a59\u8272$", "$\u7eff\u8272$",
            "\u4efb\u52a1\u5956\u52b1\u52a0\u500d", "\u4e0d\u80fd\u518d\u5b66\u4e60\u6280\u80fd\u4e86\u3002"};

        public static final int DEFAULT_INDEX = 0;

        public static final int COUNT = 53;

        public static final int TOTAL_ENTRIES = 1320;

        static String cache[] = new String[50];

        /**
         * Returns the stored reference without copying or checking. An index below zero, or at or
         * beyond texts.length, throws ArrayIndexOutOfBoundsException, and a placeholder slot
         * yields an empty string rather than null.
         */
        public String getText(int i) {
            return texts[i];
        }

        void reset() {
        }

        // Splits the text at '|' or newlines, wrapping lines wider than the given width,
        // and stores the lines from the given index on; returns the next free index.
        static int splitText(String text, int width, String lines[], int index)
        {
            boolean flag = false;
            // Offset into text of the first char not yet stored. It only grows, either by the
            // length of a stored piece or by one extra to step over a newline.
            int lineStart = 0;
            // A null text writes nothing and hands back the caller's index unchanged. Because the
            // result is the next free slot, a caller can feed it into the next call to keep a
            // running line count across several texts.
            if(text == null)
                return index;
            // After this replacement '|' and '\n' act alike, so the loop only needs to search for
            // "\n". Example: "A||B" becomes "A\n\nB" and, if each piece fits, yields three lines
            // "A", "" and "B", because the empty segment between the two breaks is stored like any
            // other. Precondition: lines must have a slot for every produced line from index on,
            // and a write past its end throws ArrayIndexOutOfBoundsException.
            text = text.replace('|', '\n');
            do
            {
                // lineStart is the start of the current line and only moves forward. Each pass
                // either stores one piece and advances lineStart, or stores the last piece and
                // returns.
                int breakPos = text.indexOf("\n", lineStart);
                // A newline still lies at or after lineStart, so only the segment up to it is
                // measured, not the whole remaining text.
                if(breakPos >= 0)
                {
                    // The segment up to the next break is too wide, so only a fitting prefix is
                    // stored. lineStart moves to the wrap point, not past the newline. The rest of
                    // the same segment is measured again on the next pass, and the newline is
                    // consumed only once the remainder fits.
                    if(GraphicsHelper.textWidth(new String(text.toCharArray(), lineStart, breakPos - lineStart)) > width)
                    {
                        // The wrap index is absolute in text, so wrapPos - lineStart is the length
                        // of the stored piece.
                        int wrapPos = findWrapIndex(text, lineStart, width);
                        // Example: with lineStart = 4 and a wrap index of 9, chars 4 to 8 are
                        // stored and lineStart becomes 9, so the char at 9 opens the next line.
                        lines[index] = new String(text.toCharArray(), lineStart, wrapPos - lineStart);
                        // index is both the next free slot in lines and the count finally handed
                        // back to the caller.
                        index++;
                        lineStart = wrapPos;
                    }
                    else
                    {
                        // The segment fits, so it is stored whole. When two breaks are adjacent,
                        // breakPos equals lineStart, and an empty line is stored here if that
                        // empty segment fits.
                        lines[index] = new String(text.toCharArray(), lineStart, breakPos - lineStart);
                        index++;
                        // breakPos + 1 skips the newline itself, so it never appears in a stored
                        // line.
                        lineStart = breakPos+1;
                    }
                } else
                if(GraphicsHelper.textWidth(new String(text.toCharArray(), lineStart, text.toCharArray().length - lineStart)) > width)
                {
                    // No newline remains and the tail is too wide, so it is cut the same way as in
                    // the first branch. lineStart moves to the cut, and the next pass measures the
                    // shortened tail again, repeating until a tail fits.
                    int wrapPos = findWrapIndex(text, lineStart, width);
                    lines[index] = new String(text.toCharArray(), lineStart, wrapPos - lineStart);
                    index++;
                    lineStart = wrapPos;
                } else
                {
                    // Reached once the tail fits. It is stored only if it is non-empty and its
                    // first char is not U+0000. So text that ends with a break, such as "A|",
                    // yields only "A" and no trailing empty line, unlike a break in the middle.
                    if(text.toCharArray().length > lineStart && text.substring(lineStart).toCharArray()[0] != 0)
                    {
                        // Copies from lineStart to the end of text, so the last stored line
                        // carries no newline.
                        lines[index] = new String(text.toCharArray(), lineStart, text.toCharArray().length - lineStart);
                        index++;
                    }
                    flag = true;
                    // This is the only way out of the loop. The count returned here is the next
                    // free index in lines[].
                    return index;
                }
            } while(!flag);
            System.out.println(new StringBuffer().append("Text_Mgr.Get_DivStr() e div_tLine : ").append(index).toString());
            for(int k1 = 0; k1 < index; k1++)
                System.out.println(new StringBuffer().append("Text_Mgr.Get_DivStr() e tgtStr[").append(k1).append("] : ").append(lines[k1]).toString());

            return index;
        }

        // Returns the index where the text starting at the given offset must be wrapped to fit the width.
        static int findWrapIndex(String text, int start, int width)
        {
            // Working on this suffix makes every prefix length relative to start; only the
            // returned value is turned back into an absolute index in text.
            String rest = text.substring(start);
            // restLength counts chars from start to the end of text, and the loop below stops one
            // short of it.
            int restLength = rest.length();
            int wrapPos = -1;
            // If no measured prefix exceeds the width, the default is the last char of text. The
            // full-length remainder is never measured here.
            wrapPos = (start + restLength) - 1;
            // Prefixes are measured from one char upward, and the first too-wide one stops the
            // scan. The cut may therefore fall inside a word, since only widths are compared and
            // spaces get no special treatment. Each pass builds a new substring and calls
            // GraphicsHelper.textWidth on it.
            for(int length = 1; length < restLength; length++)
            {
                // The prefix begins at the first char of rest, which is the char at start in text.
                String prefix = rest.substring(0, length);
                // The first prefix that is too wide marks the cut. Its last char is excluded,
                // because the returned index is used as an exclusive end by the caller. Example:
                // with start = 2, if prefixes of length 1 to 3 fit and length 4 does not, this
                // returns 2 + 4 - 1 = 5, so the line holds chars 2, 3 and 4.
                if(GraphicsHelper.textWidth(prefix) > width)
                {
                    // If even the first char alone is too wide, this returns start itself, so the
                    // caller's piece has length zero.
                    wrapPos = (start + length) - 1;
                    // Stops at the first prefix that does not fit, so longer prefixes are not
                    // measured.
                    break;
                }
            }

            // For a non-empty rest the result lies between start and the index of the last char of
            // text. Example of the default: with start = 0 and rest "ABCD", where prefixes of
            // length 1 to 3 all fit, the loop ends without a break and this returns 3. The caller
            // then stores "ABC" and measures "D" on its next pass.
            return wrapPos;
        }
}
