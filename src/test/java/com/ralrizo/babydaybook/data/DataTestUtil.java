package com.ralrizo.babydaybook.data;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.data.models.Baby;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Waits for the data controllers' threads, then runs what they posted to the main looper. */
public class DataTestUtil {

    public static void flush() {
        for (int i = 0; i < 3; i++) {
            UiDataCtrl ctrl = MyApp.getInstance().uiDataCtrl;
            await(ctrl.dataHandler);
            await(ctrl.handler);
            await(MyApp.getInstance().nonUiDataCtrl.dataHandler);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void await(Handler handler) {
        final CountDownLatch latch = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Saves a baby through the app's controller and waits until it is stored. */
    public static Baby saveBaby(String name, String gender) {
        Baby baby = new Baby();
        baby.setUid(name.toLowerCase() + "_uid");
        baby.setName(name);
        baby.setGender(gender);
        baby.setBirthdayMillis(DateTime.now().withTimeAtStartOfDay().minusDays(30).getMillis());
        baby.setUiColorCode("#3F51B5");
        MyApp.getInstance().uiDataCtrl.updateOrCreateBaby(baby);
        flush();
        return baby;
    }

    /** Records every event posted on the default EventBus from its creation on. */
    public static class EventRecorder {
        public final List<Object> events = new ArrayList<>();

        public EventRecorder() {
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void onEvent(Object event) {
            events.add(event);
        }

        public <T> List<T> of(Class<T> type) {
            List<T> list = new ArrayList<>();
            for (Object event : events) {
                if (type.isInstance(event)) list.add(type.cast(event));
            }
            return list;
        }
    }
}
