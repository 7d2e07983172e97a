/*
 * Implements a reflection-driven event bus on a serialized RxJava PublishSubject. register scans a
 * subscriber's own declared methods for Subscribe, turns each one- or zero-parameter method into a
 * Subscription, files it in the maps and opens one Flowable per method. That Flowable is filtered
 * by event class, or by code and payload class when a code is set. post pushes any object into the
 * subject. Each stream switches to the scheduler its thread mode picks and hands the event to
 * dispatchToSubscriber, which invokes the method reflectively. All maps are keyed by the
 * subscriber object, so unregister needs the registered instance or one equal to it.
 */
package b.c.a.rxbus;

import com.calsatro.pic.rxbus2.ThreadMode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.Subject;

/**
 * Disposables are tracked per subscriber instance, so unregistering one instance leaves the
 * streams of other instances of its class alive.
 */
public  class EventBus {
    /**
     * Volatile so the double-checked locking in getDefault never hands another thread a reference
     * to a bus that is not yet fully constructed.
     */
    public static volatile EventBus instance;
    // 订阅对象 -> 该对象订阅产生的所有Disposable
    public Map<Object, List<Disposable>> disposablesByTarget = new HashMap<>();
    //存储目标对象包含的所有标记了Subscribe注解的方法的 事件类型
    public Map<Object, List<Class>> subscribedTypesByTarget = new HashMap<>();
    /**
     * 按事件类型存储subscription，以便unregister后移除
     */
    public Map<Class, List<Subscription>> subscriptionsByType = new ConcurrentHashMap<>();

    /**
     * 把RxBus看作一个容器，Subject既是Observable,也是Observer。
     * 事件发送者将事件“送入”容器，
     * 容器将事件分发至每个“事件消费者”。
     * 即RxBus是一个事件分线器
     */
    public final Subject<Object> subject = io.reactivex.subjects.PublishSubject.create().toSerialized();

    /**
     * Code-tagged envelope: observeEvent streams unwrap it, while a plain observe stream sees it
     * only when asked for RxEvent or a supertype such as Object. As a non-static inner class it is
     * created through a bus instance, e.g. bus.new RxEvent(), with code and object set afterwards.
     */
    public class RxEvent {//在EventBus中，发送消息时使用的对象
        public int code;//带code的消息只会被code相同的订阅方法消费
        public Object object;

        public final int getCode() {
            return code;
        }

        public final Object getObject() {
            return object;
        }
    }


    /**
     * 退订某个订阅对象所对应的所有未退订的disposable。
     */
    public final void disposeByTarget(Object target) {
        // Keyed by the subscriber itself (see subscribe), so only this instance's streams are
        // disposed; its entry is removed so the bus keeps no reference to it.
        List<Disposable> disposables = disposablesByTarget.remove(target);
        // Null when the target was never registered or was already disposed, so a repeated call
        // does nothing.
        if(null != disposables) {
            Iterator<Disposable> it = disposables.iterator();
            while (it.hasNext()) {
                Disposable disposable = it.next();
                if (null != disposable && !disposable.isDisposed()) {
                    disposable.dispose();
                    it.remove();//移除已退订的disposable
                }
            }
        }
    }






    /**
     * 注册重点是往内部存储结构中加入“注册了某类事件的目标object”
     *
     * @param target 被订阅者
     */
    public void register(Object target) {
        Class<?> targetClass = target.getClass();
        Method[] methods = targetClass.getDeclaredMethods();//获取所有声明的函数，包括public、protected、default，但不含继承可重写的函数
        for (Method method : methods) {
            if (method.isAnnotationPresent(Subscribe.class)) {//判断该方法是否被Subscribe修饰
                Class<?>[] parameterTypes = method.getParameterTypes();//获取方法参数
                // Methods with two or more parameters match neither branch and are skipped without
                // any error.
                if(null!=parameterTypes && parameterTypes.length == 1) {//根据被注解的方法，获取参数类型，即RxEvent具体的事件类型
                    Class<?> eventType = parameterTypes[0];
                    addSubscribedType(target, eventType);//把目标对象中的此订阅方法注册的事件类型放入容器
                    Subscribe subscribeAnnotation = method.getAnnotation(Subscribe.class);
                    int code = subscribeAnnotation.code();
                    ThreadMode threadMode = subscribeAnnotation.threadMode();
                    // One Subscription and one stream per annotated method, so two methods taking
                    // the same event type both run for each such event.
                    Subscription subscription = new Subscription(target, method, eventType, code, threadMode);

                    addSubscription(eventType,subscription);//subscription表示"订阅该类事件的对象方法"
                    // The Subscription must be filed before its stream exists: every delivered
                    // event runs only through the lookup in dispatchToSubscriber, which would find
                    // nothing for an unfiled subscription.
                    subscribe(subscription);//建立被订阅对象与订阅事件、处理事件方法、接口回调等动作的事件传递
                }else if(parameterTypes == null || parameterTypes.length == 0){//空参函数
                    // Parameterless methods are filed under VoidEvent, so they fire when a
                    // VoidEvent or subclass is posted; with a code set they need an RxEvent
                    // carrying a VoidEvent.
                    addSubscribedType(target, VoidEvent.class);

                    Class<?> eventType = VoidEvent.class;
                    Subscribe subscribeAnnotation = method.getAnnotation(Subscribe.class);
                    int code = subscribeAnnotation.code();
                    ThreadMode threadMode = subscribeAnnotation.threadMode();
                    Subscription subscription = new Subscription(target, method, eventType, code, threadMode);

                    addSubscription(eventType,subscription);//subscription表示"订阅该类事件的对象方法"
                    subscribe(subscription);//建立被订阅对象与订阅事件、处理事件方法、接口回调等动作的事件传递
                }
            }
        }
    }



    /**
     * 清除观察者，停止订阅。
     *
     * @param target 被订阅者
     */
    public void unregister(Object target) {
        // Nothing to do for a target that was never registered or is already unregistered.
        List<Class> subscribedTypes = subscribedTypesByTarget.get(target);
        if(null != subscribedTypes) {
            for(Class eventType: subscribedTypes) {
                // Disposing first stops new deliveries before the subscriptions are dropped.
                disposeByTarget(target);//退订该对象的所有disposable
                removeSubscriptions(target, eventType);
            }
            subscribedTypesByTarget.remove(target);
        }

    }

    /**
     * Lazy double-checked creation: the lock is taken only while no bus exists yet, and the inner
     * check keeps racing callers from creating two.
     */
    public static EventBus getDefault() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }



    /**
     * 注销
     *
     * @param target 被订阅者
     * @param eventType 消费事件类型
     */
    public final void removeSubscriptions(Object target, Class eventType) {
        List<Subscription> subscriptions = subscriptionsByType.get(eventType);
        if (subscriptions != null) {
            Iterator<Subscription> it = subscriptions.iterator();
            while (it.hasNext()) {
                Subscription subscription = it.next();
                // Matching uses equals, so a subscriber class that overrides equals also loses the
                // subscriptions of other instances equal to it.
                if (subscription.target.equals(target)) {
                    // A CopyOnWriteArrayList iterator can't remove; a dispatch walking the list
                    // keeps its own snapshot.
                    subscriptions.remove(subscription);
                }
            }
        }
    }


    /**
     * 以指定Class接收事件
     */
    public <T> Flowable<T> observe(Class<T> eventType) {
        // ofType passes subclass instances too, so observe(Object.class) receives every post,
        // RxEvent envelopes included; BUFFER queues events without bound when the subscriber lags.
        return subject.toFlowable(BackpressureStrategy.BUFFER).ofType(eventType);
    }


    /**
     * 以指定code及Class接收事件
     */
    public final <T> Flowable<T> observeEvent(final int code, final Class<T> eventType) {
        // Example: posting an RxEvent with code 3 and object "hi" reaches observeEvent(3,
        // String.class) as "hi", while observeEvent(4, String.class) and observeEvent(3,
        // Integer.class) drop it.
        return subject
                .toFlowable(BackpressureStrategy.BUFFER)
                .ofType(RxEvent.class)
                .filter(new Predicate<RxEvent>() {
                    @Override
                    public boolean test(RxEvent rxEvent) throws Exception {
                        return rxEvent.getCode() == code
                                && eventType.isInstance(rxEvent.getObject());
                    }
                })
                .map(new Function<RxEvent, Object>() {
                    @Override
                    public Object apply(RxEvent rxEvent) {
                        return rxEvent.getObject();
                    }
                })
                .cast(eventType);
    }

    /**
     * Reaches every stream open at this moment; as a PublishSubject it keeps nothing for streams
     * opened later, and the serialized wrapper lets several threads call post.
     */
    public void post(Object eventObject) {
        subject.onNext(eventObject);
    }




    /**
     * Get-or-create the target's type list, keeping each event type once even when several methods
     * share it.
     */
    public final void addSubscribedType(Object target, Class eventType) {
        List<Class> eventTypes = subscribedTypesByTarget.get(target);
        if(null == eventTypes) {
            eventTypes = new ArrayList<>();
            subscribedTypesByTarget.put(target, eventTypes);
        }
        if(!eventTypes.contains(eventType)) {
            eventTypes.add(eventType);
        }
    }

    public final void addSubscription(Class eventType, Subscription subscription) {
        List<Subscription> subscriptions = subscriptionsByType.get(eventType);
        if(null == subscriptions) {
            // Copy-on-write, so removeSubscriptions can remove while iterating and a dispatch
            // walks an unchanging snapshot while register or unregister runs on another thread.
            subscriptions = new CopyOnWriteArrayList<>();
            subscriptionsByType.put(eventType, subscriptions);
        }
        if(!subscriptions.contains(subscription)) {
            subscriptions.add(subscription);
        }
    }

    /**
     * Disposables are appended per target; disposeByTarget later takes the whole list at once.
     */
    public final void addDisposable(Object target, Disposable disposable) {
        List<Disposable> disposables = disposablesByTarget.get(target);
        if(null == disposables) {
            disposables = new ArrayList<>();
            disposablesByTarget.put(target, disposables);
        }
        if(!disposables.contains(disposable)) {
            disposables.add(disposable);
        }
    }

    /**
     * 为订阅方法建立事件订阅，并按订阅对象记录返回的disposable。
     *
     * @param subscription 订阅方法
     */
    public final void subscribe(final Subscription subscription) {
        // The disposable is filed under the target, which is what unregister passes to
        // disposeByTarget.
        Flowable observable;
        // -1 is the annotation default, meaning untagged: the method receives raw posted objects
        // of its type, while any other code only hears RxEvent envelopes carrying that code.
        if (subscription.code == -1) {
            observable = observe(subscription.eventType);
        } else {
            observable = observeEvent(subscription.code, subscription.eventType);
        }
        observable = this.observeOnThread(observable, subscription);
        // Each delivered event goes through dispatchToSubscriber, which looks the subscription up
        // again by its event type.
        Disposable disposable = observable.subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object event) throws Exception {
                dispatchToSubscriber(subscription, event);
            }
        });
        addDisposable(subscription.target, disposable);
    }

    /**
     * Maps the thread mode to a scheduler; an unrecognized mode throws while subscribing, after
     * register has already filed the Subscription.
     */
    public final Flowable observeOnThread(Flowable observable, Subscription subscription) {
        Scheduler scheduler;
        switch (subscription.threadMode) {
            case MAIN:
                scheduler = AndroidSchedulers.mainThread();
                break;
            case NEW_THREAD:
                scheduler = Schedulers.newThread();
                break;
            case CURRENT_THREAD:
                // Trampoline queues the work on the emitting thread, so the method runs on the
                // thread that called post.
                scheduler = Schedulers.trampoline();
                break;
            default:
                throw new IllegalStateException("Unknown thread mode: " + subscription.threadMode);
        }
        return observable.observeOn(scheduler);
    }


    public final void dispatchToSubscriber(Subscription subscription, Object object) {
        // Lookup is by the subscribed parameter type, so an event whose class extends it is found
        // too, as the stream let it through.
        Class eventType=subscription.eventType;
        List<Subscription> subscriptions=subscriptionsByType.get(eventType);
        if(null!=subscriptions&&subscriptions.size()>0){
            for(Subscription s:subscriptions){
                // Code, target and method must all match, so of the subscriptions for this type
                // only the one owning this stream runs; once removeSubscriptions has dropped it,
                // an event still arriving here invokes nothing.
                if(s.method.getAnnotation(Subscribe.class).code()==
                        subscription.code&&subscription.target.equals(s.target)&&
                        subscription.method.equals(s.method)){//code、订阅对象、方法都相同时才执行
                    s.invoke(object);//执行某个Subscription方法
                }
            }
        }
    }




    /**
     * 对象是否存在某事件的订阅
     *
     * @param target 被订阅者
     */
    public synchronized boolean isRegistered(Object target) {
        // True from the first Subscribe method found by register until unregister; a target with
        // no such methods is never recorded, so it reports false even after register.
        return subscribedTypesByTarget.containsKey(target);
    }



}
