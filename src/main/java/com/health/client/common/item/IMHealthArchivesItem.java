/*
 * Wraps an IMHealthArchives as a list row of the given type, storing it only when non-null.
 */
package com.health.client.common.item;

public class IMHealthArchivesItem extends BaseItem {
    public IMHealthArchivesItem(IMHealthArchives mIMHealthArchives, int type) {
        super(type);
        if (mIMHealthArchives != null) {
            this.mIMHealthArchives = mIMHealthArchives;
        }
    }

    public IMHealthArchives mIMHealthArchives;
}
