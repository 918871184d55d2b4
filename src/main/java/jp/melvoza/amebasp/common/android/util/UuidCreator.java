/*
 * Keeps a random UUID string in a file named UUID in the app's private files directory, creating
 * the file on first need. The value read from it is cached in a static field. All public methods
 * are static synchronized and share the class lock, so two threads cannot both create the file or
 * race on the cache.
 */
package jp.melvoza.amebasp.common.android.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class UuidCreator {

    /** TAG */
    private static final String TAG = UuidCreator.class.getSimpleName();

    private static final String INSTALLATION = "UUID";
    /**
     * Once set, returned for the rest of the process even if the file later changes or is deleted.
     */
    private static String id = null;

    public synchronized static boolean exists(final Context context) {
        File installation = new File(context.getFilesDir(), INSTALLATION);
        return installation.exists();
    }

    public synchronized static void create(final Context context) {
        File installation = new File(context.getFilesDir(), INSTALLATION);
        // An existing file is left alone, so create never replaces an id already issued.
        if (!installation.exists()) {
            try {
                writeInstallationFile(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public synchronized static String getId(final Context context) {
        if (id == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    writeInstallationFile(installation);
                }
                id = readInstallationFile(installation);
            } catch (Exception e) {
                // I/O failures surface as an unchecked RuntimeException; id is still null then, so
                // the next call tries again.
                throw new RuntimeException(e);
            }
        }
        return id;
    }

    private static String readInstallationFile(final File installation) throws IOException {
        byte[] bytes = FileUtils.readFileToByteArray(installation);
        // Read with the platform default charset, matching the write; the 36-character UUID text
        // is ASCII, so it round-trips unchanged.
        return new String(bytes);
    }

    private static void writeInstallationFile(final File installation) throws IOException {
        UUID uuid = UUID.randomUUID();
        String strUuid = uuid.toString();
        FileUtils.writeByteArrayToFile(installation, strUuid.getBytes());
    }
}
