package app.util;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Keeps a reference to the Google Tag Manager (GTM) container holder.
 */
public class ContainerHolderStore {
    private static ContainerHolder holder;
    /**
     * Replaces any earlier holder, so the last caller wins.
     */
    public static void setContainerHolder(ContainerHolder holder) {
        ContainerHolderStore.holder = holder;
    }
}
