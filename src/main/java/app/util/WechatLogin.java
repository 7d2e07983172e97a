/*
 * Helpers built on the WeChat OpenSDK. One opens a customer-service chat, or shows a toast when
 * the installed app's supported API level is too low. One sends an OAuth authorization request
 * with the userinfo scope. One exchanges the returned code for a token and openid, fetches the
 * user profile, saves the login through LoginManager, and downloads the avatar when storage
 * permission is held.
 */
package app.util;

import android.content.Context;

import com.nirvana.tools.core.ComponentSdkCore;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import app.wechat.ids.WeChatAppIds;

public class WechatLogin {

    public static void openCustomerService(Context activity) {
        try {
            IWXAPI api = WXAPIFactory.createWXAPI(activity, WeChatAppIds.getAppId(10));
            // Compares the API level the installed app supports against a fixed threshold. Below
            // that threshold only the toast is shown.
            if (api.getWXAppSupportAPI() >= 671090490) {
                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                req.corpId = "YOUR_CORP_ID";
                req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
                api.sendReq(req);
            } else {
                ToastUtils.showCenteredToast(activity, "\u5f53\u524d\u5fae\u4fe1\u7248\u672c\u4e0d\u652f\u6301");
            }
        } catch (Exception e) {
        }
    }

    /**
     * The caller's state value is sent with the request, and OAuth returns it unchanged in the
     * response, so it can be matched to this request.
     */
    public static void sendWechatAuth(IWXAPI iwxapi, String state) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        iwxapi.sendReq(req);
    }

    /**
     * Makes two requests in sequence: the token response supplies access_token and openid, which
     * the profile request then uses. A missing key makes JSONObject.get throw JSONException, which
     * is caught, so no login is saved.
     */
    public static void loginWithWechatCode(Context activity, String code, String tag) {
        try {
            String appid = WeChatAppIds.getAppId(10);
            String secret = "YOUR_WECHAT_APP_SECRET";
            String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + appid + "&secret=" + secret
                    + "&code=" + code + "&grant_type=authorization_code";
            String html = PayApi.getRaw(url);
            JSONObject json = new JSONObject(html);
            url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + json.get("access_token").toString()
                    + "&openid=" + json.get("openid").toString();
            html = PayApi.getRaw(url);
            json = new JSONObject(html);
            String nickname = json.get("nickname").toString();
            // The single-argument URLEncoder.encode uses the platform default charset.
            nickname = URLEncoder.encode(nickname);
            json.get("sex").toString();
            String headImage = json.get("headimgurl").toString();
            String unionid = json.get("unionid").toString();
            // The login is saved before the avatar download, so a failed download does not stop
            // the login.
            new LoginManager().saveLoginEntity(activity, unionid, headImage, nickname, 2, tag);
            if (PermissionUtil.checkPermission(activity, PermissionNames.STORAGE)) {
                Context context = ComponentSdkCore.getApplicationContext();
                String path = StoragePathUtils.getFilePath(context, "Avartar") + File.separator + "avartar";
                PayApi.downloadFile(headImage, path, "", "WechartUtil");
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
