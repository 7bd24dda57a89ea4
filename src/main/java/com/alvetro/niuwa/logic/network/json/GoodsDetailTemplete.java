/*
 * Models a goods detail response: a code and a Data part with the header, intro media, targets,
 * teacher, assist buttons and payment fields. Target groups optional sections such as alphabet,
 * dialog, song, words, poster and sentence, each with a title and a list. The has-methods on
 * Target only test whether a section exists, while each section's hasData tests whether its list
 * has entries, so showing a section's entries needs both checks to pass.
 */
package com.alvetro.niuwa.logic.network.json;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsDetailTemplete implements Serializable {
    private static final long serialVersionUID = -244338766226884027L;

    /**
     * The only nested class declared static here; the others are inner classes, so each of their
     * instances holds a reference to its enclosing GoodsDetailTemplete, which Java serialization
     * writes along with it.
     */
    public static class Assist implements Serializable {
        public String assistbutton;
        public String buybutton;
        public String tgt;
    }

    public class Head implements Serializable {

        private static final long serialVersionUID = -5660353085392534228L;

        public String             cttl;
        public String             ttl;
        public String             desc;
        /**
         * Prices and doneusers are kept as strings, so any arithmetic on them needs parsing first.
         */
        public String             price;
        public String             oriprice;
        public String             icon;
        public String iconttl;
        public String             doneusers;
    }

    public class Sentence implements Serializable {

        private static final long serialVersionUID = 2512040221448806665L;

        public String             ttl;
        public ArrayList<BaseBean> data;

        /**
         * True when data holds at least one entry as judged by CollectionUtils; every hasData in
         * this file uses the same rule.
         */
        public boolean hasData(){
            return !CollectionUtils.isEmpty(data);
        }
    }

    public class BaseBean implements Serializable {

        private static final long serialVersionUID = -2147707179288618375L;

        /**
         * Text pair shared by the Sentence and Song lists.
         */
        public String cn;
        public String en;
    }

    public class Teacher implements Serializable {

        private static final long serialVersionUID = 2635974439492885836L;

        public String             ava;
        public String             nick;
        public String             desc;
        public String             sub_head;
    }

    public class Poster implements Serializable {

        private static final long serialVersionUID = -1070075453585244392L;

        public String             ttl;
        public ArrayList<PosterData> data;

        public boolean hasData(){
            return !CollectionUtils.isEmpty(data);
        }
    }

    public class PosterData implements Serializable {

        private static final long serialVersionUID = -1157365081779446532L;

        public String    url;
        public float     scale;
    }

    public class Word implements Serializable {

        private static final long serialVersionUID = 7213020504003044363L;

        public String                 ttl;
        public ArrayList<WordData> data;

        public boolean hasData(){
            return !CollectionUtils.isEmpty(data);
        }
    }

    public class WordData implements Serializable {

        private static final long serialVersionUID = -9026543820412541858L;

        public String           cn;
        public String           en;
        public String           url;
    }

    public class Song implements Serializable {

        private static final long serialVersionUID = -984090679243244190L;

        public String             ttl;
        public ArrayList<BaseBean> data;

        public boolean hasData(){
            return !CollectionUtils.isEmpty(data);
        }
    }

    public class Dialog implements Serializable {

        private static final long serialVersionUID = -7911083419700067131L;

        public String               ttl;
        public ArrayList<DialogData> data;

        public boolean hasData(){
            return !CollectionUtils.isEmpty(data);
        }
    }

    public class DialogData implements Serializable {

        private static final long serialVersionUID = 6248893252171113042L;

        /**
         * One dialogue exchange with an ask side and an answer side, each held in two fields.
         */
        public String ansen;
        public String anscn;
        public String askcn;
        public String asken;
    }

    public class Intro implements Serializable {

        private static final long serialVersionUID = 6493077146816919500L;

        public String             image;
        public String             video;
        public ArrayList<String>  pictures;
    }

    public class Alphabet implements Serializable {

        private static final long serialVersionUID = 4938843312867824382L;

        public String              ttl;
        public ArrayList<String>    data;

        public boolean hasData(){
            return !CollectionUtils.isEmpty(data);
        }
    }

    public class Data implements Serializable {

        private static final long serialVersionUID = 1979869938688961221L;

        public String        itemid;
        public String             coupon;
        public Head               head;
        public Intro              intro;
        public IxBundle           ixbundle;
        /**
         * Holds the optional content sections; test each section with Target's has-methods before
         * use.
         */
        public Target             target;
        public Assist             assist;
        public Teacher            teacher;
        public String             shouldpay;
    }

    /**
     * 目标
     */
    public class Target implements Serializable {

        private static final long serialVersionUID = 3174182013463485009L;

        public Alphabet           alphabet;
        public Dialog             dialog;
        public Song               song;
        public Word               words;
        public Poster             poster;
        public Sentence             sentence;

        /**
         * hasApphabet, like every has-method on Target, only checks for null and not whether the
         * section's list is empty; the section's hasData covers that.
         */
        public boolean hasApphabet(){
            return alphabet != null;
        }

        public boolean hasDialog(){
            return dialog != null;
        }

        public boolean hasSong(){
            return song != null;
        }

        public boolean hasWords(){
            return words != null;
        }

        public boolean hasPoster(){
            return poster != null;
        }

        public boolean hasSentence(){
            return sentence != null;
        }
    }

    public int      code;
    public Data data;

}
