package com.telvarex.slideback;

import android.support.v4.app.FragmentActivity;

/**
 * 界面的基类（子类各自处理返回键和切换动画）
 */
public class SlidingActivity extends FragmentActivity {
}
