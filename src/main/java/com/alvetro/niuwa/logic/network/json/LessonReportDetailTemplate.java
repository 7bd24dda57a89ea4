/*
 * Models a lesson report detail response: a code and a list of DataBean lessons, each with title,
 * thumbnail, status, score and an ExtBean of word lists. DataBean maps its score to a grade
 * drawable and its status to completed or current checks. ExtBean turns several of its lists into
 * single display strings through one shared joining helper.
 */
package com.alvetro.niuwa.logic.network.json;

import com.alvetro.niuwa.R;

import java.util.List;

/**
 * <p/>
 * LessonReport
 */
public class LessonReportDetailTemplate {

    public int code;

    public List<DataBean> data;

    public static class DataBean {

        public String _id;

        public String ttl;

        public String thmb;

        public ExtBean ext;

        /**
         * Compared against "completed" and "current" by the two checks below; any other value
         * makes both false.
         */
        public String status;

        public int score;

        // 是否是已完成
        public boolean isCompleted() {
            return "completed".equals(status);
        }

        // 当前学习到的位置
        public boolean isCurrent() {
            return "current".equals(status);
        }

        /**
         * Picks a grade drawable by score band: 90 and above gives grad_a_plus, 85 gives grad_a,
         * 75 gives grad_b_plus, 50 gives grad_b, 0 to 44 gives grad_failed. A negative score
         * matches no band and returns 0, meaning no drawable.
         */
        public int getScoreImageRes() {
            if (score >= 90) {
                return R.drawable.grad_a_plus;
            } else if (score >= 80 && score < 90) {
                return R.drawable.grad_a;
            } else if (score >= 70 && score < 80) {
                return R.drawable.grad_b_plus;
            } else if (score >= 45 && score < 70) {
                return R.drawable.grad_b;
            } else if (score >= 0 && score < 45) {
                return R.drawable.grad_failed;
            } else {
                return 0;
            }
        }

        /**
         * Holds the content items of one lesson, grouped by kind, each as a list of strings.
         */
        public static class ExtBean {

            public String typ;

            public List<String> shortvowel;

            public List<String> alphabetfamily;

            public List<String> rhymeword;

            public List<String> alphabet;

            public List<String> word;

            public List<String> extrarhymeword;

            public List<String> shortphrase;

            public List<String> phrase;

            public List<String> extendword;

            public List<String> sightword;

            public List<String> touch;

            public List<String> pronounce;

            public List<String> sentence;

            public List<String> song;

            public List<String> interaction;

            public String getAlphabetStr() {
                return getStringFromList(alphabet);
            }

            public String getSightStr() {
                return getStringFromList(sightword);
            }

            public String getExtendWordStr() {
                return getStringFromList(extendword);
            }

            public String getPronounceStr() {
                return getStringFromList(pronounce);
            }

            public String getShortvowelStr() {
                return getStringFromList(shortvowel);
            }

            public String getAlphabetFamilyStr() {
                return getStringFromList(alphabetfamily);
            }

            public String getRhymewordStr() {
                return getStringFromList(rhymeword);
            }

            public String getExtraRhymewordStr() {
                return getStringFromList(extrarhymeword);
            }

            /**
             * Joins the list with a full-width comma between items, none before the first: ["a",
             * "b", "c"] gives "a，b，c". A null or empty list gives an empty string.
             */
            private String getStringFromList(List<String> list) {
                StringBuilder sb = new StringBuilder();

                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        if (i != 0) {
                            sb.append("，");
                        }
                        sb.append(list.get(i));
                    }
                }

                return sb.toString();
            }
        }
    }
}
