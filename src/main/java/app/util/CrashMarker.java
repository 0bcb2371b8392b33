/*
 * Records a flag as an empty file named markerName inside the FileStore's files directory, so its
 * presence lasts across restarts. Create, check and delete each build the same path afresh.
 */
package app.util;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.services.persistence.FileStore;

import java.io.File;
import java.io.IOException;

public class CrashMarker {
    private final FileStore fileStore;
    private final String markerName;

    public CrashMarker(String markerName, FileStore fileStore) {
        this.markerName = markerName;
        this.fileStore = fileStore;
    }

    public boolean createMarker() {
        boolean created = false;

        try {
            // Returns false when the file already exists; an IOException is logged and also yields
            // false.
            created = getMarkerFile().createNewFile();
        } catch (IOException e) {
            Fabric.getLogger().e("CrashlyticsCore", "Error creating marker: " + this.markerName, e);
        }

        return created;
    }

    public boolean markerExists() {
        return getMarkerFile().exists();
    }

    public boolean deleteMarker() {
        return getMarkerFile().delete();
    }

    private File getMarkerFile() {
        return new File(this.fileStore.getFilesDir(), markerName);
    }
}
