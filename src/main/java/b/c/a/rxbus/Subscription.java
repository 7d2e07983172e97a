/*
 * Binds one annotated method to the object that owns it, with its event type, code and thread
 * mode; EventBus builds one per Subscribe method and calls invoke for each delivered event. invoke
 * passes the event to one-parameter methods and calls parameterless ones without it. Errors from
 * the reflective call are printed and not rethrown, so the stream keeps running.
 */
package b.c.a.rxbus;

import com.calsatro.pic.rxbus2.ThreadMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Subscription {
    public Method method;
    public ThreadMode threadMode;
    public Class<?> eventType;
    public Object target;
    public int code;

    public Subscription(Object target, Method method,
                        Class<?> eventType, int code, ThreadMode threadMode) {
        this.method = method;
        this.threadMode = threadMode;
        this.eventType = eventType;
        this.target = target;
        this.code = code;
    }





    public void invoke(Object event) {
        try {
            Class<?>[] parameterTypes = method.getParameterTypes();//获取方法参数
            if(null!=parameterTypes && parameterTypes.length == 1) {//根据被注解的方法，获取参数类型
                method.invoke(target, event);
            }else if(parameterTypes == null || parameterTypes.length == 0){//空参函数
                method.invoke(target);
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

}
