/*
 * Builds order records and posts them to the orders endpoint, maps order type codes to display
 * names, and asks the server whether an order number exists. buildOrder fills each field with a
 * fixed default or a caller value, plus device details and the app version and channel from
 * AppInfoUtils. submitOrder chooses whether to build before posting. Most errors are logged and
 * swallowed.
 */
package app.util;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.calsatro.pic.entity.Orders;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderUtils {

    /**
     * @param type      订单类型
     * @param orderNo   订单编号，为空时使用当前时间戳
     * @param mimeType  照片获取方式
     * @param recoveryCount 恢复记录条数
     */
    public static Orders buildOrder(Context context, String orderNo, String type, String mimeType, int payWay, int totalFree, String vipTime,int recoveryCount) {
        // If a step throws partway through, the catch returns the order with the fields set up to
        // that point.
        Orders order = new Orders();
        try {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String ld = "";
            // orderNo must not be null: a null makes length() throw, and the order comes back with
            // no fields set. An empty orderNo is replaced by the current milliseconds as decimal
            // text.
            if (orderNo.length() != 0)
                ld = orderNo;
            else
                ld += System.currentTimeMillis();
            order.setOrderNo(ld);//orderNo
            order.setUidFolder("");//uidFolder
            order.setUid("0");//uid
            order.setHeadUrl("");//headUrl
            order.setNickName("");//nickName
            order.setType(type);//type
            order.setMimeType(mimeType);//mimeType
            order.setPayWay(payWay);//payWay
            // payTime, createTime, editTime and userCreateTime all come from the same Date
            // instance.
            order.setPayTime(sdf.format(date));//payTime
            // Integer division runs before the conversion: a totalFree of 1999 gives 19, then
            // "19", then 19.0, dropping the remainder.
            order.setMoney(Float.parseFloat(totalFree / 100 + ""));//money
            order.setMobile("");//mobile
            order.setQq("");//qq
            order.setZipUrl("");//zipUrl
            order.setPhoneId(DeviceUtils.getPhoneId(context));//phoneId
            order.setPhoneMaker(android.os.Build.BRAND);//phoneMaker
            order.setPhoneModel(android.os.Build.MODEL);//phoneModel
            order.setPhoneOs(0);//phoneOs
            order.setPhoneOsVersion(android.os.Build.VERSION.RELEASE);//phoneOsVersion
            order.setBackupFolder("");//backupFolder
            order.setStatus(0);//status
            order.setIsDel("0");//isDel
            order.setCreateTime(sdf.format(date));//createTime
            order.setEditTime(sdf.format(date));//editTime
            order.setRecoveryCount(recoveryCount);//recoveryCount
            order.setRefundMoney(Float.parseFloat("0"));//refundMoney
            order.setApkId(10);//apkId
            order.setApkVersionCode(AppInfoUtils.getVersionCode(context));//apkVersionCode
            order.setApkVersionName(AppInfoUtils.getVersionName(context));//apkVersionName
            order.setApkChannel(AppInfoUtils.getChannel(context));//apkChannel
            order.setRemark("");//remark
            order.setPreId(0);//preId
            order.setTailMoney(Float.parseFloat("0"));//tailMoney
            order.setPcId("");//pcId
            order.setServiceStatus(2);//serviceStatus
            order.setVipTime(vipTime);//vipTime
            order.setUserCreateTime(sdf.format(date));//userCreateTime
            order.setDiscount(-1);//discount
            order.setLowestPrice(Float.parseFloat("-1"));//lowestPrice
            order.setUpRate(Float.parseFloat("-1"));//upRate
            order.setWxSign("");//wxSign
            order.setWxOrderId("");//wxOrderId
            order.setApplyRefundMoney(Float.parseFloat("0"));//applyRefundMoney
            order.setRefundStatus(-1);//refundStatus
            order.setKf("");//kf
            order.setRemarkUrl("");//remarkUrl
            order.setKfResponseMinute(-1);//kfResponseMinute
            order.setRefunder("");//refunder
            order.setRefundType(-1);//refundType

        } catch (Exception e) {
            e.printStackTrace();
        }
        return order;
    }

    /**
     * 提交订单
     *
     * @param orderNo   订单编号
     * @param type      订单类型
     * @param mimeType  照片获取方式
     * @param recoveryCount 恢复记录条数
     */
    public static void submitOrder(Context context, String orderNo, String type, String mimeType, int payWay, int totalFree, String vipTime,int recoveryCount) {
        try {
            Orders orders = new Orders();
            // Types "4" and "8" skip buildOrder, so a blank new Orders() is posted for them; every
            // other type is built. A null type throws NullPointerException from the switch, and it
            // is not caught here.
            switch (type) {
                case ("1"):
                case ("2"):
                case ("3"):
                case ("5"):
                    orders = buildOrder(context, orderNo, type, mimeType, payWay, totalFree, vipTime,recoveryCount);
                    break;
                case ("4"):
                case ("8"):
                    break;
                case ("6"):
                case ("7"):
                    orders = buildOrder(context, orderNo, type, mimeType, payWay, totalFree, vipTime,recoveryCount);
                    break;
                default:
                    orders = buildOrder(context, orderNo, type, mimeType, payWay, totalFree, vipTime,recoveryCount);
                    break;
            }
            // The post happens for every type, including the unbuilt ones.
            PayApi.postJson("https://server.example:8108/orders", JSON.toJSONString(orders));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getOrderTypeName(String orderType) {
        String orderTypeName = "";
        try {
            // Unlisted codes map to "", and a null code throws inside the try and also gives "".
            switch (orderType) {
                case "11": {
                    orderTypeName = "手机照片";
                    break;
                }
                case "12": {
                    orderTypeName = "微信QQ照片";
                    break;
                }
                case "20": {
                    orderTypeName = "视频恢复";
                    break;
                }
                case "30": {
                    orderTypeName = "手机语音恢复";
                    break;
                }
                case "50":
                case "52":
                case "53":
                case "54":
                case "55": {
                    orderTypeName = "文件恢复";
                    break;
                }
                case "61": {
                    orderTypeName = "微信彻底清除";
                    break;
                }
                case "62": {
                    orderTypeName = "微信定向清除";
                    break;
                }
                case "65": {
                    orderTypeName = "照片清理";
                    break;
                }
                case "90": {
                    orderTypeName = "超值组合套餐";
                    break;
                }
                default:
                    orderTypeName = "";
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orderTypeName;
    }

    public static boolean hasOrder(String orderNo) {
        boolean hasOrder = false;
        try {
            List<Orders> orders = new ArrayList<>();
            // The response body is parsed as a boolean; only the text "true" counts, and an
            // IOException gives false.
            String json = PayApi.putJson("https://server.example:8108/orders/orderNo/" + orderNo, "");
            hasOrder = Boolean.parseBoolean(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return hasOrder;
    }

}
