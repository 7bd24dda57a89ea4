/*
 * Builds the body of a forum post or reply as a tree of Serializable parts: a meta part with the
 * board or reply target and tags, and a res part whose content is a list of sections. generatePost
 * and generateReply choose the constructors; the six-argument ForumContentPart they reach adds a
 * text section first, then an image section when a thumbnail is given and an audio section when an
 * audio path is given. ForumSctPart turns image paths into prefixed URLs and stores the audio
 * length as the audio section's data.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ForumCreatorTemplate implements Serializable {
    public ForumResPart res;
    public ForumMetaPart meta;

    /**
     * The post path passes null as pid, so no ref part is set, and sets meta.tags to the given
     * list, replacing the empty default; a null tags argument leaves tags null.
     */
    public static ForumCreatorTemplate generatePost(String ttl, String text, String thumb, String audio,int boid,int w,int h,int audio_len, ArrayList<TagPart> tags) {
        ForumCreatorTemplate ct = new ForumCreatorTemplate();
        ct.res = new ForumResPart(null,ttl, text, thumb,audio, w, h, audio_len);
        ct.meta = new ForumMetaPart(boid);

        ct.meta.setTag(tags);

        return ct;
    }

    /**
     * The reply path uses the seven-argument ForumResPart, which adds a ref only when pid is
     * non-empty, sets boid to 0 with the given rid, and sets tags to null.
     */
    public static ForumCreatorTemplate generateReply(String rid, String pid, String content, String thumb,String audio, int w, int h, int audio_len) {
        ForumCreatorTemplate ct = new ForumCreatorTemplate();
        ct.res = new ForumResPart(pid, content, thumb,audio, w, h, audio_len);
        ct.meta = new ForumMetaPart(rid);
        ct.meta.setTag(null);
        return ct;
    }

    public static class TagPart implements Serializable {
        public int tagid;
    }

    public static class ForumMetaPart implements Serializable {
        public int boid;
        public String rid;

        /**
         * Starts empty, but both factory methods overwrite it through setTag.
         */
        public ArrayList<TagPart> tags = new ArrayList<TagPart>();
        public ForumMetaPart(int boid) {
            this.boid = boid;
        }

        public ForumMetaPart(String rid) {
            this.boid = 0;
            this.rid = rid;
        }

        public void setTag(ArrayList<TagPart> tags) {
            this.tags = tags;
        }
    }

    public static class ForumResPart implements Serializable {
        public String ttl;
        public String thmb;
        public ForumContentPart content;
        public ForumRefPart ref;

        // pid is not used by posts
        public ForumResPart(String pid, String ttl, String text, String thumb,String audio, int w, int h, int extra) {
            this.ttl = ttl;
            this.thmb = thumb;
            this.content = new ForumContentPart(text, thumb,audio, w, h,extra);
        }

        /**
         * Reply constructor: ttl and thmb stay null, and ref is set only for a non-empty pid, so
         * an empty pid sends no reference.
         */
        public ForumResPart(String pid, String content, String thumb,String audio, int w, int h,int extra) {
            this.content = new ForumContentPart(content, thumb, audio,w, h,extra);
            if (!TextUtils.isEmpty(pid)) {
                this.ref = new ForumRefPart(pid);
            }
        }
    }

    public static class ForumContentPart implements Serializable {
        public int typ;
        public ArrayList<ForumSctPart> sct = new ArrayList<ForumSctPart>();

        /**
         * Four-argument form: a text section plus an optional image section, with no audio.
         */
        public ForumContentPart(String content, String thumb, int w, int h) {
            this.typ = 0;
            sct.add(new ForumSctPart(ForumSctPart.TYPE_TEXT, content,"", w, h));
            if (!TextUtils.isEmpty(thumb)) {
                sct.add(new ForumSctPart(ForumSctPart.TYPE_IMG,thumb, thumb, w, h));
            }
        }

        /**
         * extra is the audio length; it is passed to the image section, whose constructor does not
         * use it for images, and to the audio section, where it becomes the data string, for
         * example 12 becomes "12".
         */
        public ForumContentPart(String content, String thumb, String audio,int w, int h,int extra) {
            this.typ = 0;
            // The text section uses the three-argument ForumSctPart, so it carries no width or
            // height and its url is empty.
            sct.add(new ForumSctPart(ForumSctPart.TYPE_TEXT, content,""));
            if (!TextUtils.isEmpty(thumb)) {
                sct.add(new ForumSctPart(ForumSctPart.TYPE_IMG,thumb, thumb, w, h,extra));
            }
            if (!TextUtils.isEmpty(audio)) {
                sct.add(new ForumSctPart(ForumSctPart.TYPE_AUDIO, extra + "",audio, w, h,extra));
            }
        }
    }

    public static class ForumSctPart implements Serializable {
        private final static String URL_PRE = "JLImage://";
        public static final String TYPE_TEXT = "text-content";
        public static final String TYPE_IMG = "img-over";
        public static final String TYPE_AUDIO= "audio-content";
        public String typ;
        public String data;
        public String url;
        public int w;
        public int h;

        public ForumSctPart(String typ, String data, String url, int w, int h) {
            this.typ = typ;
            this.data = data;
            this.w = w;
            this.h = h;
            if (this.typ.equals(TYPE_IMG) && !url.startsWith("http://")) {
                url = "http://" + url;
                this.url = URL_PRE + url;
            } else {
                this.url = "";
            }
        }
        public ForumSctPart(String typ, String data, String url, int w, int h,int audio_len) {
            this.typ = typ;
            this.data = data;
            this.w = w;
            this.h = h;
            // Same image rule as above; for audio the path is kept as given and data is
            // overwritten with the audio length as text, for example 30 becomes "30".
            if (this.typ.equals(TYPE_IMG) && !url.startsWith("http://")) {
                url = "http://" + url;
                this.url = URL_PRE + url;
            } else if(typ.equals(TYPE_AUDIO)){
                this.url = url;
                this.data = audio_len+"";
            } else {
                this.url = "";
            }
        }
        /**
         * Used for text sections: no size is set, and the url rule matches the other constructors.
         */
        public ForumSctPart(String typ, String data, String url) {
            this.typ = typ;
            this.data = data;
            if (this.typ.equals(TYPE_IMG) && !url.startsWith("http://")) {
                url = "http://" + url;
                this.url = URL_PRE + url;
            } else {
                this.url = "";
            }
        }
    }

    /**
     * Reference to the post being replied to, holding its id.
     */
    public static class ForumRefPart implements Serializable {
        public String _id;

        public ForumRefPart(String id) {
            this._id = id;
        }
    }
}
