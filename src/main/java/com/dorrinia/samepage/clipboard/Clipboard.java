/*
 * Wraps the system clipboard service, obtained once from the main activity, to write a plain-text
 * URL or text with HTML and to read back the first clip item as a Content pair.
 */
package com.dorrinia.samepage.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.dorrinia.samepage.core.MainActivity;

public class Clipboard
{
  final private ClipboardManager cbm;

  public Clipboard(MainActivity mainAct)
  {
    cbm = (ClipboardManager) mainAct.getSystemService(Context.CLIPBOARD_SERVICE);
  }

  public void setUrl(String url)
  {
    ClipData clipData = ClipData.newPlainText("Text", url);
    cbm.setPrimaryClip(clipData);
  }

  public void clear()
  {
    // The primary clip is overwritten with empty text and HTML rather than removed.
    setContent("", "");
  }

  public void setContent(String text, String html_text)
  {
    ClipData clipData = ClipData.newHtmlText("Text", text, html_text);
    cbm.setPrimaryClip(clipData);
  }

  public Content getContent()
  {
    // Both fields stay "" when there is no primary clip or it has no items.
    String html = "";
    String text = "";
    if (cbm.hasPrimaryClip())
    {
      ClipData clipData = cbm.getPrimaryClip();
      if (clipData.getItemCount() > 0)
      {
        // Only the first item is read; any further items are ignored.
        ClipData.Item clipItem = clipData.getItemAt(0);
        // getHtmlText returns null for items without HTML, so html can be null even though text
        // defaults to "".
        html = clipItem.getHtmlText();
        // An item holding a URI or an intent has no text; the text then stays "".
        if (clipItem.getText() != null)
          text = clipItem.getText().toString();
      }
    }
    return new Content(text, html);
  }

  public class Content
  {
    public final String text, html;

    public Content(String text, String html)
    {
      this.text = text;
      this.html = html;
    }

  }
}
