/*
 * Holds the image, text, button label, title and link of a bundle card.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class IxBundle implements Serializable {
    public String img;
    public String content;
    public String button;
    public String title;
    public String url;

}
