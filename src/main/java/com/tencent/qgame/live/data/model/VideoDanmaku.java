/*
 * One chat message with its type, text, sender nick and uid, send time and gift colour.
 */
package com.tencent.qgame.live.data.model;

/**
 * 一条弹幕，msgType: 1、8系统消息，7礼物，3主播，5超管，其他为普通弹幕
 */
public class VideoDanmaku {
    public int msgType;
    public String msgContent;
    public String nick;
    public long uid;
    public long msgTime;
    public int giftColor;
}
