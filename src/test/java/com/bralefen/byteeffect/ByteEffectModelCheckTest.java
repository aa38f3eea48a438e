package com.bralefen.byteeffect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ByteEffectModelCheckTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void put(File dir, String path, long size) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
    }

    /** The models are unpacked again unless every model file is there with its size. */
    @Test
    public void unpacksAgainUnlessEveryModelFileIsComplete() throws Exception {
        File dir = tmp.newFolder("model");
        assertTrue(ByteEffectModelCheck.checkZipNeedCopyAndUnZip(new File(dir, "none").getPath()));

        put(dir, "skeleton_model/tt_skeleton_v7.0.model", 400587);
        put(dir, "ttfaceattrmodel/tt_beauty_attr6_v2.0.model", 487281);
        put(dir, "ttfaceattrmodel/tt_face_attribute_age_v1.1.model", 203028);
        put(dir, "ttfaceattrmodel/tt_face_attribute_exp_v1.0.model", 362214);
        put(dir, "ttfaceattrmodel/tt_face_attribute_extra_v3.0.model", 308420);
        put(dir, "ttfaceattrmodel/tt_face_attribute_tob_v7.0.model", 869986);
        put(dir, "ttfaceattrmodel/tt_face_attribute_v7.2.model", 690714);
        put(dir, "ttfaceattrmodel/tt_face_beauty_v5.0.model", 1124447);
        put(dir, "ttfacemodel/tt_face_extra_v13.0.model", 573858);
        assertTrue(ByteEffectModelCheck.checkZipNeedCopyAndUnZip(dir.getPath()));

        put(dir, "ttfacemodel/tt_face_v10.0.model", 905490);
        assertTrue(ByteEffectModelCheck.checkZipNeedCopyAndUnZip(dir.getPath()));
        put(dir, "ttfacemodel/tt_face_v10.0.model", 905491);
        assertFalse(ByteEffectModelCheck.checkZipNeedCopyAndUnZip(dir.getPath()));
    }
}
