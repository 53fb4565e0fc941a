/*
 * Declares an empty PopupWindow subclass with no behavior of its own.
 */
package com.health.client.user.view;

import android.widget.PopupWindow;

public class ShareResultPopwindow extends PopupWindow
{
}
