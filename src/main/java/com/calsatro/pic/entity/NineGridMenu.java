package com.calsatro.pic.entity;

/** One entry of the export home's nine-grid: its number (ImagePicker's case), title and icon (the subtitle is not shown). */
public class NineGridMenu {
    private final int menu_num;
    private final String title;
    private final int icon;

    /**
     * The subtitle is taken but not stored, so no getter can return it.
     */
    public NineGridMenu(int menuNum, String title, String subtitle, int icon) {
        this.menu_num = menuNum;
        this.title = title;
        this.icon = icon;
    }

    public int getMenu_num() {
        return menu_num;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
