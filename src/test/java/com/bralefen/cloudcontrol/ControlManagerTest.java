package com.bralefen.cloudcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.bralefen.cloudcontrol.info.CloudControlState;
import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Cloud-control records and the processors that store, apply and hand them out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ControlManagerTest {

    private final List<CloudControlState> states = new ArrayList<>();

    @Subscribe
    public void onEvent(CloudControlState state) {
        states.add(state);
    }

    @Before
    public void register() {
        EventBusManager.getInstance().getBus().register(this);
    }

    @After
    public void unregister() {
        EventBusManager.getInstance().getBus().unregister(this);
    }

    @Test
    public void savedRecordIsHandedOutAndAChangeIsAnnounced() {
        ControlManager manager = ControlManager.getInstance();
        ControlDBInfo info = new DefaultControlProcessor().resolve("cover", "{\"image\":\"a\"}");
        info.expand = "jump";
        manager.save(info);
        manager.save(info);
        assertEquals(1, states.size());
        assertTrue(states.get(0).changed);

        final ControlDBInfo[] got = new ControlDBInfo[2];
        manager.getConfig("cover", new CallbackOnlyProcessor() {
            @Override
            public void onResult(ControlDBInfo result) {
                got[0] = result;
            }
        });
        manager.getConfig("nothing", new CallbackOnlyProcessor() {
            @Override
            public void onResult(ControlDBInfo result) {
                got[1] = result;
            }
        });
        assertEquals("{\"image\":\"a\"}", got[0].value);
        assertEquals("jump", got[0].expand);
        assertNull(got[1]);
    }

    @Test
    public void defaultProcessorKeepsTheValueAndUpdatesOnlyOnAChange() {
        final List<String> updates = new ArrayList<>();
        final List<String> callbacks = new ArrayList<>();
        DefaultControlProcessor processor = new DefaultControlProcessor() {
            @Override
            public void callback(ControlDBInfo info) {
                callbacks.add(info.value);
            }

            @Override
            protected void onUpdate(ControlDBInfo info) {
                updates.add(info.value);
            }
        };
        processor.apply(processor.resolve("setting_switch", "1"));
        processor.apply(processor.resolve("setting_switch", "1"));
        processor.apply(processor.resolve("setting_switch", "2"));
        assertEquals("2", PreferenceManagerLite.getStringPref("setting_switch"));
        assertEquals(3, callbacks.size());
        assertEquals(List.of("1", "2"), updates);
    }

    @Test
    public void paymentConfigStoresEachEntry() {
        ControlManager.applyPaymentConfig("{\"payment_weixin_max_value_new\":3000,\"payment_pay_coupon\":\"x\"}");
        assertEquals("3000", ControlManager.getInstance().getInfo("payment_weixin_max_value_new").value);
        assertEquals("x", PreferenceManagerLite.getStringPref("payment_pay_coupon"));
        ControlManager.applyPaymentConfig("not json");
        assertEquals("3000", ControlManager.getInstance().getInfo("payment_weixin_max_value_new").value);
    }

    @Test
    public void deviceModelIsLookedUpInTheList() {
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "MI 6");
        assertTrue(BlackWhiteList.isInList("SM-G9500, mi 6"));
        assertTrue(BlackWhiteList.isInList("[\"MI 6\"]"));
        assertFalse(BlackWhiteList.isInList("MI 6X;MI 8"));
        assertFalse(BlackWhiteList.isSystemStyleEnabled());
        BlackWhiteList.setCustomNotificationBlackList("MI 6");
        assertTrue(BlackWhiteList.isSystemStyleEnabled());
    }
}
