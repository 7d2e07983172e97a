package b.c.a.rxbus;

// 无参订阅方法所对应的事件类型
public class VoidEvent {
}
