/*
 * Builds the caption text for a share from the content type and the target channel id. Weibo
 * captions usually add the link and an app attribution, a QQ caption for type 0 is the bare
 * description, and other channels get a shorter sentence. Types 5 and 7 put in the current baby's
 * nickname from UserManager.
 */
package com.alvetro.niuwa.logic.share;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.login.UserManager;

public class ShareTextFactory {

    /**
     * Returns null for any shareType without a case, such as 4 or 9.
     */
    public static String buildShareText(String title, String urlPageDesc, String url, int shareType, int channel) {
        String result = null;
        switch (shareType) {
            case 0:
                // Type 0 gives "desc url (attribution)" on Weibo and urlPageDesc alone on QQ.
                // Every other channel gets "title desc".
                result = channel == R.id.share_to_weibo
                        ? String.format("%s %s（分享自 @示例应用 专注0-6岁英语启蒙）", urlPageDesc, url)
                        : channel == R.id.share_to_qq
                        ? urlPageDesc :
                        String.format("%s %s", title, urlPageDesc);
                break;
            case 1:
                // urlPageDesc fills the artist slot and title the song name. Only the Weibo text
                // includes the url and attribution.
                result = channel == R.id.share_to_weibo
                        ? StringUtils.format("我和我宝贝正在听%s的单曲《%s》来磨英语耳朵！%s（来自@示例应用 专注0-6宝宝英语启蒙）", urlPageDesc, title, url)
                        : StringUtils.format("我和我宝贝正在听%s的单曲《%s》来磨英语耳朵！", urlPageDesc, title);
                break;
            case 2:
                result = channel == R.id.share_to_weibo
                        ? StringUtils.format("我和我宝贝正在看《%s》！%s（来自@示例应用 专注0-6宝宝英语启蒙）", title, url)
                        : StringUtils.format("我和我宝贝正在看《%s》", title);
                break;
            case 3:
                // The Weibo text links a fixed app download page and ignores url; other channels
                // get urlPageDesc.
                result = channel == R.id.share_to_weibo
                        ? String.format("我正在用@示例应用，宝贝英语启蒙神器，随时随地创造英语氛围，帮助不同程度的爸妈们轻松完成宝贝的英语启蒙。你也试试哟: %s", "http://a.app.qq.com/o/simple.jsp?pkgname=com.alvetro.niuwa")
                        : urlPageDesc;
                break;
            case 5:
                // The nickname is read at call time; the variable is reused by case 7.
                String baby_nick = UserManager.getInstance().getBabyNickname();
                result = channel == R.id.share_to_weibo
                        ? String.format("【英语启蒙Get!】我和%s学习了<%s>课程！%s（分享自 @示例应用 专注0-6岁英语启蒙）", baby_nick, title, url)
                        : String.format("%s完成了\"%s\"课程!", baby_nick, title);
                break;
            case 6:
            case 12:
                // The group channel gets a short course recommendation, Weibo adds the link and
                // attribution, and the rest get the plain sentence.
                if (channel == R.id.share_to_group) {
                    result = String.format("推荐课程 %s ！", title);
                } else if (channel == R.id.share_to_weibo) {
                    result = String.format("推荐你和宝贝一个英语启蒙课程 %s ！%s（分享自 @示例应用 专注0-6岁英语启蒙）", title, url);
                } else {
                    // The "" argument has no placeholder, and String.format ignores extra
                    // arguments.
                    result = String.format("推荐你和宝贝一个英语启蒙课程 %s", title, "");
                }
                break;
            case 7:
                baby_nick = UserManager.getInstance().getBabyNickname();
                result = channel == R.id.share_to_weibo
                        ? String.format("【英语启蒙Get!】我和%s学习了<%s>课程！%s（分享自 @示例应用 专注0-6岁英语启蒙）", baby_nick, title, url)
                        : String.format("%s在学习\"%s\"课程!", baby_nick, title);
                break;
            case 8:
                // Outside Weibo, formatting with "" leaves just the invitation phrase.
                result = channel == R.id.share_to_weibo ?
                        String.format("赶快和宝贝一起来读吧!%s 分享自 @示例应用 专注0-6岁英语启蒙）", url)
                        : String.format("赶快和宝贝一起来读吧!%s", "");
                break;
            default:
                break;
        }
        return result;
    }

}
