/*
 * Stores a row view and at once calls assignViews so subclasses can look up child views.
 */
package com.cyrarex.linmedia.app.adapter;

import android.view.View;

public abstract class BaseViewHolder {

    protected View convertView;

    protected BaseViewHolder(View convertView) {
        this.convertView = convertView;
        assignViews();
    }

    public abstract void assignViews();
}
