/*
 * Reads, writes and tests plain text on the system clipboard through the older
 * android.text.ClipboardManager, looking the service up from the given Context on every call.
 */
package com.ralreno.core.util;

import android.content.Context;
import android.text.ClipboardManager;

public class Clipboard {  
      
    public static String getText(Context ctx){  
        @SuppressWarnings("deprecation")
		ClipboardManager clip = (ClipboardManager)ctx.getSystemService(android.content.Context.CLIPBOARD_SERVICE);  
        // When the clipboard holds no text this returns null, not the string "null"; getText is
        // read twice.
        return clip.getText()!=null?clip.getText().toString():null;  
    }  
      
      
    public static void setText(Context ctx,String text){  
        @SuppressWarnings("deprecation")
		ClipboardManager clip = (ClipboardManager)ctx.getSystemService(android.content.Context.CLIPBOARD_SERVICE);  
        clip.setText(text);  
    }  
      
      
    public static boolean canPaste(Context ctx){            
        @SuppressWarnings("deprecation")
		ClipboardManager clip = (ClipboardManager)ctx.getSystemService(android.content.Context.CLIPBOARD_SERVICE);              
        // True only in the case where getText would return non-null.
        return clip.getText()!=null?true:false;                       
    }    
}
