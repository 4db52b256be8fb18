/*
 * Callback that receives a Bundle, a post id and a list of URL strings.
 */
package com.elvador.lin.interfaces;

import android.os.Bundle;

import java.util.List;

public interface CallBackListener {
    public void notifyBack(Bundle extras, String postId,List<String> listurl);

}
