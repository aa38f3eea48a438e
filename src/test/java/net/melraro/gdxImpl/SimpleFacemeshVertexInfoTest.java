package net.melraro.gdxImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The face data a libGDX scene gets: the mapped mesh vertices, and its JSON both ways. */
@RunWith(RobolectricTestRunner.class)
public class SimpleFacemeshVertexInfoTest {

    @Test
    public void meshVerticesArePickedByTheVertexMap() {
        short[] map = RDDetectConstant.m_facemeshVertexMap;
        float[] packed = new float[467 * 3];
        List<Float> strided = new ArrayList<>();
        for (int i = 0; i < 467 * 5; i++) {
            if (i < packed.length) {
                packed[i] = i;
            }
            strided.add((float) i);
        }
        SimpleFacemeshVertexInfo info = new SimpleFacemeshVertexInfo();
        info.setFacemesh(packed);
        SimpleFacemeshVertexInfo.VertexPoint last = info.getPointArray().get(map.length - 1);
        assertEquals(map[map.length - 1] * 3 + 2, last.getZ(), 0f);

        info.setFacemesh(strided);
        SimpleFacemeshVertexInfo.VertexPoint first = info.getPointArray().get(0);
        assertEquals(map[0] * 5, first.getX(), 0f);
        assertEquals(map[0] * 5 + 1, first.getY(), 0f);
    }

    @Test
    public void jsonKeepsScorePointsAndPose() {
        SimpleFacemeshVertexInfo info = new SimpleFacemeshVertexInfo();
        info.setScore(0.5f);
        info.getPointArray().get(3).setY(7f);
        info.setPoseMatrix(new float[]{2f, 3f});

        SimpleFacemeshVertexInfo back = SimpleFacemeshVertexInfo.deserialInfo(SimpleFacemeshVertexInfo.serialInfo(info));
        assertEquals(0.5f, back.getScore(), 0f);
        assertEquals(-1f, back.getHue(), 0f);
        assertEquals(7f, back.getPointArray().get(3).getY(), 0f);
        assertEquals(3f, back.getPoseMatrix().get(1), 0f);
        assertEquals(16, back.getPoseMatrix().size());
        assertNull(SimpleFacemeshVertexInfo.deserialInfo(""));
    }
}
