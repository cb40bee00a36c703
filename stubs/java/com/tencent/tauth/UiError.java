// Stand-in for the Tencent QQ SDK (com.tencent.tauth): an error passed to IUiListener.onError.
package com.tencent.tauth;

public class UiError {
}
