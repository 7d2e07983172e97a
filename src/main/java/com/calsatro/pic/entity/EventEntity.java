package com.calsatro.pic.entity;

import java.util.List;

/** A message on the event bus: its code in {@code what} and what it carries. */
public class EventEntity<T> {
    public int what;
    public String attach;
    public Object obj;
    public String remark;
    public List<LocalMedia> medias;
    public int position;

    /** The second value is the text tag ({@code attach}) or the media list it concerns. */
    @SuppressWarnings("unchecked")
    public EventEntity(int what, Object attachOrMedias, Object obj) {
        this.what = what;
        // Any other type, null included, sets neither attach nor medias.
        if (attachOrMedias instanceof String) {
            this.attach = (String) attachOrMedias;
        } else if (attachOrMedias instanceof List) {
            this.medias = (List<LocalMedia>) attachOrMedias;
        }
        this.obj = obj;
        // A String obj is kept twice, as obj and as remark.
        if (obj instanceof String) {
            this.remark = (String) obj;
        }
    }

    public EventEntity(int what, List<LocalMedia> medias) {
        this(what, medias, null);
    }

    public EventEntity(int what, List<LocalMedia> medias, int position) {
        // Position is set after the chained call. The other constructors leave it 0.
        this(what, medias, null);
        this.position = position;
    }
}
