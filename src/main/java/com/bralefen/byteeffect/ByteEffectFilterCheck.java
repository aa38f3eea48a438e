/*
 * Lists the files expected inside the filter bundle and hands that table to the check inherited
 * from BaseZipCheck. copyModels calls checkZipNeedCopyAndUnZip with getByteEffectFilterPath(), and
 * a false result there makes it unzip the resource archive.
 */
package com.bralefen.byteeffect;

public class ByteEffectFilterCheck extends BaseZipCheck {

    /**
     * The table has thirty-eight entries: a config.json and one image for each of nineteen filter
     * folders. Each path is relative to the filter bundle directory and paired with a number for
     * the inherited check. The "Filter/" prefix matches the filter prefix copyModels gives
     * BeautyEffectManager (bundle path plus "/Filter/"). Folders up to Filter_38 keep their image
     * at filter/filter.png, while the 48 to 54 folders use a subfolder named after the image.
     * Files not listed here are not passed to the check.
     */
    private static final AssetsTypeInfo[] list = {
            new AssetsTypeInfo("Filter/Filter_01_38/config.json", 295),
            new AssetsTypeInfo("Filter/Filter_01_38/filter/filter.png", 603871),
            new AssetsTypeInfo("Filter/Filter_04_12/config.json", 295),
            new AssetsTypeInfo("Filter/Filter_04_12/filter/filter.png", 347264),
            new AssetsTypeInfo("Filter/Filter_10_11/config.json", 295),
            new AssetsTypeInfo("Filter/Filter_10_11/filter/filter.png", 114981),
            new AssetsTypeInfo("Filter/Filter_23_Po1/config.json", 295),
            new AssetsTypeInfo("Filter/Filter_23_Po1/filter/filter.png", 816872),
            new AssetsTypeInfo("Filter/Filter_24_Po2/config.json", 295),
            new AssetsTypeInfo("Filter/Filter_24_Po2/filter/filter.png", 144508),
            new AssetsTypeInfo("Filter/Filter_25_Po3/config.json", 295),
            new AssetsTypeInfo("Filter/Filter_25_Po3/filter/filter.png", 370556),
            new AssetsTypeInfo("Filter/Filter_26_Po4/config.json", 295),
            new AssetsTypeInfo("Filter/Filter_26_Po4/filter/filter.png", 297167),
            new AssetsTypeInfo("Filter/Filter_27_Po5/config.json", 295),
            new AssetsTypeInfo("Filter/Filter_27_Po5/filter/filter.png", 317978),
            new AssetsTypeInfo("Filter/Filter_28_Po6/config.json", 295),
            new AssetsTypeInfo("Filter/Filter_28_Po6/filter/filter.png", 332276),
            new AssetsTypeInfo("Filter/Filter_32_Po10/config.json", 295),
            new AssetsTypeInfo("Filter/Filter_32_Po10/filter/filter.png", 603871),
            new AssetsTypeInfo("Filter/Filter_36_L4/config.json", 295),
            new AssetsTypeInfo("Filter/Filter_36_L4/filter/filter.png", 281341),
            new AssetsTypeInfo("Filter/Filter_37_L5/config.json", 295),
            new AssetsTypeInfo("Filter/Filter_37_L5/filter/filter.png", 330073),
            new AssetsTypeInfo("Filter/Filter_38_F1/config.json", 295),
            new AssetsTypeInfo("Filter/Filter_38_F1/filter/filter.png", 301139),
            new AssetsTypeInfo("Filter/Filter_48_4001/config.json", 544),
            new AssetsTypeInfo("Filter/Filter_48_4001/hs_qingchun/hs_qingchun.png", 218966),
            new AssetsTypeInfo("Filter/Filter_49_4002/config.json", 544),
            new AssetsTypeInfo("Filter/Filter_49_4002/hs_qingchun/hs_qingchun.png", 290963),
            new AssetsTypeInfo("Filter/Filter_50_4003/config.json", 544),
            new AssetsTypeInfo("Filter/Filter_50_4003/hs_qingchun/hs_qingchun.png", 247975),
            new AssetsTypeInfo("Filter/Filter_51_4004/config.json", 544),
            new AssetsTypeInfo("Filter/Filter_51_4004/hs_qingchun/hs_qingchun.png", 308559),
            new AssetsTypeInfo("Filter/Filter_53_4006/config.json", 544),
            new AssetsTypeInfo("Filter/Filter_53_4006/hs_qingchun/hs_qingchun.png", 194484),
            new AssetsTypeInfo("Filter/Filter_54_4007/config.json", 544),
            new AssetsTypeInfo("Filter/Filter_54_4007/hs_qingchun/hs_qingchun.png", 296194),

    };

    /**
     * Pairs this bundle's table with srcPath, the bundle root that copyModels passes.
     */
    public static boolean checkZipNeedCopyAndUnZip(String srcPath) {
        return checkZipNeedCopyAndUnZip(list, srcPath);
    }

}
