/*
 * A player's score for one game type, with the time it was created; points accumulate through add,
 * and BDD.saveScore stores the score, the type and that time.
 */
package com.pelvivan.rhb.data;

public class Score {
    private String type;
    private int score;
    private long time;

    public Score(int score, String type) {
        this(type);
        this.score = score;
    }

    public Score(String type) {
        this.type = type;
        this.score = 0;
        this.setTime(System.currentTimeMillis());
    }

    public void add(int val) {
        this.score += val;
    }

    public int getScore() {
        return score;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }
}
