package com.alvetro.niuwa.module.report.ui.achievement;

import com.alvetro.niuwa.logic.network.json.MineStoryBookTemplate;

import java.util.List;

/**
 * Server data of ApiService's Achievement answers (BaseTemplate data).
 */
public class Achievement {

    private CurrentLevel currentLevel;
    private Ability ability;
    private BooksWorks booksWorks;
    private BasicMetric metric;
    private Progress total;
    private Progress delta;

    public CurrentLevel getCurrentLevel() {
        return currentLevel;
    }

    public Ability getAbility() {
        return ability;
    }

    public BooksWorks getBooksWorks() {
        return booksWorks;
    }

    public BasicMetric getMetric() {
        return metric;
    }

    public Progress getTotal() {
        return total;
    }

    public Progress getDelta() {
        return delta;
    }

    /** The child's current level: how far along it is and its average score. */
    public static class CurrentLevel {
        private boolean babyCourse;
        private float percent;
        private int completedNumber;
        private boolean vocabVisible;
        private float averageScore;
        private int entranceTestType;

        public boolean isBabyCourse() {
            return babyCourse;
        }

        public float getPercent() {
            return percent;
        }

        public int getCompletedNumber() {
            return completedNumber;
        }

        public boolean isVocabVisible() {
            return vocabVisible;
        }

        public float getAverageScore() {
            return averageScore;
        }

        /** The average score as shown, rounded to a whole number. */
        public String getAverageScoreStr() {
            return String.valueOf(Math.round(averageScore));
        }

        public int getEntranceTestType() {
            return entranceTestType;
        }
    }

    /** The four abilities: listening, speaking, reading and writing. */
    public static class Ability {
        private SubAbility listen;
        private SubAbility speak;
        private SubAbility read;
        private SubAbility write;

        public SubAbility getListen() {
            return listen;
        }

        public SubAbility getSpeak() {
            return speak;
        }

        public SubAbility getRead() {
            return read;
        }

        public SubAbility getWrite() {
            return write;
        }
    }

    /** One ability: its score (0 to 100) and how many times it was practised. */
    public static class SubAbility {
        private float score;
        private int times;

        public float getScore() {
            return score;
        }

        public int getTimes() {
            return times;
        }
    }

    /** Study time and counts: minutes watched and listened, games played and books read. */
    public static class BasicMetric {
        private int watch;
        private int listen;
        private int play;
        private int read;

        public int getWatch() {
            return watch;
        }

        public int getListen() {
            return listen;
        }

        public int getPlay() {
            return play;
        }

        public int getRead() {
            return read;
        }
    }

    /** Counts of what was learnt: lessons, words, sentences and songs. */
    public static class Progress {
        private int lessons;
        private int vocabs;
        private int sentences;
        private int songs;

        public int getLessons() {
            return lessons;
        }

        public int getVocabs() {
            return vocabs;
        }

        public int getSentences() {
            return sentences;
        }

        public int getSongs() {
            return songs;
        }
    }

    /** The child's picture book works: their total and the books themselves. */
    public static class BooksWorks {
        private int total;
        private List<MineStoryBookTemplate.Data> books;

        public int getTotal() {
            return total;
        }

        public List<MineStoryBookTemplate.Data> getBooks() {
            return books;
        }
    }
}
