// Stand-in for RongCloud IMLib's Group: the id, name and portrait of a group, as a GroupInfoProvider returns them.
package io.rong.imlib.model;

import android.net.Uri;

public class Group {

    private String id;
    private String name;
    private Uri portraitUri;

    public Group(String id, String name, Uri portraitUri) {
        this.id = id;
        this.name = name;
        this.portraitUri = portraitUri;
    }
}
