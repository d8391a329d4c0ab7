/*
 * Bridges the device clipboard and a Unity scene. Reading sends the clipboard text to the
 * "SetText" method of the "Main Camera" object through UnitySendMessage, and writing replaces the
 * clipboard with plain text. Each path uses the android.content clipboard on Honeycomb and later,
 * and the older android.text one before that. Writing is posted to the UI thread through runSafe,
 * while reading runs on the caller's thread. Both paths swallow exceptions, so a failure sends no
 * message and raises nothing.
 */
package com.tencent.tmgp.snk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class ClipboardUtil
{
    /**
     * Posts the action to the current Unity activity's UI thread and returns without waiting for
     * it; any Exception the action throws is dropped.
     */
    protected static void runSafe(final Runnable action)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    action.run();
                }
                catch (Exception e)
                {
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    public static void GetCopyBufferString()
    {
        Activity unityContext = UnityPlayer.currentActivity;
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                ClipboardManager clipboardManager = (ClipboardManager) unityContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = clipboardManager.getPrimaryClip();
                // With no clip or zero items, nothing is sent, so the Unity side gets no callback
                // at all.
                if (clipData != null)
                {
                    int count = clipData.getItemCount();

                    if (count > 0)
                    {
                        // Only the first item is read; a non-text item can give a null getText,
                        // whose toString throws into the empty catch, so again no message is sent.
                        ClipData.Item item = clipData.getItemAt(0);
                        UnityPlayer.UnitySendMessage("Main Camera", "SetText", item.getText().toString());
                    }
                }
            }
            else
            {
                android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) unityContext
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                UnityPlayer.UnitySendMessage("Main Camera", "SetText", clipboardManager.getText().toString());
            }
        }
        catch (Exception e)
        {
        }
    }

    @SuppressWarnings("deprecation")
    public static void SetCopyBufferString(final String text)
    {
        runSafe(new Runnable()
        {
            public void run()
            {
                Activity unityContext = UnityPlayer.currentActivity;

                try
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    {
                        ClipboardManager clipboardManager = (ClipboardManager) unityContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip label is null; only the text matters here.
                        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
                    }
                    else
                    {
                        android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) unityContext
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboardManager.setText(text);
                    }
                }
                catch (Exception e)
                {
                }
            }
        });
    }

}
