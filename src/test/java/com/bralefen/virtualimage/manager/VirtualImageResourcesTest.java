package com.bralefen.virtualimage.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bralefen.virtualimage.info.VirtualCommonBean;
import com.bralefen.virtualpreload.VirtualGlobal;
import com.bralefen.virtualpreload.VirtualResourceLoader;
import com.bralefen.virtualpreload.preloadbean.VirtualPreLoadBean;
import com.bralefen.virtualpreload.preloadbean.VirtualUnitBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The units a worn image needs: the scene of the published common config, the person's doll and
 * wears from their property JSON, and every unit those replace.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VirtualImageResourcesTest {

    @After
    public void reset() {
        VirtualGlobal.preLoadBean = null;
    }

    private static VirtualUnitBean unit(String name, String... replace) {
        VirtualUnitBean unit = new VirtualUnitBean();
        unit.fileName = name;
        unit.resourceVersion = 1;
        unit.replace = new ArrayList<>(Arrays.asList(replace));
        return unit;
    }

    private static VirtualCommonBean.GenderBean doll(String id) {
        VirtualCommonBean.GenderBean bean = new VirtualCommonBean.GenderBean();
        bean.setDollID(id);
        bean.setSenceID("stage");
        return bean;
    }

    @Test
    public void personWearsExpandThroughReplacements() {
        VirtualPreLoadBean manifest = new VirtualPreLoadBean();
        manifest.version = "3";
        manifest.unitList = new ArrayList<>(Arrays.asList(
                unit("doll_f"), unit("doll_m"), unit("stage"), unit("hat", "hair_short"), unit("hair_short")));
        VirtualCommonBean common = new VirtualCommonBean();
        common.commonMap.put("F", doll("doll_f"));
        common.commonMap.put("M", doll("doll_m"));
        VirtualResourceLoader.publishManifest(manifest, common);

        String property = "{\"uid\":\"7\",\"gender\":\"F\",\"imageStandard\":\"doll_f\",\"listWears\":[\"hat\"]}";
        assertEquals(Arrays.asList("ambientBake", "doll_f", "stage", "hat", "hair_short"),
                new ArrayList<>(VirtualImageResources.resolveWearIds(property, "M", Collections.emptyList())));
    }
}
