package com.bralefen.bean.feed;

import java.util.List;

/** The answer to a vote: the vote's id, its options with their counts, and how many voted. */
public class VoteResult {

    private String voteid;
    private List<VoteOption> options;
    private int people;

    public String getVoteid() {
        return voteid;
    }

    public List<VoteOption> getOptions() {
        return options;
    }

    public int getPeople() {
        return people;
    }
}
