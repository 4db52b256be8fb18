/*
 * Holds the parsed navigation document: an ordered list of menu entries and one station record,
 * both bound by Gson. Most lookups scan navigation front to back and return the first entry whose
 * id, name, type or parent is an exact string match, or null when none is. Parent id "0" marks a
 * top-level entry, and type "heading" marks entries that the home and top-level sibling lookups
 * skip. navigation must be filled before any lookup, and the home entry is cached after its first
 * lookup.
 */
package com.cyrarex.linmedia.app.model;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class NavigationFlatModel {

    private static final String TAG = NavigationFlatModel.class.getCanonicalName();

    public static final int HOME_CATEGORY_POSITION = 0;

    @SerializedName("navigation")
    @Expose
    private ArrayList<MenuItemModel> navigation;

    @SerializedName("station")
    @Expose
    private StationModel station;

    /**
     * Cache for getHomeNavigationModel; once set, later changes to navigation do not alter it.
     */
    private MenuItemModel homeNavigationModel;

    // Home is the first navigation entry that is not a heading
    public MenuItemModel getHomeNavigationModel(){
        // Needs at least one entry. Example: types [heading, heading, news] step pos through 0, 1
        // and 2, and the news entry is cached.
        if (homeNavigationModel == null) {
            int pos = 0;
            homeNavigationModel = navigation.get(pos);
            while (homeNavigationModel.getType().equals("heading") && pos < navigation.size()) {
                pos++;
                homeNavigationModel = navigation.get(pos);
            }
        }
        return homeNavigationModel;
    }

    public List<MenuItemModel> getNavigation() {
        return navigation;
    }

    /**
     * Converts the number to decimal text before matching, so 42 looks up "42" and will not match
     * an id stored as "042".
     */
    public MenuItemModel getMenuItemByCategoryId(int pClickedCategoryId){
        return getMenuItemByCategoryId(Integer.toString(pClickedCategoryId));
    }

    public MenuItemModel getMenuItemByCategoryId(String pCategoryId){
        for(MenuItemModel aMenuItem :navigation){
            if(aMenuItem.getCategoryId().equals(pCategoryId)){
                return aMenuItem;
            }
        }
        return null;
    }

    public StationModel getStation() {
        return station;
    }

    /**
     * Returns the entry first, then the others under the same parent. Example: A (id 7, parent 5)
     * and B (id 8, parent 5) give getSiblings("7") = [A, B]. An unknown id gives an empty list.
     */
    public List<MenuItemModel> getSiblings(String categoryId) {
        MenuItemModel category = null;
        for (MenuItemModel item : navigation) {
            if (item.getCategoryId().equals(categoryId)) {
                category = item;
                break;
            }
        }

        List<MenuItemModel> retval;
        if (category == null) {
            retval = new ArrayList<>();
        } else {
            retval = new ArrayList<>();
            String parentId = category.getCategoryParent();
            // Top-level entries go through getTopLevelSiblings, which also drops headings; the
            // branch below keeps headings.
            if ("0".equals(parentId)) {
                retval = getTopLevelSiblings(category);
            }
            else {
                retval.add(category);
                for (MenuItemModel item : navigation) {
                    // Skips every entry with the same id, not just the first, so duplicates of the
                    // category are not added after it.
                    if (item.getCategoryParent().equals(parentId)
                            && !item.getCategoryId().equals(categoryId)) {
                        retval.add(item);
                    }
                }
            }
        }
        return retval;
    }

    /**
     * The given category is always first, even when it is a heading or not top-level. After it
     * come, in list order, the top-level non-heading entries with a different id.
     */
    public List<MenuItemModel> getTopLevelSiblings(MenuItemModel category) {
        List<MenuItemModel> siblings = new ArrayList<>();
        siblings.add(category);
        for (MenuItemModel item : navigation) {
            if ("0".equals(item.getCategoryParent())
                    && !item.getType().equals("heading")
                    && !item.getCategoryId().equals(category.getCategoryId())) {
                siblings.add(item);
            }
        }
        return siblings;
    }

    /**
     * Exact, case-sensitive name match that returns the first hit in list order.
     */
    public MenuItemModel getCategoryByName(String name){
        for(MenuItemModel aMenuItem :navigation){
            if(aMenuItem.getCategoryName().equals(name)){
                return aMenuItem;
            }
        }
        return null;
    }

    // When several categories share the name, prefer one of a known type, else the first
    public MenuItemModel getSpecificCategoryByName(String category_name) {
        MenuItemModel result = null;
        List<MenuItemModel> all_categories = getCategoriesByName(category_name);
        if (all_categories.size() > 0) {
            if (all_categories.size() == 1) {
                result = all_categories.get(0);
            }
            else {
                boolean found = false;
                // Types earlier in this array win, because the outer loop stops once one matches.
                // Example: two "Weather" entries of types "section" and "pmc" yield the pmc one.
                String[] type_names = {"pmc"};
                for (String type_name: type_names) {
                    if (found) {
                        break;
                    }
                    for (MenuItemModel candidate : all_categories) {
                        if (candidate.getType().equals(type_name)) {
                            found = true;
                            result = candidate;
                            break;
                        }
                    }
                }
                // No preferred type matched, so after logging the method falls back to the first
                // match in list order.
                if (!found) {
                    Log.e(TAG, "Found multiple categories with name '" + category_name + "' and could not find a more specific one");
                    result = all_categories.get(0);
                }
            }
        }
        else {
            result = null;
        }
        return result;
    }

    /**
     * Only the entry's name is lowercased and stripped of spaces, and pName is compared as given,
     * so "Local News" matches "localnews" but not "LocalNews".
     */
    public MenuItemModel getCategoryByNameReduced(String pName){
        for(MenuItemModel aMenuItem :navigation){
            if(aMenuItem.getCategoryName().toLowerCase().replace(" ", "").equals(pName)){
                return aMenuItem;
            }
        }
        return null;
    }

    /**
     * Collects every exact name match in list order and returns an empty list, never null, when
     * none match.
     */
    public List<MenuItemModel> getCategoriesByName(String name) {
        List<MenuItemModel> result = new ArrayList<>();
        for (MenuItemModel aMenuItem: navigation) {
            if (aMenuItem.getCategoryName().equals(name)) {
                result.add(aMenuItem);
            }
        }
        return result;
    }

    public MenuItemModel getCategoryByType(String pType){
        for(MenuItemModel aMenuItem :navigation){
            if(aMenuItem.getType().equals(pType)){
                return aMenuItem;
            }
        }
        return null;
    }

    /**
     * Matches the argument against each entry's type and returns every match in list order.
     */
    public List<MenuItemModel> getCategoriesByType(String name) {
        List<MenuItemModel> result = new ArrayList<>();
        for (MenuItemModel aMenuItem: navigation) {
            if (aMenuItem.getType().equals(name)) {
                result.add(aMenuItem);
            }
        }
        return result;
    }

    /**
     * Returns index 0 even when it is a heading, unlike getHomeNavigationModel. An empty list
     * makes get throw IndexOutOfBoundsException.
     */
    public MenuItemModel getFirstCategory() {
        return navigation.get(0);
    }

    public MenuItemModel getCategoryById(String name){
        for(MenuItemModel aMenuItem :navigation){
            if(aMenuItem.getCategoryId().equals(name)){
                return aMenuItem;
            }
        }
        return null;
    }

    /**
     * Returns the station itself, not a menu entry, when its breaking category equals pCategory;
     * station must be non-null.
     */
    public StationModel getBreakingCategory(String pCategory) {
        if(station.getBreakingCategory().equals(pCategory)) {
            return station;
        }
        return null;
    }

    public MenuItemModel getWeatherLandingCategory() {
        return getCategoryByType("pmc");
    }

    public MenuItemModel getWeatherBlog() {
        MenuItemModel blogObj = null;
        // No blog is returned if no entry has type "pmc", since getWeatherLandingCategory then returns null.
        MenuItemModel landing = getWeatherLandingCategory();
        String category = landing == null ? null : landing.getCategoryParent();
        // A top-level landing (parent "0") or a null parent yields no blog. Otherwise the first
        // "blog" entry under the same parent is returned, so a landing with parent "12" picks a
        // blog with parent "12".
        if (category != null && !"0".equals(category)) {
            blogObj = getTypeWithParent("blog", category);
        }
        return blogObj;
    }

    public MenuItemModel getClosingsCategory() { return getCategoryByType("closings"); }

    /**
     * Returns the first entry that matches both type and parent, or null.
     */
    public MenuItemModel getTypeWithParent(String a_type, String a_parent) {
        MenuItemModel result = null;
        for(MenuItemModel aMenuItem :navigation){
            if(aMenuItem.getType().equals(a_type)
                    && aMenuItem.getCategoryParent().equals(a_parent)){
                result = aMenuItem;
                break;
            }
        }
        return result;
    }

    public MenuItemModel getWeatherAlertsCategory() { return getCategoryByType("wxalerts"); }

    public MenuItemModel getReporitItCategory() {
        return getCategoryByType("contact");
    }

    public MenuItemModel getRadarCategory() {
        return getCategoryByType("radar");
    }

    /**
     * Null when no entry has type "traffic".
     */
    @Nullable
    public MenuItemModel getTrafficCategory() {
        return getCategoryByType("traffic");
    }

}
