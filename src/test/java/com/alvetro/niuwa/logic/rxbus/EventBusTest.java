package com.alvetro.niuwa.logic.rxbus;

import static org.junit.Assert.assertEquals;

import com.alvetro.niuwa.logic.rxbus.event.Event;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import rx.Subscription;
import rx.functions.Action1;

public class EventBusTest {

    @Test
    public void observersGetOnlyTheirTypePostedWhileSubscribed() {
        final List<Integer> codes = new ArrayList<>();
        EventBus.getInstance().post(new LoginEvent(4097));
        Subscription s = EventBus.getInstance().toObservable(LoginEvent.class).subscribe(new Action1<LoginEvent>() {
            @Override
            public void call(LoginEvent e) {
                codes.add(e.code);
            }
        });
        EventBus.getInstance().post(new Event(4136));
        EventBus.getInstance().post(new LoginEvent(4176));
        s.unsubscribe();
        EventBus.getInstance().post(new LoginEvent(2457));
        assertEquals(1, codes.size());
        assertEquals(4176, (int) codes.get(0));
    }
}
