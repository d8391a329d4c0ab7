/*
 * The current user's id, kept in LiveDataManager once fetched.
 */
package com.tencent.qgame.live.data.model;

public class UserProfile {
    public long uid;
}
