/*
 * Builds a web tree menu from nodes that each hold a text, a link, an optional icon and a list of
 * child nodes, ordered by text without regard to case. The disabled state spreads downward only
 * when children are added: addItem marks a new child disabled if the parent already is. Disabling
 * a parent after its children were added leaves those children enabled.
 */
package com.melnoto.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * The <code>TreeMenuItem</code> bean represents a node of a web tree menu.
 */
public class TreeMenuItem implements Comparable {

    private String text;
    private String link;
    private String icon;
    private List items = new ArrayList();
    private boolean expand;
    private boolean disabled = false;

    public TreeMenuItem(String text, String link) {
        this.text = text;
        this.link = link;
        this.icon = null;
    }
    public TreeMenuItem(String text, String link, String icon) {
        this.text = text;
        this.link = link;
        this.icon = icon;
    }

    public TreeMenuItem(String text, String link, boolean expand) {
        this(text, link);
        this.expand = expand;
    }
    /**
     * The disabled flag set here reaches only children added through addItem after construction.
     */
    public TreeMenuItem(String text, String link, boolean expand, String icon, boolean disabled){
        this(text,link,icon);
        this.expand = expand;
        this.disabled = disabled;
    }

	public boolean isMenu() {                // returns true if the node is enabled and has sub-nodes
            if(disabled) {
                return false;
            }
            // A disabled node returns false even when it has children.
            return getItems().size() > 0;
    }

    public String getText() {
        return text;
    }
    public String getLink() {
        return link;
    }
    public void setLink(String link) {
        this.link = link;
    }
    public String getIcon() {
        return icon;
    }

    public void addItem(TreeMenuItem item) {
        if(disabled) {
            item.setDisabled(true);
        }
        items.add(item);
    }
    /**
     * The live list is returned, so items added to it directly skip the disabled propagation in
     * addItem.
     */
    public List getItems() {
        return items;
    }
    public boolean isExpanded() {
        return expand;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Both texts are upper-cased before comparing, so "abc" and "ABC" compare equal, and "Abc"
     * sorts before "abd". A null text throws NullPointerException, and an argument that is not a
     * TreeMenuItem throws ClassCastException.
     */
    public int compareTo(Object object) {
        TreeMenuItem menu = (TreeMenuItem) object;
        return getText().toUpperCase().compareTo(menu.getText().toUpperCase());
    }

}
