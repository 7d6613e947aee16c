package com.zendara.cinema.core.modle;

/**
 * The "share_info" object of the film and video details; nothing reads its fields.
 */
public class ShareInfoBean {

}
