/*
 * Static wrappers over File delete and rename that report failure as false rather than throwing.
 */
package the.cool.mobile.util;

import java.io.File;

public class FileOps {
    public static boolean delete (final File file) {
        return file.delete ();
    }

    public static boolean rename (final File fileOld, final File fileNew) {
        return fileOld.renameTo (fileNew);
    }
}
