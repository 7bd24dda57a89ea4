package com.alvetro.niuwa.module.disney;

import java.util.List;

/**
 * Server data of ApiService's getAlbum answer (BaseTemplate data): an album's title, its lesson
 * count, its colours and cover, its introduction pictures and its purchase button.
 */
public class Album {
    public String id;
    public String title;
    public int has;
    public int all;
    public Appearance appearance;
    public Introduction introduction;
    public PurchaseButton purchaseButton;
    /** The album's lessons, in order. */
    public List<Lesson> lessons;

    public String getTitle() {
        return title;
    }

    public int getHas() {
        return has;
    }

    public int getAll() {
        return all;
    }

    public Appearance getAppearance() {
        return appearance;
    }

    public Introduction getIntroduction() {
        return introduction;
    }

    public PurchaseButton getPurchaseButton() {
        return purchaseButton;
    }

    /** One lesson of the album: its title and state (available, completed or locked). */
    public static class Lesson {
        public String id;
        public String title;
        public String state;
    }

    /** The album's colours (as #RRGGBB) and pictures. */
    public static class Appearance {
        public String icon;
        public String upperBgColor;
        public String bottomBgColor;
        public String groupBgColor;
        public String groupNameColor;
        public String groupNameBgImg;
        public String copyrightColor;

        public String getIcon() {
            return icon;
        }

        public String getUpperBgColor() {
            return upperBgColor;
        }

        public String getBottomBgColor() {
            return bottomBgColor;
        }

        public String getGroupBgColor() {
            return groupBgColor;
        }

        public String getGroupNameColor() {
            return groupNameColor;
        }

        public String getGroupNameBgImg() {
            return groupNameBgImg;
        }

        public String getCopyrightColor() {
            return copyrightColor;
        }
    }

    /** The pictures that introduce the album. */
    public static class Introduction {
        public List<String> images;
        /** The introduction video and its cover picture. */
        public String url;
        public String thumbnail;

        public List<String> getImages() {
            return images;
        }
    }

    /** The button's text and where it leads. */
    public static class PurchaseButton {
        public String button;
        public String target;

        public String getButton() {
            return button;
        }

        public String getTarget() {
            return target;
        }
    }
}
