/*
 * Plain holder for a user's level and three status flags, without behavior.
 */
package com.bralefen.bean;

public class UserLevelConfigType {
    public int level;
    public boolean isOfficial;
    public boolean isVIPClub;
    public boolean isMysteryOnline;
}
