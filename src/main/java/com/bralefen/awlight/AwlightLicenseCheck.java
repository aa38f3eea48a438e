package com.bralefen.awlight;

import java.io.File;

/**
 * Whether the lighting effect's licence file has already been copied out of the assets into the
 * app's files folder (it is then used from there). It does not judge the licence itself.
 */
public class AwlightLicenseCheck {

    static final String LICENSE_FILE = "AWlight_License_v2.20_202210101152/AW_Lighting_License.data";

    /** true when the licence file lies under filesDir (ending with a separator) and is not empty. */
    public boolean checkZipNeedCopyAndUnZip(String filesDir) {
        if (filesDir == null) {
            return false;
        }
        File license = new File(filesDir, LICENSE_FILE);
        return license.isFile() && license.length() > 0;
    }
}
