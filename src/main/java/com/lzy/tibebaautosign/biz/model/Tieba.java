/*
 * Holds one forum's id, name, level, score toward the next level and avatar exactly as parsed,
 * with getters only, plus two flags that record how signing it turned out and are the only fields
 * with setters.
 */
package com.lzy.tibebaautosign.biz.model;

/**
 * A followed forum, built by Gson from one entry of forum_list.non-gconforum, so the field names
 * are the JSON keys. The two flags are set by signing, not by the server.
 */
public class Tieba {

    private int id;
    private String name;
    /**
     * Level and both scores stay strings as received and are never parsed here.
     */
    private String level_id;
    private String cur_score;
    private String levelup_score;
    private String avatar;
    /**
     * Both flags start false, and nothing in this class stops both being true at once.
     */
    private boolean signSuccess;
    private boolean signError;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLevel_id() {
        return level_id;
    }

    public String getCur_score() {
        return cur_score;
    }

    public String getLevelup_score() {
        return levelup_score;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isSignSuccess() {
        return signSuccess;
    }

    public void setSignSuccess(boolean signSuccess) {
        this.signSuccess = signSuccess;
    }

    public boolean isSignError() {
        return signError;
    }

    public void setSignError(boolean signError) {
        this.signError = signError;
    }
}
