package app.wechat.ids;

/** WeChat app ids by kind (10: login and pay). The real ids are not part of this code: placeholders. */
public class WeChatAppIds {

    public static String getAppId(int kind) {
        switch (kind) {
            case 10:
                return "wx0000000000000010";
            default:
                // Any kind other than 10 gets an empty string, never null.
                return "";
        }
    }
}
