/*
 * Turns a small HTML string into a tree of native Android views and keeps the built trees in a
 * shared cache keyed by a type number and the markup. getView looks in the cache first; on a miss,
 * buildView parses the markup with jsoup and renderChildren walks the direct children of the body.
 * Each img, p, a, object and jlgl element goes to a builder that appends one view to the parent.
 * The builders read the element's inline style through parseBoxValues, parseDimension and
 * scaleDimension, which treat numbers as pixels on a 720-wide design and scale them to the screen
 * width. The builders store image and audio data as view tags for the caller's click listeners,
 * and loadImages can later walk a built tree to request its images again.
 */
package com.alvetro.niuwa.logic.html;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.widget.RecyclingImageView;
import com.alvetro.niuwa.logic.image.MemoryCache;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Iterator;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

/**
 * Renders simple HTML content into native Android views and caches the built views.
 */
public class HtmlRenderer {

    private static final String LOG_TAG = "a";
    private static final int CACHE_SIZE = 20;
    /**
     * These class names are compared against a paragraph's class attribute in addTextView, and
     * only when its style contains a font-size entry.
     */
    private static final String CLASS_TEXT_CONTENT = "text-content";
    private static final String CLASS_TEXT_QUOTE_NAME = "text-quote-name";
    private static final String CLASS_TEXT_QUOTE_CONTENT = "text-quote-content";
    private static final String CLASS_TEACHER_INFO = "teacher-info";
    /**
     * Define dimension type which need to scale
     */
    private interface DimensionType {
        /**
         * The only type scaleDimension recognises; with it, a value is taken as pixels on a
         * 720-pixel-wide design.
         */
        public static final int SCALE_720 = 0X1001;
    }

    /**
     * Created when the class loads, so getInstance normally finds it already set.
     */
    private static HtmlRenderer instance = new HtmlRenderer();

    private HtmlRenderer() {
        // do nothing
    }

    public static HtmlRenderer getInstance() {
        // The lock makes the null check and the creation one step, so two threads that find it
        // null cannot create two renderers.
        synchronized (HtmlRenderer.class) {
            if (instance == null) {
                instance = new HtmlRenderer();
            }
            return instance;
        }
    }

    /**
     * Holds whole built view trees under the hash strings made by cacheKey. Because the renderer
     * is a singleton, every caller shares these entries, and CACHE_SIZE is the capacity handed to
     * MemoryCache.
     */
    MemoryCache<String, View> viewCache = new MemoryCache<String, View>(CACHE_SIZE);

    public void clearCache() {
        // After this, every getView call parses and builds its tree again.
        this.viewCache.clear();
    }

    /**
     * html_url is handed to buildView, which parses it directly as HTML markup. A cache hit
     * returns the View object built earlier, even when context is null. With a null context and no
     * hit, the method returns null and caches nothing.
     */
    public View getView(int type, String html_url, Context context, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
        // The key to store the cache value
        String key = cacheKey(type + "$" + html_url);
        // Check the cache
        View
                view =
                HtmlRenderer.this.viewCache.get(key);
        if (view != null) {
            return view;
        }
        // Build the views of the document
        if (context != null)
            view = buildView(html_url, context, onClickListener, onLongClickListener);
        // Put the content in cache
        if (view != null)
            HtmlRenderer.this.viewCache.put(key, view);
        return view;
    }

    /**
     * Parses a CSS box shorthand (one to four values) into scaled pixel values
     * ordered left, top, right, bottom.
     *
     * @param value_str
     * @return int values
     */
    private static int[] parseBoxValues(String value_str) {
        // The split is on one whitespace character. "10px  20px" with two spaces gives ["10px",
        // "", "20px"], which takes the three-value branch: left and right become "" and parse to
        // 0.
        String[] str_values = value_str.split("\\s");
        int values[] = new int[4];
        String top = "", right = "", bottom = "", left = "";
        // Follows the CSS shorthand: one value for all sides; two for vertical then horizontal;
        // three for top, horizontal, bottom; four clockwise from top. Any other count leaves all
        // four strings empty, and each side parses to 0.
        if (str_values.length == 1) {
            top = str_values[0];
            bottom = str_values[0];
            left = str_values[0];
            right = str_values[0];
        } else if (str_values.length == 2) {
            top = str_values[0];
            bottom = str_values[0];
            left = str_values[1];
            right = str_values[1];
        } else if (str_values.length == 3) {
            top = str_values[0];
            left = str_values[1];
            right = str_values[1];
            bottom = str_values[2];
        } else if (str_values.length == 4) {
            top = str_values[0];
            right = str_values[1];
            bottom = str_values[2];
            left = str_values[3];
        }

        // Results go out as left, top, right, bottom. On a 1080-pixel screen, "10px 20px" gives
        // top and bottom 15 and left and right 30, so the array is [30, 15, 30, 15].
        values[0] = scaleDimension(DimensionType.SCALE_720, parseDimension(left));
        values[2] = scaleDimension(DimensionType.SCALE_720, parseDimension(right));
        values[1] = scaleDimension(DimensionType.SCALE_720, parseDimension(top));
        values[3] = scaleDimension(DimensionType.SCALE_720, parseDimension(bottom));

        return values;
    }

    private static int scaleDimension(int type, int value) {

        if (type == DimensionType.SCALE_720) {
            // The factor is screen width over 720. A value of 10 becomes 15 on a 1080-pixel screen
            // and 6.67 on a 480-pixel screen.
            float dispose_value = value * ((float) DeviceUtil.getScreenWidth() / 720f);
            JlglLog.logInfo(LOG_TAG, "dispose_value = %f, original_value = %d", dispose_value, value);
            // The cast truncates toward zero, so 6.67 becomes 6.
            return (int) dispose_value;
        }
        // return -1 when don't have any type define
        return -1;
    }

    /**
     * Parse one 'dimension' of the Style tag.
     *
     * @param str
     * @return An integer value describe the dimension.
     */
    private static int parseDimension(String str) {
        // Accepts "0", bare digits, or digits ending in "px". Anything else, such as "2em" or "",
        // returns 0.
        if (str.equals("0")) {
            return 0;
        }

        // Integer.valueOf is not guarded on this path, so a digit string beyond the int range
        // throws NumberFormatException to the caller.
        if (str.matches("\\d+")) {
            return Integer.valueOf(str);
        }

        // Lowercasing lets "10PX" match.
        str = str.toLowerCase();
        if (str.endsWith("px")) {
            int pxPos = str.indexOf("px");
            // The first "px" is the cut point, so "px" alone, with pxPos 0, returns 0. "10px" cuts
            // at 2 and parses "10".
            if (pxPos == -1 || pxPos == 0 || pxPos >= str.length() - 1) {
                return 0;
            }
            try {
                return Integer.valueOf(Integer.parseInt(str.substring(0, pxPos)));
            } catch (NumberFormatException nfe) {
                JlglLog.logError(LOG_TAG, "Can't parse value: " + str);
            }
        } else {
            return 0;
        }
        return 0;
    }

    /**
     * Unlike parseDimension, the result goes through parsePx and is never scaled to the screen.
     */
    private static int parseStyleValue(String str) {
        return parsePx(str);

    }

    public static int parsePx(String str) {
        if (str.equals("0")) {
            return 0;
        }
        // Only an exact "px" or "PX" suffix passes, so "10Px" returns 0. Bare digits other than
        // "0" also return 0.
        if (!str.endsWith("px") && !str.endsWith("PX")) {
            return 0;
        }
        try {
            // The last two characters are stripped, so "12px" gives 12. "px" leaves "", and
            // "1.5px" leaves "1.5"; both fail to parse and return 0 after logging.
            return Integer.valueOf(Integer.parseInt(str.substring(0, str.length() - 2)));
        } catch (NumberFormatException nfe) {
            JlglLog.logError("StyleValue", "Can't parse value: " + str);
        }
        return 0;
    }

    /**
     * Return color code for strings like #123 or #ff0000. Other strings are passed to
     * {@link android.graphics.Color#parseColor(String)}, which throws if they cannot be parsed.
     *
     * @param colorString
     * @return the color value
     */
    public static Integer parseColor(String colorString) {
        // A three-digit hex form is widened by doubling each digit, so "#abc" becomes "#aabbcc"
        // before Color.parseColor reads it.
        if (colorString.length() == 4 && colorString.startsWith("#")) {
            StringBuilder colorWithDoubleDigits = new StringBuilder("#");
            for (int ci = 1; ci < colorString.length(); ci++) {
                colorWithDoubleDigits.append(colorString.charAt(ci));
                colorWithDoubleDigits.append(colorString.charAt(ci));
            }
            colorString = colorWithDoubleDigits.toString();
        }
        // Color.parseColor throws IllegalArgumentException for text it cannot read.
        // addLinearLayout and addTextView catch it and keep their defaults.
        return Color.parseColor(colorString);
    }

    public void loadImages(View view) {
        // Only children are examined, so an ImageView passed in directly is not loaded itself.
        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = ((ViewGroup) view);
            for (int index = 0, numItems = viewGroup.getChildCount(); index < numItems; index++) {
                View childView = viewGroup.getChildAt(index);
                if (childView instanceof ImageView) {
                    String
                            remoteImgSrcUrl =
                            String.valueOf(childView.getTag(R.id.image_view_src_url));
                    if (remoteImgSrcUrl != null && remoteImgSrcUrl.startsWith("http://")) {
                        ImageLoader.getInstance().displayImage(remoteImgSrcUrl, (ImageView) childView,
                                ImageOptionsProvider.getInstance().getOptions());
                    }
                }
                if (childView instanceof ViewGroup) {
                    // Nested groups are handled by recursion, so the depth of recursion follows
                    // the nesting depth of the tree.
                    HtmlRenderer.this.loadImages(childView);
                }
            }
        }
    }

    private String cacheKey(String content) {
        // The whole string is reduced to its hashCode, so the key is a short decimal string
        // whatever the size of the markup.
        return String.valueOf(content.hashCode());
    }

    private View buildView(String content, Context context, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
        // jsoup wraps markup that has no html or body tags in a full document, so a plain fragment
        // still ends up under a body element.
        Document doc = org.jsoup.Jsoup.parse(content);
        JlglLog.logVerbose(LOG_TAG, "doc = %s", doc.toString());
        int numChildren = doc.childNodeSize();
        JlglLog.logVerbose(LOG_TAG, "doc children size = %d", numChildren);
        // select body elements
        Elements body_elements = doc.select("body");

        // A vertical root, so each top-level element stacks below the previous one in document
        // order.
        LinearLayout topLinearLayout = new LinearLayout(context);
        topLinearLayout.setOrientation(LinearLayout.VERTICAL);
        Iterator iterator_body_elements = body_elements.iterator();
        while (iterator_body_elements.hasNext()) {
            Element element_body = (Element) iterator_body_elements.next();
            renderChildren(element_body, topLinearLayout, context, onClickListener, onLongClickListener);
        }
        return topLinearLayout;
    }

    private void renderChildren(Node node, ViewGroup parentView, Context context, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
        // Only direct element children are looked at. Bare text and any other tag, such as a div,
        // are skipped together with everything inside them.
        for (Node childNode: node.childNodes()) {
            if (childNode instanceof Element) {
                String nodeName = childNode.nodeName();
                JlglLog.logVerbose(LOG_TAG, "Element Tag nodeName = %s", nodeName);
                // process all imgs
                if (nodeName.equalsIgnoreCase("img")) {
                    addImageView(context, childNode, onClickListener, parentView);

                } else if (nodeName.equalsIgnoreCase("p")) {
                    // A paragraph becomes a styled wrapper layout, and its text view is added
                    // inside that wrapper rather than to the parent.
                    LinearLayout linearLayout = addLinearLayout(context, childNode, parentView);

                    addTextBlock(context, linearLayout, childNode, onClickListener, onLongClickListener);
                } else if (nodeName.equalsIgnoreCase("a")) {
                    // Only img elements that are direct children of the link are rendered.
                    // addImageView reads the link's href back through the img's parent.
                    for (Node childOfATag: childNode.childNodes()) {
                        if (childOfATag.nodeName().equalsIgnoreCase("img")) {
                            addImageView(context, childOfATag, onClickListener, parentView);

                        }
                    }
                } else if (nodeName.equalsIgnoreCase("object")) {

                    JlglLog.logDebug(LOG_TAG, "node = %s", childNode.toString());

                    // The audio builder adds nothing unless targetType is "audio-content".
                    addAudioView(context, parentView, childNode, onClickListener);

                } else if (nodeName.equalsIgnoreCase("jlgl")) {
                    JlglLog.logDebug(LOG_TAG, "node = %s", childNode.toString());

                    addShareView(context, parentView, childNode, onClickListener);
                }
            }
        }
    }

    private void addShareView(Context context, ViewGroup parentView, Node node,
                              View.OnClickListener onClickListener) {
        // jsoup's attr returns an empty string for an absent attribute, so these values are never
        // null.
        String height = node.attr("height");
        String width = node.attr("width");
        String style = node.attr("style");
        String targetType = node.attr("targetType");
        String desc = node.attr("desc");
        // Default value, left, top, right, bottom
        int[] margins = new int[4];
        // Any targetType other than "share-content", ignoring case, adds nothing.
        if (!"share-content".equalsIgnoreCase(targetType)) {
            return;
        }
        try {
            scaleDimension(DimensionType.SCALE_720, parseDimension(width));
            scaleDimension(DimensionType.SCALE_720, parseDimension(height));

            // Default value, left, top, right, bottom
            int[] paddings = new int[4];
            if (!TextUtils.isEmpty(style)) {
                String[] segments = style.split(";");
                // Process all the attributes
                for (String segment : segments) {
                    // Ignore white spaces
                    if (TextUtils.isEmpty(segment.trim())) {
                        continue;
                    }
                    // A segment with no colon, or more than one, is logged and skipped, and
                    // parsing goes on with the next segment.
                    String parts[] = segment.split(":");
                    if (parts.length != 2) {
                        JlglLog.logError(LOG_TAG, "Could not parse attribute: " + style);
                        continue;
                    }
                    String name = parts[0].toLowerCase().trim();
                    String value = parts[1].toLowerCase().trim();
                    if (name.equalsIgnoreCase("padding")) {
                        paddings = parseBoxValues(value);
                        // Ten design pixels scaled to the screen, for example 15 on a 1080-pixel
                        // screen.
                        int extraSpace = scaleDimension(DimensionType.SCALE_720, parseDimension("10px"));
                        paddings[0] += extraSpace;
                        paddings[1] += extraSpace;
                        paddings[2] += extraSpace;
                        paddings[3] += extraSpace;
                    } else if (name.equalsIgnoreCase("margin")) {
                        // The extra space goes on left and right only. Top and bottom are handled
                        // below.
                        margins = parseBoxValues(value);
                        int extraSpace = scaleDimension(DimensionType.SCALE_720, parseDimension("10px"));
                        margins[0] += extraSpace;
                        margins[2] += extraSpace;
                    }
                }
            }

            // The layout's root view must be a TextView; otherwise the cast throws, the catch
            // reports it, and nothing is added.
            final TextView tv = (TextView) View.inflate(context, R.layout.textview_forum_share, null);
            tv.setText(desc);
            final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textParams.gravity = Gravity.CENTER_HORIZONTAL;
            // A top or bottom margin of 0, whether absent or given as 0, is replaced by 10 dp, so
            // these two sides are never zero.
            textParams.setMargins(margins[0], margins[1] == 0 ? DensityUtils.dp2px(10.0F) : margins[1], margins[2], margins[3] == 0 ? DensityUtils.dp2px(10.0F) : margins[3]);

            parentView.addView(tv, textParams);
            // The caller's listener receives the TextView that was clicked.
            tv.setOnClickListener(onClickListener);
        } catch (Exception e) {
            // Any failure while building is reported, and the share view is not added if the
            // failure came before addView.
            CrashReporter.logException(e);
        }


    }

    private void addAudioView(Context context, ViewGroup parentView, Node node,
                              View.OnClickListener onClickListener) {
        String height = node.attr("height");
        String width = node.attr("width");
        String style = node.attr("style");
        String targetType = node.attr("targetType");
        String durationOfAudio = node.attr("duration");
        String src = node.attr("src");

        // Default value, left, top, right, bottom
        int[] margins = new int[4];
        int[] paddings = new int[4];
        if ("audio-content".equalsIgnoreCase(targetType)) {
            try {
                // A missing or unparseable width gives 0, which becomes both the text's width and
                // the width of its layout cell.
                int audio_width = scaleDimension(DimensionType.SCALE_720, parseDimension(width));
                scaleDimension(DimensionType.SCALE_720, parseDimension(height));
                if (!TextUtils.isEmpty(style)) {
                    String[] segments = style.split(";");
                    // Process all the attributes
                    for (String segment : segments) {
                        // Ignore white spaces
                        if (TextUtils.isEmpty(segment.trim())) {
                            continue;
                        }
                        String parts[] = segment.split(":");
                        if (parts.length != 2) {
                            JlglLog.logError(LOG_TAG, "Could not parse attribute: " + style);
                            continue;
                        }
                        String name = parts[0].toLowerCase().trim();
                        String value = parts[1].toLowerCase().trim();
                        // Padding gets 10 scaled design pixels added on all four sides; margin
                        // gets it on left and right only.
                        if (name.equalsIgnoreCase("padding")) {
                            paddings = parseBoxValues(value);
                            int extraSpace = scaleDimension(DimensionType.SCALE_720, parseDimension("10px"));
                            paddings[0] += extraSpace;
                            paddings[1] += extraSpace;
                            paddings[2] += extraSpace;
                            paddings[3] += extraSpace;
                        } else if (name.equalsIgnoreCase("margin")) {
                            margins = parseBoxValues(value);
                            int extraSpace = scaleDimension(DimensionType.SCALE_720, parseDimension("10px"));
                            margins[0] += extraSpace;
                            margins[2] += extraSpace;
                        }
                    }
                }
                JlglLog.logInfo(LOG_TAG, "BgViewHolder margin left=%d, top=%d, right=%d, bottom=%d", margins[0], margins[1], margins[2], margins[3]);
                LinearLayout.LayoutParams relayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                relayoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);

                // The row shows an icon on the left, the duration text right of it, and a play
                // icon right of the text, all centred vertically.
                final RelativeLayout relativeLayout = new RelativeLayout(context);
                relativeLayout.setBackgroundResource(R.drawable.record_button_bg);
                relativeLayout.setLayoutParams(relayoutParams);

                final ImageView audioSrcImageView = new ImageView(context);
                // These 5 pixels are raw and not scaled to the screen.
                audioSrcImageView.setPadding(5, 0, 0, 0);

                audioSrcImageView.setId(R.id.audio_src_id);
                audioSrcImageView.setClickable(false);
                audioSrcImageView.setImageResource(R.drawable.record_playing_3);

                // Both icons are square and share this size
                int iconSize = scaleDimension(DimensionType.SCALE_720, parseDimension("40px"));
                // Forty design pixels give 60 on a 1080-pixel screen.
                RelativeLayout.LayoutParams audioSrcImageViewLayoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
                audioSrcImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                audioSrcImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

                relativeLayout.addView(audioSrcImageView, audioSrcImageViewLayoutParams);
                RelativeLayout.LayoutParams audioDurationLayoutParams = new RelativeLayout.LayoutParams(audio_width, ViewGroup.LayoutParams.WRAP_CONTENT);
                // RIGHT_OF points at the icon's id, so setId must come before the views are laid
                // out.
                audioDurationLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.audio_src_id);
                audioDurationLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

                final TextView audioTextView = new TextView(context);
                audioTextView.setId(R.id.audio_tv_id);
                audioTextView.setGravity(Gravity.LEFT);
                audioTextView.setWidth(audio_width);
                audioTextView.setClickable(false);
                // getDimensionPixelSize returns pixels, so the unit is given as pixels rather than
                // the default sp.
                audioTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.content_small_size));
                // A duration of "12" shows as two spaces, then 12, then a double quote.
                audioTextView.setText("  "+ durationOfAudio + "\"");
                audioTextView.setTextColor(context.getResources().getColor(R.color.color_dark_green));
                relativeLayout.addView(audioTextView, audioDurationLayoutParams);
                final ImageView audioPlaySrcImageView = new ImageView(context);
                audioPlaySrcImageView.setPadding(0, 0,5, 0);
                audioPlaySrcImageView.setId(R.id.audio_play_src_id);
                audioPlaySrcImageView.setClickable(false);
                audioPlaySrcImageView.setImageResource(R.drawable.recording_play);
                RelativeLayout.LayoutParams audioPlaySrcImageViewLayoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
                audioPlaySrcImageViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.audio_tv_id);
                audioPlaySrcImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                relativeLayout.addView(audioPlaySrcImageView, audioPlaySrcImageViewLayoutParams);

                // The caller's click listener gets this RelativeLayout and can read the audio
                // source and both icon views from these tags. The children were made non-clickable
                // so taps land on the layout.
                relativeLayout.setTag(R.id.audio_src_url, src);
                relativeLayout.setTag(R.id.audio_src_iv_obj, audioSrcImageView);
                relativeLayout.setTag(R.id.audio_play_src_iv_obj, audioPlaySrcImageView);
                relativeLayout.setOnClickListener(onClickListener);
                JlglLog.logInfo(LOG_TAG, "BgViewHolder padding left=%d, top=%d, right=%d, bottom=%d", paddings[0], paddings[1], paddings[2], paddings[3]);
                relativeLayout.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);

                // Params are passed again here, which replaces those set earlier with the same
                // margins.
                parentView.addView(relativeLayout, relayoutParams);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }

    }

    /**
     * Gathers the paragraph's direct text into one string and hands it, with the paragraph's style
     * and class, to addTextView.
     */
    private void addTextBlock(Context context, ViewGroup linearLayout, Node node, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
        StringBuilder
                textBlockContents =
                new StringBuilder();

        String paragraphStyle = node.attr("style");
        String className = node.attr("class");
        for (Node children: node.childNodes()) {
            if (children instanceof TextNode) {
                TextNode textNode = (TextNode) children;
                // Whitespace-only text between tags becomes a line break rather than being
                // dropped.
                if (textNode.isBlank()) {
                    textBlockContents.append("\n");
                } else {
                    textBlockContents.append(textNode.text());
                }

            } else if (children instanceof Element) {
                String nodeName = children.nodeName();
                // br gives a newline. Every other inline element, such as span or b, is dropped
                // together with its text.
                if (nodeName != null && nodeName.trim().equalsIgnoreCase("br")) {
                    textBlockContents.append("\n");
                }
            }
        } // end of for loop

        // The same style string was already read by addLinearLayout for the wrapper, so a
        // paragraph's margin and padding apply to both the wrapper and the text view.
        addTextView(context, textBlockContents.toString(), paragraphStyle, className, onClickListener, onLongClickListener, linearLayout);

    }

    private LinearLayout addLinearLayout(Context context, Node node, ViewGroup parentView) {
        JlglLog.logVerbose(LOG_TAG, "addLinearLayout...");
        // The cast holds because renderChildren calls this only for p elements.
        Element el = (Element) node;
        //Default values
        int color = 0; // Background color
        // Default value, left, top, right, bottom
        int margins[] = new int[4];
        int paddings[] = new int[4];
        String attribute_style = el.attr("style");
        if (!TextUtils.isEmpty(attribute_style)) {
            String segments[] = attribute_style.split(";");
            // Process all the attributes
            for (String segment : segments) {
                String parts[] = segment.split(":");
                // A malformed segment stops the whole loop, so later entries are lost. In
                // "padding:1px;;margin:2px", the empty middle segment stops parsing before the
                // margin.
                if (parts.length != 2) {
                    JlglLog.logError(LOG_TAG, "Could not parse attribute: " + attribute_style);
                    break;
                }
                String name = parts[0].toLowerCase().trim();
                String value = parts[1].toLowerCase().trim();
                if (name.equalsIgnoreCase("padding")) {
                    paddings = parseBoxValues(value);
                } else if (name.equalsIgnoreCase("margin")) {
                    margins = parseBoxValues(value);
                } else if (name.equalsIgnoreCase("background")) {
                    // A colour that cannot be parsed is skipped.
                    try {
                        // The value was lowercased above; hex digits and colour names still parse.
                        color = parseColor(value);
                    } catch (IllegalArgumentException iae) {
                        JlglLog.logError(LOG_TAG, "Can't parse value: " + value);
                    }
                }
            }
        }
        final LinearLayout mLinearLayout = new LinearLayout(context);
        // Set the background color
        mLinearLayout.setBackgroundColor(color);
        // Set the margins around the layout
        JlglLog.logInfo(LOG_TAG, "BgViewHolder margin left=%d, top=%d, right=%d, bottom=%d", margins[0], margins[1], margins[2], margins[3]);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
        mLinearLayout.setLayoutParams(llParams);
        // Set the padding in the layout
        JlglLog.logInfo(LOG_TAG, "BgViewHolder padding left=%d, top=%d, right=%d, bottom=%d", paddings[0], paddings[1], paddings[2], paddings[3]);
        mLinearLayout.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        // No extra space is added to this wrapper's margins, unlike the builders for text, images
        // and audio.
        parentView.addView(mLinearLayout, llParams);
        return mLinearLayout;
    }

    /**
     * The width and height attributes must be bare integers; one that is not, like "100px", is
     * skipped as if absent. With only one of them present, that raw pixel value is used unscaled.
     */
    private ImageView addImageView(Context context, Node node, View.OnClickListener onImageClickListener, ViewGroup parentView) {
        JlglLog.logVerbose(LOG_TAG, "addImageView...");
        Element el = (Element) node;
        String align_attr = el.attr("align");
        //Default width
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (el.hasAttr("width")) {
            try {
                // Only bare integers parse here. "100px" is logged and its attribute removed from
                // the parsed element.
                width = Integer.valueOf(el.attr("width"));
            } catch (NumberFormatException nfe) {
                JlglLog.logError(LOG_TAG, "Can't parse value: " + el.attr("width"));
                // Removing the attribute means the aspect-ratio step below treats it as absent.
                el.removeAttr("width");
            }
        }
        //Default height
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (el.hasAttr("height")) {
            try {
                height = Integer.valueOf(el.attr("height"));
            } catch (NumberFormatException nfe) {
                JlglLog.logError(LOG_TAG, "Can't parse value: " + el.attr("height"));
                el.removeAttr("height");
            }
        }
        String src_url = el.attr("src");
        String href_url = "";
        // For an img inside a link, the link's href is stored on the view; otherwise the tag holds
        // an empty string.
        if (node.parent().nodeName().equalsIgnoreCase("a")) {
            href_url = node.parent().attr("href");
        }
        // Default value, left, top, right, bottom
        int[] paddings = new int[4];
        int[] margins = new int[4];
        String attribute_style = el.attr("style");
        // Get the values for margin and padding
        if (!TextUtils.isEmpty(attribute_style)) {
            String segments[] = attribute_style.split(";");

            // Process all the attributes
            for (String segment : segments) {
                // Ignore white spaces
                if (TextUtils.isEmpty(segment.trim())) {
                    continue;
                }
                String parts[] = segment.split(":");
                if (parts.length != 2) {
                    JlglLog.logError(LOG_TAG, "Could not parse attribute: " + attribute_style);
                    continue;
                }

                String name = parts[0].toLowerCase().trim();
                String value = parts[1].toLowerCase().trim();

                if (name.equalsIgnoreCase("padding")) {
                    // Image padding gets no extra space; margin gets 20 scaled design pixels added
                    // on left and right.
                    paddings = parseBoxValues(value);
                } else if (name.equalsIgnoreCase("margin")) {
                    margins = parseBoxValues(value);
                    int extraSpace = scaleDimension(DimensionType.SCALE_720, parseDimension("20px"));
                    margins[0] += extraSpace;
                    margins[2] += extraSpace;
                }
            }
        }
        // Stretch the image to the screen width, keeping its aspect ratio
        if (el.hasAttr("width") && el.hasAttr("height")) {
            // With width 600 and height 400 the ratio is 1.5. On a 1080-pixel screen with margin
            // "10px", each side becomes 15 + 30 = 45, so the width is 990 and the height is
            // ceil(990 / 1.5) = 660.
            float sacle = (float) width / (float) height;
            width = DeviceUtil.getScreenWidth() - margins[0] - margins[2];
            height = (int) Math.ceil((float) width / sacle);
        }
        if (!TextUtils.isEmpty(src_url))
            src_url = src_url + "?imageMogr2/thumbnail/600x";
        JlglLog.logDebug(LOG_TAG, "src_url = %s", src_url);
        final ImageView up_vp_iv = new RecyclingImageView(context);
        up_vp_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        up_vp_iv.setTag(R.id.image_view_href, href_url);
        up_vp_iv.setTag(R.id.image_view_src_url, src_url);
        up_vp_iv.setOnClickListener(onImageClickListener);
        JlglLog.logInfo(LOG_TAG, "ImageViewHolder padding left=%d, top=%d, right=%d, bottom=%d", paddings[0], paddings[1], paddings[2], paddings[3]);
        up_vp_iv.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
        // The image is requested as soon as it is built; loadImages can request it again later
        // from the tag.
        ImageLoader.getInstance().displayImage(src_url, up_vp_iv, ImageOptionsProvider.getInstance().getOptions());
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width, height);
        ll.setMargins(margins[0], margins[1], margins[2], margins[3]);
        JlglLog.logInfo(LOG_TAG, "ImageViewHolder margin left=%d, top=%d, right=%d, bottom=%d", margins[0], margins[1], margins[2], margins[3]);
        up_vp_iv.setLayoutParams(ll);
        up_vp_iv.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        // The gravity is set on the same params object that addView receives below, so it takes
        // effect even though it comes after setLayoutParams.
        if (align_attr.equalsIgnoreCase("center")) {
            ll.gravity = Gravity.CENTER;
        } else if (align_attr.equalsIgnoreCase("left")) {
            ll.gravity = Gravity.LEFT;
        } else if (align_attr.equalsIgnoreCase("right")) {
            ll.gravity = Gravity.RIGHT;
        } else {
            // A missing or unknown align value centres the image.
            ll.gravity = Gravity.CENTER;
        }
        parentView.addView(up_vp_iv, ll);
        return up_vp_iv;
    }

    /**
     * Without a font-size entry the size stays the normal content size. A malformed segment stops
     * parsing the rest of the style.
     */
    private TextView addTextView(Context context, String
            resultText, String attribute_style, String className, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener, ViewGroup parentView) {
        JlglLog.logVerbose(LOG_TAG, "addTextView...");
        //Default values
        int color = Color.parseColor("#80000000"); // Text Color
        // The pixel size is turned into sp because setTextSize with no unit reads its argument as
        // sp.
        int size = DensityUtils.px2sp(MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.content_normal_size)); // Text Size
        // Default value, left, top, right, bottom
        int[] paddings = new int[4];
        int[] margins = new int[4];

        if (!TextUtils.isEmpty(attribute_style)) {
            String segments[] = attribute_style.split(";");
            // Process all the attributes
            for (String segment : segments) {
                String parts[] = segment.split(":");
                if (parts.length != 2) {
                    // A segment without exactly one colon stops the parsing of all later entries,
                    // as noted above the method.
                    JlglLog.logError(LOG_TAG, "Could not parse attribute: " + attribute_style);
                    break;
                }
                String name = parts[0].toLowerCase().trim();
                String value = parts[1].toLowerCase().trim();
                if (name.equalsIgnoreCase("padding")) {
                    paddings = parseBoxValues(value);
                } else if (name.equalsIgnoreCase("margin")) {
                    margins = parseBoxValues(value);
                    // Text margins get 10 scaled design pixels on left and right, for example 15
                    // on a 1080-pixel screen.
                    int extraSpace = scaleDimension(DimensionType.SCALE_720, parseDimension("10px"));
                    margins[0] += extraSpace;
                    margins[2] += extraSpace;
                }

                // The font size comes from the class name, not from the style value
                if (name.equalsIgnoreCase("font-size")) {
                    // "text-content" and any unlisted class get the normal size; the quote-name,
                    // quote-content and teacher-info classes get the small size.
                    if (className.equals(CLASS_TEXT_CONTENT)) {
                        size = DensityUtils.px2sp(MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.content_normal_size));
                    } else if (className.contentEquals(CLASS_TEXT_QUOTE_NAME)) {
                        size = DensityUtils.px2sp(MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.content_small_size));
                    } else if (className.contentEquals(CLASS_TEXT_QUOTE_CONTENT)) {
                        size = DensityUtils.px2sp(MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.content_small_size));
                    } else if (className.contentEquals(CLASS_TEACHER_INFO)) {
                        size = DensityUtils.px2sp(MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.content_small_size));
                    } else {
                        size = DensityUtils.px2sp(MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.content_normal_size));
                    }
                }

                // An unreadable colour leaves the default text colour in place.
                if (name.equalsIgnoreCase("color")) {
                    try {
                        color = parseColor(value);
                    } catch (IllegalArgumentException iae) {
                        JlglLog.logError(LOG_TAG, "Can't parse value: " + value);
                    }
                }
            }
        }
        TextView
                up_detail_tv =
                new TextView(context);

        // The caller's click and long-click listeners receive this TextView.
        up_detail_tv.setOnClickListener(onClickListener);
        up_detail_tv.setOnLongClickListener(onLongClickListener);
        up_detail_tv.setTag("");

        up_detail_tv.setText(resultText);
        up_detail_tv.setTextSize(size);
        up_detail_tv.setTextColor(color);
        // Adds 3 pixels between lines while keeping the line-height multiplier at 1.
        up_detail_tv.setLineSpacing(3, 1);

        // Full width, so long text wraps inside the wrapper layout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margins[0], margins[1], margins[2], margins[3]);
        JlglLog.logInfo(LOG_TAG, "TextViewHolder node.text().trim()=%s", resultText);
        JlglLog.logInfo(LOG_TAG, "TextViewHolder margin left=%d, top=%d, right=%d, bottom=%d", margins[0], margins[1], margins[2], margins[3]);
        up_detail_tv.setLayoutParams(lp);
        if (context != null)
            up_detail_tv.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        JlglLog.logInfo(LOG_TAG, "TextViewHolder padding left=%d, top=%d, right=%d, bottom=%d", paddings[0], paddings[1], paddings[2], paddings[3]);
        up_detail_tv.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
        parentView.addView(up_detail_tv, lp);
        return up_detail_tv;
    }
}
