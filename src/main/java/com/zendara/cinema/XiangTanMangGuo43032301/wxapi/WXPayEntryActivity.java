package com.zendara.cinema.XiangTanMangGuo43032301.wxapi;

import com.zendara.cinema.core.wxapi.WXEntryActivity;

/**
 * 微信支付回调
 * */
public class WXPayEntryActivity extends WXEntryActivity {
}
