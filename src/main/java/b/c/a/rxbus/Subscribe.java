/*
 * Marks subscriber methods for register, which reads this runtime annotation reflectively;
 * threadMode picks the delivery scheduler and the default code -1 means untagged, plainly posted
 * events.
 */
package b.c.a.rxbus;

import com.calsatro.pic.rxbus2.ThreadMode;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)//注解会在class字节码文件中存在，在运行时可以通过反射获取到,注解在被编译后依然一直存在
@Target({ElementType.METHOD})
public @interface Subscribe {



    /**
     * 确定由哪个线程运行订阅方法。
     */
    ThreadMode threadMode() default ThreadMode.CURRENT_THREAD;


    /**
     * 添加code用于区分事件, 类似Android里view的id、tag
     */
    int code() default -1;

}
