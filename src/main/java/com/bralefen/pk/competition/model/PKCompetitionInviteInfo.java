package com.bralefen.pk.competition.model;

/**
 * One setting of a PK invitation that the anchor picks before inviting: the PK's title, its length
 * and the loser's punishment (the fields a PK link carries, see SlaveLink), as the server offers
 * them.
 */
public class PKCompetitionInviteInfo {
    public String topic;
    public String time_limit;
    public String punish;
    public String award_percent;
}
