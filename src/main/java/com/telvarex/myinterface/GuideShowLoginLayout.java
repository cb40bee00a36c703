package com.telvarex.myinterface;

/**
 * What HomeAroundFragment keeps as its login-layout handler; the fragment calls no method on it.
 */
public interface GuideShowLoginLayout {
}
