/*
 * Carries a MenuItemModel, set in the constructor and replaceable later through setMenuItem.
 */
package com.cyrarex.linmedia.app.event;

import com.cyrarex.linmedia.app.model.MenuItemModel;

public class NavigationEvent extends BaseEvent {

    private MenuItemModel menuItem;

    public NavigationEvent(MenuItemModel item) {
        super();
        menuItem = item;
    }

    public MenuItemModel getMenuItem() {
        return menuItem;
    }

    public void setMenuItem(MenuItemModel menuItem) {
        this.menuItem = menuItem;
    }
}
