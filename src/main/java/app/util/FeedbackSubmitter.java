/*
 * Builds a Feedback record from the caller's contact, content and type, marks it not deleted with
 * status 1 and tags it with the device's phone id. It then serializes the record to JSON with
 * fastjson and posts it to a fixed feedback URL through PayApi.postJson. The method returns false
 * whenever it returns normally; only an IOException is caught and printed, and any other exception
 * reaches the caller.
 */
package app.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.calsatro.pic.entity.Feedback;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Desc 反馈提交工具类
 *
 */
public class FeedbackSubmitter {

    /**
     * 提交反馈
     * 
     * @param context 上下文
     * @param contact 联系方式
     * @param content 反馈内容
     * @param type 反馈类型
     * @return 始终为 false
     */
    public static boolean submitFeedback(final Context context, final String contact, 
                                        final String content, final int type) {
        try {
            Feedback feedback = new Feedback();
            Date now = new Date();
            // One Date and one formatter feed both timestamps, so the create and edit times come
            // out as the same "yyyy-MM-dd HH:mm:ss" string.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            feedback.setContact(contact);
            feedback.setContent(content);
            feedback.setCreateTime(dateFormat.format(now));
            feedback.setEditTime(dateFormat.format(now));
            feedback.setIsDel(0);
            feedback.setMtype(type);
            feedback.setRemark("");

            feedback.setStatus(1);
            feedback.setPhoneId(DeviceUtils.getPhoneId(context));

            // 发送到服务器
            String url = "https://api.example:8108/feedback";
            // The result of postJson is not read, so the outcome of the request does not change
            // what this method returns.
            PayApi.postJson(url, JSON.toJSONString(feedback));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
