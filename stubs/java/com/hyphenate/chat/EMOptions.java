/*
 * Stand-in for the Hyphenate IM client (com.hyphenate.chat.EMOptions), which cannot be had here.
 * Holds nothing: the stand-in always auto-accepts group invitations.
 */
package com.hyphenate.chat;

public class EMOptions {
}
