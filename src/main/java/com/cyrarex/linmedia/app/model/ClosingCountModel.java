/*
 * Gson-filled closing count with a text label and a total; absent keys leave the initial empty
 * string and zero.
 */
package com.cyrarex.linmedia.app.model;

import com.google.gson.annotations.Expose;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

public class ClosingCountModel {

    @Expose
    String text = "";

    @Expose
    int total = 0;
    
    public String getText() {
		return NullValueHandler.handle(text);
	}
    
    public int getTotal() {
		return total;
	}
}
